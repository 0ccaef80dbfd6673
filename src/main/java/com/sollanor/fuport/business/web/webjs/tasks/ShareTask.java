/*
 * Shows a share-platform chooser for content that ShareParser parsed. When the user picks an app,
 * it loads the share image and, if the loader fails with a hint, shows a confirm dialog that
 * dispatches the share. After a share, it reports a click event built from the parser's shared
 * data and sends the chosen platform back to the page as "LMShare". Count 0 loads the image
 * through fileName, and count 2 loads it through platform. selectedAppType links the click to the
 * later dialog callbacks.
 */
package com.sollanor.fuport.business.web.webjs.tasks;

import android.app.Activity;
import android.text.TextUtils;

import com.sollanor.fuport.business.remotesettings.ShareSettingsFacade;
import com.sollanor.fuport.business.web.webjs.bridge.BridgeBizHelper;
import com.sollanor.fuport.business.web.webjs.bridge.BridgeCallInfo;
import com.sollanor.fuport.business.web.webjs.WebJsShareManager;
import com.sollanor.fuport.core.launch.init.ShareModuleInit;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.facade.R;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.share.ShareContent;
import com.lm.share.ShareDialogHelper;
import com.lm.share.ShareDispatcher;
import com.lm.share.ShareImageLoader;
import com.lm.share.ShareLauncher;
import com.lm.share.ShareSdk;
import com.lm.share.ShareStatusCallback;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ChooseShareLayout;
import com.lm.share.view.SharePlatformLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareTask extends BaseTask {
  ShareContent shareData;
  BridgeCallInfo callback;
  ChooseShareLayout chooseLayout;
  /**
   * Set on each chooser click and read by the dialog callbacks. It is reset to null after a share
   * goes out.
   */
  ShareAppType selectedAppType;

  public ShareTask(Activity activity, TaskListener taskListener, final BridgeCallInfo callback) {
    super(activity, taskListener);
    chooseLayout = new ChooseShareLayout(activity);
    chooseLayout.setShowStateChangeLsn(new ChooseShareLayout.ShowStateListener() {
      @Override
      public void onShowStateChanged(boolean isShowing) {
        // When the chooser is hidden, the surrounding bridge dialog is dismissed so that the two
        // stay in step.
        if (!isShowing) {
          BridgeBizHelper.dismissBridgeDialog();
        }
      }
    });
    chooseLayout.setOnShareItemClickLsn(new SharePlatformLayout.OnShareItemClickListener() {
      @Override
      public void onItemClick(ShareAppType shareAppType) {
        selectedAppType = shareAppType;

        if (shareData == null) {
          return;
        }

        if (shareData.count == 0) {
          // For an image share to NEWS_ARTICLE, the title is stored as the topic, and the share
          // helper is prepared before the image loads.
          if (selectedAppType == ShareAppType.NEWS_ARTICLE) {
            String title = shareData.title;
            ShareModuleInit.topicState.setTopic(title);
            ShareSdk.provider.getShareHelper().prepare();
          }

          // This local callback shadows the field of the same name, which is why the field is read
          // below as ShareTask.this.callback.
          final ShareStatusCallback callback = new ShareStatusCallback() {
            @Override
            public void onSuccess() {
              showResourceToast(R.string.str_share_pic_no_net);
            }

            @Override
            public void onFailure(String hint) {
              if (TextUtils.isEmpty(hint)) {
                showResourceToast(R.string.str_share_pic_failed);
              } else {
                // A non-empty hint is stored on shareData, where onShare checks it. The dialog
                // must open on the UI thread because the loader may call back from another thread.
                shareData.hint = hint;
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    ShareDialogHelper
                        .showShareDialog(mActivity, selectedAppType,
                            new ShareDialogHelper.ShareDialogCallback() {
                              @Override
                              public void onShare(ShareAppType shareAppType) {
                                // The share is dropped if the selection was cleared or the hint is
                                // empty.
                                if (selectedAppType == null
                                    || TextUtils.isEmpty(shareData.hint)) {
                                  return;
                                }
                                ShareLauncher
                                    .dispatchShare(mActivity, shareData, selectedAppType);

                                String shareWhere = selectedAppType.getShareWhere();
                                // The event fields are read from the parser's shared instance, not
                                // from this task's copy. No event is reported when that instance
                                // has been set to null.
                                if (ShareParser.Holder.INSTANCE.shareData != null) {
                                  Map<String, String> eventValue = new HashMap<>();
                                  eventValue.put("url",
                                      ShareParser.Holder.INSTANCE.shareData.imagePath);
                                  eventValue.put("shared_where",
                                      "share_".concat(String.valueOf(shareWhere)));
                                  eventValue.put("title",
                                      ShareParser.Holder.INSTANCE.shareData.title);
                                  eventValue.put("topic",
                                      ShareParser.Holder.INSTANCE.shareData.videoPath);
                                  eventValue.put("desc",
                                      ShareParser.Holder.INSTANCE.shareData.desc);
                                  eventValue.put("imgprev",
                                      ShareParser.Holder.INSTANCE.shareData.platform);
                                  eventValue.put("share_type",
                                      ShareParser.shareTypeName(
                                          ShareParser.Holder.INSTANCE.shareData.count));
                                  eventValue.put("img",
                                      ShareParser.Holder.INSTANCE.shareData.fileName);
                                  StatsReporter.reportEvent("click_h5_shared_where", eventValue);
                                }

                                if (ShareTask.this.callback != null) {
                                  JSONObject param = new JSONObject();
                                  try {
                                    param.put("platform", shareWhere);
                                  } catch (JSONException e) {
                                    Logger.e("ClientShareTask",
                                        "onShareItemClick error: " + e.getMessage());
                                  }
                                  // Only the platform string goes back to the page. If its put
                                  // fails, an empty object is still sent.
                                  listener.onResult("LMShare", param, ShareTask.this.callback);
                                }

                                // Resets the chooser and clears the selection so that a stale app
                                // type is not reused on the next dialog.
                                chooseLayout.onResume();
                                selectedAppType = null;

                              }

                              @Override
                              public void onCancel() {
                                chooseLayout.onResume();
                              }
                            });
                  }
                });
              }
            }
          };

          ShareImageLoader.loadShareImage(mActivity, shareData, shareData.fileName, callback);
        } else if (shareData.count == 2) {
          final ShareStatusCallback callback = new ShareStatusCallback() {
            @Override
            public void onSuccess() {
              showResourceToast(R.string.str_share_pic_no_net);
            }

            @Override
            public void onFailure(String hint) {
              if (TextUtils.isEmpty(hint)) {
                showResourceToast(R.string.str_share_pic_failed);
              } else {
                shareData.hint = hint;
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    ShareDialogHelper
                        .showUrlShareDialog(mActivity, selectedAppType, new ShareDialogHelper.ShareDialogCallback() {
                          @Override
                          public void onShare(ShareAppType shareAppType) {
                            if (selectedAppType == null
                                || TextUtils.isEmpty(shareData.imagePath)) {
                              return;
                            }
                            ShareLauncher
                                .dispatchShare(mActivity, shareData, selectedAppType);

                            String shareWhere = selectedAppType.getShareWhere();
                            if (ShareParser.Holder.INSTANCE.shareData != null) {
                              Map<String, String> eventValue = new HashMap<>();
                              eventValue.put("url",
                                  ShareParser.Holder.INSTANCE.shareData.imagePath);
                              eventValue.put("shared_where",
                                  "share_".concat(String.valueOf(shareWhere)));
                              eventValue.put("title",
                                  ShareParser.Holder.INSTANCE.shareData.title);
                              eventValue.put("topic",
                                  ShareParser.Holder.INSTANCE.shareData.videoPath);
                              eventValue.put("desc",
                                  ShareParser.Holder.INSTANCE.shareData.desc);
                              eventValue.put("imgprev",
                                  ShareParser.Holder.INSTANCE.shareData.platform);
                              eventValue.put("share_type",
                                  ShareParser.shareTypeName(
                                      ShareParser.Holder.INSTANCE.shareData.count));
                              eventValue.put("img",
                                  ShareParser.Holder.INSTANCE.shareData.fileName);
                              StatsReporter.reportEvent("click_h5_shared_where", eventValue);
                            }

                            if (ShareTask.this.callback != null) {
                              JSONObject param = new JSONObject();
                              try {
                                param.put("platform", shareWhere);
                              } catch (JSONException e) {
                                Logger.e("ClientShareTask",
                                    "onShareItemClick error: " + e.getMessage());
                              }
                              listener.onResult("LMShare", param, ShareTask.this.callback);
                            }

                            chooseLayout.onResume();
                            selectedAppType = null;

                          }

                          @Override
                          public void onCancel() {
                            chooseLayout.onResume();
                          }
                        });
                  }
                });
              }
            }
          };

          ShareImageLoader
              .loadShareImage(mActivity, shareData, shareData.platform, callback);
        }
      }
    });
    this.callback = callback;
  }

  @Override
  public void cancelTask() {
    ShareImageLoader.cancelImageLoad();
  }

  @Override
  public boolean isDuplicate(BaseTask task) {
    // The type check comes before the cast, because type 6 is this class. Image shares match on
    // fileName and URL shares match on imagePath. Any other count never matches.
    if (task.getTaskType() != 6) {
      return false;
    }

    if (shareData == null) {
      return false;
    }

    ShareTask shareTask = (ShareTask) task;
    if (shareData.count == 0) {
      return shareData.fileName != null && shareData.fileName
          .equals(shareTask.shareData.fileName);
    } else if (shareData.count == 2) {
      return shareData.imagePath != null && shareData.imagePath
          .equals(shareTask.shareData.imagePath);
    } else {
      return false;
    }
  }

  @Override
  public void execute() {
    // Without parsed data, execute returns without notifying the listener. When the key field for
    // the share kind is empty, it reports done and returns.
    if (shareData == null) {
      return;
    }
    if (shareData.count == 0) {
      if (TextUtils.isEmpty(shareData.fileName)) {
        if (listener != null) {
          listener.onTaskDone(this);
        }

        return;
      }
    } else if (shareData.count == 2) {
      if (TextUtils.isEmpty(shareData.imagePath)) {
        if (listener != null) {
          listener.onTaskDone(this);
        }

        return;
      }
    }

    ShareSettingsFacade.ShareSettingsEntity settingsEntity =
        ShareSettingsFacade.getInstance().shareSettings;
    if (settingsEntity != null) {
      // the visibility setting is read but not applied
      settingsEntity.isShow();
    }

    // the preferred first platform is parsed but not passed on
    shareAppTypeOf(shareData.shareText);
    // The chooser offers the app types that ShareDispatcher returns and is shown inside a bridge
    // dialog.
    chooseLayout.setShareAppTypes(ShareDispatcher.getShareAppTypes());
    BridgeBizHelper.showBridgeDialog(mActivity, chooseLayout);
    // If the current web-JS task id is 2, that task is cancelled once the chooser is showing.
    Integer curWebJsTaskId = WebJsShareManager.Holder.instance.getCurrentTaskId();
    if (curWebJsTaskId != null && curWebJsTaskId == 2) {
      WebJsShareManager.Holder.instance.cancelCurrentTask();
    }
  }

  @Override
  public void parseParams2(String paramsStr) {
    // The argument is ignored, and the data is taken from the ShareParser instance, so
    // ShareParser.parse must already have run on this request.
    this.shareData = ShareParser.Holder.INSTANCE.shareData;
  }

  @Override
  public int getTaskType() {
    return 6;
  }
}
