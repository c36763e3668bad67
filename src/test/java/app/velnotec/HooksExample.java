/*
 * Runs the hooked Bluetooth paths once with every switch off and once with every switch on, and
 * prints each result. The paths are: receiving two files through onPut, sending a typeless SEND
 * intent, saving a null-typed file, and listing share-sheet rows. It then turns the discoverable
 * switch on, lets the adapter's scan mode fall back to connectable, and polls until it is
 * discoverable again. The module is loaded and started for both processes before any call, because
 * every call goes through XposedHost.call, where hooks apply.
 */
package app.velnotec;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.velnotec.core.HookPrefs;

import com.android.bluetooth.btservice.AdapterService;
import com.android.bluetooth.opp.BluetoothOppLauncherActivity;
import com.android.bluetooth.opp.BluetoothOppManager;
import com.android.bluetooth.opp.BluetoothOppObexServerSession;
import com.android.server.pm.PackageManagerStandIn;

import io.github.libxposed.api.XposedHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The example: plays the framework's part. It loads the module into system_server and the
 * Bluetooth app through the stand-in host, then calls the system's classes through the hooks with
 * each switch off and on, and prints what changed. Run: mvn -B test -Dtest=HooksExample
 */
@RunWith(RobolectricTestRunner.class)
public class HooksExample {
    private SharedPreferences prefs;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(HookPrefs.GROUP, Context.MODE_PRIVATE);
        XposedHost host = new XposedHost(context);
        host.startSystemServer(host.load("system"));
        host.startPackage(host.load("com.android.bluetooth"), "com.android.bluetooth");

        for (boolean on : new boolean[] {false, true}) {
            // All three switches move together, and commit writes synchronously, so the calls
            // below already see the new values.
            prefs.edit().putBoolean(HookPrefs.RECEIVE_UNLOCK, on).putBoolean(HookPrefs.SEND_UNLOCK, on)
                    .putBoolean(HookPrefs.SHARE_SHEET_ROW, on).commit();
            System.out.println("== switches " + (on ? "on" : "off"));

            BluetoothOppObexServerSession session = new BluetoothOppObexServerSession();
            // onPut takes the text after the last dot, giving jpg and qqz, so the second file
            // shows whether an unknown extension gets through.
            System.out.printf("receive: photo.jpg -> 0x%X, data.qqz -> 0x%X (0xA0 accepted, 0xCF refused)%n",
                    XposedHost.call(session, "onPut", "photo.jpg"), XposedHost.call(session, "onPut", "data.qqz"));

            // No type is set, so the launcher's own check would finish the activity unless a hook
            // supplies one.
            Intent send = new Intent(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://files/report.qqz"));
            // get() without setup leaves onCreate uncalled. It is then called through the host
            // with a null bundle, so the hooks run around it.
            BluetoothOppLauncherActivity launcher = Robolectric.buildActivity(BluetoothOppLauncherActivity.class, send).get();
            XposedHost.call(launcher, "onCreate", (Object) null);
            System.out.println("send: typeless SEND intent -> type " + send.getType()
                    + (launcher.isFinishing() ? ", turned away" : ", queued"));
            BluetoothOppManager manager = BluetoothOppManager.getInstance(context);
            // This passes a null type and a uri with no extension. The manager's type and the file
            // info's type printed next show what the hooks filled in.
            XposedHost.call(manager, "saveSendingFileInfo", null, "content://files/notes", false, true);
            System.out.println("send: saveSendingFileInfo(null type) -> " + manager.mMimeTypeOfSendingFile
                    + ", file info type " + manager.mSendingFileInfo.mMimetype);

            Intent share = new Intent(Intent.ACTION_SEND).setType("application/x-foo");
            // The inner call returns the package manager's result, and its getList gives the rows.
            System.out.println("share sheet: rows for application/x-foo -> " + XposedHost.call(XposedHost.call(new PackageManagerStandIn(),
                    "queryIntentActivities", share, "application/x-foo", 0L, 0), "getList"));
        }

        prefs.edit().putBoolean(HookPrefs.DISCOVERABLE_UNLOCK, true).commit();
        System.out.println("== discoverable on");
        // onCreate must run first, because it creates the AdapterProperties that every later call
        // reads, and they are null before it.
        AdapterService service = new AdapterService();
        XposedHost.call(service, "onCreate");
        XposedHost.call(service, "setDiscoverableTimeout", 120);
        // Asks for discoverable with a duration of 120. The timeout and the mode are both set
        // through the host.
        XposedHost.call(service, "setScanMode", BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, 120);
        System.out.println("discoverable: timeout 120 asked -> " + service.getAdapterProperties().getDiscoverableTimeout()
                + ", scan mode " + service.getScanMode());
        // Acts as the stack reporting connectable, as it would when the discoverable time ran out.
        XposedHost.call(service.getAdapterProperties(), "adapterPropertyChangedCallback", BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        System.out.println("discoverable: the stack slipped to " + service.getScanMode() + ", waiting for the watchdog");
        // At most 100 rounds, which is 50 s of Robolectric clock and about 20 s of real time,
        // ending as soon as the mode is discoverable again. advanceBy moves the emulated clock,
        // and Thread.sleep gives other threads real time.
        for (int i = 0; i < 100 && service.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            Thread.sleep(200);
        }
        System.out.println("discoverable: scan mode now " + service.getScanMode());
        // Prints what the hooks logged through the host.
        host.logs.forEach(line -> System.out.println("  log: " + line));
    }
}
