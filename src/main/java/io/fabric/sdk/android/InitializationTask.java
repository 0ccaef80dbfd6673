package io.fabric.sdk.android;

import io.fabric.sdk.android.services.common.TimingMetric;
import io.fabric.sdk.android.services.concurrency.Priority;
import io.fabric.sdk.android.services.concurrency.PriorityAsyncTask;
import io.fabric.sdk.android.services.concurrency.UnmetDependencyException;

/**
 * Background task that runs one kit's startup with timing traces.
 */
public final class InitializationTask<Result> extends PriorityAsyncTask<Void, Void, Result> {
    final Kit<Result> Yl;

    public InitializationTask(Kit<Result> kit) {
        this.Yl = kit;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        TimingMetric trace = kw("onPreExecute");
        boolean shouldInitialize = false;
        try {
            // Missing dependencies propagate; other failures just keep the kit from initializing.
            shouldInitialize = this.Yl.onPreExecute();
        } catch (UnmetDependencyException e) {
            throw e;
        } catch (Exception e) {
            // any other failure leaves the kit uninitialized
        } finally {
            trace.amW();
            // Cancels the task whenever the kit declined or failed pre-initialization.
            if (!shouldInitialize) {
                amX();
            }
        }
    }

    @Override
    public final Object amE() {
        TimingMetric trace = kw("doInBackground");
        // Background work is skipped once the task has been cancelled.
        Object result = !ezE.get() ? this.Yl.doInBackground() : null;
        trace.amW();
        return result;
    }

    @Override
    public final void amC() {
        // Reports completion so the kit latch in Fabric can count down.
        this.Yl.initializationCallback.amz();
    }

    @Override
    public final void amD() {
        // The exception is constructed but never thrown, so cancellation is not surfaced.
        new InitializationException(this.Yl.getIdentifier() + " Initialization was cancelled");
    }

    @Override
    public final Priority kY() {
        return Priority.HIGH;
    }

    private TimingMetric kw(String methodName) {
        TimingMetric trace = new TimingMetric(this.Yl.getIdentifier() + "." + methodName, "KitInitialization");
        trace.amV();
        return trace;
    }
}
