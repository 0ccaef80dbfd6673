/*
 * UI event with id "FFmpegEncodeCompletedEvent" holding an output path and start and end times,
 * all assigned after construction.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class FFmpegEncodeCompletedEvent extends Event {

    public String outputPath;
    public long startTime;
    public long endTime;

    public FFmpegEncodeCompletedEvent() {
        this.id = "FFmpegEncodeCompletedEvent";
        this.eventType = EventType.UI;
    }
}
