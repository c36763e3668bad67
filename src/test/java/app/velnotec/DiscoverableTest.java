package app.velnotec;

import static android.bluetooth.BluetoothAdapter.SCAN_MODE_CONNECTABLE;
import static android.bluetooth.BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import app.velnotec.core.HookPrefs;
import app.velnotec.core.Hooks;

import com.android.bluetooth.btservice.AdapterService;

import io.github.libxposed.api.XposedHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Staying discoverable, alone in its JVM: the watchdog thread lives as long as the process, and
 * Robolectric clears background loopers between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverableTest {

    /** With the switch on, the watchdog walks the plan: the adapter slot is rejected, the service slot confirmed. */
    @Test
    public void staysDiscoverableOnlyWhenUnlocked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(HookPrefs.GROUP, Context.MODE_PRIVATE);
        XposedHost host = HookJobsTest.loadBoth(context);
        AdapterService service = new AdapterService();
        XposedHost.call(service, "onCreate");
        XposedHost.call(service, "setScanMode", SCAN_MODE_CONNECTABLE_DISCOVERABLE, 120);
        assertEquals(120, service.getAdapterProperties().getDiscoverableTimeout());

        prefs.edit().putBoolean(HookPrefs.DISCOVERABLE_UNLOCK, true).commit();
        service = new AdapterService();
        XposedHost.call(service, "onCreate");
        XposedHost.call(service, "setScanMode", SCAN_MODE_CONNECTABLE_DISCOVERABLE, 120);
        assertEquals(0, service.getAdapterProperties().getDiscoverableTimeout());
        XposedHost.call(service, "setDiscoverableTimeout", 300);
        assertEquals(0, service.getAdapterProperties().getDiscoverableTimeout());

        XposedHost.call(service.getAdapterProperties(), "adapterPropertyChangedCallback", SCAN_MODE_CONNECTABLE);
        for (int i = 0; i < 100 && !Hooks.isDiscoverableMode(service.getScanMode()); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            Thread.sleep(200);
        }
        assertEquals(SCAN_MODE_CONNECTABLE_DISCOVERABLE, service.getScanMode());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        Thread.sleep(500);
        List<String> asserted = host.logs.stream().filter(line -> line.contains("asserted mode"))
                .map(line -> line.replaceAll(".* through (\\w+)\\..*", "$1")).collect(Collectors.toList());
        assertEquals(List.of("BluetoothAdapter", "AdapterService"), asserted);
    }

}
