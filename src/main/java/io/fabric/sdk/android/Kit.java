/*
 * Base class every kit extends. Fabric injects its context, callback and IdManager, then
 * initialize() queues the kit's InitializationTask, which calls onPreExecute and doInBackground on
 * the kit. The DependsOn annotation, read once per instance, drives both the sort order in
 * Fabric.init and the task links made there.
 */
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
    public Fabric fabric;
    /**
     * Each kit owns one task; dependencies link these tasks together.
     */
    protected InitializationTask<Result> initializationTask = new InitializationTask<>(this);
    /**
     * Read from the runtime class when the instance is built, so each subclass gets its own
     * annotation; null when none is declared.
     */
    final DependsOn dependsOnAnnotation = getClass().getAnnotation(DependsOn.class);

    protected abstract Result doInBackground();

    public abstract String getIdentifier();

    public abstract String getVersion();

    /**
     * Returning false skips the background work for this kit.
     */
    protected boolean onPreExecute() {
        return true;
    }

    @Override
    public int compareTo(Object o) {
        // Example: if A depends on B, A.compareTo(B) is 1 and B.compareTo(A) is -1, so B sorts
        // first; when neither names the other, a kit that declares any dependency sorts after one
        // that declares none.
        Kit another = (Kit) o;
        if (hasAnnotatedDependency(another)) {
            return 1;
        }
        if (another.hasAnnotatedDependency(this)) {
            return -1;
        }
        if (containsAnnotatedDependencies() && !another.containsAnnotatedDependencies()) {
            return 1;
        }
        // Reached when neither kit names the other: both with dependencies or both without give 0,
        // and only the other having them gives -1.
        if (containsAnnotatedDependencies() || !another.containsAnnotatedDependencies()) {
            return 0;
        }
        return -1;
    }

    final void injectParameters(Context context, Fabric fabric, InitializationCallback<Result> callback, IdManager idManager) {
        this.fabric = fabric;
        // Storage is redirected into the kit-specific path from getPath().
        this.context = new FabricContext(context, getIdentifier(), getPath());
        this.initializationCallback = callback;
        this.idManager = idManager;
    }

    final void initialize() {
        // Requires injectParameters first, since fabric is null until then and the executor lookup
        // would throw.
        this.initializationTask.executeOnExecutor(this.fabric.executorService, new Void[]{null});
    }

    public final String getPath() {
        // Example: identifier "X" gives ".Fabric/X" on Unix-like paths.
        return ".Fabric" + File.separator + getIdentifier();
    }

    /**
     * True when this kit declares a dependency the other kit's class satisfies.
     */
    private boolean hasAnnotatedDependency(Kit another) {
        if (containsAnnotatedDependencies()) {
            for (Class dependency : this.dependsOnAnnotation.value()) {
                // isAssignableFrom lets an interface or superclass named in DependsOn match the
                // other kit's class.
                if (dependency.isAssignableFrom(another.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean containsAnnotatedDependencies() {
        return this.dependsOnAnnotation != null;
    }
}
