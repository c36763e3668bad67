/*
 * Unlocks inbound Bluetooth OPP transfers for any file type through three hook groups, each
 * checking the receive preference at call time so toggling needs no reinstall. The static boolean
 * accept-list tests of the OPP helper class are short-circuited to true. Every matching onPut of
 * the server session is wrapped so the thread-local RELAXED flag is set only while it runs.
 * MimeTypeMap.getMimeTypeFromExtension is hooked to turn a null answer into the fallback type, but
 * only on a thread carrying that flag, which ties the last two groups together. install runs the
 * three groups in turn and returns the total number of hooks placed.
 */
package app.velnotec.hooks;

import android.util.Log;

import app.velnotec.core.HookPrefs;
import app.velnotec.core.Hooks;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Inbound side: let every file arrive over OPP.
 * <p>
 * The static boolean MIME accept-list tests of the OPP helper class are made to pass,
 * and while {@code onPut} of the OPP server session runs, an extension that
 * {@code MimeTypeMap.getMimeTypeFromExtension} does not know is reported as
 * {@code application/octet-stream} instead of {@code null}.
 */
public final class OppReceiveHooks {

    /** Fallback type reported to OPP's accept-list while the inbound gate is open. */
    static final String FALLBACK_MIME = "application/octet-stream";

    /**
     * Set while {@code onPut} is executing so the extension fallback only applies to
     * inbound transfers.
     */
    static final ThreadLocal<Boolean> RELAXED = new ThreadLocal<>();

    /** Java package of the OPP classes hooked here. */
    public static final String OPP_PACKAGE = "com.android.bluetooth.opp";

    private OppReceiveHooks() {
    }

    /**
     * Hooks every {@code onPut} of the OPP server session so that {@link #RELAXED} is set
     * while it runs.
     */
    private static int serverSession(Hooks hooks, HookPrefs prefs, ClassLoader loader) {
        // Candidate names for the session class; the class found among them is the one scanned,
        // and none found means no onPut hooks.
        Class<?> session = hooks.findClass(loader, "com.android.bluetooth.opp.BluetoothOppObexServerSession",
                "com.android.bluetooth.opp.BluetoothOppServerSession",
                "com.android.bluetooth.opp.BluetoothOppObexSession");
        if (session == null) {
            hooks.log(Log.WARN, "receive: no OPP server session class found");
            return 0;
        }
        int relaxed = 0;
        // Only methods passing isOnPut are hooked, and the counter rises only when hooks.hook
        // reports success.
        for (Method method : Hooks.collectMethods(session)) {
            if (!isOnPut(method)) {
                continue;
            }
            if (hooks.hook(method, "receive.onPut", chain -> relaxOnPut(prefs, chain))) {
                hooks.deoptimize(method);
                relaxed++;
                hooks.log(Log.INFO, "receive: relaxed " + Hooks.describe(method));
            }
        }
        if (relaxed == 0) {
            hooks.log(Log.WARN, "receive: no onPut(Operation) in " + session.getName());
        }
        return relaxed;
    }

    /**
     * Accepts one or two parameters, an int or Integer return and a name equal to "onput" ignoring
     * case; for example, int onPut(Operation) passes, while void onPut(Operation) does not.
     */
    private static boolean isOnPut(Method method) {
        if (method.getParameterCount() < 1 || method.getParameterCount() > 2) {
            return false;
        }
        Class<?> result = method.getReturnType();
        if (result != int.class && result != Integer.class) {
            return false;
        }
        return Hooks.lower(method.getName()).equals("onput");
    }

    private static Object relaxOnPut(HookPrefs prefs, XposedInterface.Chain chain) throws Throwable {
        // With receiving locked the flag is never set, so the extension fallback stays inert for
        // this transfer as well.
        if (!prefs.receiveUnlock()) {
            return chain.proceed();
        }
        // Set before the original runs and removed in finally, so the flag cannot leak into later
        // work on the same thread, even when onPut throws.
        RELAXED.set(Boolean.TRUE);
        try {
            return chain.proceed();
        } finally {
            RELAXED.remove();
        }
    }

    /**
     * Makes the static boolean MIME accept-list tests of the OPP helper class return
     * {@code true} while receiving is unlocked.
     */
    private static int acceptList(Hooks hooks, HookPrefs prefs, ClassLoader loader) {
        // Candidate names for the helper holding the accept-list tests; when none resolves, the
        // onPut flag plus the extension fallback are all that remain on the inbound side.
        Class<?> helper = hooks.findClass(loader, "com.android.bluetooth.opp.Constants",
                "com.android.bluetooth.opp.BluetoothOppConstants",
                "com.android.bluetooth.opp.BluetoothOppUtils");
        if (helper == null) {
            hooks.log(Log.WARN, "receive: no OPP Constants class found, the inbound accept-list"
                    + " check is probably inlined into onPut; only the extension fallback applies");
            return 0;
        }
        // Matches by shape and name fragments rather than one exact method name.
        int accepted = hooks.hookMethods(helper, "receive.acceptList",
                OppReceiveHooks::isAcceptListTest,
                chain -> bypassAcceptList(prefs, chain));
        if (accepted == 0) {
            hooks.log(Log.WARN, "receive: no MIME match method in " + helper.getName()
                    + " - inbound types stay restricted by this ROM");
        } else {
            hooks.log(Log.INFO, "receive: " + accepted + " accept-list test(s) in "
                    + helper.getSimpleName() + " now always pass");
        }
        return accepted;
    }

    /**
     * Requires a static boolean method taking (String, String[] | String | List) and a name
     * containing one of the listed fragments; for example, static boolean checkMimeType(String,
     * String[]) matches through "mime".
     */
    private static boolean isAcceptListTest(Method method) {
        if (!Hooks.isBoolean(method) || !Modifier.isStatic(method.getModifiers())) {
            return false;
        }
        String name = Hooks.lower(method.getName());
        Class<?>[] parameters = method.getParameterTypes();
        if (parameters.length != 2 || parameters[0] != String.class) {
            return false;
        }
        Class<?> list = parameters[1];
        if (list != String[].class && list != String.class && !List.class.isAssignableFrom(list)) {
            return false;
        }
        return name.contains("mime") || name.contains("type")
                || name.contains("match") || name.contains("accept")
                || name.contains("allow") || name.contains("whitelist")
                || name.contains("blacklist");
    }

    /**
     * When unlocked, the original is skipped entirely and TRUE is returned; otherwise the original
     * decides.
     */
    private static Object bypassAcceptList(HookPrefs prefs, XposedInterface.Chain chain) throws Throwable {
        if (prefs.receiveUnlock()) {
            return Boolean.TRUE;
        }
        return chain.proceed();
    }

    /**
     * Hooks the framework MimeTypeMap visible through the given loader; a missing class or method
     * leaves unknown extensions unmapped.
     */
    private static int extensionFallback(Hooks hooks, HookPrefs prefs, ClassLoader loader) {
        Class<?> mimeTypeMap = hooks.findClass(loader, "android.webkit.MimeTypeMap");
        if (mimeTypeMap == null) {
            hooks.log(Log.WARN, "receive: android.webkit.MimeTypeMap unavailable, unknown extensions "
                    + "will still be rejected");
            return 0;
        }
        int hooked = hooks.hookMethods(mimeTypeMap, "receive.extension",
                OppReceiveHooks::isGetMimeTypeFromExtension,
                chain -> reportFallbackMime(hooks, chain));
        if (hooked == 0) {
            hooks.log(Log.WARN, "receive: getMimeTypeFromExtension not found on this ROM");
        }
        return hooked;
    }

    /**
     * Package-private; matches only a String-to-String method with a single parameter whose
     * lowercase name contains "getmimetypefromextension".
     */
    static boolean isGetMimeTypeFromExtension(Method method) {
        return Hooks.lower(method.getName()).contains("getmimetypefromextension")
                && method.getParameterCount() == 1
                && method.getParameterTypes()[0] == String.class
                && method.getReturnType() == String.class;
    }

    /**
     * The original always runs first; only a null answer on a thread flagged by onPut is replaced.
     * For example, an unknown extension yields application/octet-stream inside onPut, but still
     * null on any other thread.
     */
    private static Object reportFallbackMime(Hooks hooks, XposedInterface.Chain chain) throws Throwable {
        Object result = chain.proceed();
        if (result == null && Boolean.TRUE.equals(RELAXED.get())) {
            hooks.verbose("receive: extension " + chain.getArg(0) + " is unmapped, reporting "
                    + FALLBACK_MIME + " to the OPP accept-list check");
            return FALLBACK_MIME;
        }
        return result;
    }

    /**
     * Each group returns 0 rather than throwing when its class is absent, so a missing class in
     * one group does not stop the others.
     */
    public static int install(Hooks hooks, HookPrefs prefs, ClassLoader loader) {
        int accepted = acceptList(hooks, prefs, loader);
        int relaxed = serverSession(hooks, prefs, loader);
        int fallback = extensionFallback(hooks, prefs, loader);
        return accepted + relaxed + fallback;
    }
}
