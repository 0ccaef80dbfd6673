/*
 * Works out where captured photos and videos are saved, builds their file names, and registers
 * finished files with the system media store. getSavePath and getSaveToDescription both read the
 * stored path under settings key 20143. When that path is empty, they fall back to a camera folder
 * that getCameraDir resolves once and caches in Constants.CAMERA_ROOT_DIR. For media registration,
 * Android Q and later only run MediaScannerConnection. Older releases do the MediaStore insert and
 * scan broadcasts on a pool thread, while an app-specific broadcast goes out at once on the
 * caller's thread.
 */
package com.sollanor.fuport.common.bitmap;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.sollanor.fuport.common.R;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.Constants;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.utils.AppUtils;
import com.lm.components.utils.CountryCodeUtils;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.IoUtils;
import com.lm.components.utils.Md5Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class FileStorage {
    /**
     * Probed in order by findCameraDirByApp. The index of the first installed package chooses
     * which folder layout is looked for, so reordering entries changes the result.
     */
    private static final String[] CAMERA_APP_PACKAGES = new String[]{"com.htc", "com.meizu.mstore", "com.sonyericsson.android.camera", "com.yulong.android.settings.backup", "com.bbk.account", "com.gionee.account"};
    /**
     * Becomes true after the first getCameraDir call, so the package probe and folder checks run
     * at most once per process unless this is reset.
     */
    private static boolean dirResolved = false;
    /**
     * Seeded with the start time; createUniqueFile mixes its draws into hashed file names.
     */
    static Random random = new Random(System.currentTimeMillis());

    /**
     * A non-empty stored path wins. Otherwise the resolved camera folder is used if it exists on
     * disk, else Constants.CAMERA_PHOTO_DIR.
     */
    public static String getSavePath() {
        String path = SettingsStore.CameraPrefs.INSTANCE.getString(20143,"");
        if (TextUtils.isEmpty(path)) {
            File cameraDir = new File(getCameraDir());
            if (cameraDir.exists()) {
                return cameraDir.getAbsolutePath();
            }
            return Constants.CAMERA_PHOTO_DIR;
        }
        return path;
    }

    /**
     * A non-empty probe result overwrites the shared Constants.CAMERA_ROOT_DIR, so anything
     * reading that constant afterwards sees the probed folder. An empty result keeps the existing
     * value.
     */
    public static String getCameraDir() {
        if (!dirResolved) {
            String cameraDir = findCameraDirByApp(AppUtils.getApp());
            if (!TextUtils.isEmpty(cameraDir)) {
                Constants.CAMERA_ROOT_DIR = cameraDir;
            }
            dirResolved = true;
        }
        return Constants.CAMERA_ROOT_DIR;
    }

    /**
     * Returns the matching folder's absolute path, or "" when the candidate folders for the chosen
     * index don't exist. For example, if only the package at index 3 is installed, i stops at 3
     * and ROOT_DIR/Camera is checked.
     */
    private static String findCameraDirByApp(Context context) {
        String dir = "";
        // The search starts at index 1; index 0 is the fallback when no other package is installed.
        int i = 1;
        while (true) {
            if (i >= CAMERA_APP_PACKAGES.length) {
                i = 0;
                break;
            }
            // getPackageInfo throws when the package is absent; the empty catch turns that into
            // trying the next index.
            try {
                if (context.getPackageManager().getPackageInfo(CAMERA_APP_PACKAGES[i], 0) != null) {
                    break;
                }
            } catch (Throwable th) {
            }
            i++;
        }
        // i is 0 to 5 here. Each case checks one or two folders under Constants.ROOT_DIR and takes
        // the first that exists, leaving dir empty if none does.
        switch (i) {
            case 0:
                File media100Dir = new File(Constants.ROOT_DIR, "/DCIM/100MEDIA");
                if (media100Dir.exists()) {
                    dir = media100Dir.getAbsolutePath();
                    break;
                }
                break;
            case 1:
                File file = new File(Constants.ROOT_DIR, "/Camera");
                if (file.exists()) {
                    dir = file.getAbsolutePath();
                    break;
                } else {
                    // Plain DCIM is taken only when the Camera folder is missing.
                    File dcimDir = new File(Constants.ROOT_DIR, "/DCIM");
                    if (dcimDir.exists()) {
                        dir = dcimDir.getAbsolutePath();
                        break;
                    }
                }
                break;
            case 2:
                File andro100Dir = new File(Constants.ROOT_DIR, "/DCIM/100ANDRO");
                if (andro100Dir.exists()) {
                    dir = andro100Dir.getAbsolutePath();
                    break;
                }
                break;
            case 3:
                File cameraDir = new File(Constants.ROOT_DIR, "/Camera");
                if (cameraDir.exists()) {
                    dir = cameraDir.getAbsolutePath();
                    break;
                }
                break;
            case 4:
                File xiangjiDir = new File(Constants.ROOT_DIR, "/相机");
                if (xiangjiDir.exists()) {
                    dir = xiangjiDir.getAbsolutePath();
                    break;
                } else {
                    File xiangjiPhotoDir = new File(Constants.ROOT_DIR, "/相机/照片");
                    if (xiangjiPhotoDir.exists()) {
                        dir = xiangjiPhotoDir.getAbsolutePath();
                        break;
                    }
                }
                break;
            case 5:
                File zhaoxiangjiCameraDir = new File(Constants.ROOT_DIR, "/照相机/Camera");
                if (zhaoxiangjiCameraDir.exists()) {
                    dir = zhaoxiangjiCameraDir.getAbsolutePath();
                    break;
                }
                break;
            default:
                dir = "";
                break;
        }
        return dir;
    }

    /**
     * Builds the user-facing save-location label. With no stored path, it shows the camera folder
     * relative to ROOT_DIR, such as "/DCIM/100ANDRO", when it exists, else a fixed DCIM/Camera
     * text. The two known constants get fixed texts, and any other stored path gets the
     * save-failed string.
     */
    public static String getSaveToDescription() {
        String path = SettingsStore.CameraPrefs.INSTANCE.getString(20143,"");
        if (TextUtils.isEmpty(path)) {
            if (new File(getCameraDir()).exists()) {
                return FuCore.mContext.getString(R.string.str_save_to) + getCameraDir().replace(Constants.ROOT_DIR, "");
            }
            return FuCore.mContext.getString(R.string.str_save_to) + "/DCIM/Camera";
        } else if (Constants.CAMERA_PHOTO_DIR.equals(path)) {
            return FuCore.mContext.getString(R.string.str_save_to) + "/DCIM/Camera";
        } else {
            if (Constants.APP_ROOT_DIR.equals(path)) {
                // The region check chooses which folder name the label shows for the app root
                // folder.
                if (CountryCodeUtils.isJapan()) {
                    return FuCore.mContext.getString(R.string.str_save_to) + "/FiuFiu/FiuFiu";
                }
                return FuCore.mContext.getString(R.string.str_save_to) + "/FaceU/FaceU";
            } else if (getCameraDir().equals(path)) {
                return FuCore.mContext.getString(R.string.str_save_to_camera_dir);
            } else {
                return FuCore.mContext.getString(R.string.str_save_failed);
            }
        }
    }

    /**
     * Locale.US keeps the 14 timestamp digits ASCII on any device locale. Two calls within the
     * same second return the same name.
     */
    public static String generateFileName() {
        return "faceu_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    /**
     * The name generateFileName gives, for a picture taken at the given time.
     */
    public static String formatTime(long time) {
        return "faceu_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
    }

    /**
     * Negative ids are clamped to 0, and the timestamp is at millisecond precision. For example,
     * id -5 gives "faceu_0_" followed by 17 digits.
     */
    public static String generateFileNameWithId(long id) {
        long id2;
        if (id < 0) {
            id2 = 0;
        } else {
            id2 = id;
        }
        return "faceu_" + id2 + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    /**
     * Folder for media the app makes on the way to another page (an exported template video before
     * the editor), not the user's save folder.
     */
    public static String getMediaDir() {
        String dir = Constants.TMP_DIR;
        DirUtils.ensureDirectory(dir, false);
        return dir;
    }

    /**
     * The folder sits under the app's private dataDir, and its name depends on the region. A
     * failed creation is only logged; the path is still returned.
     */
    public static String getAppInternalDir() {
        String dir = FuCore.mContext.getApplicationInfo().dataDir;
        if (CountryCodeUtils.isJapan()) {
            dir = dir + "/FiuFiu";
        } else {
            dir = dir + "/FaceU";
        }
        if (!DirUtils.ensureDirectory(dir, false)) {
            Logger.e("FuStorageUtil", "create app internal directory failed!|dir:" + dir);
        }
        return dir;
    }

    /**
     * Gives each userName a stable folder. The first call stores a time-derived id under that name
     * in the "user" preferences, and later calls reuse it, so md5(userName + "_" + id) names the
     * same folder across runs.
     */
    public static String getUserDir(Context context, String userName) {
        SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        int userId = pref.getInt(userName, -1);
        if (userId == -1) {
            userId = (int) (System.currentTimeMillis() / 100);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(String.valueOf(userName), userId);
            // commit writes synchronously, so the id is persisted before the folder path is built
            // from it.
            editor.commit();
        }
        String userDir = getAppInternalDir() + "/" + Md5Utils.md5(userName + "_" + userId);
        if (!DirUtils.ensureDirectory(userDir, false)) {
            Logger.e("FuStorageUtil", "create user directory failed!|+dir:" + userDir);
        }
        return userDir;
    }

    /**
     * Retries until a name isn't present on disk. Each name is the md5 of the current millis and a
     * random number below 1,000,000, with suffix appended as given. The File is returned but not
     * created.
     */
    public static File createUniqueFile(String folder, String suffix) {
        DirUtils.ensureDirectory(folder, false);
        while (true) {
            File fullPathName;
            do {
                String fileName = Md5Utils.md5(System.currentTimeMillis() + "-" + random.nextInt(1000000)) + suffix;
                fullPathName = new File(folder + "/" + fileName);
                if (!fullPathName.exists()) {
                    return fullPathName;
                }
            } while (fullPathName.exists());
        }
    }

    /**
     * Uses the app-wide context; when it is null, the call only logs.
     */
    public static void scanFileToMediaStore(final String filePath) {
        Context context = FuCore.mContext;
        if (context == null) {
            Logger.e("FuStorageUtil", "scanFileToMediaSotre context is null");
        } else {
            scanFileToMediaStoreWithContext(context, filePath);
        }
    }

    /**
     * An empty path does nothing. Below Q, the receivers of the broadcast at the end of this block
     * may run before the pool thread has inserted the MediaStore row.
     */
    public static void scanFileToMediaStoreWithContext(final Context context, final String filePath) {
        if (context == null) {
            Logger.e("FuStorageUtil", "scanFileToMediaSotre context is null");
        } else if (!TextUtils.isEmpty(filePath)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                scanFileWithMediaScanner(context, filePath);
            } else {
                ThreadPools.post(new Runnable() {
                    public void run() {
                        ContentResolver contentResolver = context.getContentResolver();
                        String path = filePath;
                        String format = FileUtils.getFileExtension(path);
                        boolean isImage = false;
                        if (!TextUtils.isEmpty(format)) {
                            // equals is case-sensitive, so only extensions exactly "jpg", "png" or
                            // "gif" count as images.
                            for (String ext : new String[]{"jpg", "png", "gif"}) {
                                if (format.equals(ext)) {
                                    isImage = true;
                                    break;
                                }
                            }
                        }
                        if (isImage) {
                            String title = FileUtils.getBaseName(path);
                            String suffix = FileUtils.getFileExtension(path);
                            if (TextUtils.isEmpty(suffix)) {
                                suffix = "jpg";
                            }
                            ContentValues values = new ContentValues();
                            values.put("title", title);
                            values.put("_display_name", title);
                            // The MIME type is built from the extension: "png" gives "image/png"
                            // and "jpg" gives "image/jpg".
                            values.put("mime_type", "image/" + suffix);
                            values.put("_data", path);
                            values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                            try {
                                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            } catch (Exception e) {
                                Logger.e("FuStorageUtil", "failed to inser image:" + path + " to mediastore!");
                            }
                        } else if (FileStorage.isVideoFile(path)) {
                            long date = System.currentTimeMillis();
                            String suffix2 = FileUtils.getFileExtension(path);
                            if (TextUtils.isEmpty(suffix2)) {
                                suffix2 = "mp4";
                            }
                            // MediaStore's date_added and date_modified are in seconds while
                            // datetaken is in milliseconds; for example, 1,500,000 ms becomes
                            // 1,500 s.
                            long a_date = date / 1000;
                            File f = new File(path);
                            ContentValues values2 = new ContentValues(13);
                            values2.put("title", FileUtils.getBaseName(path));
                            String baseName = FileUtils.getBaseName(path);
                            if (!TextUtils.isEmpty(baseName)) {
                                // If the base name still holds a '.', only the text before the
                                // last one is kept as the display name.
                                int lastDot = baseName.lastIndexOf(46);
                                if (!(lastDot < 0 || lastDot >= baseName.length())) {
                                    baseName = baseName.substring(0, lastDot);
                                }
                            }
                            values2.put("_display_name", baseName);
                            values2.put("mime_type", "video/" + suffix2);
                            values2.put("datetaken", Long.valueOf(date));
                            values2.put("date_modified", Long.valueOf(a_date));
                            values2.put("date_added", Long.valueOf(a_date));
                            values2.put("_data", path);
                            values2.put("_size", Long.valueOf(f.length()));
                            values2.put("duration", Integer.valueOf(FileUtils.getVideoDuration(path)));
                            try {
                                contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values2);
                            } catch (Exception e) {
                                Logger.e("FuStorageUtil", "failed to inser video:" + path + " to mediastore!");
                            }
                        }
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri fileUri = null;
                            try {
                                fileUri = FileProvider.getUriForFile(FuCore.mContext, "com.elrivik.sweetface.provider", new File(filePath));
                            } catch (Exception e) {
                                Logger.w("FuStorageUtil", "failed to get file", e);
                            }
                            intent.setData(fileUri);
                        } else {
                            intent.setData(Uri.fromFile(new File(filePath)));
                        }
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.sendBroadcast(intent);
                        // The setting defaults to 1, so unless it is changed, the file is also
                        // scanned through MediaScannerConnection after the broadcast.
                        boolean bUseNewScan = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_use_new_media_scan", 1) == 1;
                        if (bUseNewScan) {
                            FileStorage.scanFileWithMediaScanner(context, filePath);
                        }
                    }
                }, "scanFileToMediaStore");
                Intent intent = new Intent("com.sollanor.fuport.action.scan_file");
                intent.putExtra("com.sollanor.fuport.action.scan_file_key", filePath);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Only an existing file is scanned. MediaScannerConnection works asynchronously, and its
     * callback only logs the scanned path.
     */
    static void scanFileWithMediaScanner(Context context, String filePath) {
        Context currentContext = context;
        String str = filePath;
        if (currentContext == null) {
            Logger.e("FuStorageUtil", "scanFileToMediaSotre context is null");
            return;
        }
        File fi = new File(str);
        if (fi.exists()) {
            MediaScannerConnection.scanFile(currentContext, new String[]{fi.getAbsolutePath()}, (String[]) null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Logger.i("FuStorageUtil", "scan completed:%s", path);
                }
            });
        } else {
            Logger.e("FuStorageUtil", "scan file, but file is empty");
        }
    }

    /**
     * Only an extension exactly equal to "mp4" counts as video.
     */
    static boolean isVideoFile(String path) {
        String format = FileUtils.getFileExtension(path);
        boolean isVideo = false;
        if (TextUtils.isEmpty(format)) {
            return false;
        }
        for (String ext : new String[]{"mp4"}) {
            if (format.equals(ext)) {
                isVideo = true;
                break;
            }
        }
        return isVideo;
    }

    /**
     * Writes one line of the form file '<path>' per entry in list order. It returns the file's
     * absolute path, or "/" on any failure; the finally block closes the stream in both cases.
     */
    public static String writeListFile(String folder, List<String> list) {
        BufferedOutputStream ous = null;
        try {
            File listFile = FileUtils.createFile(folder, "list.txt");
            if (listFile == null) {
                throw new Exception("create file failed");
            }
            ous = new BufferedOutputStream(new FileOutputStream(listFile));
            for (String image : list) {
                // getBytes() uses the platform default charset for the path text.
                ous.write(("file '" + image + "'\n").getBytes());
                Logger.i("FuStorageUtil", "Writing to list file: file '" + image + "'");
            }
            return listFile.getAbsolutePath();
        } catch (Exception e) {
            Logger.i("FuStorageUtil", "writeLinesToFile failed!", e);
            return "/";
        } finally {
            IoUtils.safeClose(ous);
        }
    }
}
