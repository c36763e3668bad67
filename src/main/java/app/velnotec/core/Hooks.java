/*
 * What the hook installers share: finding classes, placing hooks through the framework, logging,
 * and the small matching rules they all use.
 */
package app.velnotec.core;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Executable;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public final class Hooks {
    public static final String TAG = "BtUnlock";

    private final XposedInterface xposed;
    private final boolean verbose;

    public Hooks(XposedInterface xposed) {
        this.xposed = xposed;
        this.verbose = Log.isLoggable(TAG, Log.DEBUG);
    }

    /** The methods the class itself declares. */
    public static List<Method> collectMethods(Class<?> target) {
        return Arrays.asList(target.getDeclaredMethods());
    }

    /** Short form for logs, for example {@code AdapterService.setScanMode(int, int)}. */
    public static String describe(Member member) {
        StringBuilder out = new StringBuilder(member.getDeclaringClass().getSimpleName())
                .append('.').append(member.getName()).append('(');
        if (member instanceof Executable) {
            Class<?>[] types = ((Executable) member).getParameterTypes();
            for (int i = 0; i < types.length; i++) {
                out.append(i == 0 ? "" : ", ").append(types[i].getSimpleName());
            }
        }
        return out.append(')').toString();
    }

    public static boolean isBoolean(Method method) {
        return method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class;
    }

    /** {@code BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE} or the stack's 2. */
    public static boolean isDiscoverableMode(int mode) {
        return mode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE || mode == 2;
    }

    /** {@code BluetoothAdapter.SCAN_MODE_NONE} or the stack's 0. */
    public static boolean isNoneMode(int mode) {
        return mode == BluetoothAdapter.SCAN_MODE_NONE || mode == 0;
    }

    public static String lower(String text) {
        return text.toLowerCase(Locale.ROOT);
    }

    /** Positions of the Integer and Long arguments, in order. */
    public static List<Integer> numericArgIndexes(List<Object> args) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < args.size(); i++) {
            if (args.get(i) instanceof Integer || args.get(i) instanceof Long) {
                out.add(i);
            }
        }
        return out;
    }

    /** The first of the named classes the loader knows, or {@code null}. */
    public Class<?> findClass(ClassLoader loader, String... names) {
        for (String name : names) {
            try {
                return Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError ignored) {
            }
        }
        return null;
    }

    /** Places one hook; a failure is logged and reported as {@code false}. */
    public boolean hook(Method method, String tag, XposedInterface.Hooker hooker) {
        try {
            xposed.hook(method, hooker);
            return true;
        } catch (Throwable t) {
            log(Log.WARN, tag + ": could not hook " + describe(method), t);
            return false;
        }
    }

    /** Hooks every declared method of the class that matches; returns how many took. */
    public int hookMethods(Class<?> target, String tag, Predicate<Method> matches, XposedInterface.Hooker hooker) {
        int hooked = 0;
        for (Method method : collectMethods(target)) {
            if (matches.test(method) && hook(method, tag, hooker)) {
                hooked++;
            }
        }
        return hooked;
    }

    public boolean deoptimize(Method method) {
        return xposed.deoptimize(method);
    }

    /** Calls the method past every hook; what it throws comes back unchecked. */
    public Object invokeOriginal(Method method, Object thisObject, Object... args) {
        try {
            return xposed.invokeOriginal(method, thisObject, args);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void log(int priority, String message) {
        log(priority, message, null);
    }

    public void log(int priority, String message, Throwable throwable) {
        xposed.log(priority, TAG, message, throwable);
    }

    public void verbose(String message) {
        if (verbose) {
            log(Log.DEBUG, message);
        }
    }
}
