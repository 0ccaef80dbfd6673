package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.concurrency.DependsOn;

import java.io.File;

/**
 * Base for kits; ordered by dependency and initialized through its own background task.
 */
public abstract class Kit<Result> implements Comparable {
    protected IdManager idManager;
    public Context context;
    InitializationCallback<Result> initializationCallback;
    public Fabric eyx;
    /**
     * Each kit owns one task; dependencies link these tasks together.
     */
    protected InitializationTask<Result> eyy = new InitializationTask<>(this);
    final DependsOn eyz = getClass().getAnnotation(DependsOn.class);

    protected abstract Result doInBackground();

    public abstract String getIdentifier();

    public abstract String getVersion();

    /**
     * Returning false skips the background work for this kit.
     */
    protected boolean km() {
        return true;
    }

    @Override
    public int compareTo(Object o) {
        Kit another = (Kit) o;
        if (a(another)) {
            return 1;
        }
        if (another.a(this)) {
            return -1;
        }
        if (amF() && !another.amF()) {
            return 1;
        }
        if (amF() || !another.amF()) {
            return 0;
        }
        return -1;
    }

    final void a(Context context, Fabric fabric, InitializationCallback<Result> callback, IdManager idManager) {
        this.eyx = fabric;
        // Storage is redirected into the kit-specific path from getPath().
        this.context = new FabricContext(context, getIdentifier(), getPath());
        this.initializationCallback = callback;
        this.idManager = idManager;
    }

    final void initialize() {
        this.eyy.a(this.eyx.executorService, new Void[]{null});
    }

    public final String getPath() {
        // Example: identifier "X" gives ".Fabric/X" on Unix-like paths.
        return ".Fabric" + File.separator + getIdentifier();
    }

    /**
     * True when this kit declares a dependency the other kit's class satisfies.
     */
    private boolean a(Kit another) {
        if (amF()) {
            for (Class dependency : this.eyz.value()) {
                if (dependency.isAssignableFrom(another.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean amF() {
        return this.eyz != null;
    }
}
