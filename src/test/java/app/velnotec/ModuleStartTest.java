/*
 * Checks that starting the loaded module installs the hooks that belong to each process. Starting
 * the system server hooks the package manager query and the adapter service's setScanMode but not
 * onPut. Only starting the Bluetooth package adds onPut, the launcher's onCreate and the adapter's
 * onCreate. It also checks that a switch committed before the host exists reaches the accept-list
 * hook.
 */
package app.velnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import app.velnotec.core.HookPrefs;

import com.android.bluetooth.btservice.AdapterService;
import com.android.bluetooth.opp.BluetoothOppLauncherActivity;
import com.android.bluetooth.opp.BluetoothOppObexServerSession;
import com.android.bluetooth.opp.Constants;
import com.android.server.pm.IPackageManagerBase;

import io.github.libxposed.api.XposedHost;
import io.github.libxposed.api.XposedModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Module start: the framework loads the entry class and it installs the hooks of each process. */
@RunWith(RobolectricTestRunner.class)
public class ModuleStartTest {

    @Test
    public void installsEachProcessHooksWithItsPreferences() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the host is built; the last assertion checks that the hook sees it.
        context.getSharedPreferences(HookPrefs.GROUP, Context.MODE_PRIVATE).edit()
                .putBoolean(HookPrefs.RECEIVE_UNLOCK, true).commit();
        XposedHost host = new XposedHost(context);

        XposedModule system = host.load("system");
        host.startSystemServer(system);
        // The method is matched by its exact parameter types, so an overload with other parameters
        // would not count.
        assertTrue(host.isHooked(IPackageManagerBase.class.getMethod("queryIntentActivities",
                Intent.class, String.class, long.class, int.class)));
        assertTrue(host.isHooked(AdapterService.class.getMethod("setScanMode", int.class, int.class)));
        // onPut is not hooked yet, because it is hooked only when the Bluetooth package starts.
        assertFalse(host.isHooked(BluetoothOppObexServerSession.class.getMethod("onPut", String.class)));

        XposedModule bluetooth = host.load("com.android.bluetooth");
        host.startPackage(bluetooth, "com.android.bluetooth");
        assertTrue(host.isHooked(BluetoothOppObexServerSession.class.getMethod("onPut", String.class)));
        // getDeclaredMethod is used because onCreate is protected here, and getMethod finds only
        // public methods.
        assertTrue(host.isHooked(BluetoothOppLauncherActivity.class.getDeclaredMethod("onCreate", android.os.Bundle.class)));
        assertTrue(host.isHooked(AdapterService.class.getMethod("onCreate")));
        // The receive switch set in the remote preferences reaches the accept-list hook.
        assertEquals(true, XposedHost.call(Constants.class, "mimeTypeMatches", "application/x-foo",
                Constants.ACCEPTABLE_SHARE_INBOUND_TYPES));
    }
}
