/*
 * Drives an EffectManagerLayout on behalf of its callers and mirrors the panel state in flags.
 * show attaches the layout once, and displayPanel makes it visible either as the full panel or as
 * bottom views only. displayPanel may come first: it records the request in initialized and
 * fullMode and returns, and show replays it after attaching. hidePanel clears that request. The
 * class also tracks the Fs entry's enabled, visible and forced flags, broadcasting the combined
 * visibility on each change, and it starts or stops screenshot listening on shareHelper to follow
 * the share switch.
 */
package com.sollanor.fuport.effect;

import android.view.View;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.events.FsBtnOrBizBannerVisibleChangeEvent;
import com.sollanor.fuport.effect.panel.ui.EffectView;
import com.sollanor.fuport.effect.panel.ui.PanelConstants;
import com.sollanor.fuport.effect.sharetoken.ShareTokenHelper;
import com.lemon.faceu.openglfilter.gpuimage.config.SectionInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.EventBus;

/**
 * @ClassName EffectPanelController
 * @Description 特效面板和底bar的控制器
 */
public final class EffectPanelController {
    public EffectManagerLayout panelLayout;
    /**
     * Not assigned in this class; while it is null, the share switch only updates the layout.
     */
    public ShareTokenHelper shareHelper;
    /**
     * Set by show; no method here clears it, so any later show returns at once.
     */
    public boolean attached = false;
    /**
     * Means a display has been requested; displayPanel sets it, hidePanel clears it, and show
     * reads it to decide whether to replay the display.
     */
    public boolean initialized = false;
    public boolean visible = false;
    private boolean fullMode = false;
    public boolean layoutReady = false;
    public boolean shareEffectEnabled = false;
    private boolean fsEnabled = false;
    private boolean fsVisible = true;
    public boolean fsEntryForced = false;

    public EffectPanelController(EffectManagerLayout effectManagerLayout) {
        panelLayout = effectManagerLayout;
    }

    /**
     * @fun 加载面板view
     */
    public final void show(FaceModelPanel.BusinessStickerCallback businessStickerCallback,
                           FaceModelPanel.TextStickerCallback textStickerCallback) {
        if (this.attached) {
            return;
        }
        // The shared config flag is raised on the first show, before the layout's views are built.
        EffectPanelConfig.getInstance().panelShowing = true;

        this.attached = true;
        panelLayout.initView(businessStickerCallback, textStickerCallback);
        // If displayPanel ran before attach, its saved mode is replayed now; otherwise the layout
        // stays INVISIBLE, keeping its layout space, until displayPanel is called.
        if (this.initialized) {
            displayPanel(fullMode);
        } else {
            this.panelLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @fun 显示特效面板
     */
    public final void displayPanel(boolean z) {
        // These two values are stored even when not attached, so that a later show can replay the
        // request.
        this.initialized = true;
        this.fullMode = z;
        if (!attached) {
            return;
        }
        this.visible = true;
        this.panelLayout.setVisibility(View.VISIBLE);
        // true shows the whole panel; false shows only the bottom views.
        if (z) {
            this.panelLayout.showPanel();
        } else {
            this.panelLayout.showBottomViews();
        }
        EffectPanelStatusEvent effectPanelStatusEvent = new EffectPanelStatusEvent();
        effectPanelStatusEvent.isShow = true;
        EventBus.INSTANCE.dispatch(effectPanelStatusEvent);
        EffectView effectView = panelLayout.getEffectView();
        if (effectView != null) {
            long selectedStickerTabId = effectView.getSelectedStickerTabId();
            // When the core's unusedFlagB is set, this one display jumps to the default sticker
            // tab and clears the flag, so later displays keep the tab the view had selected.
            if (FuCore.getCore().unusedFlagB) {
                selectedStickerTabId = PanelConstants.defaultStickerTabId;
                FuCore.getCore().unusedFlagB = false;
            }

            effectView.selectEffectQuietly(selectedStickerTabId);
        }

        this.panelLayout.clearBottomBar();

        if (PanelConstants.extraPanelEnabled) {
            return;
        }
    }

    /**
     * @fun 隐藏面板
     */
    public final void hidePanel(boolean animation) {
        // Clearing initialized stops a later show from replaying a display.
        this.initialized = false;
        this.visible = false;
        this.panelLayout.resetAutoApplyEffect();
        // With animation the hide is left to panelLayout.hidePanel and no status event is sent
        // from here; without it the panel is gone at once and isShow=false is dispatched.
        if (animation) {
            this.panelLayout.hidePanel();
        } else {
            this.panelLayout.setVisibility(View.GONE);
            EffectPanelStatusEvent effectPanelStatusEvent = new EffectPanelStatusEvent();
            effectPanelStatusEvent.isShow = false;
            EventBus.INSTANCE.dispatch(effectPanelStatusEvent);
        }
    }

    /**
     * @fun 设置比例
     */
    public final void setCameraRatio(int i) {
        this.panelLayout.setCameraRatio(i);
    }

    /**
     * @fun 设置FaceModel滤镜
     */
    public final void setSupFaceModelFilter(SectionInfo sectionInfo) {
        this.panelLayout.setSupFaceModelFilter(sectionInfo);
    }

    public final void setEffectPath(boolean z, String str) {
        this.panelLayout.showMusicTips(z, str);
    }

    public final void setPanelOrientation(int i) {
        panelLayout.customBarHeight = i;
    }

    public final void setEffectSelection(long tabId, long effectId) {
        panelLayout.selectTabAndEffect(tabId, effectId);
    }

    public final void selectEffect(long j) {
        panelLayout.selectGroup(j);
    }

    public final void deselectEffect(long effectId) {
        panelLayout.selectEffectInView(effectId);
    }

    public final int findItemPosition(long j, boolean scroll) {
        return panelLayout.getLevelValue(j, scroll);
    }

    public final int findEffectPosition(long j, boolean scroll) {
        return panelLayout.getLevelValueForKey(j, scroll);
    }

    /**
     * @fun 设置级别监听器
     */
    public final void setLevelListener(LevelListener levelListener) {
        panelLayout.setLevelListener(levelListener);
    }

    public final void applyEffect(EffectInfo effectInfo) {
        panelLayout.applyEffectInfo(effectInfo);
    }

    public final void setFsEntryForced(boolean fsEntryForced) {
        this.fsEntryForced = fsEntryForced;
        // The event carries true when the button is shown (enabled and visible) or the entry is
        // forced; for example, enabled true, visible false and forced false gives false.
        EventBus.INSTANCE.dispatch(new FsBtnOrBizBannerVisibleChangeEvent(isFsButtonShown() || this.fsEntryForced));
        if (panelLayout != null) {
            panelLayout.updateFsEntryMargins(fsEntryForced);
        }
    }

    public final void scrollToEffect(long j) {
        panelLayout.setBarLevel(j);
    }

    public final int findStickerPosition(String str, boolean z) {
        return panelLayout.getBarValue(str, z);
    }

    /**
     * @fun 设置Fs入口
     */
    public final void setFsEnabled(boolean z, StickerGuideListener guideListener) {
        this.fsEnabled = z;
        // Enabling also sets visibility to the same value, so setFsEnabled(true) shows the entry
        // again even after setFsEntryVisible(false).
        this.fsVisible = z;
        EventBus.INSTANCE.dispatch(new FsBtnOrBizBannerVisibleChangeEvent(isFsButtonShown() || this.fsEntryForced));
        if (panelLayout != null) {
            panelLayout.setFsEntry(z, guideListener);
        }
    }

    /**
     * @fun 设置Fs入口可见性
     */
    public final void setFsEntryVisible(boolean visible) {
        this.fsVisible = visible;
        EventBus.INSTANCE.dispatch(new FsBtnOrBizBannerVisibleChangeEvent(isFsButtonShown() || this.fsEntryForced));
        if (panelLayout != null) {
            panelLayout.setFsEntryVisible(visible);
        }
    }

    /**
     * @fun 设置分享特效开关
     */
    public final void setShareEffectEnable(boolean z) {
        Logger.i("setShareEffectEnable", " " + z);
        this.shareEffectEnabled = z;
        if (panelLayout != null) {
            panelLayout.setShareEffectEnable(shareEffectEnabled);
        }
        if (shareHelper != null) {
            // true starts screenshot listening and returns early; false stops it.
            if (z) {
                shareHelper.startScreenshotListening();
                Logger.i("setShareEffectEnable", "start listen screenshot");
                return;
            }
            shareHelper.stopScreenshotListening();
            Logger.i("setShareEffectEnable", "stop listen screenshot");
        }
    }

    /**
     * @fun 刷新截屏监听
     */
    public final void refreshScreenshotListener() {
        // Starts listening again only when the share switch is on and a helper exists; otherwise
        // it does nothing.
        if (shareEffectEnabled && shareHelper != null) {
            shareHelper.startScreenshotListening();
        }
    }

    /**
     * Both flags must be true; forcing is handled separately by the callers that build the
     * visibility event.
     */
    public final boolean isFsButtonShown() {
        return fsEnabled && fsVisible;
    }
}
