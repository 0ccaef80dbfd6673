/*
 * Produces a local JPEG for a share image and reports its path through ShareStatusCallback.
 * loadShareImage names the file by the MD5 of savePath under the temporary directory and reports
 * at once when that file already exists. Otherwise it either downloads a URL with ImageLoader and
 * saves the bitmap, or starts an ImageDownloadTask that decodes Base64 data and saves it off the
 * main thread. The static downloadTask holds the latest task so cancelImageLoad can detach its
 * callback. Paths, or null on failure, go to callback.onFailure, while a failed URL load calls
 * callback.onSuccess.
 */
package com.lm.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollanor.fuport.common.bitmap.BitmapUtil;
import com.sollanor.fuport.contants.Constants;
import com.lm.components.imagecache.ImageLoader;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.Md5Utils;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * 网络获取图片工具
 */

public final class ShareImageLoader {

    private static ImageDownloadTask downloadTask;

    public static void loadShareImage(final Activity activity, final ShareContent shareIcon,
                                      final String savePath,
                                      final ShareStatusCallback callback) {
        // 1. 空数据直接返回
        if (TextUtils.isEmpty(savePath)) {
            callback.onFailure(null);
            return;
        }
        // 2. 已存在文件，直接返回
        final String imagePath = buildImagePath(Md5Utils.md5(savePath));
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            callback.onFailure(imagePath);
            return;
        }
        // A platform value starting with http is downloaded; any other value sends fileName to the
        // Base64 decoder.
        if (shareIcon.platform.startsWith("http")) {
            // 3. 网络路径直接下载
            ImageLoader.loadImage(activity.getApplication(),
                    shareIcon.platform,
                    new ImageLoader.LoadCallback() {
                        @Override
                        public void onLoadFailed() {
                            // Once the activity is finishing the result is dropped, so the
                            // callback is not called at all.
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            callback.onSuccess();
                        }

                        @Override
                        public void onBitmapLoaded(@NotNull String url, @NotNull Bitmap bitmap) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            if (BitmapUtil.saveBitmapAs(bitmap, new File(imagePath), Bitmap.CompressFormat.JPEG)) {
                                callback.onFailure(imagePath);
                            } else {
                                callback.onFailure(null);
                            }
                        }
                    });
        } else {
            // Only the newest task is kept, so an earlier task still running can no longer be
            // detached.
            downloadTask = new ImageDownloadTask(callback);
            downloadTask.execute(new String[]{shareIcon.fileName, imagePath});
        }
    }

    /**
     * The task is not cancelled: decoding and the file write still run, but onPostExecute finds a
     * null callback and reports nothing.
     */
    public static void cancelImageLoad() {
        if (downloadTask == null) {
            return;
        }
        downloadTask.callback = null;
    }

    private static String buildImagePath(String myContext) {
        String tmpDir = Constants.TMP_DIR;
        DirUtils.ensureDirectory(tmpDir, false);
        return tmpDir + "/" + myContext + ".jpg";
    }

    static final class ImageDownloadTask extends AsyncTask {


        ImageDownloadTask(ShareStatusCallback tPath) {
            this.callback = tPath;
        }

        @Override
        protected final void onPreExecute() {
        }

        /**
         * 解码图像数据并保存为JPG格式文件
         */
        @Override
        protected final Object doInBackground(final Object[] args) {
            // The array passed to execute arrives here, index 0 holding the Base64 data and index
            // 1 the output path.
            String[] strings = (String[]) args;
            String base64Data = strings[0];
            String filePath = strings[1];
            Bitmap shareBitmap = BitmapUtil.decodeBase64(base64Data);
            return BitmapUtil.saveBitmapAs(shareBitmap, new File(filePath), Bitmap.CompressFormat.JPEG) ? filePath : null;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            String filePath = (String) result;
            if (callback != null) {
                callback.onFailure(filePath);
            }
            // Cleared afterwards so a task reports at most once.
            callback = null;
        }
        ShareStatusCallback callback;
    }
}
