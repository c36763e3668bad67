/*
 * Prints the settings screen as text, taps its first switch, and prints the screen again with the
 * value HookPrefs then reads. screen walks the view tree depth-first from the content root and
 * keeps only TextView and ImageView leaves, in layout order. SettingsScreenTest and UpdaterTest
 * find their views through it too.
 */
package app.velnotec;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.velnotec.core.HookPrefs;
import app.velnotec.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the settings app under Robolectric, prints what the screen shows, flips the first switch
 * and prints what the hooks then read. Run: mvn -B test -Dtest=SettingsExample
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsExample {

    /** The screen's views in order: texts, icons and switches. */
    static List<View> screen(SettingsActivity activity) {
        List<View> out = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), out);
        return out;
    }

    private static void collect(View view, List<View> out) {
        // Switch is a TextView, so switches are collected here and never descended into. Views
        // that are neither leaves of these kinds nor groups are dropped.
        if (view instanceof TextView || view instanceof ImageView) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void print(SettingsActivity activity) {
        for (View view : screen(activity)) {
            // This is tested before TextView because every Switch is also a TextView.
            if (view instanceof Switch) {
                // The content description serves as the switch's label.
                System.out.println("  [" + (((Switch) view).isChecked() ? "on " : "off") + "] " + ((Switch) view).getContentDescription());
            } else if (view instanceof TextView) {
                System.out.println("  " + ((TextView) view).getText());
            } else {
                System.out.println("  (icon)");
            }
        }
    }

    @Test
    public void run() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Reads the same preference group the screen writes.
        HookPrefs hooks = new HookPrefs(activity.getSharedPreferences(HookPrefs.GROUP, Context.MODE_PRIVATE));
        print(activity);
        System.out.println("hooks read receiveUnlock = " + hooks.receiveUnlock() + "; flipping its switch");
        // Takes the first switch in screen order; get() throws if the screen shows none.
        screen(activity).stream().filter(view -> view instanceof Switch).findFirst().get().performClick();
        print(activity);
        System.out.println("hooks read receiveUnlock = " + hooks.receiveUnlock());
    }
}
