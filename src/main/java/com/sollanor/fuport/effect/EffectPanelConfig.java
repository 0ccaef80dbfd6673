package com.sollanor.fuport.effect;

/**
 * @ClassName EffectPanelConfig
 * @Description 面板配置类
 */
public class EffectPanelConfig {

    /**
     * Created lazily on the first getInstance call.
     */
    private static EffectPanelConfig instance = null;

    public ActivityCallback activityCallback;
    /**
     * Read when a new user's effect list is saved: true posts NewUserEvent 2, false 3.
     */
    public boolean newUserFlag = false;
    /**
     * Set true by EffectPanelController.show. Nothing here sets it back.
     */
    public boolean panelShowing = false;

    public static EffectPanelConfig getInstance() {
        if (instance == null) {
            synchronized (EffectPanelConfig.class) {
                if (instance == null) {
                    instance = new EffectPanelConfig();
                }
            }
        }
        return instance;
    }

    public final ActivityCallback getActivityCallback() {
        return this.activityCallback;
    }

    public final boolean isPanelShowing() {
        return this.panelShowing;
    }
}
