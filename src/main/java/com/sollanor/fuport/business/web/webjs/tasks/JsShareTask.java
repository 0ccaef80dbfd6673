/*
 * Web bridge task for a page's share request. parseParams2 has to run first: it turns the JSON
 * string into shareParams, or leaves shareParams null on error. execute then checks the source
 * that the share type needs, shows the platform chooser inside the bridge dialog, and cancels a
 * current type-2 task in WebJsShareManager. A chooser click loads the share image and shows a
 * platform dialog once the loader reports a hint. On confirm, the task dispatches the share,
 * reports share_h5_social_media and answers the page through listener.onResult. selectedPlatform
 * is the state shared between the click and the dialog callbacks.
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

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as task type 2. shareParams, selectedPlatform and jsCallback are filled at different
 * times and read from later callbacks, so each callback checks them again.
 */
public final class JsShareTask extends BaseTask {

    /**
     * The activity that the chooser, the image loader and the share dialogs are all given.
     */
    Activity mActivity;
    /**
     * Null until parseParams2 succeeds, and null again after a parse error. Every entry point
     * checks it before use.
     */
    ShareContent shareParams;
    /**
     * Built once per task and reused on every execute.
     */
    ChooseShareLayout shareLayout;
    /**
     * The platform chosen in the chooser. The dialog's onShare only dispatches while it is
     * non-null.
     */
    ShareAppType selectedPlatform;

    /**
     * The page's answer is sent with this. When it is null, shares still run but the page receives
     * no answer.
     */
    BridgeCallInfo jsCallback;

    public JsShareTask(Activity activity, TaskListener listener, BridgeCallInfo callback) {
        super(activity, listener);
        mActivity = activity;
        shareLayout = new ChooseShareLayout(activity);

        // Hiding the chooser also dismisses the bridge dialog that hosts it.
        shareLayout.setShowStateChangeLsn(new ChooseShareLayout.ShowStateListener() {
            @Override
            public void onShowStateChanged(boolean isShow) {
                if (!isShow) {
                    BridgeBizHelper.dismissBridgeDialog();
                }
            }
        });

        shareLayout.setOnShareItemClickLsn(new SharePlatformLayout.OnShareItemClickListener() {
            @Override
            public void onItemClick(ShareAppType appType) {
                // The platform is kept in a field because the share dialog callbacks read it
                // later. It is reset to null after a share is dispatched.
                selectedPlatform = appType;
                // A click before the parameters are parsed still records the platform but starts
                // nothing.
                if (shareParams == null) {
                    return;
                }
                // count 0 is an image share ("img") and count 2 is a page URL share ("url"). Other
                // values do nothing on click.
                if (shareParams.count == 0) {

                    // For this platform the topic title is set and the share helper prepared
                    // before the image is loaded.
                    if (selectedPlatform == ShareAppType.NEWS_ARTICLE) {
                        String topic = shareParams.title;
                        // The title, not the parsed topic field, is used as the topic. topicState
                        // is reached through the ShareModuleInit class, so the value is shared
                        // across the module, not held per task.
                        ShareModuleInit.topicState.setTopic(topic);

                        ShareSdk.provider.getShareHelper().prepare();
                    }

                    // The loader's result decides what happens next. Success only shows a toast,
                    // an empty hint shows the failure toast, and a non-empty hint is stored and
                    // opens the platform dialog.
                    ShareImageLoader.loadShareImage(mActivity, shareParams, shareParams.fileName, new ShareStatusCallback() {
                        @Override
                        public void onSuccess() {
                            showResourceToast(R.string.str_share_pic_no_net);
                        }

                        @Override
                        public void onFailure(String hint) {
                            if (TextUtils.isEmpty(hint)) {
                                showResourceToast(R.string.str_share_pic_failed);
                            } else {
                                // Stored on the shared parameters so the onShare check below can
                                // see it.
                                shareParams.hint = hint;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // selectedPlatform is read when the Runnable runs, so a
                                        // click that lands before then changes which platform the
                                        // dialog uses.
                                        ShareDialogHelper.showShareDialog(mActivity, selectedPlatform, new ShareDialogHelper.ShareDialogCallback() {

                                            @Override
                                            public void onShare(ShareAppType appType) {
                                                // The hint stored above is required, so the share is
                                                // dispatched only after the loader has reported one.
                                                if (selectedPlatform != null && !TextUtils.isEmpty(shareParams.hint)) {
                                                    // Here the share is dispatched before reporting
                                                    // statistics and answering the page. The URL branch
                                                    // does these in the opposite order.
                                                    ShareLauncher.dispatchShare(mActivity, shareParams, selectedPlatform);

                                                    // The raw platform name goes to the page. With the
                                                    // share_ prefix it becomes the reported shared_where
                                                    // value: a name x is reported as share_x.
                                                    String shareWhere = selectedPlatform.getShareWhere();

                                                    String shareWhereKey = "share_" + selectedPlatform.getShareWhere();

                                                    HashMap<String, String> param = null;

                                                    if (!TextUtils.isEmpty("shared_where")) {
                                                        param = new HashMap<>(1);
                                                        param.put("shared_where", shareWhereKey);
                                                    }
                                                    if (param != null) {
                                                        // One event per confirmed share, with a single
                                                        // shared_where entry.
                                                        StatsReporter.reportEvent("share_h5_social_media", param);
                                                    } else {
                                                        StatsReporter.reportEvent("share_h5_social_media", (Map) null);
                                                    }

                                                    if (jsCallback != null) {
                                                        JSONObject params = new JSONObject();
                                                        try {
                                                            params.put("platform", shareWhere);
                                                        } catch (JSONException e) {
                                                            Logger.e("ShareTask", "onShareItemClick error : " + e.getMessage());
                                                        }
                                                        // The page receives the platform name under the
                                                        // "LMShare" action through the call info given at
                                                        // construction.
                                                        JsShareTask.this.listener.onResult("LMShare", params, jsCallback);
                                                    }
                                                    // Resuming the layout and clearing the selection
                                                    // lets the user pick another platform.
                                                    shareLayout.onResume();
                                                    selectedPlatform = null;
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                // Cancelling only resumes the chooser.
                                                // selectedPlatform keeps its value until the next
                                                // click or a dispatched share.
                                                shareLayout.onResume();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                } else if (shareParams.count == 2) {
                    // For URL shares the ImgPrev value is passed as the image source instead of
                    // fileName.
                    ShareImageLoader.loadShareImage(mActivity, shareParams, shareParams.platform, new ShareStatusCallback() {
                        @Override
                        public void onSuccess() {
                            showResourceToast(R.string.str_share_pic_no_net);
                        }

                        @Override
                        public void onFailure(String hint) {
                            if (TextUtils.isEmpty(hint)) {
                                showResourceToast(R.string.str_share_pic_failed);
                            } else {
                                shareParams.hint = hint;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The URL dialog variant is used here, with the same
                                        // confirm and cancel handling as the image branch.
                                        ShareDialogHelper.showUrlShareDialog(mActivity, selectedPlatform, new ShareDialogHelper.ShareDialogCallback() {
                                            @Override
                                            public void onShare(ShareAppType appType) {
                                                // URL shares are gated on the page URL, held in
                                                // imagePath, rather than on the hint.
                                                if (selectedPlatform != null && !TextUtils.isEmpty(shareParams.imagePath)) {
                                                    String shareWhere = selectedPlatform.getShareWhere();

                                                    String shareWhereKey = "share_" + selectedPlatform.getShareWhere();

                                                    HashMap<String, String> param = null;
                                                    if (!TextUtils.isEmpty("shared_where")) {
                                                        param = new HashMap<>(1);
                                                        param.put("shared_where", shareWhereKey);
                                                    }
                                                    if (param != null) {
                                                        StatsReporter.reportEvent("share_h5_social_media", param);
                                                    } else {
                                                        StatsReporter.reportEvent("share_h5_social_media", (Map) null);
                                                    }

                                                    if (jsCallback != null) {
                                                        JSONObject params = new JSONObject();
                                                        try {
                                                            params.put("platform", shareWhere);
                                                        } catch (JSONException e) {
                                                            Logger.e("ShareTask", "onShareItemClick error : " + e.getMessage());
                                                        }
                                                        // Same answer shape as the image branch: the
                                                        // platform name under LMShare.
                                                        JsShareTask.this.listener.onResult("LMShare", params, jsCallback);
                                                    }


                                                    ShareLauncher.dispatchShare(mActivity, shareParams, selectedPlatform);
                                                    shareLayout.onResume();
                                                    selectedPlatform = null;
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                // As in the image branch, cancelling leaves
                                                // selectedPlatform set.
                                                shareLayout.onResume();
                                            }
                                        });
                                    }
                                });

                            }
                        }
                    });
                }

            }
        });

        // jsCallback is stored last, after the listeners are installed. The listeners read it only
        // when a share is confirmed.
        this.jsCallback = callback;
    }

    @Override
    public boolean isDuplicate(BaseTask task) {
        // The cast below relies on task type 2 meaning a JsShareTask.
        if (task.getTaskType() != 2) {
            return false;
        }
        JsShareTask otherTask = (JsShareTask) task;
        // A task whose parameters were not parsed never counts as a duplicate.
        if (shareParams == null || otherTask.shareParams == null) {
            return false;
        }
        // Image shares match on fileName and URL shares match on page URL. A null key never
        // matches.
        if (shareParams.count == 0) {
            // Only this task's count picks the key, so an image task matches any task with an
            // equal fileName. optString gives "" for a missing key, so two tasks that both lack
            // fileName compare equal here.
            return shareParams.fileName != null && shareParams.fileName.equals(otherTask.shareParams.fileName);
        }
        else if (shareParams.count == 2) {
            return shareParams.imagePath != null && shareParams.imagePath.equals(otherTask.shareParams.imagePath);
        }

        return false;
    }

    @Override
    public void cancelTask() {
        // Stops any image load started by a chooser click. The chooser and dialogs are not touched
        // by this method.
        ShareImageLoader.cancelImageLoad();
    }

    @Override
    public void execute() {
        if (null == shareParams) {
            return;
        }

        // Each share type needs its own source: a file for images, a page URL for links. Without
        // it the task finishes without showing the chooser.
        if (shareParams.count == 0) {
            if (TextUtils.isEmpty(shareParams.fileName)) {
                if (listener != null) {
                    // onTaskDone is the only signal the listener gets for a task that ends this
                    // way.
                    listener.onTaskDone(JsShareTask.this);
                }
                return;
            }
        }
        else if (shareParams.count == 2) {
            if (TextUtils.isEmpty(shareParams.imagePath)) {
                if (listener != null) {
                    listener.onTaskDone(JsShareTask.this);
                }
                return;
            }
        }
        ShareSettingsFacade.ShareSettingsEntity settingsEntity = ShareSettingsFacade.getInstance().shareSettings;
        if (settingsEntity != null) {
            settingsEntity.isShow();
        }

        shareAppTypeOf(shareParams.shareText);
        // The chooser's platform list comes from ShareDispatcher's defaults.
        shareLayout.setShareAppTypes(ShareDispatcher.getDefaultSharePlts());

        // Hiding the chooser later dismisses this dialog through the listener set in the
        // constructor.
        BridgeBizHelper.showBridgeDialog(mActivity, shareLayout);

        // After this chooser is shown, a current share task of type 2 in the share manager is
        // cancelled.
        Integer currentTaskId = WebJsShareManager.Holder.instance.getCurrentTaskId();
        // currentTaskId is an Integer, so the null check has to come before the comparison;
        // unboxing a null id would throw.
        if (currentTaskId != null && currentTaskId == 2) {

            WebJsShareManager.Holder.instance.cancelCurrentTask();
        }
    }

    @Override
    public void parseParams2(String params) {
        // A new ShareContent on every call, so values from an earlier parse never carry over.
        shareParams = new ShareContent();

        try {
            JSONObject obj = new JSONObject(params);
            // ShareContent fields hold other parameters: imagePath holds pageUrl, videoPath the
            // topic, platform ImgPrev, isEnabled hasEncode and shareText shareFirstTag.
            shareParams.fileName = obj.optString("fileName");
            shareParams.imagePath = obj.optString("pageUrl");
            shareParams.videoPath = obj.optString("topic");

            // A missing shareType defaults to an image share.
            String shareType = obj.optString("shareType", "img");
            // An unknown shareType leaves count as a new ShareContent sets it. execute, clicks and
            // isDuplicate then match only if that value is 0 or 2.
            if (shareType.equals("img")) {
                shareParams.count = 0;
            } else if (shareType.equals("url")) {
                shareParams.count = 2;
            }
            shareParams.title = obj.optString("title");
            shareParams.desc = obj.optString("desc");
            // Empty when ImgPrev is absent. The URL branch passes this value as its image source.
            shareParams.platform = obj.optString("ImgPrev", "");

            // Only the exact string "true" marks the topic as URL-encoded.
            shareParams.isEnabled = "true".equals(obj.optString("hasEncode", "false"));

            shareParams.shareText = obj.optString("shareFirstTag", "");

            if (shareParams.isEnabled) {
                // A bad encoding in the topic lands in the catch below and drops all share
                // parameters.
                shareParams.videoPath = URLDecoder.decode(shareParams.videoPath, "Utf-8");
            }
        } catch (Exception e) {
            Logger.e("ShareTask", "parseParams() exception", e);
            // With null parameters execute() returns without showing anything.
            shareParams = null;
        }
    }

    @Override
    public int getTaskType() {
        // isDuplicate and execute compare against this value.
        return 2;
    }
}
