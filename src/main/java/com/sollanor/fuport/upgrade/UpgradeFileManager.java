/*
 * Downloads the APK named by the current UpgradeInfo into a private upgrade directory, verifies
 * its MD5, and reports whether the APK is already present. A download writes to a _temp file,
 * checks the hash, and then renames or copies the file to a final name taken from the last URL
 * segment. hasDownloadedApk looks for that final file. upgradeInfo is guarded by the instance
 * monitor, while a separate lock serializes whole downloads. downloadApk does nothing until
 * setUpgradeInfo has supplied a download URL.
 */
package com.sollanor.fuport.upgrade;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 管理更新包文件, apk下载、校验, 获取已下载的文件路径等
 */
public final class UpgradeFileManager {
    //config数据
    private UpgradeInfo upgradeInfo;
    private DownloadProgressListener progressListener;

    private File upgradeDir;    //更新包缓存文件夹
    /**
     * Held for a whole download, apart from the instance monitor, so setUpgradeInfo and clearCache
     * aren't blocked while bytes transfer.
     */
    private Object lock = new Object();
    private UpgradeConfig host;

    public UpgradeFileManager(UpgradeConfig host) {
        this.host = host;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            upgradeDir = new File(host.application.getFilesDir(), "upgrade");
        } else {
            upgradeDir = new File(host.application.getExternalFilesDir(null), "upgrade");
        }
        if (!upgradeDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            upgradeDir.mkdirs();
        }
    }

    public synchronized void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    /**
     * Checks only that the file named after the current URL exists, without checking its size or
     * hash. downloadApk leaves that file in place only after a hash match.
     */
    boolean hasDownloadedApk() {
        return getDownloadedApkFile() != null;
    }

    private synchronized File getDownloadedApkFile() {
        if (upgradeInfo == null) {
            return null;
        }

        if (TextUtils.isEmpty(upgradeInfo.downloadUrl)) {
            UpgradeLog.error("UpgradeFileManager", "invoke method hasDownloadApk , " +
                    "but the download_url is null", null);
            return null;
        }

        // For example, a URL ending in /files/app-1.2 maps to app-1.2.apk inside upgradeDir.
        String apkFileName = getApkFileName(upgradeInfo.downloadUrl);
        File apkFile = new File(upgradeDir, apkFileName);
        if (!apkFile.exists()) {
            return null;
        }
        return apkFile;
    }

    /**
     * Deletes only the direct entries of the directory. A non-empty subdirectory fails to delete
     * and is marked for deleteOnExit instead.
     */
    public synchronized void clearCache() {
        if (!upgradeDir.exists()) {
            return;
        }

        File[] files = upgradeDir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFileQuietly(file);
            }
        }
    }

    private static void deleteFileQuietly(File file) {
        if (file == null) {
            return;
        }

        if (!file.exists()) {
            return;
        }

        boolean deleted = file.delete();

        if (!deleted) {
            //如果删除失败, 那么在JVM退出时删除该文件
            file.deleteOnExit();
        }
    }

    /**
     * Returns the URL after a fresh, verified download, and null otherwise: when an APK is already
     * present, when no URL is set, or on any network, I/O or hash failure.
     */
    String downloadApk() {
        synchronized (lock) {
            if (hasDownloadedApk()) {
                return null;
            }

            UpgradeLog.debug("UpgradeFileManager", "download apk begin");

            String downloadUrl = null;
            // upgradeInfo is read under the instance monitor, the same one setUpgradeInfo uses to
            // replace it.
            synchronized (UpgradeFileManager.this) {
                if (upgradeInfo != null) {
                    downloadUrl = upgradeInfo.downloadUrl;
                }
            }

            if (TextUtils.isEmpty(downloadUrl)) {
                return null;
            }

            long startTime = SystemClock.elapsedRealtime();

            UpgradeLog.reportMessage("upgrade_downloadapk_start");

            Request request = new Request.Builder()
                    .url(downloadUrl)
                    .build();

            Response response = null;

            String fileName = getApkFileName(downloadUrl);

            // Bytes land only in the _temp file, so a partial download never sits at the name that
            // hasDownloadedApk looks for.
            File dstFile = new File(upgradeDir, fileName);
            File tmpFile = new File(upgradeDir, fileName + "_temp");
            try {
                response = HttpClientProvider.getClient().newCall(request).execute();
                writeResponseToFile(response, tmpFile);
                String md5Str = FileMd5Utils.md5Hex(tmpFile);
                // Compared ignoring case because md5Hex returns uppercase; for example, a server
                // value ab12… matches AB12….
                if (!md5Str.equalsIgnoreCase(upgradeInfo.md5)) {
                    String errStr = "md5 check  error , tmpFile md5 ="
                            + md5Str + ", info md5 =" + upgradeInfo.md5;
                    // Thrown so the shared catch deletes both files and reports the failure.
                    throw new Throwable(errStr);
                } else {
                    // When rename fails, the bytes are copied with a channel transfer and the temp
                    // file is deleted afterwards.
                    boolean result = tmpFile.renameTo(dstFile);
                    if (!result) {
                        FileChannel fileChannel = null;
                        FileChannel outputChannel = null;
                        try {
                            fileChannel = new FileInputStream(tmpFile).getChannel();
                            outputChannel = new FileOutputStream(dstFile).getChannel();
                            outputChannel.transferFrom(fileChannel, 0, fileChannel.size());
                        } finally {
                            if (fileChannel != null) {
                                fileChannel.close();
                            }
                            if (outputChannel != null) {
                                outputChannel.close();
                            }
                        }
                        deleteFileQuietly(tmpFile);
                        UpgradeLog.info("UpgradeFileManager", "renameTo fail . path ="
                                + dstFile.getAbsolutePath());
                    }
                    UpgradeLog.debug("UpgradeFileManager", "download apk success . path ="
                            + dstFile.getAbsolutePath());

                    Map<String, String> map = new HashMap<>(1);
                    // Milliseconds since the download started, measured on the monotonic
                    // elapsedRealtime clock.
                    map.put("time", "" + (SystemClock.elapsedRealtime() - startTime));
                    UpgradeLog.trackEvent("upgrade_downloadapk_success", map);

                    return downloadUrl;
                }
            } catch (Throwable e) {
                //下载出错, 删除下载的文件
                deleteFileQuietly(dstFile);
                deleteFileQuietly(tmpFile);

                UpgradeLog.error("UpgradeFileManager", "download apk error", e);

                UpgradeLog.logger.reportThrowable(e);

                if (progressListener != null) {
                    NetworkUtils.isNetworkAvailable(host.application);
                }

                UpgradeLog.reportMessage("upgrade_downloadapk_fail");

                return null;
            }
        }
    }

    /**
     * Takes the text after the last '/' and appends .apk when it is missing. A URL with no '/' is
     * used whole, because lastIndexOf returns -1 and the substring then starts at 0.
     */
    private static String getApkFileName(String downloadUrl) {
        int pos = downloadUrl.lastIndexOf("/") + 1;
        String ret = downloadUrl.substring(pos);

        if (!TextUtils.isEmpty(ret)
                && !ret.endsWith(".apk")) {
            ret += ".apk";
        }
        return ret;
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private void writeResponseToFile(Response response, File tmpFile) throws Throwable {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[1024];
            int len;
            inputStream = new BufferedInputStream(response.body().byteStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(tmpFile));
            long total = response.body().contentLength();
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                if (total >= 0 && progressListener != null) {
                }
            }
            outputStream.flush();
        } finally {
            response.close();

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    interface DownloadProgressListener {
    }
}
