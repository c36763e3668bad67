/*
 * Stand-in for the Bluetooth app's share target, shaped like the system's: a SEND intent with a
 * type and a stream is queued through BluetoothOppManager, anything else is turned away.
 */
package com.android.bluetooth.opp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.github.libxposed.api.XposedHost;

public class BluetoothOppLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        if (!Intent.ACTION_SEND.equals(intent.getAction()) || intent.getType() == null || stream == null) {
            finish();
            return;
        }
        XposedHost.call(BluetoothOppManager.getInstance(this), "saveSendingFileInfo",
                intent.getType(), stream.toString(), false, true);
    }
}
