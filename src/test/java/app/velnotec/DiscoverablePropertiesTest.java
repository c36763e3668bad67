package app.velnotec;

import static android.bluetooth.BluetoothAdapter.SCAN_MODE_CONNECTABLE;
import static android.bluetooth.BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.velnotec.core.HookPrefs;
import app.velnotec.core.Hooks;

import com.android.bluetooth.btservice.AdapterProperties;

import io.github.libxposed.api.XposedHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Staying discoverable through the AdapterProperties slot, alone in its JVM as DiscoverableTest is. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverablePropertiesTest {

    /** With no service held, the plan reaches AdapterProperties; once that reads back discoverable, it is not asserted again. */
    @Test
    public void aConfirmedPropertiesAssertionIsNotRepeated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(HookPrefs.GROUP, Context.MODE_PRIVATE).edit()
                .putBoolean(HookPrefs.DISCOVERABLE_UNLOCK, true).commit();
        XposedHost host = HookJobsTest.loadBoth(context);
        XposedHost.call(BluetoothAdapter.getDefaultAdapter(), "setScanMode", SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        AdapterProperties properties = new AdapterProperties();
        XposedHost.call(properties, "setScanMode", SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        XposedHost.call(properties, "adapterPropertyChangedCallback", SCAN_MODE_CONNECTABLE);
        for (int i = 0; i < 100 && !Hooks.isDiscoverableMode(properties.getScanMode()); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            Thread.sleep(200);
        }
        assertEquals(SCAN_MODE_CONNECTABLE_DISCOVERABLE, properties.getScanMode());
        for (int i = 0; i < 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(200);
        }
        assertEquals(1, host.logs.stream().filter(line -> line.contains("through AdapterProperties")).count());
    }
}
