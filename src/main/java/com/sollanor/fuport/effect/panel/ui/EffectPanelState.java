/*
 * Static fields only, never instantiated; any code may read or reset them directly.
 */
package com.sollanor.fuport.effect.panel.ui;

/**
 * The group and effect that a new user's install channel points the effect panel at (query
 * parameters group_id and effect_id of the catalogue's channel_jump_url); 0 when none.
 */
public final class EffectPanelState {
    public static long channelGroupId = 0L;
    public static long channelEffectId = 0L;

    private EffectPanelState() {
    }
}
