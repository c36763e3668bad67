/* Stand-in for Compose's layout parameters of an activity's content view. */
package unnamed;

import android.view.ViewGroup;

public final class ye {
    public static final ViewGroup.LayoutParams a =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private ye() {
    }
}
