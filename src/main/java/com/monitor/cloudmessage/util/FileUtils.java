/*
 * Recursive directory deletion that returns whether everything it tried to remove was deleted.
 */
package com.monitor.cloudmessage.util;

import java.io.File;

public class FileUtils {

    private static final String TAG = "a";

    // 递归删除目录及其下所有文件
    public static boolean deleteDirectory(String path) {
        boolean isSuccess = true;
        File file = new File(path);
        // A missing path or a plain file is left alone and yields true.
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                if (child.isDirectory()) {
                    // After the first failure, the remaining children are skipped and the
                    // directory itself is not deleted.
                    if (isSuccess) {
                        isSuccess = deleteDirectory(child.getAbsolutePath());
                    }
                } else {
                    if (isSuccess) {
                        isSuccess = child.delete();
                    }
                }
            }

            if (isSuccess) {
                isSuccess = file.delete();
            }
        }

        return isSuccess;
    }
}
