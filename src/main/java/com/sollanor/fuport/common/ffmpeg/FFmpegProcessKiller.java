/*
 * Kills a process by pid, skipping -1 and swallowing any failure.
 */
package com.sollanor.fuport.common.ffmpeg;

public final class FFmpegProcessKiller {

	//结束指定进程，-1 表示没有进程
	static void killProcess(int pid) {
		if (pid != -1) {
			try {
				android.os.Process.killProcess(pid);
			} catch (Exception e) {
			}
		}
	}
}
