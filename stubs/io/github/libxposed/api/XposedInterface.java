/*
 * Stand-in for the hooking framework's API (not served by any registry here): only the members
 * this module calls. XposedHost is the host's side that runs the hooks.
 */
package io.github.libxposed.api;

import android.content.SharedPreferences;

import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.util.List;

public interface XposedInterface {

    /** One call of a hooked method, passed down the hookers to the real method. */
    interface Chain {
        Object proceed();

        Object proceed(Object[] args);

        List<Object> getArgs();

        Object getArg(int index);

        Object getThisObject();

        Executable getExecutable();
    }

    /** Runs around a hooked method; returns the call's result. */
    interface Hooker {
        Object intercept(Chain chain) throws Throwable;
    }

    void hook(Executable origin, Hooker hooker);

    boolean deoptimize(Executable executable);

    Object invokeOriginal(Method method, Object thisObject, Object... args) throws Throwable;

    void log(int priority, String tag, String message, Throwable throwable);

    SharedPreferences getRemotePreferences(String group);
}
