/*
 * Checks the settings screen: its texts, icons and switch count, that a switch writes the
 * preference HookPrefs reads and the screen is rebuilt, and that a RevisionListener added to
 * RemoteSettings counts changes only until it is disposed. Views are found through
 * SettingsExample.screen, so a switch is found by its content description, and plain texts must
 * exclude switches.
 */
package app.velnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.velnotec.core.HookPrefs;
import app.velnotec.core.RemoteSettings;
import app.velnotec.ui.ListenerDisposable;
import app.velnotec.ui.RevisionListener;
import app.velnotec.ui.SettingsActivity;
import app.velnotec.ui.SettingsActivityKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import unnamed.j70;

/** The settings screen, its switches, and the listeners that refresh it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void opensWithItsSectionsAndFeatures() {
        List<View> views = SettingsExample.screen(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        // Switches are TextViews too, so excluding them keeps only plain labels.
        List<String> texts = views.stream().filter(view -> view instanceof TextView && !(view instanceof Switch))
                .map(view -> ((TextView) view).getText().toString()).collect(Collectors.toList());
        assertTrue(texts.containsAll(List.of("File transfer", "Visibility", "Receive any file type", "Stay discoverable",
                "Offer Bluetooth when sharing any kind of file.", "Version", "1.0")));
        // An ImageView without a drawable does not count as an icon.
        assertEquals(2, views.stream().filter(view -> view instanceof ImageView && ((ImageView) view).getDrawable() != null).count());
        assertEquals(4, views.stream().filter(view -> view instanceof Switch).count());
    }

    /** A switch writes what HookPrefs reads, and the change composes the screen again. */
    @Test
    public void aSwitchWritesThePreferenceTheHooksRead() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        HookPrefs hooks = new HookPrefs(activity.getSharedPreferences(HookPrefs.GROUP, Context.MODE_PRIVATE));
        Switch discoverable = switchNamed(activity, "Stay discoverable");
        // One tap turns the switch on.
        discoverable.performClick();
        assertTrue(hooks.discoverableUnlock());
        // Only the tapped preference changes, so receiveUnlock stays off.
        assertFalse(hooks.receiveUnlock());
        Switch shown = switchNamed(activity, "Stay discoverable");
        // Looked up again because the rebuilt screen holds a new Switch, checked from the stored
        // value.
        assertNotSame(discoverable, shown);
        assertTrue(shown.isChecked());
    }

    private static Switch switchNamed(SettingsActivity activity, String name) {
        return (Switch) SettingsExample.screen(activity).stream()
                .filter(view -> view instanceof Switch && name.contentEquals(view.getContentDescription())).findFirst().get();
    }

    /** Each change raises the revision by one until the listener is disposed. */
    @Test
    public void listenerRaisesTheRevisionUntilDisposed() {
        RemoteSettings settings = new RemoteSettings(RuntimeEnvironment.getApplication());
        // Built with 4, and after one change readBtuRevision is expected to read 5.
        j70 revision = new j70(4, () -> { });
        RevisionListener listener = new RevisionListener(revision);
        settings.addListener(listener);
        // One change gives one raise, so 4 becomes 5.
        settings.setEnabled(List.of(HookPrefs.SEND_UNLOCK), true);
        assertEquals(5, SettingsActivityKt.readBtuRevision(revision));
        // Disposing detaches the listener from settings, so the next change leaves the value at 5.
        new ListenerDisposable(settings, listener).dispose();
        settings.setEnabled(List.of(HookPrefs.SEND_UNLOCK), false);
        assertEquals(5, SettingsActivityKt.readBtuRevision(revision));
    }
}
