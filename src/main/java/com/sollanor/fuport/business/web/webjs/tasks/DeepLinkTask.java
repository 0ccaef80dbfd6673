/*
 * Opens a deep link that a web page passes as a JSON argument. parseParams2 stores the URI, and
 * execute tells the listener the task is done before it routes the link through DeeplinkRouter.
 */
package com.sollanor.fuport.business.web.webjs.tasks;

import android.app.Activity;

import com.sollanor.fuport.core.deeplink.DeeplinkRouter;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONObject;

public final class DeepLinkTask extends BaseTask {
  String mUri;

  public DeepLinkTask(Activity activity, TaskListener taskListener) {
    super(activity, taskListener);
  }

  @Override
  public void cancelTask() {
  }

  /**
   * Both branches return false, so a deep-link task is never treated as a duplicate of any task.
   */
  @Override
  public boolean isDuplicate(BaseTask task) {
    if (!(task instanceof DeepLinkTask)) {
      return false;
    }
    return false;
  }

  @Override
  public void execute() {
    // With no URI, or with an activity that is gone or finishing, the task only reports done and
    // launches nothing.
    if (mUri == null || mActivity == null || mActivity.isFinishing()) {
      if (listener != null) {
        listener.onTaskDone(this);
      }

      return;
    }

    // The listener hears onTaskDone before the deep link launches, so it can release the task
    // first.
    if (listener != null) {
      listener.onTaskDone(this);
    }

    DeeplinkRouter.launchDeeplink(mActivity, mUri);
  }

  @Override
  public void parseParams2(String param) {
    // Reads the "deepLink" key. Bad JSON or a missing key resets mUri to null, and execute then
    // skips the launch.
    try {
      JSONObject jsonObject = new JSONObject(param);
      mUri = jsonObject.getString("deepLink");
    } catch (Exception e) {
      Logger.e("DeepLinkExTask", "parse DeepLinkExParams exception", e);
      mUri = null;
    }
  }

  @Override
  public int getTaskType() {
    return 8;
  }
}
