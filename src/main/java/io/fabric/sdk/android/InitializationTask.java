/*
 * Runs one kit's startup as a task on Fabric's executor: onPreExecute asks the kit whether to
 * proceed, doInBackground runs the kit's work unless the task was cancelled, and onPostExecute
 * reports success to the kit's callback. The pre-execute and background phases are each wrapped in
 * a TimingMetric named after the kit identifier and the phase.
 */
package io.fabric.sdk.android;

import io.fabric.sdk.android.services.common.TimingMetric;
import io.fabric.sdk.android.services.concurrency.Priority;
import io.fabric.sdk.android.services.concurrency.PriorityAsyncTask;
import io.fabric.sdk.android.services.concurrency.UnmetDependencyException;

/**
 * Background task that runs one kit's startup with timing traces.
 */
public final class InitializationTask<Result> extends PriorityAsyncTask<Void, Void, Result> {
    final Kit<Result> kit;

    public InitializationTask(Kit<Result> kit) {
        this.kit = kit;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        TimingMetric trace = createAndStartTimingMetric("onPreExecute");
        // Starts false, so an exception thrown before assignment counts as a refusal and the task
        // is cancelled.
        boolean shouldInitialize = false;
        try {
            // Missing dependencies propagate; other failures just keep the kit from initializing.
            shouldInitialize = this.kit.onPreExecute();
        } catch (UnmetDependencyException e) {
            throw e;
        } catch (Exception e) {
            // any other failure leaves the kit uninitialized
        } finally {
            trace.stopMeasuring();
            // Cancels the task whenever the kit declined or failed pre-initialization.
            if (!shouldInitialize) {
                cancel();
            }
        }
    }

    @Override
    public final Object doInBackground() {
        TimingMetric trace = createAndStartTimingMetric("doInBackground");
        // Background work is skipped once the task has been cancelled.
        Object result = !cancelled.get() ? this.kit.doInBackground() : null;
        trace.stopMeasuring();
        return result;
    }

    @Override
    public final void onPostExecute() {
        // Reports completion so the kit latch in Fabric can count down.
        this.kit.initializationCallback.success();
    }

    @Override
    public final void onCancelled() {
        // The exception is constructed but never thrown, so cancellation is not surfaced.
        new InitializationException(this.kit.getIdentifier() + " Initialization was cancelled");
    }

    @Override
    public final Priority getPriority() {
        // Every kit task reports HIGH, so priority alone never orders one kit against another.
        return Priority.HIGH;
    }

    private TimingMetric createAndStartTimingMetric(String methodName) {
        // Example: identifier "X" and phase "doInBackground" give the trace name
        // "X.doInBackground" with "KitInitialization" as the second argument.
        TimingMetric trace = new TimingMetric(this.kit.getIdentifier() + "." + methodName, "KitInitialization");
        trace.startMeasuring();
        return trace;
    }
}
