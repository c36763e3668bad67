/* Stand-in for AndroidX's ViewTreeLifecycleOwner lookup: the view's or an ancestor's owner tag. */
package unnamed;

import android.view.View;

public final class mz {
    private mz() {
    }

    public static Object f(View view) {
        return find(view, 2131034216);
    }

    static Object find(View view, int key) {
        for (Object at = view; at instanceof View; at = ((View) at).getParent()) {
            Object owner = ((View) at).getTag(key);
            if (owner != null) {
                return owner;
            }
        }
        return null;
    }
}
