/*
 * Declares start and stop for a recorder, plus a listener for finish and error callbacks.
 */
package com.lemon.faceu.openglfilter.movie;

public interface IRecorder {
    void start();
    void stop();
    void setListener(RecorderListener listener);
    interface RecorderListener {
        void onFinished();
        void onError(String error);
    }
}
