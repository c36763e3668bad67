/* Stand-in for AndroidX's ViewTreeViewModelStoreOwner lookup. */
package unnamed;

import android.view.View;

public final class zz {
    private zz() {
    }

    public static Object w(View view) {
        return mz.find(view, 2131034220);
    }
}
