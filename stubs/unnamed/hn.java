/* Stand-in for AndroidX's edge-to-edge updater: applies the bar styles for the current dark mode. */
package unnamed;

import android.app.Activity;
import android.view.View;

public final class hn implements Runnable {
    private final kn impl;
    private final eu0 status;
    private final eu0 navigation;
    private final Activity activity;
    private final View view;

    public hn(kn impl, eu0 status, eu0 navigation, Activity activity, View view) {
        this.impl = impl;
        this.status = status;
        this.navigation = navigation;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        // Both bars take the status style's dark test here; AndroidX tests each bar's style
        // separately.
        impl.applyBarStyles(status, navigation, activity.getWindow(), view, status.detector.isDark(view.getResources()));
    }
}
