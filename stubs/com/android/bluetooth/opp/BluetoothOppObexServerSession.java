/*
 * Stand-in for the Bluetooth app's OPP server session, shaped like the system's: onPut looks the
 * incoming file's type up by its extension and checks it against the accept-list, calling both
 * through the host as the runtime would.
 */
package com.android.bluetooth.opp;

import android.webkit.MimeTypeMap;

import io.github.libxposed.api.XposedHost;

public class BluetoothOppObexServerSession {
    public static final int OBEX_HTTP_OK = 0xA0;
    public static final int OBEX_HTTP_UNSUPPORTED_TYPE = 0xCF;

    /** Takes the incoming file's name; answers OK or unsupported type. */
    public int onPut(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        String type = (String) XposedHost.call(MimeTypeMap.getSingleton(), "getMimeTypeFromExtension", extension);
        boolean accepted = type != null && (Boolean) XposedHost.call(Constants.class, "mimeTypeMatches",
                type, Constants.ACCEPTABLE_SHARE_INBOUND_TYPES);
        return accepted ? OBEX_HTTP_OK : OBEX_HTTP_UNSUPPORTED_TYPE;
    }
}
