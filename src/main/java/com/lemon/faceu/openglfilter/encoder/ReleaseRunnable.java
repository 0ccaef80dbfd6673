/*
 * Posted to the encoder thread between the stop and quit messages, this discards held frames,
 * releases each per-texture semaphore so blocked producers wake, then empties the semaphore map.
 */
package com.lemon.faceu.openglfilter.encoder;

import java.util.concurrent.Semaphore;

final class ReleaseRunnable implements Runnable {
    final TextureMovieEncoder encoder;

    ReleaseRunnable(TextureMovieEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public final void run() {
        TextureMovieEncoder encoder = this.encoder;
        encoder.holdQueue.clear();
        for (Semaphore semaphore : encoder.semaphores.values()) {
            semaphore.release();
        }
        encoder.semaphores.clear();
    }
}
