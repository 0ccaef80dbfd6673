/*
 * Controls the filter panel's visibility and content. init runs once: it initialises the panel,
 * builds a download listener that fills content on the main thread, and registers the panel's
 * listeners. An ApplyFilterEvent stored in pendingEvent before content arrives is dispatched right
 * after the first successful load, then cleared. show called before init only records showing, and
 * init then shows the panel.
 */
package com.sollanor.fuport.filter;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sollanor.fuport.common.events.ApplyFilterEvent;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.filter.data.data.DownloadListener;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.event.FilterPanelStatusEvent;
import com.sollanor.fuport.filter.view.FilterPanel;
import com.sollanor.fuport.uimodule.activity.DecorateFragment;
import com.lm.components.thread.event.EventBus;

public final class FilterController {
    public FilterPanel panel;
    Handler mUiHandler;
    private boolean initialized;
    public boolean showing;
    public boolean pendingUpdate;
    /**
     * Held until a download succeeds and the content is set up, then dispatched once.
     */
    public ApplyFilterEvent pendingEvent;
    /**
     * Set to true on the first successful load and never reset in this class.
     */
    public boolean contentLoaded;
    /** Set on the first click of the filter option button; only that click cancels its tip. */
    public boolean hasClickedOption;
    private DownloadListener<FilterStruct> filterListener;
    int cameraRatio;

    public FilterController(FilterPanel filterPanel) {
        this.initialized = false;
        this.pendingUpdate = false;
        this.pendingEvent = null;
        this.contentLoaded = false;
        this.panel = filterPanel;
        this.mUiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The fragment is captured by the listener and used each time content is set up.
     */
    public final void init(final DecorateFragment fragment) {
        if (!initialized) {
            FilterEventHelper.panelReady = true;
            this.initialized = true;
            this.panel.init();
            if (this.showing) {
                // This works because initialized was set just above; otherwise show would only
                // record the flag.
                this.show(true);
            } else {
                this.panel.setVisibility(View.GONE);
            }

            this.filterListener = new DownloadListener<FilterStruct>() {
                @Override
                public void onSuccess(FilterStruct struct) {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            contentLoaded = true;
                            panel.setUpContent(fragment);
                            panel.setCameraRatio(cameraRatio);
                            // 内容加载后再发送暂存的事件
                            if (pendingEvent != null) {
                                EventBus.Holder.instance.dispatch(pendingEvent);
                                // Cleared so that each stored event is dispatched only once.
                                pendingEvent = null;
                            }
                        }
                    });
                }

                @Override
                public void onFail(int errorCode) {
                }
            };
            this.panel.registerListeners();
        }
    }

    /**
     * Before init this only sets showing. Only the immediate path dispatches the show event and
     * sets up the adjust bar.
     */
    public final void show(final boolean delayed) {
        this.showing = true;
        if (this.initialized) {
            if (delayed) {
                this.panel.setVisibility(View.VISIBLE);
                this.panel.showPanel();
            } else {
                this.panel.setVisibility(View.VISIBLE);
                FilterPanelStatusEvent event = new FilterPanelStatusEvent();
                event.isShow = true;
                EventBus.Holder.instance.dispatch(event);
                this.panel.setupAdjustBar();
            }

        }
    }

    /**
     * With delayed true the panel animates out through hidePanel. With false it is set to GONE,
     * manage mode is left with false, the panel is told it is hidden, and an isShow=false event is
     * dispatched.
     */
    public final void hide(boolean delayed) {
        this.showing = false;
        if (delayed) {
            this.panel.hidePanel();
        } else {
            this.panel.setVisibility(View.GONE);
            this.panel.onBackPressedInManage(false);
            this.panel.onPanelHidden();
            FilterPanelStatusEvent event = new FilterPanelStatusEvent();
            event.isShow = false;
            EventBus.Holder.instance.dispatch(event);
        }

    }

    /**
     * Calls onBackPressedInManage with true, while the immediate path in hide passes false.
     */
    public final void setFilterEnabled() {
        this.panel.onBackPressedInManage(true);
    }

    public final void setPanelFlags(boolean decorateEnabled, boolean hadMakeupFilter) {
        this.panel.decorateEnabled = decorateEnabled;
        this.panel.setHadMakeupFilter(hadMakeupFilter);
    }

    public final void setCameraRatio(int ratio) {
        this.cameraRatio = ratio;
        this.panel.setCameraRatio(ratio);
    }

    /**
     * The value returned is the panel's getAdjustPercent(true).
     */
    public final Integer getSelectedId() {
        return this.panel.getAdjustPercent(true);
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
