// Stand-in for the APM SDK's battery sample event: one value of one sampler type, taken in the
// foreground or the background.
package com.bytedance.apm.model;

public final class SampleEvent {
    public final boolean isFront;
    public final long time;
    public final String type;
    public final long value;

    public SampleEvent(boolean isFront, long time, String type, long value) {
        this.isFront = isFront;
        this.time = time;
        this.type = type;
        this.value = value;
    }
}
