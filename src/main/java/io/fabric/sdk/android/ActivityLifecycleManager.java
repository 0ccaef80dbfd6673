/*
 * Turns the platform's activity lifecycle callbacks into calls on a simpler Callbacks listener.
 * The constructor takes the Application from any context and, at API 14 or higher, creates a
 * wrapper that does the real registration. registerCallbacks hands the listener to that wrapper,
 * which builds a platform callback forwarding create, start, resume, pause and stop, registers it
 * with the Application and records it. Nothing in this class unregisters a callback, so every
 * listener stays attached for the life of the Application.
 */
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
    private final Application application;
    /**
     * Null below API 14, so code reaching this field directly must check for null before use.
     */
    public ActivityLifecycleCallbacksWrapper callbacksWrapper;

    /**
     * Listener with no-op defaults so subclasses override only the events they need.
     */
    public abstract static class Callbacks {
        public void onActivityCreated(Activity activity) {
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

    /**
     * Only ever constructed by ActivityLifecycleManager at API 14 or higher, so its platform
     * callback code runs only there.
     */
    public static final class ActivityLifecycleCallbacksWrapper {
        /**
         * Holds every registered callback so they stay reachable after registration.
         */
        public final Set<Application.ActivityLifecycleCallbacks> registeredCallbacks = new HashSet<>();
        public final Application application;

        ActivityLifecycleCallbacksWrapper(Application application) {
            this.application = application;
        }

        @TargetApi(14)
        final boolean registerLifecycleCallbacks(final Callbacks listener) {
            // Without an application there is nothing to register with, so report failure instead
            // of throwing.
            if (this.application == null) {
                return false;
            }
            // A new callback object is built on every call, so registering the same listener twice
            // delivers each event to it twice.
            Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
                @Override
                public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // The savedInstanceState bundle is dropped here; listeners receive only the
                    // activity.
                    listener.onActivityCreated(activity);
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
            this.application.registerActivityLifecycleCallbacks(callback);
            this.registeredCallbacks.add(callback);
            return true;
        }
    }

    public ActivityLifecycleManager(Context context) {
        // Cast requires getApplicationContext() to return an Application; anything else throws
        // ClassCastException.
        this.application = (Application) context.getApplicationContext();
        // Lifecycle callbacks need API 14; below it callbacksWrapper stays null and
        // registerCallbacks() returns false.
        if (Build.VERSION.SDK_INT >= 14) {
            this.callbacksWrapper = new ActivityLifecycleCallbacksWrapper(this.application);
        }
    }

    /**
     * Returns false when lifecycle tracking is unavailable rather than failing.
     */
    public final boolean registerCallbacks(Callbacks listener) {
        // Short-circuits on a null wrapper, so below API 14 no platform call is made at all.
        return this.callbacksWrapper != null && this.callbacksWrapper.registerLifecycleCallbacks(listener);
    }
}
