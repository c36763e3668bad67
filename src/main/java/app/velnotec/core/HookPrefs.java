/*
 * The four switches the hooks read at call time, from the preferences the settings app writes.
 */
package app.velnotec.core;

import android.content.SharedPreferences;

public final class HookPrefs {
    /** Preference group shared by the settings app and the hooks. */
    public static final String GROUP = "btunlock";
    public static final String RECEIVE_UNLOCK = "receive_unlock";
    public static final String SEND_UNLOCK = "send_unlock";
    public static final String DISCOVERABLE_UNLOCK = "discoverable_unlock";
    public static final String SHARE_SHEET_ROW = "share_sheet_row";

    private final SharedPreferences prefs;

    public HookPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean receiveUnlock() {
        return prefs.getBoolean(RECEIVE_UNLOCK, false);
    }

    public boolean sendUnlock() {
        return prefs.getBoolean(SEND_UNLOCK, false);
    }

    public boolean discoverableUnlock() {
        return prefs.getBoolean(DISCOVERABLE_UNLOCK, false);
    }

    public boolean shareSheetRow() {
        return prefs.getBoolean(SHARE_SHEET_ROW, false);
    }
}
