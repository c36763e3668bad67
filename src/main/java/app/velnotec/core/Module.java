/*
 * The module's entry class, named in META-INF/xposed/java_init.list. In system_server it installs
 * the share-sheet and scan-mode hooks, in the Bluetooth app the receive, send and scan-mode hooks,
 * each reading the switches from the framework's remote preferences.
 */
package app.velnotec.core;

import android.content.SharedPreferences;

import app.velnotec.hooks.OppReceiveHooks;
import app.velnotec.hooks.OppSendHooks;
import app.velnotec.hooks.ScanModeHooks;
import app.velnotec.hooks.ShareSheetHooks;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;

public final class Module extends XposedModule {
    public static final String BLUETOOTH_PACKAGE = "com.android.bluetooth";

    public Module(XposedInterface base, ModuleLoadedParam param) {
        super(base, param);
    }

    /** The remote preferences, or OffPreferences when the framework has none. */
    private HookPrefs prefs() {
        SharedPreferences remote = null;
        try {
            remote = getRemotePreferences(HookPrefs.GROUP);
        } catch (Throwable ignored) {
        }
        return new HookPrefs(remote != null ? remote : new OffPreferences());
    }

    @Override
    public void onSystemServerLoaded(SystemServerLoadedParam param) {
        Hooks hooks = new Hooks(this);
        HookPrefs prefs = prefs();
        ShareSheetHooks.install(hooks, prefs, param.getClassLoader());
        ScanModeHooks.installSystemServer(hooks, prefs, param.getClassLoader());
    }

    @Override
    public void onPackageLoaded(PackageLoadedParam param) {
        if (!BLUETOOTH_PACKAGE.equals(param.getPackageName())) {
            return;
        }
        Hooks hooks = new Hooks(this);
        HookPrefs prefs = prefs();
        OppReceiveHooks.install(hooks, prefs, param.getClassLoader());
        OppSendHooks.install(hooks, prefs, param.getClassLoader());
        ScanModeHooks.installBluetoothApp(hooks, prefs, param.getClassLoader());
    }
}
