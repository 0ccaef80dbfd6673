/*
 * Bound service that runs an FFmpeg command line through native code and reports the outcome over
 * a binder callback. runCommand claims the static running flag, runs the command on the
 * computation scheduler and passes its success to onDirtyChanged. isDirty exposes that flag,
 * getPid the hosting process id, and exit ends the process. The native libraries load once, when
 * the class is initialized.
 */
package com.sollanor.fuport.common.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.lemon.media.widget.MediaNativeUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicBoolean;

public class FFmpegCommandService extends Service {

    protected FFmpegApi.Stub binder = new FFmpegApi.Stub() {
        @Override
        public boolean runCommand(final String cmd, final FFmpegCallback callback) throws RemoteException {
            // Only the call that flips the flag from false to true starts a command; while it is
            // set, further calls return false and their callback is never invoked.
            final boolean ok = running.compareAndSet(false, true);
            if (ok) {

                Observable.just(Boolean.TRUE).observeOn(Schedulers.computation())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                try {
                                    // If the binder call to the client fails, the result is
                                    // dropped.
                                    callback.onDirtyChanged(executeCommand(cmd));
                                } catch (RemoteException e) {

                                }
                            }
                        });

            }
            return ok;
        }

        @Override
        public int getPid() {
            return android.os.Process.myPid();
        }

        @Override
        public boolean isDirty() {
            return running.get();
        }

        @Override
        public void exit() {
            // Ends the whole process hosting the service, not just the service.
            System.exit(0);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    static AtomicBoolean running = new AtomicBoolean(false);

    static {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("fumedia");
    }

    static boolean executeCommand(String cmdStr) {
        // The line is split on single spaces, so an argument with a space becomes several; "ffmpeg
        // -i a.mp4 b.gif" gives 4 entries, with "ffmpeg" first.
        String[] cmd = cmdStr.split(" ");
        try {
            int ret = MediaNativeUtils.executeFFmpegCmd(cmd.length, cmd);
            // Native exit code 0 means success; any other code or a thrown exception gives false.
            return ret == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
