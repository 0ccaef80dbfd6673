/*
 * Builds and starts the process-wide kit runtime. with() creates the instance once: it fills in
 * defaults for executor, main handler, logger, app identifier and callback, flattens the given
 * kits into a map keyed by class, builds an IdManager over them, publishes the singleton, installs
 * activity tracking and calls init(). init() injects context, callback and IdManager into every
 * kit, starts a shared KitsInitializer, then links each kit's task to that initializer and to its
 * DependsOn kits before queuing it on the priority executor. Each finished kit counts down a
 * latch; the last one sets initialized and fires the app callback.
 */
package io.fabric.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.concurrency.DependencyPriorityBlockingQueue;
import io.fabric.sdk.android.services.concurrency.DependsOn;
import io.fabric.sdk.android.services.concurrency.PriorityThreadPoolExecutor;
import io.fabric.sdk.android.services.concurrency.UnmetDependencyException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton that registers kits, orders them by dependency and starts their
 * initialization.
 */
public class Fabric {
    /**
     * Volatile so the double-checked creation in with() publishes a fully built instance.
     */
    static volatile Fabric singleton;
    /**
     * Fallback logger used before the singleton exists.
     */
    static final Logger DEFAULT_LOGGER = new DefaultLogger((byte) 0);
    public ActivityLifecycleManager activityLifecycleManager;
    /**
     * Replaced, not cleared, on every tracked lifecycle event; get() can return null once the
     * activity has been collected.
     */
    public WeakReference<Activity> activity;
    private final Context context;
    /**
     * Keyed by each kit's concrete class; getKit and addAnnotatedDependencies both rely on this
     * exact-class key.
     */
    private final Map<Class<? extends Kit>, Kit> kits;
    /**
     * Kit.initialize queues every kit task on this executor, so it must exist before init() runs.
     */
    public final ExecutorService executorService;
    private final Handler mainHandler;
    /**
     * When created by with(), always a DefaultLogger with threshold 4.
     */
    final Logger logger;
    /**
     * with() never sets this, so it is false for the instance it builds.
     */
    final boolean debuggable;
    /**
     * Fired once, by the latch callback, when the last kit reports success; defaults to EMPTY.
     */
    final InitializationCallback<Fabric> initializationCallback;
    /**
     * Becomes true only when the kit latch reaches zero, and is never reset to false afterwards.
     */
    AtomicBoolean initialized;
    private final InitializationCallback<?> kitInitializationCallback;
    /**
     * One instance shared by every kit and by the KitsInitializer, built over all registered kits.
     */
    private final IdManager idManager;

    /**
     * Holds optional settings; with() assigns only context and kits itself and fills every other
     * unset field with a default.
     */
    public static final class Builder {
        final Context context;
        Kit[] kits;
        PriorityThreadPoolExecutor threadPoolExecutor;
        Handler handler;
        Logger logger;
        boolean debuggable;
        String appIdentifier;
        /**
         * with() never sets this, so IdManager receives null for it.
         */
        String appInstallIdentifier;
        InitializationCallback<Fabric> initializationCallback;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }
    }

    /**
     * Creates the singleton on first call only; later calls ignore their arguments and return the
     * existing instance.
     */
    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                // Second null check inside the lock stops two threads from both building an
                // instance.
                if (singleton == null) {
                    Builder builder = new Builder(context);
                    if (builder.kits != null) {
                        throw new IllegalStateException("Kits already set.");
                    }
                    // Calling with(context) and no kits passes an empty array and gives an empty
                    // map; only an explicit null array leaves kits null, which takes the HashMap
                    // branch below.
                    builder.kits = kits;
                    if (builder.threadPoolExecutor == null) {
                        int corePoolSize = PriorityThreadPoolExecutor.CORE_POOL_SIZE;
                        int maximumPoolSize = PriorityThreadPoolExecutor.MAXIMUM_POOL_SIZE;
                        builder.threadPoolExecutor = new PriorityThreadPoolExecutor(corePoolSize, maximumPoolSize,
                                TimeUnit.SECONDS, new DependencyPriorityBlockingQueue<>(),
                                new PriorityThreadPoolExecutor.PriorityThreadFactory());
                    }
                    if (builder.handler == null) {
                        // A handler on the main looper, so anything posted through it runs on the
                        // UI thread.
                        builder.handler = new Handler(Looper.getMainLooper());
                    }
                    if (builder.logger == null) {
                        // debuggable is never set on this path, so the byte-constructor logger is
                        // always chosen here.
                        if (builder.debuggable) {
                            builder.logger = new DefaultLogger();
                        } else {
                            builder.logger = new DefaultLogger((byte) 0);
                        }
                    }
                    if (builder.appIdentifier == null) {
                        // Defaults to the package name, which IdManager receives as the app
                        // identifier.
                        builder.appIdentifier = builder.context.getPackageName();
                    }
                    if (builder.initializationCallback == null) {
                        builder.initializationCallback = InitializationCallback.EMPTY;
                    }
                    Map<Class<? extends Kit>, Kit> registeredKits;
                    if (builder.kits == null) {
                        registeredKits = new HashMap<>();
                    } else {
                        // The map is presized to the top-level kit count; nested kits from a KitGroup
                        // may grow it.
                        Collection<Kit> kitList = Arrays.asList(builder.kits);
                        registeredKits = new HashMap<>(kitList.size());
                        addToKitMap(registeredKits, kitList);
                    }
                    // Fabric and the kits keep the application context, so an Activity passed in
                    // is not held strongly here.
                    Context applicationContext = builder.context.getApplicationContext();
                    IdManager idManager = new IdManager(applicationContext, builder.appIdentifier,
                            builder.appInstallIdentifier, registeredKits.values());
                    // An Activity context seeds the current activity before any lifecycle event
                    // has arrived.
                    final Fabric fabric = new Fabric(applicationContext, registeredKits, builder.threadPoolExecutor,
                            builder.handler, builder.logger, builder.debuggable, builder.initializationCallback, idManager,
                            builder.context instanceof Activity ? (Activity) builder.context : null);
                    // Published before init so kits calling getKit() or getLogger() during startup
                    // see this instance.
                    singleton = fabric;
                    // Built from the application context; below API 14 the registration below
                    // returns false and the activity stays as seeded.
                    fabric.activityLifecycleManager = new ActivityLifecycleManager(fabric.context);
                    // keeps the current activity up to date
                    fabric.activityLifecycleManager.registerCallbacks(new ActivityLifecycleManager.Callbacks() {
                        @Override
                        public final void onActivityCreated(Activity activity) {
                            fabric.setCurrentActivity(activity);
                        }

                        @Override
                        public final void onActivityStarted(Activity activity) {
                            fabric.setCurrentActivity(activity);
                        }

                        @Override
                        public final void onActivityResumed(Activity activity) {
                            fabric.setCurrentActivity(activity);
                        }
                    });
                    // Kit initialization starts only after lifecycle tracking is installed.
                    fabric.init(fabric.context);
                }
            }
        }
        return singleton;
    }

    private Fabric(Context context, Map<Class<? extends Kit>, Kit> kits,
            PriorityThreadPoolExecutor executorService, Handler mainHandler, Logger logger,
            boolean debuggable, InitializationCallback<Fabric> initCallback, IdManager idManager, Activity activity) {
        this.context = context;
        this.kits = kits;
        this.executorService = executorService;
        this.mainHandler = mainHandler;
        this.logger = logger;
        this.debuggable = debuggable;
        this.initializationCallback = initCallback;
        this.initialized = new AtomicBoolean(false);
        // Latch size equals the total registered kits, nested ones included; with zero kits
        // success() never reaches the callback.
        final int kitCount = kits.size();
        // counts down once per kit and reports when every kit is done
        this.kitInitializationCallback = new InitializationCallback<Object>() {
            final CountDownLatch kitInitializedLatch = new CountDownLatch(kitCount);

            @Override
            public final void success() {
                this.kitInitializedLatch.countDown();
                // Only the call that drops the count to zero flips initialized and fires the init
                // callback once.
                if (this.kitInitializedLatch.getCount() == 0L) {
                    Fabric.this.initialized.set(true);
                    Fabric.this.initializationCallback.success();
                }
            }
        };
        this.idManager = idManager;
        // With a non-Activity context this stores a reference to null, so the field itself is
        // never null though its get() may be.
        setCurrentActivity(activity);
    }

    /**
     * Weak reference so holding the current activity does not keep it from being collected.
     */
    public final Fabric setCurrentActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
        return this;
    }

    /**
     * Called once from with(), after every kit is in the map and the singleton is published.
     */
    private void init(Context context) {
        // Loading the package code path runs on the executor while kits are set up.
        FabricKitsFinder packageCodePathLoader = new FabricKitsFinder(context.getPackageCodePath());
        Future future = this.executorService.submit(packageCodePathLoader);
        Collection<Kit> kits = this.kits.values();
        KitsInitializer kitsInitializer = new KitsInitializer(future, kits);
        // A raw list because Kit implements raw Comparable; sorting a copy leaves the map
        // untouched.
        List sortedKits = new ArrayList<>(kits);
        // Sort by compareTo so kits declaring dependencies come after those they depend on.
        Collections.sort(sortedKits);
        // This initializer gets the no-op callback, so it does not count toward the kit latch.
        kitsInitializer.injectParameters(context, this, InitializationCallback.EMPTY, this.idManager);
        for (Kit kit : (List<Kit>) sortedKits) {
            // Injection must come before any initialize(): Kit.initialize reads
            // fabric.executorService and onPostExecute calls the kit's injected callback.
            kit.injectParameters(context, this, this.kitInitializationCallback, this.idManager);
        }
        // The shared initializer is queued before any kit task, and every kit task is later linked
        // to it.
        kitsInitializer.initialize();
        StringBuilder stringBuilder = null;
        // With the threshold-4 logger that with() installs, level 3 is not loggable, so no summary
        // is built.
        if (getLogger().isLoggable(3)) {
            stringBuilder = new StringBuilder("Initializing io.fabric.sdk.android:fabric [Version: 1.4.2.22");
            stringBuilder.append("], with the following kits:\n");
        }
        for (Kit kit : (List<Kit>) sortedKits) {
            // Every kit waits on the shared initializer before its own task runs.
            kit.initializationTask.addDependency(kitsInitializer.initializationTask);
            // Dependency links must be added before initialize() queues the kit task.
            addAnnotatedDependencies(this.kits, kit);
            kit.initialize();
            if (stringBuilder != null) {
                stringBuilder.append(kit.getIdentifier()).append(" [Version: ").append(kit.getVersion()).append("]\n");
            }
        }
    }

    /**
     * Links a kit's task to the tasks of every kit named in its DependsOn annotation.
     */
    private static void addAnnotatedDependencies(Map<Class<? extends Kit>, Kit> kits, Kit kit) {
        // Kits without a DependsOn annotation get no links beyond the shared initializer.
        DependsOn dependsOn = kit.dependsOnAnnotation;
        if (dependsOn != null) {
            for (Class dependency : dependsOn.value()) {
                // An interface dependency matches every registered kit implementing it, including
                // none.
                if (dependency.isInterface()) {
                    for (Kit other : kits.values()) {
                        if (dependency.isAssignableFrom(other.getClass())) {
                            kit.initializationTask.addDependency(other.initializationTask);
                        }
                    }
                } else {
                    // Exact-class lookup, so a subclass registered under its own class does not
                    // satisfy a dependency on its parent class.
                    Kit required = kits.get(dependency);
                    if (required != null) {
                        kit.initializationTask.addDependency(kits.get(dependency).initializationTask);
                    } else {
                        // A concrete dependency class must be registered, or startup fails here.
                        throw new UnmetDependencyException("Referenced Kit was null, does the kit exist?");
                    }
                }
            }
        }
    }

    /**
     * Throws instead of returning null, so getKit fails at once if called before with().
     */
    private static Fabric singleton() {
        if (singleton != null) {
            return singleton;
        }
        throw new IllegalStateException("Must Initialize Fabric before using singleton()");
    }

    /**
     * Lookup is by exact class; a subclass registered under its own class is not found by its
     * parent type.
     */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        // Returns null for an unregistered class; the unchecked cast holds because each key maps
        // to a kit of exactly that class.
        return (T) singleton().kits.get(kitClass);
    }

    /**
     * Safe to call before initialization; returns the fallback logger then.
     */
    public static Logger getLogger() {
        if (singleton == null) {
            return DEFAULT_LOGGER;
        }
        return singleton.logger;
    }

    /**
     * False before initialization, and with() never sets debuggable, so it stays false afterwards
     * too.
     */
    public static boolean isDebuggable() {
        if (singleton == null) {
            return false;
        }
        return singleton.debuggable;
    }

    /**
     * Flattens kit groups recursively; a later kit of the same class replaces an earlier one.
     */
    private static void addToKitMap(Map<Class<? extends Kit>, Kit> map, Collection<? extends Kit> collection) {
        // Example: kits [A, G] where group G returns [B, C] give map keys A, G, B, C, so the latch
        // in the constructor counts four kits.
        for (Kit kit : collection) {
            map.put(kit.getClass(), kit);
            if (kit instanceof KitGroup) {
                addToKitMap(map, ((KitGroup) kit).getKits());
            }
        }
    }
}
