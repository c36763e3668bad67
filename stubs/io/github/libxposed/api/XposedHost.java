/*
 * Stand-in for the hooking framework's host side (no registry serves it): it loads the module
 * named in META-INF/xposed/java_init.list, runs its load callbacks, keeps the hookers per method,
 * and runs a call of a hooked method through them around the real method by reflection. The
 * host-shaped system classes in stubs/ call hooked methods through it, as the runtime would.
 */
package io.github.libxposed.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XposedHost implements XposedInterface {
    private static volatile XposedHost running;

    private final Context context;
    private final Map<Executable, List<Hooker>> hookers = new ConcurrentHashMap<>();
    public final List<String> logs = new CopyOnWriteArrayList<>();

    /** The remote preferences are the context's SharedPreferences; a null context has none. */
    public XposedHost(Context context) {
        this.context = context;
        running = this;
    }

    /** Creates the entry class that the module's init list names, as the framework does. */
    public XposedModule load(String processName) throws Exception {
        ClassLoader loader = XposedHost.class.getClassLoader();
        String entry;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                loader.getResourceAsStream("META-INF/xposed/java_init.list"), StandardCharsets.UTF_8))) {
            entry = reader.readLine().trim();
        }
        XposedModuleInterface.ModuleLoadedParam param = () -> processName;
        return (XposedModule) Class.forName(entry, true, loader)
                .getConstructor(XposedInterface.class, XposedModuleInterface.ModuleLoadedParam.class)
                .newInstance(this, param);
    }

    public void startSystemServer(XposedModule module) {
        module.onSystemServerLoaded(XposedHost.class::getClassLoader);
    }

    public void startPackage(XposedModule module, String packageName) {
        module.onPackageLoaded(new XposedModuleInterface.PackageLoadedParam() {
            @Override
            public String getPackageName() {
                return packageName;
            }

            @Override
            public ClassLoader getClassLoader() {
                return XposedHost.class.getClassLoader();
            }
        });
    }

    public boolean isHooked(Executable executable) {
        return hookers.containsKey(executable);
    }

    @Override
    public void hook(Executable origin, Hooker hooker) {
        hookers.computeIfAbsent(origin, key -> new CopyOnWriteArrayList<>()).add(hooker);
    }

    @Override
    public boolean deoptimize(Executable executable) {
        return true;
    }

    @Override
    public Object invokeOriginal(Method method, Object thisObject, Object... args) throws Throwable {
        return invoke(method, thisObject, args);
    }

    @Override
    public void log(int priority, String tag, String message, Throwable throwable) {
        logs.add(message);
        Log.println(priority, tag, throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable));
    }

    @Override
    public SharedPreferences getRemotePreferences(String group) {
        return context == null ? null : context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    /**
     * Calls the method named on target (an instance, or a Class for a static method) through the
     * running host's hookers; the system's own code calls hooked methods this way here.
     */
    public static Object call(Object target, String name, Object... args) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    return call(method, target instanceof Class ? null : target, args);
                }
            }
        }
        throw new IllegalArgumentException("no " + name + "/" + args.length + " in " + type.getName());
    }

    /** Runs one call of method through the running host's hookers, in the order they were added. */
    public static Object call(Method method, Object thisObject, Object... args) {
        XposedHost host = running;
        List<Hooker> chain = host == null ? null : host.hookers.get(method);
        return new Call(chain == null ? Collections.emptyList() : chain, 0, method, thisObject, args).proceed();
    }

    private static Object invoke(Method method, Object thisObject, Object[] args) throws Throwable {
        method.setAccessible(true);
        try {
            return method.invoke(thisObject, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Rethrows what the method or a hooker threw, unchanged, as the runtime does. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static final class Call implements Chain {
        private final List<Hooker> chain;
        private final int index;
        private final Method method;
        private final Object thisObject;
        private final Object[] args;

        Call(List<Hooker> chain, int index, Method method, Object thisObject, Object[] args) {
            this.chain = chain;
            this.index = index;
            this.method = method;
            this.thisObject = thisObject;
            this.args = args;
        }

        @Override
        public Object proceed() {
            return proceed(args);
        }

        @Override
        public Object proceed(Object[] args) {
            try {
                if (index < chain.size()) {
                    return chain.get(index).intercept(new Call(chain, index + 1, method, thisObject, args));
                }
                return invoke(method, thisObject, args);
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        @Override
        public List<Object> getArgs() {
            return Collections.unmodifiableList(new ArrayList<>(Arrays.asList(args)));
        }

        @Override
        public Object getArg(int index) {
            return args[index];
        }

        @Override
        public Object getThisObject() {
            return thisObject;
        }

        @Override
        public Executable getExecutable() {
            return method;
        }
    }
}
