// Stand-in for the APM SDK's sampling timeout: when it runs, sampling is switched off.
package com.bytedance.apm.block.sampling;

public final class TimeoutTask implements Runnable {
    @Override
    public void run() {
        synchronized (MethodSampler.sampleLock) {
            MethodSampler.status = -1;
        }
    }
}
