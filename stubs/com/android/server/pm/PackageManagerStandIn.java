/*
 * Stand-in for system_server's package manager (android-all holds its classes, but not a service
 * that runs): the real IPackageManagerBase.queryIntentActivities, which the share-sheet hook
 * matches, runs here on a resolver that answers from the share targets registered below. The
 * Bluetooth app's share target is registered with the types its manifest lists.
 */
package com.android.server.pm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class PackageManagerStandIn extends PackageManagerService.IPackageManagerImpl {
    private final List<ActivityInfo> activities = new ArrayList<>();
    private final List<String[]> types = new ArrayList<>();

    public PackageManagerStandIn() {
        allocateService().super();
        addActivity("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity",
                "image/*", "video/*", "audio/*", "text/plain", "application/zip", "application/pdf");
    }

    /** A PackageManagerService with no state: the base class only copies its fields. */
    private static PackageManagerService allocateService() {
        try {
            Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            Object u = unsafe.get(null);
            return (PackageManagerService) u.getClass().getMethod("allocateInstance", Class.class)
                    .invoke(u, PackageManagerService.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addActivity(String packageName, String name, String... mimeTypes) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = packageName;
        info.name = name;
        activities.add(info);
        types.add(mimeTypes);
    }

    /** The resolver: only queryIntentActivitiesInternal(Intent, String, long, int) is answered. */
    @Override
    protected Computer snapshot() {
        return (Computer) Proxy.newProxyInstance(Computer.class.getClassLoader(), new Class<?>[] {Computer.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("queryIntentActivitiesInternal") || args.length != 4) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    return resolve((Intent) args[0], (String) args[1]);
                });
    }

    private List<ResolveInfo> resolve(Intent intent, String resolvedType) {
        List<ResolveInfo> out = new ArrayList<>();
        String type = resolvedType != null ? resolvedType : intent.getType();
        for (int i = 0; i < activities.size(); i++) {
            for (String pattern : types.get(i)) {
                if (type != null && (pattern.equals(type) || pattern.endsWith("/*")
                        && type.startsWith(pattern.substring(0, pattern.length() - 1)))) {
                    ResolveInfo info = new ResolveInfo();
                    info.activityInfo = activities.get(i);
                    out.add(info);
                    break;
                }
            }
        }
        return out;
    }
}
