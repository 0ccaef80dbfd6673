/*
 * Drives a beauty panel's visibility and content for one of two modes, chosen by the
 * isFaceDecorate flag at construction. init must run once first: it initialises the panel, applies
 * a first-use default category, sets the starting visibility and builds the download listener.
 * register and unregister attach and detach that listener with FilterDataCenter, so calling them
 * before init passes a null listener. Downloaded data is reposted to the main thread and fills the
 * panel only when faceDecorateMode matches GlobalConfig.primaryMode. show and hideInternal change
 * the showing flag and the static BeautifyPanel.bodyReady together, then either animate the panel
 * or set visibility directly and broadcast a FilterPanelStatusEvent.
 */
package com.sollanor.fuport.filter;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.filter.data.data.DownloadListener;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.event.FilterPanelStatusEvent;
import com.sollanor.fuport.filter.view.BeautifyPanel;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.EventBus;

/**
 * 美颜控制器，控制美颜面板的状态
 */

public final class BeautifyController {
    /**
     * Static, so it is shared by every controller: the first-use category is applied at most once
     * per process, not once per instance.
     */
    private static boolean defaultApplied = false;
    private DownloadListener<FilterStruct> filterListener = null;
    public BeautifyPanel panel;
    private boolean defaultShow;
    /**
     * Guards init so that repeated calls neither re-initialise the panel nor replace the
     * registered listener.
     */
    public boolean initialized;
    /**
     * May be set before init; init reads it to pick the starting visibility.
     */
    public boolean showing;
    /**
     * Kept so that content refreshed later by the download listener gets the latest ratio applied
     * again.
     */
    int cameraRatio;
    Handler mUiHandler;
    public boolean pendingUpdate;
    boolean faceDecorateMode;

    public BeautifyController(BeautifyPanel beautifyPanel, boolean isFaceDecorate) {
        this.showing = false;
        this.mUiHandler = new Handler(Looper.getMainLooper());
        this.initialized = false;
        this.defaultShow = true;
        this.pendingUpdate = false;
        this.faceDecorateMode = false;
        this.panel = beautifyPanel;
        this.faceDecorateMode = isFaceDecorate;
    }

    public final void init() {
        if (!this.initialized) {
            FilterEventHelper.panelReady = true;
            this.initialized = true;
            this.panel.init();
            // Runs before the panel is shown so that show(true) refreshes the chooser with the
            // category chosen here.
            showFirstUseHint();
            if (!this.showing) {
                this.panel.setVisibility(View.GONE);
            } else {
                this.panel.setVisibility(View.VISIBLE);
                show(true);
            }

            // The listener exists only after the first init, which is why register and unregister
            // depend on that call.
            this.filterListener = new DownloadListener<FilterStruct>() {
                @Override
                public void onSuccess(final FilterStruct struct) {
                    // Posting to the main-looper handler makes the panel updates run on the UI
                    // thread, whatever thread delivers the callback.
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 仅当模式与当前主模式一致时刷新面板内容
                            if (faceDecorateMode && GlobalConfig.primaryMode
                                    || !faceDecorateMode && !GlobalConfig.primaryMode) {
                                // Example: with faceDecorateMode true and primaryMode false,
                                // neither side of the condition holds and the update is skipped.
                                panel.setUpContent(struct);
                                panel.setCameraRatio(cameraRatio);
                            }
                        }
                    });
                }

                @Override
                public void onFail(int errorCode) {
                    Logger.e("BeautifyController", "update fail by error code is " + errorCode);
                }
            };
        }
    }

    /**
     * With delayed true the panel animates in through showPanel and no event is sent; with false
     * it becomes visible at once and an isShow=true event is dispatched. Both paths then set
     * bodyReady and refresh the chooser.
     */
    public final void show(boolean delayed) {
        this.showing = true;
        if (delayed) {
            this.panel.setVisibility(View.VISIBLE);
            this.panel.showPanel();
        } else {
            this.panel.setVisibility(View.VISIBLE);
            FilterPanelStatusEvent event = new FilterPanelStatusEvent();
            event.isShow = true;
            EventBus.Holder.instance.dispatch(event);
        }

        BeautifyPanel.bodyReady = true;

        this.panel.refreshChooser();
    }

    public final void clearPanel() {
        if (this.panel != null) {
            this.panel.updateFaceDecorate();
        }
    }

    /**
     * Always goes through the immediate path of hideInternal: the panel is set to GONE and a hide
     * event is dispatched, and the endShoot value is not used on that path.
     */
    public final void hide(boolean delayed) {
        hideInternal(false, true);
    }

    /**
     * With delayed false the panel is set to GONE and an isShow=false event is dispatched; with
     * true, hidePanel(endShoot) runs and no event is sent from here.
     */
    public final void hideInternal(boolean delayed, boolean endShoot) {
        this.showing = false;
        BeautifyPanel.bodyReady = false;
        if (!delayed) {
            this.panel.setVisibility(View.GONE);
            FilterPanelStatusEvent event = new FilterPanelStatusEvent();
            event.isShow = false;
            EventBus.Holder.instance.dispatch(event);
        } else {
            this.panel.hidePanel(endShoot);
        }

    }

    public final void setCameraRatio(int ratio) {
        this.cameraRatio = ratio;
        this.panel.setCameraRatio(ratio);
    }

    /**
     * Acts only when the flag is unset and GlobalConfig.delayTime equals -413L. Pref 54 at 0 means
     * the very first run, which selects "beautify". Otherwise pref 55 at 0 selects "complexion"
     * once. After both flags are set, the last saved beauty type is restored. So on a fresh
     * install the qualifying launches show "beautify", then "complexion", then whatever was saved
     * last.
     */
    private void showFirstUseHint() {
        // 首次默认仅设置一次
        if (!defaultApplied && GlobalConfig.delayTime == -413L) {

            boolean isFirstTopTips = SettingsStore.CameraPrefs.INSTANCE.getInt(54, 0) == 0;
            if (isFirstTopTips) {
                this.panel.setCurrentCategory("beautify");
                SettingsStore.CameraPrefs.INSTANCE.setInt(54, 1);
                FilterDataCenter.getInstance().saveLastBeautyType("beautify");
            } else {
                // 读取后未使用该值
                SettingsStore.CameraPrefs.INSTANCE.getInt(67, 0);
                if (SettingsStore.CameraPrefs.INSTANCE.getInt(55, 0) == 0) {
                    this.panel.setCurrentCategory("complexion");
                    SettingsStore.CameraPrefs.INSTANCE.setInt(55, 1);
                    FilterDataCenter.getInstance().saveLastBeautyType("beautify");
                } else {
                    this.panel.setCurrentCategory(
                            FilterDataCenter.getInstance().getLastBeautyType());
                }
            }

            // Set only inside the branch, so if delayTime does not match, a later controller can
            // still apply the default.
            defaultApplied = true;
        }

    }

    public final void setPanelFlags(boolean decorateEnabled, boolean hadMakeupFilter) {
        this.panel.refreshFaceDecorate(decorateEnabled);
        this.panel.setFilterBarVisible(hadMakeupFilter);
    }

    /**
     * Call after init, once the listener has been created.
     */
    public final void register() {
        FilterDataCenter.getInstance().addDataListener(this.filterListener);
    }

    public final void unregister() {
        FilterDataCenter.getInstance().removeDataListener(this.filterListener);
    }
}
