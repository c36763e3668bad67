/*
 * Lets Bluetooth OPP send files whose MIME type is missing, through three independent hook points,
 * each checking the send preference at call time. Launcher entry points rewrite the share intent
 * (onNewIntent's argument, else the activity's) before the original method reads it. The
 * generateFileInfo overloads get a null String argument filled with a type resolved from their
 * Uri argument. The saveSendingFileInfo methods get a null String argument replaced with the
 * fixed fallback type. resolveType is shared
 * by the launcher and generateFileInfo paths: it tries the content resolver, then the path
 * extension, then application/octet-stream.
 */
package app.velnotec.hooks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import app.velnotec.core.HookPrefs;
import app.velnotec.core.Hooks;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Outbound side: get Bluetooth to send files whose MIME type is missing.
 * <p>
 * Three touch points:
 * <ol>
 *     <li>{@code BluetoothOppLauncherActivity}: when a {@code SEND} or {@code SEND_MULTIPLE}
 *         intent carries a stream but no type (or {@code *}{@code /*}), the type is resolved
 *         from the URI and written back to the intent.</li>
 *     <li>{@code BluetoothOppManager.saveSendingFileInfo}: a {@code null} String argument is
 *         replaced with {@code application/octet-stream}.</li>
 *     <li>{@code BluetoothOppSendFileInfo.generateFileInfo}: a {@code null} String argument is
 *         replaced with the type resolved from the {@code Uri} argument.</li>
 * </ol>
 */
public final class OppSendHooks {

    private OppSendHooks() {
    }

    /**
     * From API 33 the typed getter is used, and older releases use the untyped one; the instanceof
     * check turns any non-Uri extra into null.
     */
    private static Uri singleStream(Intent intent) {
        Object value;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            value = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        } else {
            value = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        return value instanceof Uri ? (Uri) value : null;
    }

    /**
     * Uses the same API 33 split as singleStream; a missing list yields null through firstUri.
     */
    private static Uri firstStream(Intent intent) {
        ArrayList<Uri> streams;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        } else {
            streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }
        return firstUri(streams);
    }

    /**
     * Returns the first non-null entry; for example, [null, uriB] yields uriB, and an empty or
     * null list yields null.
     */
    private static Uri firstUri(ArrayList<Uri> uris) {
        if (uris == null) {
            return null;
        }
        for (Uri uri : uris) {
            if (uri != null) {
                return uri;
            }
        }
        return null;
    }

    private static boolean isMissingType(String type) {
        return type == null || type.trim().isEmpty() || "*/*".equals(type.trim());
    }

    /**
     * Any single-argument onCreate or onNewIntent matches, whatever the parameter type.
     */
    private static boolean isLauncherCreateOrNewIntent(Method method) {
        String name = Hooks.lower(method.getName());
        return (name.equals("oncreate") || name.equals("onnewintent"))
                && method.getParameterCount() == 1;
    }

    /**
     * normalize runs before proceed so the original method already sees the rewritten intent type.
     */
    private static Object normalizeLauncherEntry(HookPrefs prefs, Hooks hooks, XposedInterface.Chain chain) throws Throwable {
        Object self = chain.getThisObject();
        if (self instanceof Activity && prefs.sendUnlock()) {
            Object arg = chain.getArg(0);
            normalize(hooks, (Activity) self, arg instanceof Intent ? (Intent) arg : ((Activity) self).getIntent());
        }
        return chain.proceed();
    }

    /**
     * Every exit that does not qualify (no intent, no action, no stream extra, another action, a
     * type already present) returns without touching the intent. Any exception is logged and
     * swallowed so the activity still launches.
     */
    private static void normalize(Hooks hooks, Activity activity, Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null || !intent.hasExtra(Intent.EXTRA_STREAM)) {
                return;
            }
            boolean single = Intent.ACTION_SEND.equals(action);
            boolean multiple = Intent.ACTION_SEND_MULTIPLE.equals(action);
            if (!single && !multiple) {
                return;
            }
            if (!isMissingType(intent.getType())) {
                return;
            }
            String type = null;
            // For SEND_MULTIPLE, only the first non-null stream is resolved, and its type is
            // applied to the whole intent.
            if (multiple) {
                Uri first = firstStream(intent);
                if (first != null) {
                    type = resolveType(activity, first);
                }
            } else {
                Uri uri = singleStream(intent);
                if (uri != null) {
                    type = resolveType(activity, uri);
                }
            }
            // resolveType never returns null, so type is null here only when no stream Uri could
            // be read.
            if (type != null) {
                intent.setType(type);
                hooks.log(Log.INFO, "send: " + action + " had no MIME type, using " + type
                        + " so the OPP queue accepts it");
            }
        } catch (Throwable t) {
            hooks.log(Log.WARN, "send: could not normalize the share intent", t);
        }
    }

    /**
     * Tries the content resolver first (skipped when context is null, exceptions ignored), then
     * the path extension, then the fallback; the result is never null.
     */
    public static String resolveType(Context context, Uri uri) {
        String type = null;
        try {
            if (context != null) {
                type = context.getContentResolver().getType(uri);
            }
        } catch (Throwable ignored) {
        }
        if (type == null) {
            type = typeFromExtension(uri);
        }
        return type != null ? type : OppReceiveHooks.FALLBACK_MIME;
    }

    /**
     * For example, a last segment "report.PDF" gives the extension "pdf" for the MimeTypeMap
     * lookup, while "archive." or "notes" gives null. Locale.ROOT keeps lowercasing independent of
     * the device locale.
     */
    private static String typeFromExtension(Uri uri) {
        try {
            String segment = uri.getLastPathSegment();
            if (segment == null) {
                segment = uri.getPath();
            }
            if (segment == null) {
                return null;
            }
            int dot = segment.lastIndexOf('.');
            if (dot < 0 || dot == segment.length() - 1) {
                return null;
            }
            String extension = segment.substring(dot + 1).toLowerCase(Locale.ROOT);
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Hooks {@code onCreate}/{@code onNewIntent} of the OPP launcher activity so a share intent
     * without a type gets a concrete one before the activity reads it.
     */
    private static int launcherActivity(Hooks hooks, HookPrefs prefs, ClassLoader loader) {
        // Candidate names for the launcher activity class; if none resolves, only the other two
        // send hooks can apply.
        Class<?> launcher = hooks.findClass(loader,
                "com.android.bluetooth.opp.BluetoothOppLauncherActivity",
                "com.android.bluetooth.opp.BluetoothOppShareActivity");
        if (launcher == null) {
            hooks.log(Log.WARN, "send: BluetoothOppLauncherActivity not found on this ROM");
            return 0;
        }
        int injected = hooks.hookMethods(launcher, "send.launcher",
                OppSendHooks::isLauncherCreateOrNewIntent,
                chain -> normalizeLauncherEntry(prefs, hooks, chain));
        if (injected == 0) {
            hooks.log(Log.WARN, "send: no onCreate/onNewIntent in " + launcher.getName());
        } else {
            hooks.log(Log.INFO, "send: " + injected + " launcher entry point(s) accept any MIME type");
        }
        return injected;
    }

    /**
     * Hooks {@code generateFileInfo} overloads taking a {@code Uri}, filling a missing MIME type
     * argument with the type resolved from that {@code Uri}.
     */
    private static int sendFileInfo(Hooks hooks, HookPrefs prefs, ClassLoader loader) {
        // A missing class returns 0 silently, unlike the launcher path, which logs a warning.
        Class<?> sendFileInfo = hooks.findClass(loader, "com.android.bluetooth.opp.BluetoothOppSendFileInfo");
        if (sendFileInfo == null) {
            return 0;
        }
        int hooked = hooks.hookMethods(sendFileInfo, "send.generateFileInfo",
                OppSendHooks::isGenerateFileInfoMethod,
                chain -> fillMissingMimeArg(prefs, hooks, chain));
        if (hooked > 0) {
            hooks.verbose("send: " + hooked + " generateFileInfo overloads guarded");
        }
        return hooked;
    }

    /**
     * Returns an empty array for a constructor or any other non-Method executable, so
     * missingStringArg finds nothing and the call proceeds unchanged.
     */
    private static Class<?>[] parameterTypes(XposedInterface.Chain chain) {
        Executable executable = chain.getExecutable();
        return executable instanceof Method ? ((Method) executable).getParameterTypes() : new Class<?>[0];
    }

    /**
     * Scans every argument; when several Context or Uri values appear, the last one of each kind
     * is used.
     */
    private static Object fillMissingMimeArg(HookPrefs prefs, Hooks hooks, XposedInterface.Chain chain) throws Throwable {
        if (!prefs.sendUnlock()) {
            return chain.proceed();
        }
        Object[] args = chain.getArgs().toArray();
        Class<?>[] types = parameterTypes(chain);
        Context context = null;
        Uri uri = null;
        for (Object arg : args) {
            if (arg instanceof Context) {
                context = (Context) arg;
            } else if (arg instanceof Uri) {
                uri = (Uri) arg;
            }
        }
        // Rewrites only when a null String parameter and a Uri are both present; for example, args
        // (ctx, uri, null) with a String third parameter become (ctx, uri, resolvedType).
        // Otherwise the original runs with its own arguments.
        int index = missingStringArg(args, types);
        if (index >= 0 && uri != null) {
            String type = resolveType(context, uri);
            hooks.verbose("send: " + uri + " had no MIME type argument, using " + type);
            args[index] = type;
            return chain.proceed(args);
        }
        return chain.proceed();
    }

    /**
     * Unlike fillMissingMimeArg, no Uri is needed: the first null String argument always receives
     * the fixed fallback type.
     */
    private static Object substituteNullMimeArg(HookPrefs prefs, Hooks hooks, XposedInterface.Chain chain) throws Throwable {
        if (!prefs.sendUnlock()) {
            return chain.proceed();
        }
        Object[] args = chain.getArgs().toArray();
        int index = missingStringArg(args, parameterTypes(chain));
        if (index < 0) {
            return chain.proceed();
        }
        hooks.verbose("send: null MIME type argument in " + Hooks.describe(chain.getExecutable())
                + ", using " + OppReceiveHooks.FALLBACK_MIME);
        args[index] = OppReceiveHooks.FALLBACK_MIME;
        return chain.proceed(args);
    }

    /**
     * Requires a lowercase name containing "savesendingfileinfo" and at least one String
     * parameter, so that substituteNullMimeArg has something to fill.
     */
    private static boolean isSaveSendingFileInfoMethod(Method method) {
        if (!Hooks.lower(method.getName()).contains("savesendingfileinfo")) {
            return false;
        }
        for (Class<?> parameter : method.getParameterTypes()) {
            if (parameter == String.class) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name test runs only once a Uri-compatible parameter is found; methods with no Uri
     * parameter never match, whatever their name.
     */
    private static boolean isGenerateFileInfoMethod(Method method) {
        for (Class<?> parameter : method.getParameterTypes()) {
            if (Uri.class.isAssignableFrom(parameter)) {
                return Hooks.lower(method.getName()).contains("generatefileinfo")
                        || Hooks.lower(method.getName()).contains("sendfileinfo");
            }
        }
        return false;
    }

    /**
     * Returns the first index where the argument is null and the declared type is String, bounded
     * by both array lengths, or -1 when there is none.
     */
    private static int missingStringArg(Object[] args, Class<?>[] types) {
        for (int index = 0; index < args.length && index < types.length; index++) {
            if (args[index] == null && types[index] == String.class) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Sums the hooks placed by the launcher, generateFileInfo and saveSendingFileInfo paths; each
     * contributes 0 when its class is absent.
     */
    public static int install(Hooks hooks, HookPrefs prefs, ClassLoader loader) {
        int hooked = launcherActivity(hooks, prefs, loader);
        hooked += sendFileInfo(hooks, prefs, loader);
        hooked += manager(hooks, prefs, loader);
        return hooked;
    }

    /**
     * Hooks {@code BluetoothOppManager.saveSendingFileInfo}, replacing a {@code null} String
     * argument with {@code application/octet-stream} while sending is unlocked.
     */
    private static int manager(Hooks hooks, HookPrefs prefs, ClassLoader loader) {
        // A missing manager class returns 0 without logging.
        Class<?> manager = hooks.findClass(loader, "com.android.bluetooth.opp.BluetoothOppManager");
        if (manager == null) {
            return 0;
        }
        return hooks.hookMethods(manager, "send.saveFileInfo",
                OppSendHooks::isSaveSendingFileInfoMethod,
                chain -> substituteNullMimeArg(prefs, hooks, chain));
    }
}
