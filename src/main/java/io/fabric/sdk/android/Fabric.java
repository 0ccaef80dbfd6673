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
     * Volatile so the double-checked creation in a() publishes a fully built instance.
     */
    static volatile Fabric eye;
    /**
     * Fallback logger used before the singleton exists.
     */
    static final Logger eyf = new DefaultLogger((byte) 0);
    public ActivityLifecycleManager eyj;
    public WeakReference<Activity> eyk;
    private final Context context;
    private final Map<Class<? extends Kit>, Kit> eyg;
    public final ExecutorService executorService;
    private final Handler mainHandler;
    final Logger eyl;
    final boolean eym;
    final InitializationCallback<Fabric> eyh;
    AtomicBoolean ZE;
    private final InitializationCallback<?> eyi;
    private final IdManager ZD;

    public static final class a {
        final Context context;
        Kit[] eyp;
        PriorityThreadPoolExecutor eyq;
        Handler handler;
        Logger eyl;
        boolean eym;
        String eys;
        String eyr;
        InitializationCallback<Fabric> eyh;

        public a(Context context) {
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
    public static Fabric a(Context context, Kit... kits) {
        if (eye == null) {
            synchronized (Fabric.class) {
                // Second null check inside the lock stops two threads from both building an
                // instance.
                if (eye == null) {
                    a builder = new a(context);
                    if (builder.eyp != null) {
                        throw new IllegalStateException("Kits already set.");
                    }
                    builder.eyp = kits;
                    if (builder.eyq == null) {
                        int corePoolSize = PriorityThreadPoolExecutor.CORE_POOL_SIZE;
                        int maximumPoolSize = PriorityThreadPoolExecutor.MAXIMUM_POOL_SIZE;
                        builder.eyq = new PriorityThreadPoolExecutor(corePoolSize, maximumPoolSize,
                                TimeUnit.SECONDS, new DependencyPriorityBlockingQueue<>(),
                                new PriorityThreadPoolExecutor.PriorityThreadFactory());
                    }
                    if (builder.handler == null) {
                        builder.handler = new Handler(Looper.getMainLooper());
                    }
                    if (builder.eyl == null) {
                        // eym is never set on this path, so the byte-constructor logger is always
                        // chosen here.
                        if (builder.eym) {
                            builder.eyl = new DefaultLogger();
                        } else {
                            builder.eyl = new DefaultLogger((byte) 0);
                        }
                    }
                    if (builder.eys == null) {
                        builder.eys = builder.context.getPackageName();
                    }
                    if (builder.eyh == null) {
                        builder.eyh = InitializationCallback.eyw;
                    }
                    Map<Class<? extends Kit>, Kit> registeredKits;
                    if (builder.eyp == null) {
                        registeredKits = new HashMap<>();
                    } else {
                        // The map is presized to the top-level kit count; nested kits from a KitGroup
                        // may grow it.
                        Collection<Kit> kitList = Arrays.asList(builder.eyp);
                        registeredKits = new HashMap<>(kitList.size());
                        a(registeredKits, kitList);
                    }
                    Context applicationContext = builder.context.getApplicationContext();
                    IdManager idManager = new IdManager(applicationContext, builder.eys, builder.eyr,
                            registeredKits.values());
                    final Fabric fabric = new Fabric(applicationContext, registeredKits, builder.eyq, builder.handler,
                            builder.eyl, builder.eym, builder.eyh, idManager,
                            builder.context instanceof Activity ? (Activity) builder.context : null);
                    // Published before cF so kits calling M() or amy() during startup see this
                    // instance.
                    eye = fabric;
                    fabric.eyj = new ActivityLifecycleManager(fabric.context);
                    // keeps the current activity up to date
                    fabric.eyj.a(new ActivityLifecycleManager.b() {
                        @Override
                        public final void a(Activity activity) {
                            fabric.A(activity);
                        }

                        @Override
                        public final void onActivityStarted(Activity activity) {
                            fabric.A(activity);
                        }

                        @Override
                        public final void onActivityResumed(Activity activity) {
                            fabric.A(activity);
                        }
                    });
                    // Kit initialization starts only after lifecycle tracking is installed.
                    fabric.cF(fabric.context);
                }
            }
        }
        return eye;
    }

    private Fabric(Context context, Map<Class<? extends Kit>, Kit> kits,
            PriorityThreadPoolExecutor executorService, Handler mainHandler, Logger logger,
            boolean debuggable, InitializationCallback<Fabric> initCallback, IdManager idManager, Activity activity) {
        this.context = context;
        this.eyg = kits;
        this.executorService = executorService;
        this.mainHandler = mainHandler;
        this.eyl = logger;
        this.eym = debuggable;
        this.eyh = initCallback;
        this.ZE = new AtomicBoolean(false);
        // Latch size equals the total registered kits, nested ones included; with zero kits amz
        // never reaches the callback.
        final int kitCount = kits.size();
        // counts down once per kit and reports when every kit is done
        this.eyi = new InitializationCallback<Object>() {
            final CountDownLatch eyo = new CountDownLatch(kitCount);

            @Override
            public final void amz() {
                this.eyo.countDown();
                // Only the call that drops the count to zero flips ZE and fires the init callback
                // once.
                if (this.eyo.getCount() == 0L) {
                    Fabric.this.ZE.set(true);
                    Fabric.this.eyh.amz();
                }
            }
        };
        this.ZD = idManager;
        A(activity);
    }

    /**
     * Weak reference so holding the current activity does not keep it from being collected.
     */
    public final Fabric A(Activity activity) {
        this.eyk = new WeakReference<>(activity);
        return this;
    }

    private void cF(Context context) {
        // Loading the package code path runs on the executor while kits are set up.
        FabricKitsFinder packageCodePathLoader = new FabricKitsFinder(context.getPackageCodePath());
        Future future = this.executorService.submit(packageCodePathLoader);
        Collection<Kit> kits = this.eyg.values();
        KitsInitializer kitsInitializer = new KitsInitializer(future, kits);
        List sortedKits = new ArrayList<>(kits);
        // Sort by compareTo so kits declaring dependencies come after those they depend on.
        Collections.sort(sortedKits);
        // This initializer gets the no-op callback, so it does not count toward the kit latch.
        kitsInitializer.a(context, this, InitializationCallback.eyw, this.ZD);
        for (Kit kit : (List<Kit>) sortedKits) {
            kit.a(context, this, this.eyi, this.ZD);
        }
        kitsInitializer.initialize();
        StringBuilder stringBuilder = null;
        if (amy().hu(3)) {
            stringBuilder = new StringBuilder("Initializing io.fabric.sdk.android:fabric [Version: 1.4.2.22");
            stringBuilder.append("], with the following kits:\n");
        }
        for (Kit kit : (List<Kit>) sortedKits) {
            // Every kit waits on the shared initializer before its own task runs.
            kit.eyy.a(kitsInitializer.eyy);
            // Dependency links must be added before initialize() queues the kit task.
            a(this.eyg, kit);
            kit.initialize();
            if (stringBuilder != null) {
                stringBuilder.append(kit.getIdentifier()).append(" [Version: ").append(kit.getVersion()).append("]\n");
            }
        }
    }

    /**
     * Links a kit's task to the tasks of every kit named in its DependsOn annotation.
     */
    private static void a(Map<Class<? extends Kit>, Kit> kits, Kit kit) {
        DependsOn dependsOn = kit.eyz;
        if (dependsOn != null) {
            for (Class dependency : dependsOn.value()) {
                // An interface dependency matches every registered kit implementing it, including
                // none.
                if (dependency.isInterface()) {
                    for (Kit other : kits.values()) {
                        if (dependency.isAssignableFrom(other.getClass())) {
                            kit.eyy.a(other.eyy);
                        }
                    }
                } else {
                    Kit required = kits.get(dependency);
                    if (required != null) {
                        kit.eyy.a(kits.get(dependency).eyy);
                    } else {
                        // A concrete dependency class must be registered, or startup fails here.
                        throw new UnmetDependencyException("Referenced Kit was null, does the kit exist?");
                    }
                }
            }
        }
    }

    private static Fabric amx() {
        if (eye != null) {
            return eye;
        }
        throw new IllegalStateException("Must Initialize Fabric before using singleton()");
    }

    /**
     * Lookup is by exact class; a subclass registered under its own class is not found by its
     * parent type.
     */
    public static <T extends Kit> T M(Class<T> kitClass) {
        return (T) amx().eyg.get(kitClass);
    }

    /**
     * Safe to call before initialization; returns the fallback logger then.
     */
    public static Logger amy() {
        if (eye == null) {
            return eyf;
        }
        return eye.eyl;
    }

    public static boolean isDebuggable() {
        if (eye == null) {
            return false;
        }
        return eye.eym;
    }

    /**
     * Flattens kit groups recursively; a later kit of the same class replaces an earlier one.
     */
    private static void a(Map<Class<? extends Kit>, Kit> map, Collection<? extends Kit> collection) {
        for (Kit kit : collection) {
            map.put(kit.getClass(), kit);
            if (kit instanceof KitGroup) {
                a(map, ((KitGroup) kit).kk());
            }
        }
    }
}
