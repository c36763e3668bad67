/*
 * Drives the settings screen's update row against a local HTTP server that serves a temporary
 * folder holding feed.json and an APK. Each test writes the feed, opens the screen, and polls the
 * main looper until the expected text shows. A newer version code must download the APK and ask
 * for install permission, then open one installer session once permission is granted. The same
 * version and an unreachable server each show their own text.
 */
package app.velnotec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.velnotec.core.Updater;
import app.velnotec.ui.SettingsActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Optional;

import updateserver.UpdateServer;

/** Update check, download and start against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    /**
     * Fixed bytes, so the downloaded update.apk can be compared byte for byte.
     */
    private static final byte[] APK = "an APK's bytes".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // This file name must match the apk field that feed writes.
        Files.write(folder.getRoot().toPath().resolve("btunlock-1.1.apk"), APK);
        server = UpdateServer.start(folder.getRoot().toPath(), 8765);
    }

    @After
    public void tearDown() {
        // A delay of zero stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * The feed names a version code, a version name and the APK file, relative to the served
     * folder.
     */
    private void feed(int versionCode) throws Exception {
        Files.writeString(folder.getRoot().toPath().resolve("feed.json"),
                "{\"versionCode\": " + versionCode + ", \"versionName\": \"1.1\", \"apk\": \"btunlock-1.1.apk\"}");
    }

    @Test
    public void anOlderVersionDownloadsTheNewerReleaseAndHandsItOn() throws Exception {
        // Version code 2 is above 1, which theSameVersionShowsTheLatest treats as the installed
        // version.
        feed(2);
        Context context = RuntimeEnvironment.getApplication();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Installs are not allowed yet, so the tap downloads the APK, stops at NEED_PERMISSION and
        // opens the unknown-sources settings.
        shown(activity, "Allow installing apps from this source to update").performClick();
        assertEquals(Updater.State.NEED_PERMISSION, Updater.state());
        assertArrayEquals(APK, Files.readAllBytes(new File(context.getFilesDir(), "update.apk").toPath()));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());

        // Installs allowed on the permission screen; back on the same screen, a tap installs.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        // With installs allowed, the next tap reaches the ready text, starts no activity and opens
        // exactly one installer session.
        shown(activity, "Allow installing apps from this source to update").performClick();
        shown(activity, "An update is ready to install");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, context.getPackageManager().getPackageInstaller().getAllSessions().size());
    }

    @Test
    public void theSameVersionShowsTheLatest() throws Exception {
        // Version code 1 matches the installed version, so nothing is downloaded.
        feed(1);
        assertShows("You have the latest version");
    }

    @Test
    public void aServerThatIsDownShowsTheFailure() throws Exception {
        // The server is stopped before the screen opens, so the check cannot connect.
        server.stop(0);
        assertShows("The update check failed");
    }

    /** Opens the screen, whose start runs the Updater, and waits for the update row's text. */
    private static void assertShows(String text) throws Exception {
        shown(Robolectric.buildActivity(SettingsActivity.class).setup().get(), text);
    }

    /** Waits until the screen shows text, and gives its view. */
    private static View shown(SettingsActivity activity, String text) throws Exception {
        // Up to 200 rounds of 50 ms, about 10 s in all. Each round idles the main looper, so
        // results posted by the update work reach the views.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Optional<View> view = SettingsExample.screen(activity).stream()
                    .filter(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).findFirst();
            if (view.isPresent()) {
                return view.get();
            }
        }
        // The message is the text that never appeared.
        throw new AssertionError(text);
    }
}
