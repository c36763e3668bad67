/*
 * Stand-in for the hooking framework's load callbacks: only the members this module calls.
 */
package io.github.libxposed.api;

public interface XposedModuleInterface {

    interface ModuleLoadedParam {
        String getProcessName();
    }

    interface SystemServerLoadedParam {
        ClassLoader getClassLoader();
    }

    interface PackageLoadedParam {
        String getPackageName();

        ClassLoader getClassLoader();
    }

    default void onSystemServerLoaded(SystemServerLoadedParam param) {
    }

    default void onPackageLoaded(PackageLoadedParam param) {
    }
}
