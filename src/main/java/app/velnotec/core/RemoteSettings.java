/*
 * The settings app's side of the switches: the same preference group and keys that HookPrefs
 * reads in the hooks, with listeners told of every change.
 */
package app.velnotec.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RemoteSettings {

    /** Told when a switch changes. */
    public interface Listener {
        void onStateChanged();
    }

    private final SharedPreferences prefs;
    /** Strong references: SharedPreferences only holds its listeners weakly. */
    private final Map<Listener, SharedPreferences.OnSharedPreferenceChangeListener> listeners = new HashMap<>();

    public RemoteSettings(Context context) {
        prefs = context.getSharedPreferences(HookPrefs.GROUP, Context.MODE_PRIVATE);
    }

    /** A feature is on when every one of its keys is. */
    public boolean isEnabled(List<String> keys) {
        for (String key : keys) {
            if (!prefs.getBoolean(key, false)) {
                return false;
            }
        }
        return true;
    }

    public void setEnabled(List<String> keys, boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.putBoolean(key, enabled);
        }
        editor.apply();
    }

    public void addListener(Listener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener change = (sharedPreferences, key) -> listener.onStateChanged();
        listeners.put(listener, change);
        prefs.registerOnSharedPreferenceChangeListener(change);
    }

    public void removeListener(Listener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener change = listeners.remove(listener);
        if (change != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(change);
        }
    }
}
