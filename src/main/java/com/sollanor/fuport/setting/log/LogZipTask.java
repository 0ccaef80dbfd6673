/*
 * Carries the zip destination path for LogSharerActivity and lists the hot-log files in LOG_DIR
 * whose names contain .hot or .hoting, returned as full paths.
 */
package com.sollanor.fuport.setting.log;

import com.sollanor.fuport.contants.Constants;

import java.io.File;
import java.io.FilenameFilter;

public final class LogZipTask {
    String zipPath;

    LogZipTask(String zipPath) {
        this.zipPath = zipPath;
    }

    /**
     * Returns null when LOG_DIR doesn't exist, or when listing fails. Returns an empty array when
     * nothing matches.
     */
    final String[] listLogFiles() {
        final String logDir = Constants.LOG_DIR;

        File log_dir  = new File(logDir);
        if (!log_dir.exists()) {
            return null;
        }

        String[] crashFiles = log_dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains(".hot") || name.contains(".hoting");
            }
        });

        if (crashFiles != null && crashFiles.length > 0) {

            for (int i = 0; i < crashFiles.length; i++) {
                crashFiles[i] = logDir + File.separator + crashFiles[i];
            }
        }
        return crashFiles;
    }
}
