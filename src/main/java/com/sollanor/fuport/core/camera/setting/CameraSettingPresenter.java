/*
 * Central dispatcher for camera setting state: every setter here fans the value out to a set of
 * TouchListener enablers, and a second path, WriterForwarder, fans selected flags out to a set of
 * SettingListener writers. SettingsStore sits in both sets, so it records changes from either
 * path, and every getter reads back from that store rather than from the layout. Selection changes
 * sent to the presenter itself reach the store, the layout forwarder and logging, but not
 * preferences; only the WriterForwarder path reaches PrefsSettingsWriter. The constructor wires
 * both sets and then loads the saved selections through WriterForwarder.
 */
package com.sollanor.fuport.core.camera.setting;

import android.content.Context;
import android.widget.RelativeLayout;

import com.sollanor.fuport.common.appstate.UserInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * SettingLayout 管理器, 包括了通过类型分类将 SettingLayout 的逻辑分拆到单个的类里
 */
public final class CameraSettingPresenter implements CameraSettingListeners.SettingsController, CameraSettingListeners.SettingsSubscriber, CameraSettingListeners.TimeLapseListener {

    public final Context mContext;
    public CameraSettingLayout settingLayout;
    /**
     * HashSet, so enablers are called in no guaranteed order, and adding the same object twice
     * registers it once.
     */
    private final Set<CameraSettingListeners.TouchListener> enablers = new HashSet<>();
    private final Set<CameraSettingListeners.LightListener> listeners = new HashSet<>();
    /**
     * Writers reached only through WriterForwarder; the same HashSet ordering and duplicate rules
     * apply as for enablers.
     */
    private final Set<CameraSettingListeners.SettingListener> writers = new HashSet<>();
    public final Set<CameraSettingListeners.SettingsObserver> observers = new HashSet<>();
    /**
     * Single source for every getter on this presenter; the constructor registers it both as an
     * enabler and as a writer.
     */
    public final SettingsStore settingsStore = new SettingsStore();
    /**
     * Pushes to the layout held in SettingsBase.settingLayout, but only while
     * SettingsBase.defaultAvailable is true, because notifyEnablers checks isAvailable first.
     */
    public final SettingsForwarder settingsForwarder = new SettingsForwarder();
    private final SettingsReaderForwarder readerForwarder = new SettingsReaderForwarder();
    private final ExtraSettings extraSettings = new ExtraSettings();
    public final WriterForwarder writerForwarder = new WriterForwarder();
    private final PrefsSettingsReader prefsReader = new PrefsSettingsReader();

    /**
     * Registration must come before the prefs sync. syncSettings writes through writerForwarder,
     * which reaches only writers already in the set, so moving the sync earlier would leave the
     * store at its defaults.
     */
    public CameraSettingPresenter(Context mContext) {
        this.mContext = mContext;
        addEnabler(settingsStore);
        addEnabler(settingsForwarder);
        addEnabler(new LoggingSettingsEnabler());
        listeners.add(new SelectionListener());

        // 各个 button 的 selected 状态
        addWriter((CameraSettingListeners.SettingListener) settingsStore);
        addWriter(new PrefsSettingsWriter());
        addWriter(new LoggingSettingsWriter());
        // The reader's writer is the fan-out, so one sync updates the store, writes the same
        // values back to prefs and passes them to logging. Light is always read as false, and auto
        // save reaches the store but PrefsSettingsWriter ignores it.
        prefsReader.writer = writerForwarder;
        // 从本地存储同步各个 button 的 selected 状态
        if (prefsReader.userId == null) {
            CameraSettingListeners.syncSettings(prefsReader, prefsReader.writer);
            return;
        }
        String currentUserId = String.valueOf(UserInfo.getUserId());
        if (!currentUserId.equals(prefsReader.userId)) {
            prefsReader.userId = currentUserId;
            CameraSettingListeners.syncSettings(prefsReader, prefsReader.writer);
        }
    }

    interface EnablerAction {
        void apply(CameraSettingListeners.TouchListener enabler);
    }

    interface WriterAction {
        void apply(CameraSettingListeners.SettingListener writer);
    }
    /**
     * Applies the action to each enabler whose isAvailable is true at call time. Unavailable ones
     * are skipped, not queued, so a later availability change does not replay earlier values.
     */
    private void notifyEnablers(EnablerAction action) {
        for (CameraSettingListeners.TouchListener enabler : enablers) {
            if (enabler.isAvailable()) {
                action.apply(enabler);
            }
        }
    }

    /**
     * Same availability filter as notifyEnablers, applied to the writers set.
     */
    private void notifyWriters(WriterAction action) {
        for (CameraSettingListeners.SettingListener writer : writers) {
            if (writer.isAvailable()) {
                action.apply(writer);
            }
        }
    }

    private void addEnabler(CameraSettingListeners.TouchListener enabler) {
        enablers.add(enabler);
    }

    @Override public boolean isAvailable() {
        return true;
    }

    /**
     * Every setter below has this shape: the final argument is captured in an anonymous
     * EnablerAction and applied to each available enabler, which means the store, the logging
     * enabler, and the layout forwarder when SettingsBase.defaultAvailable is set.
     */
    @Override
    public void setSettingEnable(final boolean enable) {
        notifyEnablers(new EnablerAction() {
            @Override
            public void apply(CameraSettingListeners.TouchListener enabler) {
                enabler.setSettingEnable(enable);
            }
        });
    }

    /**
     * Getters read the store, so they return the last value set even if the layout forwarder was
     * unavailable and never saw it.
     */
    @Override public boolean isSettingEnabled() {
        return settingsStore.state.settingEnabled;
    }

    @Override
    public void setLightEnable(final boolean enable) {
        notifyEnablers(new EnablerAction() {
            @Override
            public void apply(CameraSettingListeners.TouchListener enabler) {
                enabler.setLightEnable(enable);
            }
        });
    }

    @Override public boolean isLightEnabled() {
        return settingsStore.state.lightEnabled;
    }

    @Override
    public void setLightSelected(final boolean isSelected) {
        notifyEnablers(new EnablerAction() {
            @Override
            public void apply(CameraSettingListeners.TouchListener enabler) {
                enabler.setLightSelected(isSelected);
            }
        });
    }

    @Override public boolean getLightSelected() {
        return settingsStore.getLightSelected();
    }

    @Override
    public void setLightSoft(final boolean lightSoft) {
        notifyEnablers(new EnablerAction() {
            @Override
            public void apply(CameraSettingListeners.TouchListener enabler) {
                enabler.setLightSoft(lightSoft);
            }
        });
    }

    @Override public boolean isLightSoft() {
        return settingsStore.state.lightSoft;
    }

    @Override
    public void setTouchModeEnable(final boolean touchMode) {
        notifyEnablers(new EnablerAction() {
            @Override
            public void apply(CameraSettingListeners.TouchListener enabler) {
                enabler.setTouchModeEnable(touchMode);
            }
        });
    }

    @Override public boolean isTouchModeEnabled() {
        return settingsStore.state.touchModeEnabled;
    }

    /**
     * Goes to enablers only, so the value is not written to CameraPrefs;
     * writerForwarder.setTouchModeSelected is the path that stores it under its prefs key.
     */
    @Override
    public void setTouchModeSelected(final boolean isSelected) {
        notifyEnablers(new EnablerAction() {
            @Override
            public void apply(CameraSettingListeners.TouchListener enabler) {
                enabler.setTouchModeSelected(isSelected);
            }
        });
    }

    @Override public boolean getTouchModeSelected() {
        return settingsStore.getTouchModeSelected();
    }

    @Override
    public void setTimeLapseEnable(final boolean enable) {
        notifyEnablers(new EnablerAction() {
            @Override
            public void apply(CameraSettingListeners.TouchListener enabler) {
                enabler.setTimeLapseEnable(enable);
            }
        });
    }

    @Override public boolean isTimeLapseEnabled() {
        return settingsStore.state.timeLapseEnabled;
    }

    @Override public boolean isGridLineEnabled() {
        return settingsStore.state.gridLineEnabled;
    }

    @Override
    public void setGridLineEnable(final boolean enable) {
        notifyEnablers(new EnablerAction() {
            @Override
            public void apply(CameraSettingListeners.TouchListener enabler) {
                enabler.setGridLineEnable(enable);
            }
        });
    }

    @Override
    public void setTimeLapseSelected(final boolean isSelected) {
        notifyEnablers(new EnablerAction() {
            @Override
            public void apply(CameraSettingListeners.TouchListener enabler) {
                enabler.setTimeLapseSelected(isSelected);
            }
        });

    }

    @Override public boolean getTimeLapseSelected() {
        return settingsStore.getTimeLapseSelected();
    }

    @Override public boolean getAutoSaveSelected() {
        return settingsStore.getAutoSaveSelected();
    }

    @Override public boolean getHDCaptureSelected() {
        return settingsStore.getHDCaptureSelected();
    }

    @Override
    public void setAutoSaveSelected(final boolean isSelected) {
        notifyEnablers(new EnablerAction() {
            @Override
            public void apply(CameraSettingListeners.TouchListener enabler) {
                enabler.setAutoSaveSelected(isSelected);
            }
        });
    }

    @Override
    public void setHDCaptureSelected(boolean isSelected) {

    }

    /**
     * The same LayoutParams instance goes to each enabler and the store keeps it, so later changes
     * to that object show through getPositionLayoutParams.
     */
    @Override public void setPositionLayoutParams(final RelativeLayout.LayoutParams layoutParams) {
        notifyEnablers(new EnablerAction() {
            @Override
            public void apply(CameraSettingListeners.TouchListener enabler) {
                enabler.setPositionLayoutParams(layoutParams);
            }
        });
    }

    @Override public RelativeLayout.LayoutParams getPositionLayoutParams() {
        return settingsStore.state.positionLayoutParams;
    }

    /**
     * Public so callers can add writers. A writer added after construction misses the
     * constructor's prefs sync and sees only later WriterForwarder calls.
     */
    public void addWriter(CameraSettingListeners.SettingListener writer) {
        writers.add(writer);
    }

    /**
     * Fan-out target for the prefs sync: each setter forwards to every available writer.
     * isAvailable returns true, so it passes any availability check placed on it.
     */
    public final class WriterForwarder implements CameraSettingListeners.SettingListener {
        @Override public boolean isAvailable() {
            return true;
        }

        @Override
        public void setTouchModeSelected(final boolean isSelected) {
            notifyWriters(new WriterAction() {
                @Override
                public void apply(CameraSettingListeners.SettingListener writer) {
                    writer.setTouchModeSelected(isSelected);
                }
            });
        }

        @Override
        public void setLightSelected(final boolean isSelected) {
            notifyWriters(new WriterAction() {
                @Override
                public void apply(CameraSettingListeners.SettingListener writer) {
                    writer.setLightSelected(isSelected);
                }
            });
        }

        @Override
        public void setTimeLapseSelected(final boolean isSelected) {
            notifyWriters(new WriterAction() {
                @Override
                public void apply(CameraSettingListeners.SettingListener writer) {
                    writer.setTimeLapseSelected(isSelected);
                }
            });
        }

        @Override
        public void setAutoSaveSelected(final boolean isSelected) {
            notifyWriters(new WriterAction() {
                @Override
                public void apply(CameraSettingListeners.SettingListener writer) {
                    writer.setAutoSaveSelected(isSelected);
                }
            });
        }

        @Override
        public void setHDCaptureSelected(final boolean isSelected) {
            notifyWriters(new WriterAction() {
                @Override
                public void apply(CameraSettingListeners.SettingListener writer) {
                    writer.setHDCaptureSelected(isSelected);
                }
            });
        }
    }

    /**
     * Observer that reports itself available at all times.
     */
    public final class AlwaysAvailableObserver implements CameraSettingListeners.SettingsObserver {
        @Override public boolean isAvailable() {
            return true;
        }
    }
}
