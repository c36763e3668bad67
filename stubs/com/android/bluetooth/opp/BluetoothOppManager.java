/*
 * Stand-in for the Bluetooth app's OPP manager, shaped like the system's: it keeps the file
 * queued for sending and makes its send info through BluetoothOppSendFileInfo.
 */
package com.android.bluetooth.opp;

import android.content.Context;
import android.net.Uri;

import io.github.libxposed.api.XposedHost;

public class BluetoothOppManager {
    private static BluetoothOppManager instance;

    private final Context context;
    public String mMimeTypeOfSendingFile;
    public String mUriOfSendingFile;
    public BluetoothOppSendFileInfo mSendingFileInfo;

    private BluetoothOppManager(Context context) {
        this.context = context;
    }

    public static synchronized BluetoothOppManager getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothOppManager(context.getApplicationContext());
        }
        return instance;
    }

    public void saveSendingFileInfo(String mimeType, String uriString, boolean isHandover, boolean fromExternal) {
        mMimeTypeOfSendingFile = mimeType;
        mUriOfSendingFile = uriString;
        mSendingFileInfo = (BluetoothOppSendFileInfo) XposedHost.call(BluetoothOppSendFileInfo.class,
                "generateFileInfo", context, Uri.parse(uriString), mimeType, fromExternal);
    }
}
