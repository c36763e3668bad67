/*
 * Stand-in for AndroidX's edge-to-edge implementation before API 28: content under the system
 * bars, which take the styles' scrims.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public class kn {
    /** Lays the window out into the display cutout as far as the API level allows. */
    public void a(Window window) {
    }

    void applyBarStyles(eu0 status, eu0 navigation, Window window, View view, boolean dark) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.setStatusBarColor(dark ? status.darkScrim : status.lightScrim);
        window.setNavigationBarColor(dark ? navigation.darkScrim : navigation.lightScrim);
    }
}
