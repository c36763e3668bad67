/*
 * Stand-in for Compose's composer, on the plain Android View system: composing adds views to the
 * column of a pf, values are remembered per pf, and any change composes the whole pf again.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.function.Supplier;

public final class kt implements vf {
    private final pf view;
    private final ViewGroup parent;

    kt(pf view, ViewGroup parent) {
        this.view = view;
        this.parent = parent;
    }

    public Context getContext() {
        return view.getContext();
    }

    /** Whether a group runs: this composer keeps no earlier output to skip to, so it always does. */
    public boolean O(int flags, boolean changed) {
        return true;
    }

    /** Skips to the group's end: there is nothing to skip here. */
    public void R() {
    }

    /** Adds a view at this point of the screen. */
    public <T extends View> T add(T child) {
        parent.addView(child);
        return child;
    }

    /** The value remembered under key while the pf lives, made by init the first time. */
    public Object remember(String key, Supplier<Object> init) {
        return view.remembered.computeIfAbsent(key, k -> init.get());
    }

    /** Composes the whole pf again. */
    public void recompose() {
        view.compose();
    }

    /** The column the content goes into. */
    public ViewGroup column() {
        return parent;
    }
}
