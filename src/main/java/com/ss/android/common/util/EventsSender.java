/*
 * Runs a single background sender that posts queued JSON events to a configurable verification
 * URL. putEvent queues events only while sending is enabled. Enabling starts a worker thread
 * running run(), which takes events one at a time and percent-encodes query-bearing values of
 * URL-like keys. It wraps each event with the app log header, posts it, and can append a short
 * record to a file on external storage. The worker stops when sending is disabled or the URL is
 * empty at the top of its loop, when it is interrupted, or on any exception outside the send
 * itself.
 */
package com.ss.android.common.util;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkClient;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsSender implements Runnable {

    private static final String TAG = "EventSender";
    public static final String ET_EVENT_TYPE = "et_event_type";
    /**
     * Gates both putEvent and the worker loop; only setSenderEnable changes it.
     */
    private boolean mSenderEnable = false;
    private ThreadPlus mThreadPlus;
    /**
     * Unbounded queue: putEvent produces, and run consumes with take, which blocks while the queue
     * is empty.
     */
    private BlockingQueue<JSONObject> mEventQueue = new LinkedBlockingQueue<JSONObject>();
    private final List<String> mBlackList = new ArrayList<String>();
    private String mUrl = "";
    private boolean mSaveFile = false;
    private static final String LOCAL_FILE_NAME = "tt_event.log";
    /**
     * Null until setSpecialKeys is called; the copy keeps later changes to the caller's list away
     * from the worker.
     */
    private List<String> mSpecialKeys;

    private EventsSender() {

    }

    private static volatile EventsSender sInstance = null;

    /**
     * Double-checked locking on the volatile field creates a single instance and publishes it
     * fully built.
     */
    public static EventsSender inst() {
        if (sInstance == null) {
            synchronized (EventsSender.class) {
                if (sInstance == null) {
                    sInstance = new EventsSender();
                }
            }
        }

        return sInstance;
    }

    public void putEvent(JSONObject obj) {
        if (obj == null || !mSenderEnable) {
            return;
        }

        // Events put while sending is disabled are dropped, not buffered.
        mEventQueue.add(obj);
    }

    public void setEtVerifyUrl(String url) {
        mUrl = url;
    }

    public boolean isSenderEnable() {
        return mSenderEnable;
    }

    public synchronized void setSenderEnable(boolean senderEnable) {
        // A repeated call with the same value returns early, so enabling twice does not start a
        // second thread.
        if (mSenderEnable == senderEnable) {
            return;
        }

        mSenderEnable = senderEnable;

        // Disabling only drops the thread reference; the running worker exits when it next reaches
        // its enable check.
        if (mSenderEnable && sInstance != null) {
            mThreadPlus = new ThreadPlus(sInstance, "EventSender", true);
            mThreadPlus.start();
        } else {
            mThreadPlus = null;
        }
    }

    public boolean isSaveEventEnable() {
        return mSaveFile;
    }

    public void setSaveEventEnable(boolean sendEventEnable) {
        mSaveFile = sendEventEnable;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Thread.interrupted clears the interrupt flag as it reads it.
                if (Thread.interrupted()) {
                    Logger.d(TAG, "interrupted");
                    break;
                }
                boolean enable = true;
                enable = enable && mSenderEnable;
                // An empty URL ends the worker at once, and setEtVerifyUrl does not restart it, so
                // the URL must be set before enabling.
                enable = enable && !TextUtils.isEmpty(mUrl);

                if (!enable) {
                    break;
                }

                // Blocks until an event arrives, so a disable made while waiting takes effect only
                // after the next event is handled.
                JSONObject e = mEventQueue.take();
                if (e == null) {
                    continue;
                }

                Iterator<String> keys = e.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A key is URL-like if it is in the special keys or contains "url"; e.g.
                    // "open_url" with "a?b=1" becomes the fully encoded "a%3Fb%3D1".
                    if (!TextUtils.isEmpty(key) && ((mSpecialKeys != null && mSpecialKeys.contains(key)) || key.contains("url"))) {
                        String temp = e.optString(key);
                        if (!TextUtils.isEmpty(temp) && temp.contains("?")) {
                            Logger.d(TAG, "original value = " + temp);
                            temp = Uri.encode(temp);
                            Logger.d(TAG, "encode value = " + temp);
                            e.put(key, temp);
                        }
                    }
                }

                try {
                    Uri originUri = Uri.parse(mUrl);
                    Uri.Builder builder = originUri.buildUpon();
                    String url = builder.toString();
                    // The configured URL is used as parsed, with the common query parameters
                    // appended.
                    url = NetUtil.addCommonParams(url, true);

                    JSONObject event = new JSONObject();
                    // The body is {"parameter": event, "header": copy of the app log header}.
                    event.put("parameter", e);
                    event.put("header", AppLog.getHeaderCopy());

                    byte[] bytes = event.toString().getBytes();
                    String resJson = NetworkClient.getDefault().post(url, bytes, false,
                            "application/json; charset=utf-8", false);


                    JSONObject obj = new JSONObject(resJson);
                    Object dateObject = obj.opt("data");
                    // Success means the response's data field is exactly the string "success";
                    // either way the outcome is only logged.
                    if ("success".equals(dateObject)) {
                        Logger.d(TAG, "send success event = " + e.toString() + " resJson = " + resJson);
                    } else {
                        Logger.d(TAG, "send fail event = " + e.toString() + " resJson = " + resJson);
                    }

                } catch (Throwable ex) {
                    Logger.d(TAG, "send exception event = " + e.toString() + " e = ", ex);
                }

                // The event is saved whether or not the send succeeded.
                if (mSaveFile) {
                    saveEventIntoFile(e);
                }
            } catch (Throwable e) {
                // Any other failure, such as an interrupt during take, stops the worker; only
                // disabling and then re-enabling starts a new one.
                Logger.d(TAG, "out exception =", e);
                break;
            }
        }
    }

    public void interceptEvent(String category) {
        mBlackList.add(category);
    }

    public void setSpecialKeys(@NonNull List<String> specialKeys) {
        mSpecialKeys = new CopyOnWriteArrayList<String>(specialKeys);
    }

    public void saveEventIntoFile(@NonNull JSONObject event) {
        if (!mSaveFile) {
            return;
        }

        // The record holds only the time and the event's "tag" value, or failing that its "event"
        // value, not the whole event.
        JSONObject io = new JSONObject();
        try {
            io.put("time", System.currentTimeMillis());
            if (event.has("tag")) {
                io.put("event", event.opt("tag"));
            } else if (event.has("event")) {
                io.put("event", event.opt("event"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String content = io.toString();
        FileOutputStream fos = null;
        try {
            String localFilePath = Environment.getExternalStorageDirectory()
                    .getPath();
            File file = new File(localFilePath, LOCAL_FILE_NAME);
            // Opens in append mode, and each record is followed by ", \r\n", so the file reads as
            // a comma-separated run of JSON objects.
            fos = new FileOutputStream(file, true);
            fos.write(content.getBytes());
            fos.write(", \r\n".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void deleteLocalEventFile() {
        try {
            String localFilePath = Environment.getExternalStorageDirectory()
                    .getPath();
            File file = new File(localFilePath, LOCAL_FILE_NAME);
            if (file.exists()) {
                file.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
