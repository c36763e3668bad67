/* Stand-in for Compose's stringResource and AndroidX's ViewTreeSavedStateRegistryOwner lookup. */
package unnamed;

import android.view.View;

public final class xz {
    private xz() {
    }

    public static String t(vf composer, int id) {
        return ((kt) composer).getContext().getString(id);
    }

    public static Object h(View view) {
        return mz.find(view, 2131034219);
    }
}
