/* Stand-in for Compose's Text: adds a TextView with the text where the composer stands. */
package unnamed;

import android.widget.TextView;

public final class bv0 {
    private bv0() {
    }

    public static void b(String text, Object modifier, long color, long fontSize, long letterSpacing, long lineHeight,
            int textAlign, boolean softWrap, int overflow, int maxLines, Object style, vf composer, int changed) {
        TextView view = new TextView(((kt) composer).getContext());
        view.setText(text);
        ((kt) composer).add(view);
    }
}
