/*
 * Unpacks a template zip into a directory under baseDir and returns that directory's path. The
 * archive's entries are read first, then extracted into a temporary folder named with a timestamp.
 * The extracted content must be exactly one top-level directory, which is renamed to the target
 * path. Every structural failure, and a failed delete or rename, throws IllegalStateException. A
 * final entry-count comparison only reports a mismatch and never changes the result.
 */
package com.sollanor.fuport.effect.storypanel.downloader;

import com.sollanor.fuport.common.templatestg.TemplateInfo;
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

public final class TemplateUnzipper {
    public static String unzipTemplate(TemplateInfo templateInfo, String baseDir, String zipPath) throws IOException {
        Logger.i("TemplateUnzipper", "template zip md5 is " + FileUtils3.getFileMd5(zipPath) + " template id is " + templateInfo.getResourceId() + " template zip url is " + templateInfo.getZipUrl());
        String folderPath;
        // The target name is a report-name prefix of at most 10 characters, then the resource id,
        // then the version. Example: report name "SummerGlowPack", id 42 and version 3 give
        // baseDir/SummerGlow_42_3.
        String targetDir = baseDir + '/';
        String name = templateInfo.getReportName();
        String nameSafe = DirUtils.nullToEmpty(name);
        if (nameSafe.length() > 10) {
            nameSafe = nameSafe.substring(0, 10);
        }
        targetDir = targetDir + nameSafe + '_' + templateInfo.getResourceId() + '_' + templateInfo.getVersion();
        // A previous copy at the target is removed before extraction. If that delete fails, the
        // method stops before reading the zip.
        if (FileUtils.isFileExists(targetDir)) {
            boolean deleted = FileUtils.safeDeleteFileOrDir(targetDir);
            if (!deleted) {
                throw new IllegalStateException("remove directory failed:".concat(String.valueOf(targetDir)));
            }
        }
        folderPath = baseDir + '/';
        folderPath = folderPath + templateInfo.getResourceId() + '_' + templateInfo.getVersion();
        // The temporary folder's name uses only the id and version plus the current millis, so
        // calls made at different times extract into different folders.
        File tempFolder = new File(folderPath + "_temp_" + System.currentTimeMillis());
        if (tempFolder.exists()) {
            FileUtils.safeDeleteFile(tempFolder);
        }
        // readEntries consumes this stream, so extractEntries below reads from a second stream on the same
        // file.
        FileInputStream stream = new FileInputStream(zipPath);
        Map<String, ArrayList<BaseResFileReader.FileEntry>> categoryMap = BaseResFileReader.readEntries(stream);
        IoUtils.safeClose(stream);
        FileInputStream stream2 = new FileInputStream(zipPath);
        BaseResFileReader.extractEntries(stream2, tempFolder, categoryMap);
        IoUtils.safeClose(stream2);
        // listFiles returns null when the folder does not exist as a directory or cannot be read.
        File[] fileEntities = tempFolder.listFiles();
        if (fileEntities == null) {
            throw new IllegalStateException("unzip file? have not file");
        }
        // Zero entries also fail here, with a count of 0. Exactly one top-level entry is required.
        if (fileEntities.length != 1) {
            throw new IllegalStateException("zip file have multiple files, count: " + fileEntities.length);
        }
        File resourceFolder = null;
        // With exactly one entry, this loop only checks that the entry is a directory. A single
        // plain file leaves resourceFolder null and fails below.
        for (File folderItem : fileEntities) {
            if (folderItem.isDirectory()) {
                resourceFolder = folderItem;
                break;
            }
        }

        if (resourceFolder == null) {
            throw new IllegalStateException("res folder can't found!");
        }

        boolean renamed;
        // The target is checked and deleted again right before the rename. A failed delete and a
        // failed rename both lead to the same exception below; only the log line differs.
        if (FileUtils.isFileExists(targetDir) && !FileUtils.safeDeleteFileOrDir(targetDir)) {
            Logger.e("TemplateUnzipper", "remove directory failed, ".concat(String.valueOf(targetDir)));
            renamed = false;
        } else if (resourceFolder.renameTo(new File(targetDir))) {
            renamed = true;
        } else {
            Logger.e("TemplateUnzipper", "rename to %s failed!", targetDir);
            renamed = false;
        }

        if (!renamed) {
            throw new IllegalStateException(String.format("rename to %s failed!", targetDir));
        }
        // Removes the temporary folder that held the renamed directory.
        FileUtils.safeDeleteFileOrDir(tempFolder.getAbsolutePath());

        // This check is best-effort: a count mismatch goes to StackMonitor, and any exception is
        // only logged, so the returned path is unaffected.
        try {
            // Report when the unpacked files do not match the archive's entries
            List<String> zipEntries = FileUtils3.listZipEntries(zipPath);
            List<String> dirEntries = FileUtils3.listFilePaths(targetDir);
            if (zipEntries.size() != dirEntries.size()) {
                StackMonitor.ensureNotReachHere(new Throwable("effect unzip error "
                        + templateInfo.getResourceId()));
            }
        } catch (Exception e) {
            Logger.i("TemplateUnzipper", e.getMessage());
        }

        return targetDir;
    }
}
