/*
 * Stand-in for the Bluetooth app's adapter service, shaped like the system's: it holds the
 * AdapterProperties and sets the scan mode and timeout through them, calling through the host as
 * the runtime would.
 */
package com.android.bluetooth.btservice;

import io.github.libxposed.api.XposedHost;

public class AdapterService {
    private AdapterProperties mAdapterProperties;

    public void onCreate() {
        mAdapterProperties = new AdapterProperties();
    }

    public AdapterProperties getAdapterProperties() {
        return mAdapterProperties;
    }

    public boolean setScanMode(int mode, int duration) {
        XposedHost.call(mAdapterProperties, "setDiscoverableTimeout", duration);
        return (Boolean) XposedHost.call(mAdapterProperties, "setScanMode", mode);
    }

    public boolean setDiscoverableTimeout(int timeout) {
        return (Boolean) XposedHost.call(mAdapterProperties, "setDiscoverableTimeout", timeout);
    }

    public int getScanMode() {
        return mAdapterProperties.getScanMode();
    }

    public int getState() {
        return mAdapterProperties.getState();
    }
}
