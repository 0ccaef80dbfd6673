/*
 * Prepares a zip of logs for a stored failed-scene record, identified by localId. start loads the
 * record, refuses to run it twice, deserializes UploadParams, drops it when stale, and checks the
 * network. It then drives a small state machine. dispatchAction applies every transition on the
 * main thread and posts the scan and compress steps to a thread pool. Scanning fills logFiles,
 * compressing writes zipPath, and both end in NEXT, FAILED or CANCEL. onSuccess deletes the
 * record; onFailed can reset it to failed so it can run again.
 */
package com.sollanor.fuport.setting.log;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.FailedSceneInfo;
import com.sollanor.fuport.common.storage.StorageManager;
import com.sollanor.fuport.contants.Constants;
import com.lm.components.log.Logger;
import com.lm.components.networks.upload.cdn.UploadCallback;
import com.lm.components.thread.state.StateMachine;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.NetworkUtils;
import com.lm.components.utils.SerializeUtils;
import com.lm.components.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class UploadLogProcessor {
    /**
     * Stored serialized as the record's data. startDay is yyyyMMdd and validDays a signed day
     * count. createTime is in epoch millis, and networkType is "wifi" or "mobile".
     */
    public static class UploadParams implements Serializable {
        public String fileKey;
        public String fileToken;
        public String startDay;
        public String validDays;
        public long createTime;
        public String networkType;
    }

    private static final String TAG = "UploadLogProcessor";

    private static final String ZIP_FILENAME_PREFIX = "logupload";

    /**
     * logFiles is written by scanTask and read by compressTask. netState is read once in start and
     * reused by compressTask for the size limit.
     */
    List<String> logFiles;
    long localId;
    String zipPath;
    int netState;
    UploadParams uploadParams;

    UploadCallback uploadCallback = new UploadCallback() {};

    Handler mUiHandler;
    StateMachine stateMachine;

    public UploadLogProcessor() {
        mUiHandler = new Handler(Looper.getMainLooper());
        stateMachine = new StateMachine();
        // Only these state/action pairs are allowed; dispatchAction logs and drops any other pair.
        stateMachine.addTransition(BUILD, NEXT, SCANING);
        stateMachine.addTransition(SCANING, NEXT, COMPRESSING);
        stateMachine.addTransition(SCANING, CANCEL, UPLOAD_FINISHED);
        stateMachine.addTransition(COMPRESSING, NEXT, UPLOADING);
        stateMachine.addTransition(COMPRESSING, FAILED, UPLOAD_FAILED);
        stateMachine.addTransition(UPLOADING, NEXT, UPLOAD_FINISHED);
        stateMachine.addTransition(UPLOADING, FAILED, UPLOAD_FAILED);
    }

    public void start(long localId) {
        this.localId = localId;
        com.lemon.faceu.sdk.utils.Logger.i(TAG, "start upload log, localId: " + localId);

        FailedSceneInfo failedSceneInfo = StorageManager.getInstance().getFailedSceneStorage().getById(localId);

        if (failedSceneInfo == null) {
            com.lemon.faceu.sdk.utils.Logger.e(TAG, "get info for localId: " + localId);
            // A missing record is treated as done. onSuccess deletes by id, and nothing is left to
            // retry.
            onSuccess();
            return;
        }

        if (failedSceneInfo.getStatus() == FAILED_SCENE_RUNNING) {
            com.lemon.faceu.sdk.utils.Logger.i(TAG, "the scene is running, just return, localId: " + localId);
            // Passing false leaves the running status alone, so the run already in progress keeps
            // ownership.
            onFailed(false);
            return;
        }

        // Marked running before any work, so a second start for the same id returns at the check
        // above.
        StorageManager.getInstance().getFailedSceneStorage().updateStatus(localId, FAILED_SCENE_RUNNING);

        try {
            uploadParams = (UploadParams) SerializeUtils.deserialize(failedSceneInfo.getData());
        } catch (Exception e) {
            com.lemon.faceu.sdk.utils.Logger.e(TAG, "deserialize failed, " + e.getMessage());
            onSuccess();
            return;
        }

        // 24 * 60 * 60 * 1000 = 86,400,000 ms. Older requests are removed through onSuccess rather
        // than retried.
        if(System.currentTimeMillis() - uploadParams.createTime > 24 * 60 * 60 * 1000) {
            com.lemon.faceu.sdk.utils.Logger.i(TAG, "this upload request is out of day, just ignore it, localId: " + localId);
            onSuccess();
            return;
        }

        netState = NetworkUtils.getNetworkState(FuCore.getContext());
        com.lemon.faceu.sdk.utils.Logger.i(TAG, "netstate: %s, netlevel: %s", netState, uploadParams.networkType);

        // 如果有网络，启动流程
        if ((uploadParams.networkType.equals("wifi") && netState == 2)
                || (uploadParams.networkType.equals("mobile") && netState != 0)) {
            validateAndStart(uploadParams);
        } else {
            onFailed(true);
        }
    }

    private void validateAndStart(UploadParams uploadParams) {
        if (uploadParams == null) {
            com.lemon.faceu.sdk.utils.Logger.e(TAG, "params is null");
            return;
        }

        if (TextUtils.isEmpty(uploadParams.fileKey)
                || TextUtils.isEmpty(uploadParams.fileToken)
                || TextUtils.isEmpty(uploadParams.startDay)
                || TextUtils.isEmpty(uploadParams.validDays)) {
            com.lemon.faceu.sdk.utils.Logger.e(TAG, "invalid params fileKey: %s, fileToken: %s, startDay: %s, validDay",
                    DirUtils.nullToEmpty(uploadParams.fileKey),
                    DirUtils.nullToEmpty(uploadParams.fileToken),
                    DirUtils.nullToEmpty(uploadParams.startDay),
                    DirUtils.nullToEmpty(uploadParams.validDays)
            );
            // Like invalid params in the scan, this ends the run and removes the record, which
            // start marked running.
            onSuccess();
            return;
        }

        this.uploadParams = uploadParams;
        // Resetting to BUILD makes NEXT move to SCANING, even if an earlier run left the machine
        // elsewhere.
        stateMachine.mState = BUILD;
        dispatchAction(NEXT);
    }

    /**
     * Runs on a pool thread. Starting at startDay, it walks abs(validDays) days, forward when
     * positive and backward when negative. For example, "-3" checks day D, D-1 and D-2 for
     * LOG_DIR/Fu_YYYYMMDD.xlog. Today's hot files are merged on each pass, but mergeUnique keeps
     * one copy.
     */
    Runnable scanTask = new Runnable() {
        public void run() {
            Logger.flush();
            Calendar calendar = parseDate(uploadParams.startDay);
            int count = DirUtils.parseIntOrDefault(uploadParams.validDays, 0);

            // An unparsable date or a zero or unparsable count cancels. CANCEL leads to
            // UPLOAD_FINISHED, which deletes the record.
            if (calendar == null || count == 0) {
                com.lemon.faceu.sdk.utils.Logger.e(TAG, "invalid params");
                dispatchAction(CANCEL);
                return;
            }

            int factor = count > 0 ? 1 : -1;
            count = Math.abs(count);
            List<String> files = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String filePath = String.format(Locale.US, "%s/%s_%04d%02d%02d%s",
                        Constants.LOG_DIR,
                        "Fu",
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH),
                        ".xlog");
                File file = new File(filePath);

                if (file.exists()) {
                    files.add(filePath);
                    com.lemon.faceu.sdk.utils.Logger.d(TAG, "file: " + filePath);
                }

                String dirPartName = String.format(Locale.US, "%04d_%02d_%02d",
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH)
                );

                // Either list may be null; mergeUnique skips null and empty input.
                List<String> hotFiles = listFilesMatching("hot");
                List<String> hotingFiles = listFilesMatching("hoting");
                mergeUnique(hotFiles, files);
                mergeUnique(hotingFiles, files);

                calendar.add(Calendar.DAY_OF_MONTH, factor);
            }

            // With nothing found, the run is cancelled, which also removes the record.
            if (files.size() == 0) {
                com.lemon.faceu.sdk.utils.Logger.d(TAG, "no file to upload");
                dispatchAction(CANCEL);
                return;
            }

            logFiles = files;
            dispatchAction(NEXT);
        }
    };

    /**
     * Expects yyyyMMdd, with a 1-based month in the string converted to Calendar's 0-based month.
     * Non-numeric parts make it return null. Hours and minutes stay at the current time.
     */
    static Calendar parseDate(String date) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        com.lemon.faceu.sdk.utils.Logger.d(TAG, "%s %s %s",date.substring(0, 4), date.substring(4, 6), date.substring(6, 8) ) ;
        try {
            calendar.set(Integer.parseInt(date.substring(0, 4)),
                    Integer.parseInt(date.substring(4, 6)) - 1,
                    Integer.parseInt(date.substring(6, 8)));
        } catch (Exception e) {
            com.lemon.faceu.sdk.utils.Logger.e(TAG, "stringToCalendar failed, " + e.getMessage());
            calendar = null;
        }

        return calendar;
    }

    Runnable compressTask = new Runnable() {
        @Override
        public void run() {
            if (logFiles == null) {
                dispatchAction(FAILED);
                return;
            }

            // Each run gets a new cache-dir name, built from the prefix plus the current millis.
            String zipPath = FuCore.getContext().getCacheDir().getAbsolutePath()
                    + "/" + StringUtils.encode(ZIP_FILENAME_PREFIX + System.currentTimeMillis());

            if (FileUtils.zipFiles(logFiles.toArray(new String[logFiles.size()]), zipPath)) {
                UploadLogProcessor.this.zipPath = zipPath;
                File fi = new File(UploadLogProcessor.this.zipPath);
                // 超过5M且不是wifi时不上传
                if (fi.length() > 5 * 1024 * 1024) {
                    if (UploadLogProcessor.this.netState != 2) {
                        dispatchAction(FAILED);
                        return;
                    }
                }
                dispatchAction(NEXT);
            } else {
                dispatchAction(FAILED);
            }
        }
    };

    /**
     * Posting to the main looper makes every state read and transition happen on one thread. The
     * pool tasks only report actions through here.
     */
    void dispatchAction(final int action) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!stateMachine.hasTransition(stateMachine.mState, action)) {
                    com.lemon.faceu.sdk.utils.Logger.e(TAG, "don't have rule for oldState:%d, action: %d", stateMachine.mState, action);
                    return;
                }
                int oldState = stateMachine.mState;
                stateMachine.transition(action);
                com.lemon.faceu.sdk.utils.Logger.i(TAG, "oldState: %d, action: %d, newState: %d", oldState, action, stateMachine.mState);

                // Entering a state starts its work. Scan and compress go to the pool, and the two
                // end states run the record cleanup.
                switch (stateMachine.mState) {
                    case SCANING:
                        ThreadPools.post(scanTask, "scan_file");
                        break;
                    case COMPRESSING:
                        ThreadPools.post(compressTask, "compress_file");
                        break;
                    case UPLOAD_FAILED:
                        onFailed(true);
                        break;
                    case UPLOAD_FINISHED:
                        onSuccess();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 状态
    private static final int BUILD = 0;
    private static final int SCANING = 1;
    private static final int COMPRESSING = 2;
    private static final int UPLOADING = 3;
    private static final int UPLOAD_FAILED = 4;
    private static final int UPLOAD_FINISHED = 5;

    // 动作
    private static final int NEXT = 0;
    private static final int FAILED = 1;
    private static final int CANCEL = 2;

    // 失败场景的状态
    private static final int FAILED_SCENE_FAILED = 0;
    /**
     * Status values written to the failed-scene record: running blocks a second start, and failed
     * allows a later one.
     */
    private static final int FAILED_SCENE_RUNNING = 1;

    /**
     * With update false the record's status is not touched; only the zip is removed.
     */
    void onFailed(boolean update) {
        com.lemon.faceu.sdk.utils.Logger.i(TAG, "upload failed, localId: " + localId);
        deleteZipFile();
        if (update) {
            StorageManager.getInstance().getFailedSceneStorage().updateStatus(localId, FAILED_SCENE_FAILED);
        }
    }

    /**
     * Removes the record entirely, so the same localId won't be processed again.
     */
    void onSuccess() {
        com.lemon.faceu.sdk.utils.Logger.i(TAG, "upload success, localId: " + localId);
        deleteZipFile();
        StorageManager.getInstance().getFailedSceneStorage().delete2(localId);
    }

    /**
     * zipPath is only set after a successful zip, so earlier exits skip the delete.
     */
    private void deleteZipFile() {
        if (!TextUtils.isEmpty(zipPath)) {
            File file = new File(zipPath);
            if (!file.delete()) {
                com.lemon.faceu.sdk.utils.Logger.e(TAG, "delete file failed, " + zipPath);
            }
        }
    }

    /**
     * Returns null when LOG_DIR is missing or empty. Otherwise it returns names containing match
     * that were last modified today. "hot" therefore also picks up names containing "hoting".
     */
    private static List<String> listFilesMatching(final String match) {
        File logDir = new File(Constants.LOG_DIR);
        if (!logDir.exists()) {
            return null;
        }

        File[] files = logDir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        List<String> ret = new ArrayList<>();
        for (File file : files) {
            String fileName = file.getName();
            if (fileName.contains(match) && DirUtils.isToday(file.lastModified())) {
                ret.add(file.getAbsolutePath());
            }
        }

        return ret;
    }

    /**
     * Appends src items not already in dest, keeping dest's existing order; contains makes each
     * check linear.
     */
    private static void mergeUnique(List<String> src, List<String> dest) {
        if (src == null || src.size() == 0) {
            return;
        }
        for (String item : src) {
            if (!dest.contains(item)) {
                dest.add(item);
            }
        }
    }
}
