package app.velnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.velnotec.core.HookPrefs;

import com.android.bluetooth.opp.BluetoothOppLauncherActivity;
import com.android.bluetooth.opp.BluetoothOppManager;
import com.android.bluetooth.opp.BluetoothOppObexServerSession;
import com.android.server.pm.PackageManagerStandIn;

import io.github.libxposed.api.XposedHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Receive, send and the share sheet (discoverable is in DiscoverableTest): the hooks, installed by the entry class through the host, with each switch off and on. */
@RunWith(RobolectricTestRunner.class)
public class HookJobsTest {
    private Context context;
    private SharedPreferences prefs;
    private XposedHost host;

    /** Loads the module into system_server and the Bluetooth app, as the framework does. */
    static XposedHost loadBoth(Context context) throws Exception {
        XposedHost host = new XposedHost(context);
        host.startSystemServer(host.load("system"));
        host.startPackage(host.load("com.android.bluetooth"), "com.android.bluetooth");
        return host;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(HookPrefs.GROUP, Context.MODE_PRIVATE);
        host = loadBoth(context);
    }

    @Test
    public void receivesAnUnlistedTypeOnlyWhenUnlocked() {
        BluetoothOppObexServerSession session = new BluetoothOppObexServerSession();
        assertEquals(BluetoothOppObexServerSession.OBEX_HTTP_UNSUPPORTED_TYPE, XposedHost.call(session, "onPut", "data.qqz"));
        prefs.edit().putBoolean(HookPrefs.RECEIVE_UNLOCK, true).commit();
        assertEquals(BluetoothOppObexServerSession.OBEX_HTTP_OK, XposedHost.call(session, "onPut", "data.qqz"));
    }

    @Test
    public void sendsATypelessFileOnlyWhenUnlocked() {
        assertTrue(launch().isFinishing());
        XposedHost.call(BluetoothOppManager.getInstance(context), "saveSendingFileInfo", null, "content://files/notes", false, true);
        assertNull(BluetoothOppManager.getInstance(context).mSendingFileInfo.mMimetype);

        prefs.edit().putBoolean(HookPrefs.SEND_UNLOCK, true).commit();
        BluetoothOppLauncherActivity launcher = launch();
        assertFalse(launcher.isFinishing());
        assertEquals("application/octet-stream", launcher.getIntent().getType());
        assertEquals("content://files/report.qqz", BluetoothOppManager.getInstance(context).mUriOfSendingFile);
        XposedHost.call(BluetoothOppManager.getInstance(context), "saveSendingFileInfo", null, "content://files/notes", false, true);
        assertEquals("application/octet-stream", BluetoothOppManager.getInstance(context).mSendingFileInfo.mMimetype);
    }

    private BluetoothOppLauncherActivity launch() {
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://files/report.qqz"));
        BluetoothOppLauncherActivity launcher = Robolectric.buildActivity(BluetoothOppLauncherActivity.class, send).get();
        XposedHost.call(launcher, "onCreate", (Object) null);
        return launcher;
    }

    @Test
    public void offersBluetoothInTheShareSheetOnlyWhenUnlocked() {
        assertTrue(query(new PackageManagerStandIn(), "application/x-foo").isEmpty());
        prefs.edit().putBoolean(HookPrefs.SHARE_SHEET_ROW, true).commit();
        List<ResolveInfo> rows = query(new PackageManagerStandIn(), "application/x-foo");
        assertEquals(1, rows.size());
        assertEquals("com.android.bluetooth", rows.get(0).activityInfo.packageName);
    }

    @SuppressWarnings("unchecked")
    static List<ResolveInfo> query(PackageManagerStandIn pm, String type) {
        Intent share = new Intent(Intent.ACTION_SEND).setType(type);
        return (List<ResolveInfo>) XposedHost.call(XposedHost.call(pm, "queryIntentActivities", share, type, 0L, 0), "getList");
    }
}
