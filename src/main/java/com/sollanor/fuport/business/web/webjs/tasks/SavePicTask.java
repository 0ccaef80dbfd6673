/*
 * Saves a picture requested by a web page into the save directory, naming the file after the MD5
 * of the given fileName with a .jpg suffix. Once the write-storage permission check calls back, a
 * file that already exists counts as an immediate success. An http string is loaded through
 * ImageLoader and written as JPEG, and any other string is decoded as Base64 and written on a
 * background AsyncTask. Each save path finishes in end, which notifies the listener, reports a
 * stats event on success and, unless the task was cancelled, posts a toast on the main thread.
 */
package com.sollanor.fuport.business.web.webjs.tasks;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.BitmapUtil;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.facade.R;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.imagecache.ImageLoader;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionRequest;
import com.lm.components.permission.callback.PermissionListener;
import com.lm.components.permission.callback.PermissionSet;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.Md5Utils;
import com.lm.components.utils.ToastUtils;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class SavePicTask extends BaseTask {

    /**
     * Holds the single value parsed from JSON, which is either an http URL or a Base64 image
     * string.
     */
    static final class SaveParams {
        String fileName;
    }

    /**
     * This is set only on the Base64 path, and cancelTask clears its owner so the finished
     * AsyncTask does not call back into this task.
     */
    SaveFileTask saveTask;
    SaveParams saveParams;
    /**
     * Once this is set, end still notifies the listener and reports stats but shows no toast.
     */
    private boolean cancelled = false;


    @Override
    public boolean isDuplicate(BaseTask task) {
        if (!(task instanceof SavePicTask)) {
            return false;
        }

        SavePicTask otherTask = (SavePicTask) task;
        // Two save tasks match when their fileName strings are equal, which also means they target
        // the same file, since the path is derived from that string.
        return this.saveParams.fileName.equals(otherTask.saveParams.fileName);
    }

    @Override
    public void cancelTask() {
        cancelled = true;
        if (saveTask != null) {
            saveTask.owner = null;
        }
    }

    public SavePicTask(Activity activity, TaskListener listener) {
        super(activity, listener);
    }

    @Override
    public void execute() {
        // A failed parse leaves saveParams null, and an empty fileName is also rejected. Both
        // cases report done to the listener without saving.
        if (saveParams != null && !DirUtils.isEmptyString(saveParams.fileName)) {
            PermissionRequest request = PermissionRequest.ofSingle("normal", Manifest.permission.WRITE_EXTERNAL_STORAGE);
            request.activity = mActivity;
            PermissionChecker.check(request
                    , new PermissionListener() {
                        @Override
                        public void onResult(PermissionSet result) {
                            // Hashing the source string means the same fileName always maps to the
                            // same path, so repeat requests reuse one file.
                            final String md5 = Md5Utils.md5(saveParams.fileName);
                            String savePath = buildSavePath(md5);
                            final File saveFd = new File(savePath);
                            final String finSavePath = savePath;
                            // An existing file is reported as a success without loading or
                            // decoding anything.
                            if (saveFd.exists()) {
                                end(true);
                            }

                            else {
                                // Only strings beginning with "http" go to ImageLoader, and every
                                // other string is handed to the Base64 decoder.
                                if (saveParams.fileName.startsWith("http")) {
                                    ImageLoader.INSTANCE.loadImage(mActivity, saveParams.fileName, new ImageLoader.LoadCallback() {
                                        @Override
                                        public void onBitmapLoaded(@NotNull String uri, @NotNull Bitmap bitmap) {
                                            String finFileName = finSavePath;
                                            // The bitmap is written to the path computed before
                                            // loading, not to a name derived from the callback's
                                            // uri.
                                            boolean saved = BitmapUtil.saveBitmapAs(bitmap, new File(finFileName), Bitmap.CompressFormat.JPEG);
                                            if (saved) {

                                                Context mContext = FuCore.mContext;

                                                FileStorage.scanFileToMediaStoreWithContext(mContext, finFileName);
                                            }
                                            end(saved);
                                        }

                                        @Override
                                        public void onLoadFailed() {
                                            end(false);
                                        }
                                    });
                                }
                                else {
                                    // buildSavePath is called again here and gives the same path
                                    // as finSavePath, because it depends only on the hash.
                                    saveTask = new SaveFileTask(SavePicTask.this);
                                    saveTask.execute(saveParams.fileName, buildSavePath(md5));
                                }
                            }
                        }
                    }
            );
        }
        else {
            if (listener != null) {
                listener.onTaskDone(SavePicTask.this);
            }
        }
    }

    /**
     * The listener and the stats report run on whichever thread delivered the result, and only the
     * toast is moved to the main looper.
     */
    final void end(final boolean success) {
        if (listener != null) {
            listener.onTaskDone(SavePicTask.this);
        }

        if (success) {
            StatsReporter.reportEvent("save_h5_picture", (Map) null);
        }
        // The cancel check comes after the listener call, so cancelling suppresses only the toast,
        // not the done notification or the stats event.
        if (this.cancelled) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The activity may have closed while the save ran, so a missing or finishing
                // activity gets no toast.
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                int msgRes = success ? R.string.str_save_file_success : R.string.str_save_file_failed;
                String msg = mActivity.getString(msgRes);
                ToastUtils.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    static final class SaveFileTask extends AsyncTask<String, Void, Boolean> {

        SavePicTask owner;

        SaveFileTask(SavePicTask owner) {
            this.owner = owner;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // strings[0] is the Base64 source and strings[1] the target path, in the order execute
            // passes them.
            Bitmap bmp = BitmapUtil.decodeBase64(strings[0]);
            String filePath = strings[1];
            boolean saved = BitmapUtil.saveBitmapAs(bmp, new File(filePath), Bitmap.CompressFormat.JPEG);
            if (saved) {

                Context mContext = FuCore.mContext;

                FileStorage.scanFileToMediaStoreWithContext(mContext, filePath);
            }
            return saved;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // owner is null after cancelTask, so a cancelled Base64 save never reaches end and the
            // listener is not called for it.
            if (this.owner != null) {
                owner.end(aBoolean);
            }
        }
    }

    @Override
    public void parseParams2(String params) {
        // A fresh SaveParams is created on each call. Any parse error, including a missing
        // fileName key because getString throws, resets it to null.
        saveParams = new SaveParams();
        try {
            JSONObject obj = new JSONObject(params);
            saveParams.fileName = obj.getString("fileName");
        } catch (Exception e) {
            Logger.e("SavePicTask", "parse SaveParams exception", e);
            saveParams = null;
        }
    }

    static String buildSavePath(String fileName) {
        // The directory is created if needed before the file name is appended, so an md5 value abc
        // becomes the save path followed by /abc.jpg.
        String rlt = FileStorage.getSavePath();
        DirUtils.ensureDirectory(rlt, false);
        rlt += "/" + fileName + ".jpg";
        return rlt;
    }

    @Override
    public int getTaskType() {
        // Type 1 identifies save tasks. JsShareTask uses 2 and feedback upload uses 0.
        return 1;
    }
}
