/*
 * An rx.Observable source that turns the stored tips config into a ready TipsModel on each
 * subscription. It parses tips_data_key with TipsModel's gson, applies the validity, first-run and
 * show-count checks, and then fills in the model's name, type, bitmap and anchor point. Every path
 * that passes validation ends in controller.onReady, either at once or from the download listener,
 * except the meiti_tip case. The subscriber never receives onNext, onError or onCompleted. Results
 * travel only through model.controller, which is read when each callback runs.
 */
package com.sollanor.fuport.business.tips;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.Constants;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.download.DownloadListener;
import com.lm.components.download.DownloadService;
import com.lm.components.download.DownloadTask;
import com.lm.components.utils.Md5Utils;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads the stored tip config and loads its icon from cache or download, then reports the model to
 * its callback.
 */
public final class TipsModelAction implements Observable.OnSubscribe<Object> {
  /**
   * The model that is filled in and handed to its controller. The same instance is reused on every
   * subscription.
   */
  final  TipsModel tipsModel;
  final  Context callerContext;

    public TipsModelAction(TipsModel model, Context context) {
        tipsModel = model;
        callerContext =  context;
    }

    @Override
    public final void call(Subscriber<? super Object> subscriber) {
        // An empty or missing value ends the call without any callback.
        String json = SettingsStore.CameraPrefs.INSTANCE.get("tips_data_key");
        Logger.d("TipsModel", "storage value:" + json);
        if(!TextUtils.isEmpty(json)){
            // Malformed JSON throws from fromJson, and call does not catch it.
            TipsConfig config = TipsModel.gson.fromJson(json, TipsConfig.class);

            // Rejects a missing name or URL, a negative daily_count, and types outside 0 to 3.
            boolean isValid = config != null && !TextUtils.isEmpty(config.projectName)
                && !TextUtils.isEmpty(config.iconUrl) && config.dailyCount >=0 && config.effectTipsType >=0
                    && config.effectTipsType <=3;

            if(!isValid){
                Logger.e("TipsModel","data format is invalid.");
                return;
            }
            // This project name is never shown as a tip.
            if(config.projectName.equals("meiti_tip")){
                return;
            }

            TipsModel model = tipsModel;
            Context context = callerContext;

            // Per-project counter, keyed by the project name itself. A missing value counts as 0.
            int showCount = SettingsStore.CameraPrefs.INSTANCE.getInt(config.projectName, 0);
            // The first run only sets the flag and shows nothing; tips can appear from the next
            // run on.
            boolean
                isFirstInstall = SettingsStore.CameraPrefs.INSTANCE.getInt("first_install_flag_key",0) ==0;
            Logger.d("TipsModel", "showed count:" + showCount + ", first install:" + isFirstInstall);
            if(isFirstInstall) {
                SettingsStore.CameraPrefs.INSTANCE.setInt("first_install_flag_key", 1);
            }
            // -1 comes from a dismiss through the anchor button and blocks all further shows.
            // Otherwise daily_count 3 allows shows at counts 0, 1 and 2.
            if(showCount < config.dailyCount && showCount != -1 && !isFirstInstall){
                // Name and type are set only when a show is allowed. A blocked tip leaves the
                // model's earlier values in place.
                model.projectName = config.projectName;
                model.mType = config.effectTipsType;

                File tmpDir = new File(Constants.TMP_DIR);
                // Icons live in tips_res_dir under Constants.TMP_DIR. The directory is created on
                // demand before any cache lookup or download.
                File resDir = new File(tmpDir,"tips_res_dir");
                if(!resDir.exists() || !resDir.isDirectory()){
                    resDir.mkdirs();
                }

                // The cache file is named by the URL's MD5, so a changed URL gets a new file.
                String localPicName = Md5Utils.md5(config.iconUrl)+".png";

                Logger.d("TipsModel","will load picture name:" + localPicName);

                final File targetFile = new File(resDir, localPicName);
                // Name of the last downloaded icon file. It is compared with the name built from
                // the current URL.
                String fileName = SettingsStore.CameraPrefs.INSTANCE.get("icon_file_key");
                // The cached file is used only if icon_file_key names it, which is set only after
                // a successful download; otherwise it is downloaded again.
                if(targetFile.exists() && localPicName.equals(fileName)){
                    // decodeFile returns null for a file it can't decode. If mBitmap held nothing
                    // before, that falls through to a fresh download.
                    model.mBitmap = BitmapFactory.decodeFile(targetFile.getAbsolutePath());
                }
                if(model.mBitmap != null) {
                    // Removes icons left from earlier URLs.
                    TipsModel.removeUnmatchedFiles(resDir, localPicName);
                    // The arrow point is x from arrow_offset and y at the bitmap's bottom edge, in
                    // unscaled image pixels.
                    model.anchorPoint = new Point(config.arrowOffset, model.mBitmap.getHeight());
                    if (model.controller != null) {
                        model.controller.onReady(model);
                    }
                }
                else{
                    // Downloads into the same MD5-named path checked above, so a later run can
                    // find it once icon_file_key names it.
                    DownloadService.Holder.INSTANCE.download(context, config.iconUrl, targetFile.getAbsolutePath(), false, new DownloadListener(){
                        @Override
                        public void onFailed(DownloadTask task, Exception exception) {
                            // Called even on failure; with no bitmap the controller shows nothing.
                            if(model.controller != null){
                                model.controller.onReady(model);
                            }
                        }
                        @Override
                        public void onSuccess(DownloadTask task) {
                            // Recorded as soon as the download succeeds, before the decode result
                            // is known.
                            SettingsStore.CameraPrefs.INSTANCE.setString("icon_file_key", targetFile.getName());
                            Logger.d("TipsModel","download success picture name:"+targetFile.getName());
                            // Old icons are pruned only on the cached path. After a download they
                            // stay until a later run finds this icon in the cache.
                            model.mBitmap = BitmapFactory.decodeFile(targetFile.getAbsolutePath());
                            // Without a decoded bitmap, anchorPoint keeps its earlier value and
                            // only onReady runs.
                            if (model.mBitmap != null) {
                                model.anchorPoint = new Point(config.arrowOffset, model.mBitmap.getHeight());
                            }

                            if(model.controller != null){
                                model.controller.onReady(model);
                            }
                        }
                    });
                }
            }
            else{
                // Over the count, dismissed, or first run: the callback still fires, but with no
                // bitmap, so nothing shows.
                Logger.d("TipsModel", "tips show count:" + config.dailyCount);
                if(model.controller != null){
                    model.controller.onReady(model);
                }
            }
        }
    }
}
