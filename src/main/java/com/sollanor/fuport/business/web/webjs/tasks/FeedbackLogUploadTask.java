/*
 * Turns a web page request carrying a log file key and an upload token into a log upload job.
 * parseParams2 fills the two fields from JSON. execute then packs them into UploadParams with
 * today as the start day and a validDays of "1", serializes and stores that record, and passes the
 * stored id to a new UploadLogProcessor. In the shown code, the listener is told the task is done
 * only when both values are empty or storing fails.
 */
package com.sollanor.fuport.business.web.webjs.tasks;

import android.app.Activity;
import android.text.TextUtils;

import com.sollanor.fuport.common.storage.StorageManager;
import com.sollanor.fuport.setting.log.UploadLogProcessor;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.SerializeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于js上传用户问题反馈日志
 */

public final class FeedbackLogUploadTask extends BaseTask {

    private String logFileKey;
    private String qiniuToken;

    public FeedbackLogUploadTask(Activity activity, TaskListener listener) {
        super(activity, listener);
    }

    @Override
    public void execute() {
        // The task skips only when both the key and the token are empty, so either one alone is
        // enough to go on.
        if (TextUtils.isEmpty(logFileKey) && TextUtils.isEmpty(qiniuToken)) {
            if (listener != null) {
                listener.onTaskDone(this);
            }
            return;
        }
        UploadLogProcessor.UploadParams uploadParams = new UploadLogProcessor.UploadParams();
        uploadParams.createTime = System.currentTimeMillis();
        uploadParams.fileKey = logFileKey;
        uploadParams.fileToken = qiniuToken;
        uploadParams.networkType = "mobile";
        // startDay is the current date in the form yyyyMMdd, formatted with the China locale.
        String startDay = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        Logger.d("FeedBackUploadLog", "start day = %s", startDay);
        uploadParams.startDay = startDay;
        uploadParams.validDays = "1";
        long paramsId;
        try {
            // 上传参数序列化后先存储，上传流程再按 id 读取
            byte[] data = SerializeUtils.toByteArray(uploadParams);
            paramsId = StorageManager.InstanceHolder.INSTANCE.getFailedSceneStorage().insert(data);
        } catch (Exception e) {
            Logger.e("FeedBackUploadLog", "convert message to byte array failed, " + e.getMessage());
            if (listener != null) {
                listener.onTaskDone(this);
            }
            return;
        }
        new UploadLogProcessor().start(paramsId);
    }

    @Override
    public void parseParams2(String params) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(params);
            // optString returns an empty string for a missing key, so an absent value ends up
            // empty rather than null. If the JSON itself fails to parse, both fields keep their
            // earlier values.
            logFileKey = obj.optString("logfile_key");
            qiniuToken = obj.optString("qiniu_token");
        } catch (JSONException e) {
        }
    }

    @Override
    public boolean isDuplicate(BaseTask task) {
        // No other task is ever treated as a duplicate of a feedback upload.
        return false;
    }

    @Override
    public int getTaskType() {
        return 0;
    }

    @Override
    public void cancelTask() {

    }
}
