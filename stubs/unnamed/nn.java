/* Stand-in for AndroidX's edge-to-edge implementation from API 30: the window no longer fits the bars. */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class nn extends mn {
    @Override
    public void a(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }

    @Override
    void applyBarStyles(eu0 status, eu0 navigation, Window window, View view, boolean dark) {
        window.setDecorFitsSystemWindows(false);
        window.setStatusBarColor(dark ? status.darkScrim : status.lightScrim);
        window.setNavigationBarColor(dark ? navigation.darkScrim : navigation.lightScrim);
    }
}
