/*
 * Extracts an effect's resource archive into a per-effect folder named from its display name (or
 * name), id and version, and returns that folder's path. The archive is unpacked into a
 * timestamped temporary folder through BaseResFileReader, which must yield exactly one top-level
 * directory; that directory is renamed to the target and the temporary folder removed. Failures to
 * delete, extract or rename throw IllegalStateException or IOException, while a final entry-count
 * check only reports a mismatch.
 */
package com.sollanor.fuport.effect.panel.data;

import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.bytedance.article.common.monitor.stack.StackMonitor;
import com.lemon.faceu.openglfilter.gpuimage.config.BaseResFileReader;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.FileUtils3;
import com.lm.components.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class EffectUnzipper {
    public static String unzip(EffectInfo effectInfo, String resUnzipDir, String extZipPath) throws IOException {
        Logger.i("EffectUnzipper", "effect zip md5 is " + FileUtils3.getFileMd5(extZipPath) + " effect id is " + effectInfo.getEffectId() + " effect zip url is " + effectInfo.getZip());
        String effectName = DirUtils.nullToEmpty(effectInfo.getDisplayName());
        if (effectName.isEmpty()) {
            effectName = DirUtils.nullToEmpty(effectInfo.getName());
        }

        // 目录名中的特效名最多保留 10 个字符
        String dirName = (effectName.length() > 10 ? effectName.substring(0, 10) : effectName).replace('/', '_').replace('\\', '_');
        // For the name "Sun/Beach Party", id 42 and version 3 this gives resUnzipDir/Sun_Beach
        // _42_3.
        String targetPath = resUnzipDir + "/" + dirName + "_" + effectInfo.getEffectId() + "_" + effectInfo.getVersion();
        // A folder left from an earlier extraction of the same id and version is removed first; if
        // that fails nothing is extracted.
        if (FileUtils.isFileExists(targetPath) && !FileUtils.safeDeleteFileOrDir(targetPath)) {
            throw new IllegalStateException("remove directory failed:" + targetPath);
        } else {
            String unzipPath = resUnzipDir + "/" + effectInfo.getEffectId() + "_" + effectInfo.getVersion();
            // The millisecond timestamp gives each run its own temp folder next to the target.
            File unzipDir = new File(unzipPath + "_temp_" + System.currentTimeMillis());
            if (unzipDir.exists()) {
                FileUtils.safeDeleteFile(unzipDir);
            }

            // The archive is opened twice: the first stream reads the entry table, the second
            // extracts those entries into the temp folder.
            FileInputStream entriesStream = new FileInputStream(extZipPath);
            Map<String, ArrayList<BaseResFileReader.FileEntry>> entries = BaseResFileReader.readEntries(entriesStream);
            IoUtils.safeClose(entriesStream);
            FileInputStream extractStream = new FileInputStream(extZipPath);
            BaseResFileReader.extractEntries(extractStream, unzipDir, entries);
            IoUtils.safeClose(extractStream);
            // listFiles returns null when the temp folder was not created or cannot be listed.
            File[] unzipFiles = unzipDir.listFiles();
            if (unzipFiles == null) {
                throw new IllegalStateException("unzip file? have not file");
            } else if (unzipFiles.length != 1) {
                throw new IllegalStateException("zip file have multiple files, count: " + unzipFiles.length);
            } else {
                File tmpResDir = null;
                // With a single item, this only checks that it is a directory; a lone plain file
                // ends in the res folder exception.
                for (File file : unzipFiles) {
                    if (file.isDirectory()) {
                        tmpResDir = file;
                        break;
                    }
                }
                if (tmpResDir == null) {
                    throw new IllegalStateException("res folder can't found!");
                }
                boolean moveSuccess;

                if (FileUtils.isFileExists(targetPath) && !FileUtils.safeDeleteFileOrDir(targetPath)) {
                    Logger.e("EffectUnzipper", "remove directory failed, " + targetPath);
                    moveSuccess = false;
                } else if (tmpResDir.renameTo(new File(targetPath))) {
                    moveSuccess = true;
                } else {
                    Logger.e("EffectUnzipper", "rename to %s failed!", targetPath);
                    moveSuccess = false;
                }
                if (!moveSuccess) {
                    throw new IllegalStateException(String.format("rename to %s failed!", targetPath));
                } else {
                    FileUtils.safeDeleteFileOrDir(unzipDir.getAbsolutePath());

                    try {
                        // The check compares counts only and any exception from listing is logged,
                        // so the path is returned even when the check fails.
                        List<String> zipEntries = FileUtils3.listZipEntries(extZipPath);
                        List<String> pathEntries = FileUtils3.listFilePaths(targetPath);

                        if (zipEntries.size() != pathEntries.size()) {
                            StackMonitor.ensureNotReachHere(new Throwable("effect unzip error " + effectInfo.getEffectId()));
                        }

                    } catch (Exception e) {
                        Logger.i("EffectUnzipper", e.getMessage());
                    }
                    return targetPath;
                }
            }
        }
    }
}
