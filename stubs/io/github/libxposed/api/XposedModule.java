/*
 * Stand-in for the hooking framework's module base class: the entry class extends it and every
 * XposedInterface call is handed to the framework that loaded it.
 */
package io.github.libxposed.api;

import android.content.SharedPreferences;

import java.lang.reflect.Executable;
import java.lang.reflect.Method;

public abstract class XposedModule implements XposedInterface, XposedModuleInterface {
    private final XposedInterface base;

    public XposedModule(XposedInterface base, ModuleLoadedParam param) {
        this.base = base;
    }

    @Override
    public void hook(Executable origin, Hooker hooker) {
        base.hook(origin, hooker);
    }

    @Override
    public boolean deoptimize(Executable executable) {
        return base.deoptimize(executable);
    }

    @Override
    public Object invokeOriginal(Method method, Object thisObject, Object... args) throws Throwable {
        return base.invokeOriginal(method, thisObject, args);
    }

    @Override
    public void log(int priority, String tag, String message, Throwable throwable) {
        base.log(priority, tag, message, throwable);
    }

    @Override
    public SharedPreferences getRemotePreferences(String group) {
        return base.getRemotePreferences(group);
    }
}
