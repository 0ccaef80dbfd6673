/*
 * Binds to FFmpegCommandService, asks it to run a command for path, and emits the outcome once the
 * service process goes away. One-element arrays act as shared mutable cells. state[0] holds 0 for
 * failure, 1 for success, 2 for retry and 3 for the stop that ProcessKillAction sets, pids[0]
 * holds the service process id or -1, and connections[0] holds the live connection. On connect it
 * records the pid and runs the command; the listener stores the result and kills the process. The
 * resulting disconnect unbinds, then either rebinds when state is 2 or emits the stored result
 * through onNext.
 */
package com.sollanor.fuport.common.ffmpeg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.ReactiveTask;

final class FFmpegServiceStarter extends ReactiveTask<Boolean> {
    /**
     * The callbacks below write into these cells, and other holders of the same arrays can read
     * them.
     */
    final byte[] state;
    final int[] pids;
    final ServiceConnection[] connections;
    final String path;
    FFmpegServiceStarter(byte[] state, int[] pids, ServiceConnection[] connections, String path) {
        this.state = state;
        this.pids = pids;
        this.connections = connections;
        this.path = path;
    }
    @Override
    public void load() {
        final Intent intent = new Intent(FuCore.mContext, FFmpegCommandService.class);
        intent.setAction(FFmpegApi.class.getName());
        final FFmpegCallback.Listener listener = new FFmpegCallback.Listener() {
            @Override
            public void onDirtyChanged(boolean success) {
                state[0] = (byte) (success ? 1 : 0);
                // Killing the service process leads Android to call onServiceDisconnected, which
                // is where the result is emitted.
                final int pid = pids[0];
                if (pid != -1) {
                    try {
                        android.os.Process.killProcess(pid);
                    } catch (Exception e) {
                    }
                }
                pids[0] = -1;
            }
        };
        connections[0] = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                pids[0] = -1;
                FFmpegApi instance;
                if (service == null) {
                    instance = null;
                }else {
                    // Within the same process the binder returns the local object; otherwise a
                    // proxy is wrapped around the binder.
                    final IInterface iInterface = service.queryLocalInterface("com.sollanor.fuport.common.ffmpeg.IFFmpegApi");
                    if (iInterface == null || !(iInterface instanceof FFmpegApi)) {
                        instance = new FFmpegApi.Stub.Proxy2(service);
                    }else {
                        instance = (FFmpegApi) iInterface;
                    }
                }
                try {
                    pids[0] = instance.getPid();
                    // A refused command marks state 2 and kills the process, so the disconnect
                    // handler binds again and retries.
                    if (!instance.runCommand(path, listener)) {
                        state[0] = 2;
                        final int pid2 = pids[0];
                        if (pid2 != -1) {
                            try {
                                android.os.Process.killProcess(pid2);
                            } catch (Exception e) {
                            }
                        }
                        pids[0] = -1;
                    }
                } catch (DeadObjectException e) {
                    // State 2 makes the coming disconnect rebind. Any other RemoteException is
                    // rethrown unchecked.
                    state[0] = 2;
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                pids[0] = -1;
                final ServiceConnection connection = connections[0];
                if (connection != null) {
                    try {
                        // The old binding is released before deciding whether to bind again.
                        FuCore.mContext.unbindService(connection);
                    } catch (Exception e) {
                    }
                }
                if (state[0] == 2) {
                    // Rebinds with the same intent and connection, which starts over at
                    // onServiceConnected.
                    FuCore.mContext.bindService(intent, connections[0], Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
                }else {
                    // State 3 falls through without emitting anything.
                    connections[0] = null;
                    if (state[0] == 0) {
                        onNext(false);
                    }else if (state[0] == 1) {
                        onNext(true);
                    }
                }
            }
        };
        FuCore.mContext.bindService(intent, connections[0], Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }
}
