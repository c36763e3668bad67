/* Stand-in for AndroidX's edge-to-edge implementation from API 28: into the short-edge cutout. */
package unnamed;

import android.view.Window;
import android.view.WindowManager;

public class ln extends kn {
    @Override
    public void a(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
