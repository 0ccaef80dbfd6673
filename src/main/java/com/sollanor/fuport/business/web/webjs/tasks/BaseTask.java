/*
 * Defines the shared base for tasks that web-page JavaScript calls trigger. A subclass is built
 * with its activity and listener, gets its arguments through parseParams2, and then runs through
 * execute. It reports back through TaskListener: onTaskDone says the task is finished, and
 * onResult sends a named JSON result along with the caller's BridgeCallInfo. getTaskType and
 * isDuplicate let a caller tell tasks apart and spot repeats.
 */
package com.sollanor.fuport.business.web.webjs.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sollanor.fuport.business.web.webjs.bridge.BridgeCallInfo;
import com.lm.components.utils.ToastUtils;
import com.lm.share.pojo.ShareAppType;

import org.json.JSONObject;

public abstract class BaseTask {
  Activity mActivity;
  TaskListener listener;

  BaseTask(Activity activity, TaskListener taskListener) {
    mActivity = activity;
    listener = taskListener;
  }

  public final Activity getActivity() {
    return mActivity;
  }

  abstract public void execute();

  abstract public void parseParams2(String param);

  abstract public int getTaskType();

  abstract public void cancelTask();

  abstract public boolean isDuplicate(BaseTask task);

  /**
   * Runs the runnable at once when the caller is already on the main looper, so it runs
   * synchronously there. Otherwise it posts the runnable to a new main-looper Handler, so it runs
   * later and the caller returns before it does.
   */
  static void runOnUiThread(final Runnable runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      new Handler(Looper.getMainLooper()).post(runnable);
    }
  }

  void showResourceToast(int resId) {
    showToast(mActivity.getString(resId));
  }

  private void showToast(String text) {
    ToastUtils.makeText(mActivity, text, Toast.LENGTH_LONG).show();
  }

  /**
   * Maps a page-supplied share-type string to an app type. Exactly one string maps to
   * NEWS_ARTICLE. Null and every other value give null, so callers must handle null.
   */
  protected static ShareAppType shareAppTypeOf(String shareTypeValue) {
    if (shareTypeValue == null) {
      return null;
    }

    switch (shareTypeValue) {
      case "toutiao":
        return ShareAppType.NEWS_ARTICLE;
      default:
        return null;
    }
  }

  public interface TaskListener {
    void onTaskDone(BaseTask task);

    void onResult(String name, JSONObject result, BridgeCallInfo callback);
  }
}
