/*
 * Publishes encoder lifecycle events on the shared EventBus: a ready event carrying the given
 * Surface and a stop event carrying the record type. The event constructors are private, so these
 * two methods are the only way to create the events. Any Throwable raised while publishing is
 * logged and swallowed, so callers never see a failure.
 */
package com.lemon.faceu.openglfilter.movie;

import android.view.Surface;

import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;

public final class RecoderEventPublisher {

    public static final class EncoderReadyEvent extends Event {
        public Surface mSurface;

        private EncoderReadyEvent() {
            // Each event type carries a fixed id string.
            this.id = "EncoderReadyEvent";
        }
    }

    public static final class EncoderStopEvent extends Event {
        public RecordType recordType;

        private EncoderStopEvent() {
            this.id = "EncoderStopEvent";
        }
    }

    public enum RecordType {
        GIF,
        VIDEO_MAIN_PAGE,
        VIDEO_CHAT_SEND,
        RE_RECODE
    }

    public static void publishEncoderReady(Surface surface) {
        try {
            EncoderReadyEvent encoderReadyEvent = new EncoderReadyEvent();
            encoderReadyEvent.mSurface = surface;
            EventBus.instance.publish(encoderReadyEvent);
        } catch (Throwable e) {
            Logger.e("RecoderEventPublisher", "publishEncoderReady error: " + e);
        }
    }

    public static void publishEncoderStop(RecordType recordType) {
        try {
            EncoderStopEvent encoderStopEvent = new EncoderStopEvent();
            encoderStopEvent.recordType = recordType;
            EventBus.instance.publish(encoderStopEvent);
        } catch (Throwable e) {
            Logger.e("RecoderEventPublisher", "publishEncoderStop error: " + e);
        }
    }

}
