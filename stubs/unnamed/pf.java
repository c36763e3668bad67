/*
 * Stand-in for Compose's ComposeView: a FrameLayout whose content runs with a kt composer that
 * adds plain views to a scrolling column; remembered bl values are disposed when it leaves the
 * window.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.Map;

public class pf extends FrameLayout {
    final Map<String, Object> remembered = new HashMap<>();
    private ss content;

    public pf(Context context) {
        super(context);
    }

    public void setParentCompositionContext(Object parent) {
    }

    public void setContent(ss content) {
        this.content = content;
        compose();
    }

    void compose() {
        removeAllViews();
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(column);
        addView(scroll);
        content.invoke(new kt(this, column), 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (Object value : remembered.values()) {
            if (value instanceof bl) {
                ((bl) value).dispose();
            }
        }
        remembered.clear();
    }
}
