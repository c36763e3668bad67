/*
 * Stand-in for the Bluetooth app's send file info, shaped like the system's: a file without a
 * MIME type cannot be sent.
 */
package com.android.bluetooth.opp;

import android.content.Context;
import android.net.Uri;

public class BluetoothOppSendFileInfo {
    public static final BluetoothOppSendFileInfo SEND_FILE_INFO_ERROR = new BluetoothOppSendFileInfo(null, null);

    public final String mFileName;
    public final String mMimetype;

    public BluetoothOppSendFileInfo(String fileName, String mimetype) {
        mFileName = fileName;
        mMimetype = mimetype;
    }

    public static BluetoothOppSendFileInfo generateFileInfo(Context context, Uri uri, String type, boolean fromExternal) {
        if (type == null) {
            return SEND_FILE_INFO_ERROR;
        }
        return new BluetoothOppSendFileInfo(uri.getLastPathSegment(), type);
    }
}
