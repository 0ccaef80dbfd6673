package com.sollanor.fuport.common.media;

/**
 * Runs decodeLoop() and always calls releaseResources() afterwards, including when decodeLoop()
 * throws.
 */
public abstract class CancelableWorker extends Thread {

    boolean mCanceled = false;

    /**
     * Creates a new thread.
     *
     * @param name the name of the thread
     */
    public CancelableWorker(String name) {
        super(name);
    }

    /**
     * Marks the worker as canceled and wakes up any thread waiting on it.
     */
    public final void cancel() {
        // The flag is set before notifying, so a thread woken from wait() on this object sees the
        // cancel when it checks again.
        mCanceled = true;
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public final void run() {
        try {
            decodeLoop();
        } catch (Exception e) {
            //ignore
        } finally {
            releaseResources();
        }
    }

    /**
     * Decode Loop.
     *
     * @throws Exception decoder error, should be caught.
     */
    protected abstract void decodeLoop() throws Exception;

    /**
     * Free allocated resource.
     */
    protected abstract void releaseResources();
}
