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

    public ActivityCallback currentPanelInfo;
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

    public final ActivityCallback getCurrentPanelInfo() {
        return this.currentPanelInfo;
    }

    public final boolean isPanelShowing() {
        return this.panelShowing;
    }
}
