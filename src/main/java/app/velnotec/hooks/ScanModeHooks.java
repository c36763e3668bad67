/*
 * Keeps Bluetooth discoverable while the discoverable-unlock preference is on. It hooks scan-mode
 * and discoverable-timeout methods on AdapterProperties, AdapterService and BluetoothAdapter so
 * that timeouts become 0 and discoverable requests carry a duration of 0. Inside the Bluetooth
 * process the same hooks also record which integer each layer accepts for discoverable and capture
 * the service and properties instances, whose reflective accessors the watchdog then uses. The
 * watchdog thread, the enable callbacks and the AdapterProperties property-change callbacks all
 * call verify. verify reads the live mode and, when it is not discoverable, walks the five-slot
 * PLAN one assertion at a time until a read-back confirms one. All of this state lives in the
 * single PIN object, and install must run first so that PREFERENCES and the adapter getter and
 * setter are set.
 */
package app.velnotec.hooks;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import app.velnotec.core.HookPrefs;
import app.velnotec.core.Hooks;
import app.velnotec.core.OffPreferences;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps Bluetooth discoverable while the unlock is on.
 *
 * <p>Every {@code setDiscoverableTimeout} call is clamped to 0, and every discoverable
 * {@code setScanMode} call gets its duration forced to 0. Inside the Bluetooth APK the hooks
 * also learn which value the stack takes for discoverable, capture the {@code AdapterService} /
 * {@code AdapterProperties} instances, and run a watchdog that reads the live scan mode back and
 * reasserts discoverable through {@code BluetoothAdapter}, {@code AdapterService} or
 * {@code AdapterProperties} when it has slipped. A scan-mode request from another uid that is
 * not discoverable ends the pin until the adapter comes up again.
 */
public final class ScanModeHooks {
    public static final String BTSERVICE_PACKAGE = "com.android.bluetooth.btservice";

    /** After the adapter turned on, a NONE scan mode is left alone for this long. */
    private static final long ENABLE_GRACE_MS = 10_000;

    /** How long an assertion gets to show up in the live mode before the next slot is tried. */
    private static final long CONFIRM_GRACE_MS = 1_500;

    /** Watchdog cadence while an assertion is pending, and otherwise. */
    private static final long RETRY_INTERVAL_MS = 1_000;
    /**
     * Used by nextDelayMs when no attempt is pending; the log line in startWatchdog quotes this
     * same 5 s cadence.
     */
    private static final long POLL_INTERVAL_MS = 5_000;

    /**
     * The one state object shared by hook callbacks on whatever thread calls them and by the
     * watchdog thread.
     */
    private static final Pin PIN = new Pin();

    /**
     * Stays null until startWatchdog succeeds, and schedule does nothing while it is null, so no
     * tick can run before the watchdog is armed.
     */
    private static volatile Handler worker;
    private static HandlerThread workerThread;

    /** Set by the installers. */
    private static volatile HookPrefs PREFERENCES = new HookPrefs(new OffPreferences());

    /**
     * Layers a discoverable mode can be asserted through: the public {@code BluetoothAdapter},
     * {@code AdapterService}, and {@code AdapterProperties}.
     */
    private static final int LAYER_ADAPTER = 0;
    private static final int LAYER_SERVICE = 1;
    private static final int LAYER_PROPERTIES = 2;

    /**
     * Each plan slot is a layer and a value variant: 0 asserts the learned discoverable value,
     * 1 the other encoding (see {@link #discoverableValue}). The properties slot uses the value
     * {@code AdapterProperties} was seen taking.
     */
    private static final int[][] PLAN = {
        {LAYER_ADAPTER, 0},           // 0  BluetoothAdapter, learned value
        {LAYER_SERVICE, 0},           // 1  AdapterService, learned value
        {LAYER_ADAPTER, 1},           // 2  BluetoothAdapter, other encoding
        {LAYER_SERVICE, 1},           // 3  AdapterService, other encoding
        {LAYER_PROPERTIES, 0},        // 4  AdapterProperties, its observed value
    };

    private ScanModeHooks() {}

    /**
     * The {@code BluetoothAdapter} instance, fetched once through {@code getDefaultAdapter()}, or
     * {@code null} when there is no getter or it fails.
     */
    private static synchronized Object adapterInstance() {
        // The first non-null result is cached and the getter is never called again; a null result
        // is stored but leads to a fresh call next time.
        if (PIN.adapter != null) return PIN.adapter;
        Method getter = PIN.adapterGetter;
        // Null until resolveAdapterApi has run, which only happens in the Bluetooth-app install
        // once BluetoothAdapter was found.
        if (getter == null) return null;
        Object a;
        try {
            // Static call with no receiver; resolveAdapterApi only accepts a static, no-argument
            // getDefaultAdapter.
            a = getter.invoke(null);
        } catch (Throwable t) {
            // A failure is not cached, so the next caller tries the getter again.
            return null;
        }
        PIN.adapter = a;
        return a;
    }

    /**
     * Asserts the mode through {@code AdapterProperties}' own setter, once that layer has been
     * seen taking a discoverable value.
     */
    private static boolean applyViaProperties(Hooks hooks, Attempt a, int live, String reason) {
        Accessors acc = PIN.properties;
        // Needs a captured object that really is AdapterProperties, a discoverable value that
        // learn has seen that class take, and a setMode; the timeout-carrying variant is not used
        // on this layer.
        if (acc == null || !acc.properties || !PIN.propertiesArgLearned || acc.setMode == null) {
            return false;
        }
        try {
            // The timeout is zeroed before the mode is set; setTimeout does nothing when the
            // instance has no such setter.
            setTimeout(hooks, acc);
            // For this layer, reapply puts PIN.propertiesArg into a.arg rather than the learned
            // service value.
            hooks.invokeOriginal(acc.setMode, acc.target, a.arg);
            logAsserted(hooks, a, acc.setMode, live, reason);
            // True only means the call returned without throwing; whether the stack took the mode
            // is judged later by confirm or reject against the live read-back.
            return true;
        } catch (Throwable t) {
            hooks.log(android.util.Log.WARN,
                "discoverable: asserting through AdapterProperties failed", t);
            // A false result makes reapply clear the pending attempt and advance to the next slot
            // right away.
            return false;
        }
    }

    /**
     * The public {@code BluetoothAdapter.setScanMode}, called on the captured adapter instance.
     */
    private static boolean applyViaPublicAdapter(Hooks hooks, Attempt a, int live, String reason) {
        // setterFor yields null unless adapterInstance succeeds, so both values must be present
        // before the reflective call.
        Method setter = setterFor(LAYER_ADAPTER);
        Object adapter = adapterInstance();
        if (setter == null || adapter == null) return false;
        try {
            // Set by resolveAdapterApi when the two-numeric setScanMode was chosen; its second
            // argument gets a 0 of its declared type, int or long.
            if (PIN.adapterSetterTakesDuration) {
                hooks.invokeOriginal(setter, adapter, a.arg, zeroFor(setter, 1));
            } else {
                hooks.invokeOriginal(setter, adapter, a.arg);
            }
            logAsserted(hooks, a, setter, live, reason);
            return true;
        } catch (Throwable t) {
            hooks.log(android.util.Log.WARN,
                "discoverable: the public setScanMode did not take", t);
            return false;
        }
    }

    /** {@code AdapterService.setScanMode}, in whichever variant the ROM has. */
    private static boolean applyViaService(Hooks hooks, Attempt a, int live, String reason) {
        Accessors acc = PIN.service;
        // usable means the instance has either a one-argument (or package-taking) setMode or the
        // two-numeric setModeWithTimeout.
        if (acc == null || !acc.usable()) return false;
        try {
            // Prefer the variant that carries the timeout itself.
            Method setter = acc.setModeWithTimeout != null ? acc.setModeWithTimeout : acc.setMode;
            // With the two-numeric variant the duration argument itself is 0; otherwise the
            // timeout is first cleared through setDiscoverableTimeout and then the mode is set.
            if (acc.setModeWithTimeout != null) {
                hooks.invokeOriginal(setter, acc.target, a.arg, zeroFor(setter, 1));
            } else {
                setTimeout(hooks, acc);
                // The package-taking variant gets this process's name as its String argument, from
                // selfPackage.
                Object[] args = acc.setModeTakesPackage
                    ? new Object[] {a.arg, selfPackage()}
                    : new Object[] {a.arg};
                hooks.invokeOriginal(setter, acc.target, args);
            }
            logAsserted(hooks, a, setter, live, reason);
            return true;
        } catch (Throwable t) {
            hooks.log(android.util.Log.WARN,
                "discoverable: asserting through AdapterService failed", t);
            return false;
        }
    }

    /** The three classes the hooks go into; entries are {@code null} where a class is missing. */
    private static Class<?>[] candidates(Hooks hooks, ClassLoader cl) {
        // The order matters to install: BluetoothAdapter comes last, so resolveAdapterApi runs
        // after the service classes are hooked.
        return new Class<?>[]{
            hooks.findClass(cl, "com.android.bluetooth.btservice.AdapterProperties"),
            hooks.findClass(cl, "com.android.bluetooth.btservice.AdapterService"),
            hooks.findClass(cl, "android.bluetooth.BluetoothAdapter"),
        };
    }

    /**
     * Hooks every method of the class whose name matches an enable callback and returns the count
     * hookMethods reports; a missing class contributes 0.
     */
    private static int captureInstances(Hooks hooks, Class<?> target) {
        if (target == null) return 0;
        return hooks.hookMethods(target, "scan.capture",
            ScanModeHooks::isEnableCallback,
            chain -> onCaptureInstances(hooks, chain));
    }

    /** Clamps every {@code setDiscoverableTimeout} entry point of the class to 0. */
    private static int clampTimeouts(Hooks hooks, Class<?> target) {
        // A class that the loader could not find contributes no hooks.
        if (target == null) return 0;
        return hooks.hookMethods(target, "scan.timeout",
            ScanModeHooks::matchesSetDiscoverableTimeout,
            chain -> onClampTimeout(hooks, chain));
    }

    /**
     * The live mode reads discoverable. A pending, provable attempt makes its value the learned
     * discoverable value; {@code reported} is the live mode that was read.
     */
    private static boolean confirm(Hooks hooks, int reported) {
        // With nothing pending the answer is PIN.proven: before any encoding is proven, a
        // discoverable live mode still falls through in verify to a possible reassertion.
        Attempt a = PIN.pending;
        if (a == null) return PIN.proven;
        PIN.pending = null;
        // An AdapterProperties attempt is done once the live mode reads discoverable, but it proves
        // no encoding.
        if (!a.provable()) return true;
        // Example: learned 23, pending attempt carried 2 (variant 1), live reads discoverable; 2
        // becomes discoverableArg and step returns to 0, so slot 0 now asserts 2 and slot 2
        // asserts 23.
        boolean findingValue = PIN.discoverableArg != a.arg;
        if (findingValue) {
            PIN.discoverableArg = a.arg;
            PIN.step = 0;
        }
        if (!PIN.proven || findingValue) {
            hooks.log(android.util.Log.INFO,
                "discoverable: " + a.arg + " through " + a.describe()
                    + " is what this ROM takes for discoverable (live mode " + reported + ")");
        }
        // Clearing exhaustedMs lets the next full wrap in reject log its WARN at once instead of
        // waiting out the 60 s throttle.
        PIN.proven = true;
        PIN.exhaustedMs = 0;
        return true;
    }

    /**
     * If getDeclaredMethods throws, public methods are tried, then an empty array, so callers
     * simply match nothing.
     */
    private static Method[] declaredMethods(Class<?> target) {
        try {
            return target.getDeclaredMethods();
        } catch (Throwable t) {
            // fall back to public methods
            try {
                return target.getMethods();
            } catch (Throwable ignored) {
                return new Method[0];
            }
        }
    }

    /**
     * The value to assert: the learned one for variant 0, otherwise the other of 23 and 2.
     */
    private static int discoverableValue(int variant) {
        // Example: learned 23 gives 23 for variant 0 and 2 for variant 1; learned 2, or any other
        // learned value, gives 23 for variant 1.
        int learned = PIN.discoverableArg;
        if (variant == 0) return learned;
        return learned == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE
            ? 2 : BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
    }

    /**
     * Runs one tick at once on the caller's thread; that tick also replaces whatever tick was
     * queued on the worker.
     */
    public static void scheduleTick(Hooks hooks) {
        tick(hooks);
    }

    /**
     * Walks the class and its superclasses for a field whose type name ends with AdapterProperties
     * and returns the first non-null value. A class whose fields cannot be listed ends the whole
     * search with null.
     */
    private static Object findPropertiesField(Object service) {
        for (Class<?> c = service.getClass(); c != null; c = c.getSuperclass()) {
            Field[] fields;
            try {
                fields = c.getDeclaredFields();
            } catch (Throwable t) {
                return null;
            }
            for (Field f : fields) {
                if (f.getType().getName().endsWith("AdapterProperties")) {
                    try {
                        f.setAccessible(true);
                        Object v = f.get(service);
                        // Null fields and fields that cannot be read are skipped, and the search
                        // goes on.
                        if (v != null) return v;
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * learnConfirm is true only for the Bluetooth-app install, so system_server only gets the
     * duration forcing.
     */
    private static int trackScanMode(Hooks hooks, Class<?> target, boolean learnConfirm) {
        if (target == null) return 0;
        return hooks.hookMethods(target, "scan.mode",
            ScanModeHooks::matchesSetScanMode,
            chain -> {
                // With the unlock off the call passes through untouched and nothing is learned.
                if (!PREFERENCES.discoverableUnlock()) return chain.proceed();
                Object thisObject = chain.getThisObject();
                Object[] args = chain.getArgs().toArray();
                List<Integer> nums = Hooks.numericArgIndexes(Arrays.asList(args));
                // The first numeric argument is taken as the mode; a method with no numeric
                // argument is left alone.
                if (nums.isEmpty()) return chain.proceed();
                int mode = ((Number) args[nums.get(0)]).intValue();
                // A discoverable request gets its trailing duration forced to 0.
                if (nums.size() >= 2 && Hooks.isDiscoverableMode(mode)) {
                    int idx = nums.get(nums.size() - 1);
                    // The (Object) cast keeps the conditional from widening 0 to long, so an
                    // Integer slot receives an Integer and a Long slot a Long.
                    args[idx] = (args[idx] instanceof Long) ? (Object) 0L : 0;
                    if (hooks.isVerbose()) {
                        hooks.verbose("discoverable: duration forced to 0 in "
                            + Hooks.describe(chain.getExecutable()));
                    }
                }
                // learn sees the caller's requested mode, and it runs before the original does.
                if (learnConfirm) learn(hooks, thisObject, mode, chain.getExecutable());
                // Proceeds with the edited copy, so the original sees a 0 duration.
                return chain.proceed(args);
            });
    }

    /**
     * Property-change hooks go only into AdapterProperties; any other class yields 0.
     */
    private static int watchDemotions(Hooks hooks, Class<?> target) {
        if (target == null
            || !"com.android.bluetooth.btservice.AdapterProperties".equals(target.getName())) {
            return 0;
        }
        return hooks.hookMethods(target, "scan.propertyChanged",
            ScanModeHooks::matchesPropertyChanged,
            chain -> onWatchDemotions(hooks, chain));
    }

    /** Installs every hook in the Bluetooth APK and arms the watchdog when any took. */
    public static int installBluetoothApp(Hooks hooks, HookPrefs prefs, ClassLoader cl) {
        // PREFERENCES is set before any hook is installed, so the first hooked call already reads
        // these preferences.
        PREFERENCES = prefs;
        int n = install(hooks, cl, true);
        // The watchdog is armed only when at least one hook took; learn may still arm it later on
        // a discoverable request.
        if (n > 0) startWatchdog(hooks);
        return n;
    }

    /** Installs only the timeout clamps and duration forcing in system_server. */
    public static int installSystemServer(Hooks hooks, HookPrefs prefs, ClassLoader cl) {
        PREFERENCES = prefs;
        // No watchdog, no instance capture and no learning here; this process only clamps timeouts
        // and forces durations.
        return install(hooks, cl, false);
    }

    private static boolean isEnableCallback(Method method) {
        // Exact matches on the lowercased name, checked on every candidate class, so for example
        // any onCreate among them counts.
        String n = Hooks.lower(method.getName());
        return n.equals("onadapterenabled")
            || n.equals("processprofileservicestatechanged")
            || n.equals("setstate")
            || n.equals("setadapterstate")
            || n.equals("oncreate");
    }

    /**
     * Only int, long and their boxes count; short, byte and other numeric types are not matched.
     */
    private static boolean isNumeric(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    private static Object onCaptureInstances(Hooks hooks, XposedInterface.Chain chain) {
        // The original runs first, so the state read below reflects the callback's own effect.
        Object r = chain.proceed();
        if (PREFERENCES.discoverableUnlock()) {
            Object o = chain.getThisObject();
            if (o != null) {
                // True only for a new AdapterService or AdapterProperties object; other classes
                // such as BluetoothAdapter are ignored by remember.
                if (remember(o)) {
                    hooks.log(android.util.Log.INFO,
                        "discoverable: holding " + o.getClass().getName()
                            + ", captured in " + Hooks.describe(chain.getExecutable()));
                }
                // Any enable callback ends an unpin from a foreign request.
                if (!PIN.wanted) {
                    PIN.wanted = true;
                    hooks.log(android.util.Log.INFO, "discoverable: re-pinned, the adapter came up");
                }
                // Remember when the adapter was seen on, for the enable grace in verify.
                if (read(false) == BluetoothAdapter.STATE_ON) PIN.lastEnableMs = System.currentTimeMillis();
                verify(hooks, "adapter enable");
            }
        }
        return r;
    }

    private static boolean matchesSetDiscoverableTimeout(Method method) {
        return Hooks.lower(method.getName()).contains("setdiscoverabletimeout");
    }

    private static Object onClampTimeout(Hooks hooks, XposedInterface.Chain chain) {
        // With the unlock off the original arguments are used unchanged.
        if (!PREFERENCES.discoverableUnlock()) return chain.proceed();

        Object[] a = chain.getArgs().toArray();
        boolean mutated = false;
        // Every Integer, Long or Duration argument is zeroed, not just one; example:
        // setDiscoverableTimeout(Duration.ofSeconds(120)) proceeds with Duration.ZERO, and an int
        // 300 with 0.
        for (int i = 0; i < a.length; i++) {
            if (a[i] instanceof Integer) {
                a[i] = 0;
                mutated = true;
            } else if (a[i] instanceof Long) {
                a[i] = 0L;
                mutated = true;
            } else if (a[i] instanceof java.time.Duration) {
                a[i] = java.time.Duration.ZERO;
                mutated = true;
            } else if (a[i] == null
                    && java.time.Duration.class.isAssignableFrom(
                    chain.getExecutable().getParameterTypes()[i])) {
                // A null argument is zeroed only where the parameter is declared as a Duration.
                a[i] = java.time.Duration.ZERO;
                mutated = true;
            }
        }

        if (mutated && hooks.isVerbose()) {
            hooks.verbose("discoverable: timeout clamped to 0 in " + Hooks.describe(chain.getExecutable()));
        }
        // Always proceeds with the copied array, whether or not anything was changed.
        return chain.proceed(a);
    }

    private static boolean matchesSetScanMode(Method method) {
        // Substring match, so any method whose lowercased name contains setscanmode is hooked, not
        // only an exact setScanMode.
        return Hooks.lower(method.getName()).contains("setscanmode");
    }

    private static boolean matchesPropertyChanged(Method method) {
        // Same substring rule: any name containing propertychangedcallback is hooked.
        return Hooks.lower(method.getName()).contains("propertychangedcallback");
    }

    /** A property change in {@code AdapterProperties} triggers a check of the live mode. */
    private static Object onWatchDemotions(Hooks hooks, XposedInterface.Chain chain) {
        // The original first, then a re-capture of the instance and a live check.
        Object r = chain.proceed();
        if (PREFERENCES.discoverableUnlock()) {
            remember(chain.getThisObject());
            verify(hooks, "property changed");
        }
        return r;
    }

    private static void learn(Hooks hooks, Object thisObj, int mode, Executable executable) {
        // Outside a binder transaction getCallingUid returns this process's uid, so calls made
        // inside the Bluetooth process never count as foreign.
        final boolean foreign = Binder.getCallingUid() != android.os.Process.myUid();
        if (Hooks.isDiscoverableMode(mode)) {
            // The value AdapterProperties takes is kept apart from the one the other layers take.
            if (executable.getDeclaringClass().getName().endsWith("AdapterProperties")) {
                // Only a change of value or the first sighting is logged; this value never sets
                // proven and never resets the plan step.
                if (!PIN.propertiesArgLearned || PIN.propertiesArg != mode) {
                    PIN.propertiesArg = mode;
                    PIN.propertiesArgLearned = true;
                    hooks.log(android.util.Log.INFO,
                        "discoverable: AdapterProperties takes " + mode + " for discoverable ("
                            + Hooks.describe(executable) + ")");
                }
            } else if (!PIN.serviceArgSeen || PIN.discoverableArg != mode) {
                PIN.discoverableArg = mode;
                PIN.serviceArgSeen = true;
                PIN.proven = true;
                PIN.step = 0;
                hooks.log(android.util.Log.INFO,
                    "discoverable: " + executable.getDeclaringClass().getSimpleName()
                        + " takes " + mode + " for discoverable (" + Hooks.describe(executable) + ")");
            }
            // A discoverable request pins again.
            if (!PIN.wanted) {
                PIN.wanted = true;
                hooks.log(android.util.Log.INFO,
                    "discoverable: re-pinned by a discoverable request from uid "
                        + Binder.getCallingUid());
            }
            remember(thisObj);
            // Returns at once when already armed, so every discoverable request can call it.
            startWatchdog(hooks);
        } else if (Hooks.isNoneMode(mode)) {
            if (foreign) unpin(hooks, "uid " + Binder.getCallingUid()
                + " requested scan mode " + mode + " via " + Hooks.describe(executable));
        } else if (foreign) {
            unpin(hooks, "uid " + Binder.getCallingUid()
                + " requested scan mode " + mode + " via " + Hooks.describe(executable));
        }
    }

    /**
     * Logs an assertion that was delivered.
     */
    private static void logAsserted(Hooks hooks, Attempt a, Method setter, int live, String reason) {
        // Example: attempts counts every issued attempt, delivered or not, and never resets, so
        // attempts 1 to 5 log at INFO and from the sixth on only verbosely.
        String msg = "discoverable: asserted mode " + a.arg + " through "
            + Hooks.describe(setter) + " with timeout 0"
            + " (found " + live + ", " + reason + ")";
        // The first full rotation is worth INFO; after that this line has made its point.
        if (PIN.attempts > PLAN.length) hooks.verbose(msg);
        else hooks.log(android.util.Log.INFO, msg);
    }

    /**
     * Poll fast while an assertion is pending, otherwise on the regular cadence.
     */
    private static long nextDelayMs() {
        // A pending attempt means the watchdog checks every 1 s, so the 1.5 s confirm grace is
        // judged promptly.
        return PIN.pending != null ? RETRY_INTERVAL_MS : POLL_INTERVAL_MS;
    }

    private static boolean reachable(int slot) {
        // The adapter and service slots reuse setterFor, which for the adapter fetches and caches
        // the instance as a side effect.
        int layer = PLAN[slot][0];
        if (layer == LAYER_PROPERTIES) {
            return PIN.properties != null && PIN.properties.setMode != null
                && PIN.propertiesArgLearned;
        }
        return setterFor(layer) != null;
    }

    /**
     * Searches forward with wraparound; example from 3 with only the adapter reachable: 3 and 4
     * fail and 0 is returned. -1 only when none of the five slots is reachable.
     */
    private static int reachableStep(int from) {
        for (int i = 0; i < PLAN.length; i++) {
            int s = (from + i) % PLAN.length;
            if (reachable(s)) return s;
        }
        return -1;
    }

    /** Reads through {@code AdapterProperties} when we hold one and the service otherwise. */
    private static int read(boolean mode) {
        // Properties first, then the service; the first Number result wins, and a null, a missing
        // method, a throw or a non-Number falls through.
        for (Accessors a : new Accessors[] {PIN.properties, PIN.service}) {
            if (a == null) continue;
            Method m = mode ? a.readMode : a.readState;
            if (m == null) continue;
            try {
                Object v = m.invoke(a.target);
                if (v instanceof Number) return ((Number) v).intValue();
            } catch (Throwable ignored) {
            }
        }
        // -1 stands for unreadable; verify skips everything on an unreadable mode and treats an
        // unreadable state as on.
        return -1;
    }

    /**
     * Re-issues at the plan's current slot, unless nothing in the remaining plan can be called.
     */
    private static void reapply(Hooks hooks, int live, String reason) {
        int step = reachableStep(PIN.step);
        if (step < 0) {
            // Logged once for the life of the process; complained is never cleared.
            if (!PIN.complained) {
                PIN.complained = true;
                hooks.log(android.util.Log.WARN,
                    "discoverable: nothing reachable to set the mode with"
                        + " - no BluetoothAdapter / AdapterService setter and"
                        + " AdapterProperties has never been seen taking a"
                        + " discoverable value, so only timeouts are clamped here");
            }
            return;
        }
        // Stored so that reject later advances from the slot actually tried.
        PIN.step = step;
        int[] slot = PLAN[step];

        // The properties slot uses the value AdapterProperties was seen taking; the others use the
        // learned value or its counterpart.
        int arg = slot[0] == LAYER_PROPERTIES ? PIN.propertiesArg : discoverableValue(slot[1]);
        Attempt a = new Attempt(slot[0], arg, System.currentTimeMillis());
        // Recorded before delivery; startedMs starts the confirm grace that reject waits out.
        PIN.pending = a;
        PIN.attempts++;

        boolean delivered =
            slot[0] == LAYER_ADAPTER ? applyViaPublicAdapter(hooks, a, live, reason)
                : slot[0] == LAYER_SERVICE ? applyViaService(hooks, a, live, reason)
                : applyViaProperties(hooks, a, live, reason);
        // An undelivered slot does not wait for a read-back; the next verify after the retry
        // interval tries the following slot.
        if (!delivered) {
            // Not delivered: drop it and move on to the next slot.
            PIN.pending = null;
            PIN.step = (step + 1) % PLAN.length;
        }
    }

    /**
     * The live mode is not discoverable. Once the pending attempt has had its grace, it counts
     * as not accepted and the plan moves to the next slot; when the plan wraps around, a WARN is
     * logged at most once a minute.
     */
    private static void reject(Hooks hooks, long now) {
        Attempt a = PIN.pending;
        // Example: attempt started at 10 000 ms; a non-discoverable read at 11 000 keeps waiting,
        // one at 11 600 rejects it because 1 600 is at least 1 500.
        if (a == null || now - a.startedMs < CONFIRM_GRACE_MS) return;
        PIN.pending = null;
        PIN.step = (PIN.step + 1) % PLAN.length;
        // The WARN fires when the step wraps back to 0, at most once per 60 s; exhaustedMs of 0
        // means no warning yet, and confirm resets it to 0.
        if (PIN.step == 0 && (PIN.exhaustedMs == 0 || now - PIN.exhaustedMs > 60_000)) {
            PIN.exhaustedMs = now;
            hooks.log(android.util.Log.WARN,
                "discoverable: no encoding reached the stack through " + a.describe()
                    + " (last try " + a.arg + ") and the live mode never turned discoverable,"
                    + " so the pin keeps probing");
        }
    }

    /**
     * Captures an {@code AdapterProperties} or {@code AdapterService} instance; returns whether
     * it is a new one.
     */
    private static boolean remember(Object instance) {
        // Classes are told apart by name suffix; anything that is neither AdapterProperties nor
        // AdapterService is ignored.
        if (instance == null) return false;
        String type = instance.getClass().getName();
        boolean isProperties = type.endsWith("AdapterProperties");
        if (!isProperties && !type.endsWith("AdapterService")) return false;
        Accessors current = isProperties ? PIN.properties : PIN.service;
        // Identity comparison: accessors are rebuilt only for a different object, never for the
        // same one seen again.
        if (current != null && current.target == instance) return false;

        if (isProperties) {
            PIN.properties = new Accessors(instance);
        } else {
            PIN.service = new Accessors(instance);
            // The service holds its AdapterProperties in a field; capture that one too.
            Object props = findPropertiesField(instance);
            // The properties object held by the service replaces the captured one only when it is
            // a different object.
            if (props != null && (PIN.properties == null || PIN.properties.target != props)) {
                PIN.properties = new Accessors(props);
            }
        }
        return true;
    }

    /**
     * Finds {@code getDefaultAdapter()} and {@code setScanMode} on the framework adapter class,
     * preferring the setter that also takes a duration.
     */
    private static void resolveAdapterApi(Class<?> adapterClass) {
        // The two-numeric setter is preferred over the one-argument one; with several overloads of
        // a kind, the last in reflection order wins. getDefaultAdapter must be static and take no
        // arguments.
        Method getDefault = null;
        Method setScanMode = null;
        Method setScanModeLegacy = null;
        for (Method m : declaredMethods(adapterClass)) {
            try {
                // Made accessible before matching, so whichever method is chosen can be invoked
                // reflectively later.
                m.setAccessible(true);
            } catch (Throwable ignored) {
            }
            String n = Hooks.lower(m.getName());
            Class<?>[] args = m.getParameterTypes();
            if (n.equals("setscanmode") && args.length == 2 && isNumeric(args[0]) && isNumeric(args[1])) {
                setScanMode = m;
            } else if (n.equals("setscanmode") && args.length == 1 && isNumeric(args[0])) {
                setScanModeLegacy = m;
            } else if (n.equals("getdefaultadapter") && args.length == 0
                && Modifier.isStatic(m.getModifiers())) {
                getDefault = m;
            }
        }
        PIN.adapterGetter = getDefault;
        PIN.adapterSetter = setScanMode != null ? setScanMode : setScanModeLegacy;
        PIN.adapterSetterTakesDuration = setScanMode != null;
    }

    private static void schedule(Hooks hooks, long delayMs) {
        Handler w = worker;
        if (w == null) return;
        // Clearing the queue first keeps at most one tick pending, so direct scheduleTick calls
        // replace the queued tick instead of starting a second loop.
        w.removeCallbacksAndMessages(null);
        w.postDelayed(() -> tick(hooks), delayMs);
    }

    private static String selfPackage() {
        try {
            // Application.getProcessName exists from API 28; before that, or when it yields null
            // or empty, the fixed package name is used.
            if (Build.VERSION.SDK_INT >= 28) {
                String p = Application.getProcessName();
                if (p != null && !p.isEmpty()) return p;
            }
        } catch (Throwable ignored) {
        }
        return "com.android.bluetooth";
    }

    /**
     * Sets the discoverable timeout to 0 through the instance's own setter, when it has one.
     */
    private static void setTimeout(Hooks hooks, Accessors acc) {
        Method timeout = acc.setTimeout;
        // The single numeric parameter gets a 0 of its declared type.
        if (timeout != null) hooks.invokeOriginal(timeout, acc.target, zeroFor(timeout, 0));
    }

    /**
     * The setter for a layer, or {@code null} when it cannot be reached from this process.
     */
    private static Method setterFor(int layer) {
        if (layer == LAYER_ADAPTER) {
            // The adapter setter counts only once an adapter instance could be obtained.
            return adapterInstance() == null ? null : PIN.adapterSetter;
        }
        Accessors acc = PIN.service;
        // The service layer serves both variants; without a usable captured service it is
        // unreachable.
        if (acc == null || !acc.usable()) return null;
        // The two-argument setter where present.
        return acc.setModeWithTimeout != null ? acc.setModeWithTimeout : acc.setMode;
    }

    /**
     * Synchronized with the null check so that only one thread is ever started; a failed start
     * leaves worker null, and the next call tries again.
     */
    private static synchronized void startWatchdog(Hooks hooks) {
        if (worker != null) return;
        try {
            workerThread = new HandlerThread("btunlock-scan-pin");
            workerThread.start();
            worker = new Handler(workerThread.getLooper());
        } catch (Throwable t) {
            hooks.log(android.util.Log.WARN, "discoverable: the watchdog thread could not start", t);
            return;
        }
        hooks.log(android.util.Log.INFO,
            "discoverable: watchdog armed, checking the live scan mode every 5 s");
        // The first tick comes 1 s or 5 s out, depending on whether an attempt is already pending.
        schedule(hooks, nextDelayMs());
    }

    /**
     * One watchdog iteration: check the live mode, then reschedule.
     */
    private static void tick(Hooks hooks) {
        // verify first, then reschedule, so a tick that reasserts uses the faster retry cadence
        // next.
        verify(hooks, "watchdog");
        schedule(hooks, nextDelayMs());
    }

    /** Ends the pin and drops any pending attempt. */
    private static void unpin(Hooks hooks, String why) {
        // With wanted false, verify returns early until an enable callback or a discoverable
        // request sets it again.
        boolean wasWanted = PIN.wanted;
        PIN.wanted = false;
        PIN.pending = null;
        if (wasWanted) hooks.log(android.util.Log.INFO,
            "discoverable: unpinned, " + why + "; re-pinned when Bluetooth is on again");
    }

    /** Reads the live scan mode and reasserts discoverable when it has slipped. */
    private static synchronized void verify(Hooks hooks, String reason) {
        // Neither the preference being off nor an unpin stops the watchdog; each tick simply
        // returns here.
        if (!PREFERENCES.discoverableUnlock() || !PIN.wanted) return;

        int scan = read(true);
        // An unreadable live mode means no action this round.
        if (scan < 0) return;

        long now = System.currentTimeMillis();
        if (Hooks.isDiscoverableMode(scan)) {
            // Ends here once the mode reads discoverable and an attempt is confirmed, or nothing
            // is pending and an encoding is already proven.
            if (confirm(hooks, scan)) return;
        } else {
            // reject only advances the plan once the pending attempt's grace is over; until then
            // the attempt is waited out, after it control falls through to a possible reassertion.
            reject(hooks, now);
            if (PIN.pending != null) return;
        }

        // Any readable state other than 12 stops here; an unreadable state (-1) does not.
        int state = read(false);
        // Only while the adapter is on, or its state cannot be read.
        if (state >= 0 && state != BluetoothAdapter.STATE_ON) return;
        // Shortly after the adapter came on, a NONE mode is left alone.
        if (Hooks.isNoneMode(scan) && now - PIN.lastEnableMs < ENABLE_GRACE_MS) return;
        // At most one reassertion per retry interval.
        if (now - PIN.lastAttemptMs < RETRY_INTERVAL_MS) return;

        // Stamped before reapply, so even an undelivered attempt counts against the 1 s throttle.
        PIN.lastAttemptMs = now;
        reapply(hooks, scan, reason);
    }

    /**
     * For each candidate the timeout clamp and scan-mode hooks are installed. In the Bluetooth app
     * the property watch (AdapterProperties only) and enable-callback capture are added too, and
     * the adapter API is resolved.
     */
    private static int install(Hooks hooks, ClassLoader cl, boolean btApp) {
        int total = 0;
        for (Class<?> target : candidates(hooks, cl)) {
            total += clampTimeouts(hooks, target) + trackScanMode(hooks, target, btApp);
            if (btApp) {
                total += watchDemotions(hooks, target) + captureInstances(hooks, target);
                if (target != null && "android.bluetooth.BluetoothAdapter".equals(target.getName())) {
                    resolveAdapterApi(target);
                }
            }
        }
        // A total of 0 returns after the warning, so installBluetoothApp does not arm the
        // watchdog.
        if (total == 0) {
            hooks.log(android.util.Log.WARN,
                "discoverable: no setScanMode / setDiscoverableTimeout method found in "
                    + (btApp ? "com.android.bluetooth.btservice" : "system_server"));
            return total;
        }
        if (btApp) hooks.log(android.util.Log.INFO,
            "discoverable: " + total + " scan-mode hook(s) in the Bluetooth APK;"
                + " discoverable is asserted on its own, no pairing page needed");
        else hooks.log(android.util.Log.INFO,
            "discoverable: " + total + " scan-mode hook(s) in system_server"
                + " (timeout clamp only)");
        return total;
    }

    /**
     * A zero of the parameter's numeric type.
     */
    private static Object zeroFor(Method m, int index) {
        // index must be within the parameter list; long or Long gets 0L, every other type gets an
        // int 0.
        Class<?> t = m.getParameterTypes()[index];
        return (t == long.class || t == Long.class) ? (Object) 0L : 0;
    }

    /** Process-wide pin state. */
    public static final class Pin {
        /**
         * Starts at 23 and changes only when learn sees a service-side discoverable value or
         * confirm proves another one.
         */
        volatile int discoverableArg = BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
        /**
         * Meaningful only once propertiesArgLearned is true; reachable and applyViaProperties
         * check that flag.
         */
        volatile int propertiesArg;
        volatile boolean propertiesArgLearned;
        volatile boolean serviceArgSeen;
        /**
         * Set by learn or confirm and never cleared; once true, a discoverable read with nothing
         * pending needs no action.
         */
        volatile boolean proven;
        /**
         * Starts true, so the pin holds from install until a foreign non-discoverable request ends
         * it.
         */
        volatile boolean wanted = true;
        /**
         * Index into PLAN, 0 to 4, advanced modulo the plan length.
         */
        volatile int step;
        volatile int attempts;
        volatile boolean complained;
        volatile Object adapter;
        volatile Method adapterGetter;
        volatile Method adapterSetter;
        volatile boolean adapterSetterTakesDuration;
        volatile Accessors properties;
        volatile Accessors service;
        volatile Attempt pending;
        /**
         * 0 until an enable is seen, so no NONE grace applies before the first enable callback.
         */
        volatile long lastEnableMs;
        volatile long lastAttemptMs;
        /**
         * Time of the last plan-wrap WARN, or 0 when none has been logged since the last
         * confirmation.
         */
        volatile long exhaustedMs;
    }

    /** Reflective accessors found on an {@code AdapterService} or {@code AdapterProperties} instance. */
    public static final class Accessors {
        final Object target;
        final boolean properties;
        Method setMode;
        boolean setModeTakesPackage;
        Method setModeWithTimeout;
        Method setTimeout;
        Method readMode;
        Method readState;

        public Accessors(Object instance) {
            target = instance;
            // Decided by class-name suffix, the same rule remember uses.
            properties = instance.getClass().getName().endsWith("AdapterProperties");
            // Declared methods first, so private setters are found; public ones as fallback.
            Method[] methods;
            try {
                methods = instance.getClass().getDeclaredMethods();
            } catch (Throwable ignored) {
                methods = instance.getClass().getMethods();
            }
            for (Method m : methods) {
                try {
                    m.setAccessible(true);
                } catch (Throwable ignored) {
                }
                String n = Hooks.lower(m.getName());
                Class<?>[] a = m.getParameterTypes();
                // With several overloads of one shape, the last seen in reflection order fills
                // that slot.
                if (n.equals("setscanmode")) {
                    if (a.length == 1 && isNumeric(a[0])) setMode = m;
                    else if (a.length == 2 && isNumeric(a[0])
                        && a[1] == String.class) { setMode = m; setModeTakesPackage = true; }
                    else if (a.length == 2 && isNumeric(a[0])
                        && isNumeric(a[1])) setModeWithTimeout = m;
                } else if (n.equals("setdiscoverabletimeout") && a.length == 1
                    && isNumeric(a[0])) setTimeout = m;
                else if (n.equals("getscanmode") && a.length == 0
                    && isNumeric(m.getReturnType())) readMode = m;
                else if (n.equals("getstate") && a.length == 0
                    && isNumeric(m.getReturnType())) readState = m;
            }
        }

        /** Whether this instance has a scan-mode setter. */
        public boolean usable() {
            // A timeout setter or read-back methods alone do not make the instance usable as a
            // service layer.
            return setMode != null || setModeWithTimeout != null;
        }
    }

    /**
     * One assertion in flight.
     */
    public static final class Attempt {
        final int layer;
        final int arg;
        final long startedMs;

        public Attempt(int layer, int arg, long startedMs) {
            this.layer = layer;
            this.arg = arg;
            this.startedMs = startedMs;
        }

        /** An attempt through {@code AdapterProperties} never counts as proof of an encoding. */
        public boolean provable() {
            // Read-backs after an AdapterProperties assertion never change discoverableArg,
            // because that layer uses its own observed value.
            return layer != LAYER_PROPERTIES;
        }

        public String describe() {
            // Used only in log text for confirmed or rejected attempts.
            return layer == LAYER_ADAPTER ? "android.bluetooth.BluetoothAdapter"
                : layer == LAYER_SERVICE ? "AdapterService" : "AdapterProperties";
        }
    }
}
