package io.fabric.sdk.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Wraps the application context and, on API 14 and above, lets listeners receive activity
 * lifecycle events.
 */
public final class ActivityLifecycleManager {
    private final Application dXi;
    public a_2 exZ;

    /**
     * Listener with no-op defaults so subclasses override only the events they need; a() receives
     * onActivityCreated.
     */
    public abstract static class b {
        public void a(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }
    }

    public static final class a_2 {
        /**
         * Holds every registered callback so they stay reachable after registration.
         */
        public final Set<Application.ActivityLifecycleCallbacks> eya = new HashSet<>();
        public final Application dXi;

        a_2(Application application) {
            this.dXi = application;
        }

        @TargetApi(14)
        final boolean b(final b listener) {
            // Without an application there is nothing to register with, so report failure instead
            // of throwing.
            if (this.dXi == null) {
                return false;
            }
            Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
                @Override
                public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    listener.a(activity);
                }

                @Override
                public final void onActivityStarted(Activity activity) {
                    listener.onActivityStarted(activity);
                }

                @Override
                public final void onActivityResumed(Activity activity) {
                    listener.onActivityResumed(activity);
                }

                @Override
                public final void onActivityPaused(Activity activity) {
                    listener.onActivityPaused(activity);
                }

                @Override
                public final void onActivityStopped(Activity activity) {
                    listener.onActivityStopped(activity);
                }

                // Save-state and destroy events are not forwarded to the listener.
                @Override
                public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public final void onActivityDestroyed(Activity activity) {
                }
            };
            // Register before recording, so the set only holds callbacks the application accepted.
            this.dXi.registerActivityLifecycleCallbacks(callback);
            this.eya.add(callback);
            return true;
        }
    }

    public ActivityLifecycleManager(Context context) {
        // Cast requires getApplicationContext() to return an Application; anything else throws
        // ClassCastException.
        this.dXi = (Application) context.getApplicationContext();
        // Lifecycle callbacks need API 14; below it exZ stays null and a() returns false.
        if (Build.VERSION.SDK_INT >= 14) {
            this.exZ = new a_2(this.dXi);
        }
    }

    /**
     * Returns false when lifecycle tracking is unavailable rather than failing.
     */
    public final boolean a(b listener) {
        return this.exZ != null && this.exZ.b(listener);
    }
}
