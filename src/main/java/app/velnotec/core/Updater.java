/*
 * Updates: check asks the update feed (its URL is the update_feed_url setting) for the newest
 * release and compares it with the running versionCode; download fetches the release's APK into
 * the app's storage; startup does what the app does at launch: check, download a newer release,
 * and hand it to the package installer when installs are allowed, else ask for that permission.
 * The state the screen shows is kept here.
 */
package app.velnotec.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

import app.velnotec.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class Updater {
    public enum State { TAP_CHECK, CHECKING, LATEST, READY, NEED_PERMISSION, FAILED }

    private static volatile String feedUrl;
    private static volatile State state = State.TAP_CHECK;
    /** The newer release's APK, found by the last check, or null. */
    private static volatile String releaseUrl;
    private static volatile File apk;

    private Updater() {
    }

    public static State state() {
        return state;
    }

    public static String releaseUrl() {
        return releaseUrl;
    }

    /**
     * Reads the feed: a JSON object with the newest release's versionCode, versionName and apk (a
     * URL, relative to the feed's). True when that release is newer than versionCode.
     */
    public static boolean check(long versionCode, String versionName) {
        state = State.CHECKING;
        releaseUrl = null;
        try (InputStream in = new URL(feedUrl).openStream()) {
            JSONObject release = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Log.i(Hooks.TAG, "update: running " + versionName + ", newest " + release.optString("versionName"));
            if (release.getLong("versionCode") <= versionCode) {
                state = State.LATEST;
                return false;
            }
            releaseUrl = new URL(new URL(feedUrl), release.getString("apk")).toString();
            return true;
        } catch (IOException | JSONException e) {
            Log.w(Hooks.TAG, "update: the check failed", e);
            state = State.FAILED;
            return false;
        }
    }

    /** Fetches the APK into the app's files; null when that fails. */
    public static File download(Context context, String url) {
        File file = new File(context.getFilesDir(), "update.apk");
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.w(Hooks.TAG, "update: the download failed", e);
            state = State.FAILED;
            return null;
        }
        apk = file;
        state = State.READY;
        return file;
    }

    public static void startup(Context context, long versionCode, String versionName) {
        feedUrl = context.getString(R.string.update_feed_url);
        if (!check(versionCode, versionName) || download(context, releaseUrl) == null) {
            return;
        }
        if (!context.getPackageManager().canRequestPackageInstalls()) {
            state = State.NEED_PERMISSION;
            return;
        }
        try {
            install(context, apk);
        } catch (IOException | RuntimeException e) {
            Log.w(Hooks.TAG, "update: the installer refused the APK", e);
            state = State.FAILED;
        }
    }

    /** Hands the APK to the package installer; UpdateInstallReceiver shows its confirmation. */
    private static void install(Context context, File file) throws IOException {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        try (PackageInstaller.Session session = installer.openSession(id)) {
            try (OutputStream out = session.openWrite("update.apk", 0, file.length())) {
                Files.copy(file.toPath(), out);
                session.fsync(out);
            }
            Intent done = new Intent(context, UpdateInstallReceiver.class);
            session.commit(PendingIntent.getBroadcast(context, id, done,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
        }
    }
}
