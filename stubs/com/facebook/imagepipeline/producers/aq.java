// Stand-in for the vendor's Fresco build's partial-disk-cache producer (aq) and its consumer (aq.a),
// which exposes the partly downloaded image (asD). Fresco 1.8.1 keeps that consumer private, so
// the served pipeline never hands one to a fetcher and no resume offset is found.
package com.facebook.imagepipeline.producers;

import com.facebook.imagepipeline.image.EncodedImage;

public final class aq {
    private aq() {
    }

    public abstract static class a extends DelegatingConsumer<EncodedImage, EncodedImage> {
        /** The partly downloaded image from the disk cache, or null. */
        public EncodedImage asD;

        protected a(Consumer<EncodedImage> consumer) {
            super(consumer);
        }
    }
}
