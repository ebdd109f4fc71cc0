/*
 * Exposes the apdu_service XML resource id as a constant.
 */
package unnamed;

import sg.qi.slick.R;

public final class XmlResources {
    public static final  int apdu_service = R.xml.apdu_service;
}
