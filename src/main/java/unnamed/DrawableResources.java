package unnamed;

import sg.qi.slick.R;

/**
 * Drawable ids of the key SDK, taken from the generated R of the app.
 */
public final class DrawableResources {
    public static final int ic_launcher = R.drawable.ic_launcher;
}
