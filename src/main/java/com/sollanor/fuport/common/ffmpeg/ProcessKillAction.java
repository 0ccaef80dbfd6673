/*
 * Marks the shared state as 3, so the starter's disconnect handler emits nothing, then kills the
 * recorded service process if there is one.
 */
package com.sollanor.fuport.common.ffmpeg;

final class ProcessKillAction implements io.reactivex.functions.Action {
    final byte[] state;
    final int[] pids;
    ProcessKillAction(byte[] state, int[] pids) {
        this.state = state;
        this.pids = pids;
    }

    @Override
    public void run() {
        state[0] = 3;
        if (pids[0] != -1) {
            try {
                android.os.Process.killProcess(pids[0]);
            } catch (Exception e) {
            }
        }
    }
}
