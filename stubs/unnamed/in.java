/* Stand-in for AndroidX's edge-to-edge marker view: applies the styles again when the configuration changes. */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public final class in extends View {
    private final hn updater;

    public in(hn updater, Context context) {
        super(context);
        this.updater = updater;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updater.run();
    }
}
