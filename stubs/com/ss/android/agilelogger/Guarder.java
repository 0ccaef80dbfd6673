// Stand-in for the ALog SDK's Guarder: at most once a day, deletes log files older than the clean
// cycle (in days) and then the oldest ones while the log directory is over GlobalConfig.MAX_DIR_SIZE,
// never the file being written.
package com.ss.android.agilelogger;

import android.content.Context;

import com.ss.android.agilelogger.constant.GlobalConfig;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public final class Guarder {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Guarder() {
    }

    public static void autoClean(Context context, int cleanCycle, String presentLogPath) {
        long now = System.currentTimeMillis();
        if (presentLogPath == null || now - SPUtil.getLastCleanTimeStamp() < DAY) {
            return;
        }
        SPUtil.setLastCleanTimestamp(now);
        File present = new File(presentLogPath);
        File[] files = present.getParentFile() == null ? null : present.getParentFile().listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (File file : files) {
            if (file.equals(present)) {
                continue;
            }
            if (now - file.lastModified() > cleanCycle * DAY || total > GlobalConfig.MAX_DIR_SIZE) {
                total -= file.length();
                file.delete();
            }
        }
    }
}
