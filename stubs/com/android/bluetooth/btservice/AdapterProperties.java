/*
 * Stand-in for the Bluetooth app's adapter properties, shaped like the system's: the live scan
 * mode, the discoverable timeout and the state, and the stack's property-change callback.
 */
package com.android.bluetooth.btservice;

import android.bluetooth.BluetoothAdapter;

public class AdapterProperties {
    private int mScanMode = BluetoothAdapter.SCAN_MODE_CONNECTABLE;
    private int mDiscoverableTimeout = 120;
    private int mState = BluetoothAdapter.STATE_ON;

    public boolean setScanMode(int scanMode) {
        mScanMode = scanMode;
        return true;
    }

    public int getScanMode() {
        return mScanMode;
    }

    public boolean setDiscoverableTimeout(int timeout) {
        mDiscoverableTimeout = timeout;
        return true;
    }

    public int getDiscoverableTimeout() {
        return mDiscoverableTimeout;
    }

    public int getState() {
        return mState;
    }

    /** The stack reports a changed scan mode, for example when the discoverable time ran out. */
    public void adapterPropertyChangedCallback(int scanMode) {
        mScanMode = scanMode;
    }
}
