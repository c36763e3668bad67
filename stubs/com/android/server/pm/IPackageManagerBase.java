/*
 * Stand-in for system_server's package manager service, shaped like the system's: it resolves a
 * share intent to the activities whose filters take the intent's type. The Bluetooth app's share
 * target is registered with the types its manifest lists.
 */
package com.android.server.pm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class IPackageManagerBase {
    private final List<ActivityInfo> activities = new ArrayList<>();
    private final List<String[]> types = new ArrayList<>();

    public IPackageManagerBase() {
        addActivity("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity",
                "image/*", "video/*", "audio/*", "text/plain", "application/zip", "application/pdf");
    }

    public void addActivity(String packageName, String name, String... mimeTypes) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = packageName;
        info.name = name;
        activities.add(info);
        types.add(mimeTypes);
    }

    public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, long flags, int userId) {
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
