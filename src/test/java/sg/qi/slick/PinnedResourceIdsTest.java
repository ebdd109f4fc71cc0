/*
 * Resolves each resource number written in the code through the application's Resources and
 * asserts the full name it maps to. A change in numbering fails here and not as a wrong layout,
 * string, drawable, colour or font at run time. The string's text is checked as well.
 */
package sg.qi.slick;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * CircularConnectViewV2, ScheduleAdapter, SettingViewHolder and the key SDK read resources by number:
 * each number must still name the resource the code means (res/values/public.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourceIdsTest {

    @Test
    public void numbersWrittenInTheCodeNameTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Pairs of number, as text, and type/name; the SDK's xml entry takes its number from the
        // SDK's R class, so it checks that the number names the resource under the app's package.
        String[][] pinned = {
            {"2131492910", "layout/circular_connect_view"},
            {"2131492943", "layout/item_key_schedule"},
            {"2131493003", "layout/item_setting"},
            {"2131820631", "string/connect"},
            {"2131820632", "string/loading"},
            {"2131820889", "string/vehicle_sharing"},
            {"2131165297", "drawable/ic_connect_error"},
            {"2131165298", "drawable/ic_connect_idle"},
            {"2131165299", "drawable/ic_connect_success"},
            {"2131165395", "drawable/ic_schedule_inactive"},
            {"2131165396", "drawable/ic_schedule_expired"},
            {"2131165397", "drawable/ic_schedule_active"},
            {"2131034138", "color/schedule_icon"},
            {"2131034161", "color/connect_progress"},
            {"2131034163", "color/schedule_active_background"},
            {"2131034173", "color/schedule_inactive_detail"},
            {"2131034174", "color/schedule_active_detail"},
            {"2131034371", "color/schedule_text"},
            {"2131034373", "color/schedule_expired"},
            {"2131230720", "font/app_font_bold"},
            {"2131230721", "font/app_font_regular"},
            {String.valueOf(com.callebex.sdk.R.xml.apdu_service), "xml/apdu_service"},
        };
        for (String[] p : pinned) {
            // getResourceName returns "package:type/name", so, e.g., "2131820631" must give
            // "sg.qi.slick:string/connect".
            assertEquals("sg.qi.slick:" + p[1], res.getResourceName(Integer.parseInt(p[0])));
        }
        // The number is checked for its content too, not only its name.
        assertEquals("Vehicle sharing", res.getString(2131820889));
    }
}
