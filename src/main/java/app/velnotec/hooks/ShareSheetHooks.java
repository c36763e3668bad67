/*
 * Makes the share sheet list Bluetooth for any file type by hooking queryIntentActivities inside
 * system_server. Install sets the shared PREFERENCES and then hooks the first candidate service
 * class that yields at least one hook. After each original query for a SEND or SEND_MULTIPLE
 * intent that lacks a com.android.bluetooth row, a probe re-runs the query on a copied intent
 * typed application/zip. The Bluetooth row found by the probe is appended to the returned list or
 * slice. Probe results are cached per user for PROBE_TTL_MS, including empty results, so repeated
 * queries within that window do not re-probe.
 */
package app.velnotec.hooks;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.util.Log;

import app.velnotec.core.HookPrefs;
import app.velnotec.core.Hooks;
import app.velnotec.core.OffPreferences;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Make the Android share sheet offer Bluetooth for <em>any</em> file type.
 * <p>
 * Inside {@code system_server}, {@code queryIntentActivities} results for {@code SEND} and
 * {@code SEND_MULTIPLE} intents that lack a Bluetooth row get one appended. The row comes from
 * a probe query with the intent type forced to {@code application/zip}; the type is forced
 * <em>only</em> on a copy of the intent used for that probe, never on the caller's intent.
 */
public final class ShareSheetHooks {

    private static final String BT_PACKAGE = "com.android.bluetooth";
    /** Type forced on the probe query. */
    private static final String PROBE_MIME = "application/zip";
    /** How long a probe result is reused before re-querying. */
    static final long PROBE_TTL_MS = 10_000L;

    /**
     * Keyed by user id derived from the calling uid; it is concurrent because resolver hooks can
     * run on several calling threads at once.
     */
    private static final Map<Integer, Probe> CACHE = new ConcurrentHashMap<>();

    /** Preferences read by the resolver hook; replaced by {@link #install}. */
    private static volatile HookPrefs PREFERENCES = new HookPrefs(new OffPreferences());

    /** system_server classes that may declare a hookable {@code queryIntentActivities}. */
    private static final String[] SERVICE_CANDIDATES = {
            "com.android.server.pm.IPackageManagerBase",
            "com.android.server.pm.PackageManagerService",
            "com.android.server.pm.PackageManagerInternalBase",
            "com.android.server.pm.PackageManagerServiceEx",
    };

    private ShareSheetHooks() {
    }

    private static boolean containsBluetooth(List<ResolveInfo> result) {
        return findBluetooth(result) != null;
    }

    /**
     * Returns the first entry whose activity belongs to the Bluetooth package and has a name; null
     * entries and entries without activityInfo are skipped.
     */
    private static ResolveInfo findBluetooth(List<ResolveInfo> result) {
        for (ResolveInfo info : result) {
            if (info == null || info.activityInfo == null) {
                continue;
            }
            if (BT_PACKAGE.equals(info.activityInfo.packageName) && info.activityInfo.name != null) {
                return info;
            }
        }
        return null;
    }

    private static int hookQueries(Hooks hooks, Class<?> service) {
        return hooks.hookMethods(service, "share.resolver",
                ShareSheetHooks::isQueryList,
                chain -> hookQueriesResult(hooks, chain));
    }

    public static int install(Hooks hooks, HookPrefs prefs, ClassLoader loader) {
        PREFERENCES = prefs; // set before any hook so the resolver path never sees the initial value
        // Try each candidate class; the first one with hookable queryIntentActivities wins.
        StringBuilder tried = new StringBuilder();
        // Stops at the first candidate that yields hooks. Each candidate that is found but yields
        // none is recorded with its resolve-like methods for the warning below.
        for (String candidate : SERVICE_CANDIDATES) {
            Class<?> service = hooks.findClass(loader, candidate);
            if (service == null) {
                continue;
            }
            int hooked = hookQueries(hooks, service);
            if (hooked > 0) {
                hooks.log(Log.INFO, "share: " + hooked + " resolver hook(s) in "
                        + service.getSimpleName() + " - Bluetooth will be offered for any shared file type");
                return hooked;
            }
            if (tried.length() > 0) {
                tried.append(" | ");
            }
            tried.append(candidate).append(" -> ").append(resolveLikeMethods(service));
        }
        hooks.log(Log.WARN, "share: no hookable queryIntentActivities in system_server, the share "
                + "sheet will keep hiding Bluetooth for other file types; tried: " + tried);
        return 0;
    }

    /**
     * Requires the exact lowercase name "queryintentactivities", at least three parameters
     * starting with (Intent, String), and a List, ParceledListSlice-named or Object return type.
     */
    private static boolean isQueryList(Method method) {
        if (!Hooks.lower(method.getName()).equals("queryintentactivities")) {
            return false;
        }
        Class<?>[] p = method.getParameterTypes();
        if (p.length < 3 || p[0] != Intent.class || p[1] != String.class) {
            return false;
        }
        Class<?> result = method.getReturnType();
        return List.class.isAssignableFrom(result)
                || result.getName().endsWith("ParceledListSlice")
                || result == Object.class;
    }

    /**
     * The original always runs. Injection happens only for a non-null result with the share-sheet
     * option on, and any failure during injection falls back to the unmodified result.
     */
    private static Object hookQueriesResult(Hooks hooks, XposedInterface.Chain chain) throws Throwable {
        Object result = chain.proceed();
        if (result == null || !PREFERENCES.shareSheetRow()) {
            return result;
        }
        try {
            return appendBluetooth(hooks, chain, result);
        } catch (Throwable t) {
            hooks.verbose("share: injection skipped (" + t + ")");
            return result;
        }
    }

    private static Object appendBluetooth(Hooks hooks, XposedInterface.Chain chain, Object result)
            throws Throwable {
        // Argument 0 is an Intent by isQueryList's shape; a null intent throws here and is caught
        // by hookQueriesResult.
        Intent intent = (Intent) chain.getArg(0);
        String action = intent.getAction();
        if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            return result;
        }
        // A null list means the result is neither a List nor exposes getList(), so only the
        // containsBluetooth check is skipped and appending goes through the slice path.
        List<ResolveInfo> list = asList(result);
        if (list != null && containsBluetooth(list)) {
            return result;
        }
        ResolveInfo bluetooth = probe(hooks, chain, intent);
        if (bluetooth == null) {
            return result;
        }
        // If add throws, for example on an unmodifiable list, control falls through to the
        // reflective slice append.
        if (list != null) {
            try {
                list.add(bluetooth);
                return result;
            } catch (Throwable ignored) {
            }
        }
        appendThroughSlice(hooks, result, bluetooth);
        return result;
    }

    /**
     * Looks up a public append(Object) on the result's class; a missing method or any other
     * failure is logged verbosely and leaves the result unchanged.
     */
    private static void appendThroughSlice(Hooks hooks, Object slice, ResolveInfo bluetooth) {
        try {
            slice.getClass().getMethod("append", Object.class).invoke(slice, bluetooth);
        } catch (Throwable t) {
            hooks.verbose("share: could not append to "
                    + slice.getClass().getName() + " (" + t + ")");
        }
    }

    /**
     * Accepts a List directly, or the List returned by a public getList() method; anything else
     * yields null.
     */
    private static List<ResolveInfo> asList(Object result) {
        if (result instanceof List) {
            @SuppressWarnings("unchecked")
            List<ResolveInfo> cast = (List<ResolveInfo>) result;
            return cast;
        }
        if (result == null) {
            return null;
        }
        try {
            Object list = result.getClass().getMethod("getList").invoke(result);
            if (list instanceof List) {
                @SuppressWarnings("unchecked")
                List<ResolveInfo> cast = (List<ResolveInfo>) list;
                return cast;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static ResolveInfo probe(Hooks hooks, XposedInterface.Chain chain, Intent intent) {
        // Android gives each user a block of 100000 uids, so uid 1010123 maps to user 10, and
        // probes are cached per user.
        int userId = Binder.getCallingUid() / 100_000;
        long now = System.currentTimeMillis();
        Probe cached = CACHE.get(userId);
        // A cached entry is reused only while its expiry lies strictly in the future, even when
        // the cached info is null.
        if (cached != null && cached.expiresAt > now) {
            return cached.info;
        }

        ResolveInfo bluetooth = null;
        try {
            // Leave the caller's intent untouched; only the copy used for the probe gets PROBE_MIME.
            Object[] args = chain.getArgs().toArray();
            // The copy keeps the caller's intent type intact while the probe carries PROBE_MIME.
            Intent probeIntent = new Intent(intent);
            probeIntent.setType(PROBE_MIME);
            args[0] = probeIntent;
            Class<?>[] params = chain.getExecutable().getParameterTypes();
            // Replaces only the first String parameter after the intent, which by isQueryList's
            // shape is index 1, the resolved type.
            for (int i = 1; i < args.length && i < params.length; i++) {
                if (params[i] == String.class) {
                    args[i] = PROBE_MIME;
                    break;
                }
            }
            // The probe's output goes through the same asList conversion as the hooked result, and
            // findBluetooth picks the row from it.
            Object out = hooks.invokeOriginal((Method) chain.getExecutable(), chain.getThisObject(), args);
            List<ResolveInfo> result = out == null ? null : asList(out);
            if (result != null) {
                bluetooth = findBluetooth(result);
            }
            if (bluetooth == null) {
                hooks.verbose("share: " + BT_PACKAGE
                        + " offered nothing for " + PROBE_MIME + " - is Bluetooth switched on?");
            } else if (hooks.isVerbose()) {
                hooks.verbose("share: using " + bluetooth.activityInfo.name
                        + " as the Bluetooth row");
            }
        } catch (Throwable t) {
            hooks.verbose("share: resolver probe failed (" + t + ")");
        }
        // A null result is cached too, so a probe that found nothing or failed is not retried
        // until the TTL passes.
        CACHE.put(userId, new Probe(bluetooth, now + PROBE_TTL_MS));
        return bluetooth;
    }

    /**
     * Lists up to 8 methods whose lowercase names contain "queryintent" or "resolve", each
     * formatted as name/parameterCount, or "none" when no method matches.
     */
    private static String resolveLikeMethods(Class<?> service) {
        ArrayList<String> out = new ArrayList<>();
        for (Method method : Hooks.collectMethods(service)) {
            String name = Hooks.lower(method.getName());
            if (name.contains("queryintent") || name.contains("resolve")) {
                out.add(method.getName() + "/" + method.getParameterCount());
                if (out.size() >= 8) {
                    break;
                }
            }
        }
        return out.isEmpty() ? "none" : String.join(", ", out);
    }

    /**
     * Pairs a probe result, which may be null, with the wall-clock millisecond time after which
     * CACHE must re-query.
     */
    public static final class Probe {
        final ResolveInfo info;
        final long expiresAt;

        public Probe(ResolveInfo info, long expiresAt) {
            this.info = info;
            this.expiresAt = expiresAt;
        }
    }
}
