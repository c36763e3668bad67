/* Stand-in for the dark-mode detector of AndroidX's edge-to-edge system bar style. */
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

public final class du0 {
    public du0(int kind) {
    }

    public boolean isDark(Resources resources) {
        return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
