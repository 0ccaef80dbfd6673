/*
 * Adds three timestamps to the image pipeline's fetch state. They start at 0 and the code running
 * the fetch fills them in, while the base class holds the consumer and context.
 */
package com.facebook.b;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;

/**
 * Fetch state carrying timing fields in addition to the base consumer and context.
 */
public final class TimedFetchState extends FetchState {
    public long responseTime;
    public long fetchCompleteTime;
    public long submitTime;

    public TimedFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        super(consumer, context);
    }
}
