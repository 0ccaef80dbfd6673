/*
 * Lancet proxy: calls to ClipboardManager.setPrimaryClip are redirected through this method when
 * the app is built.
 */
package com.sollanor.fuport.effect.sharetoken;

import android.content.ClipData;
import android.content.ClipboardManager;

import androidx.annotation.NonNull;

import com.sollanor.fuport.SensitiveInfoGuard;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

/** The weave helper that guards EffectTokenManager's clipboard write behind the privacy agreement. */
final class ClipboardProxy {
    private ClipboardProxy() {
    }

    @Proxy("setPrimaryClip")
    @TargetClass("android.content.ClipboardManager")
    static void com_lemon_faceu_SensitiveUserInfoMonitor_setPrimaryClip(@NonNull ClipboardManager clipboardManager, ClipData clip) {
        // The agreement check runs first; if requireAgreement does not return normally, the clip
        // is never set.
        SensitiveInfoGuard.requireAgreement();
        clipboardManager.setPrimaryClip(clip);
    }
}
