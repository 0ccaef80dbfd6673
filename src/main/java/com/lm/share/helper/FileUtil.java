/*
 * Returns a File for an unused name in a directory, built by hashing the current time and a random
 * number, and retrying until no file has that name; the file itself is not created.
 */
package com.lm.share.helper;

import com.lm.components.utils.DirUtils;
import com.lm.components.utils.Md5Utils;

import java.io.File;
import java.util.Random;

/**
 * desc   : Generate random file names
 */
public final class FileUtil {
    public static Random random = new Random(System.currentTimeMillis());

    public static File createTempFile(String pathDir, String suffixName) {
        DirUtils.ensureDirectory(pathDir, false);
        File tmpFile;
        while (true) {
            String hashName = System.currentTimeMillis() + "-" + random.nextInt(1000000);
            hashName = Md5Utils.md5(hashName);
            // suffixName is appended as is, so it must carry its own dot, e.g. ".mp4".
            hashName = hashName + suffixName;
            tmpFile = new File(pathDir + "/" + hashName);
            if (!tmpFile.exists()) {
                break;
            }
        }
        return tmpFile;
    }

}
