package com.sollanor.fuport;

import android.content.SharedPreferences;

import com.lm.camerabase.config.AppContext2;

/**
 * Called right before each camera open, as the app's proxies call the consent check before a
 * sensitive platform call: the camera may not open while the law (privacy) dialog is still due,
 * i.e. while the law version that ShellApplication keeps in "law_dialog_sp" is newer than the
 * last one the user agreed to (the same rule as SensitiveInfoGuard / LawDialogPrefs.shouldShowLaw).
 * The controllers catch the exception and report the open as failed.
 */
public final class CameraOpenHook {

    private CameraOpenHook() {
    }

    public static void beforeOpen() {
        SharedPreferences sp = AppContext2.mContext.getSharedPreferences("law_dialog_sp", 0);
        if (sp.getInt("law_version", 1) > sp.getInt("law_last_version", -1)) {
            throw new RuntimeException("require sensitive user info before user agree!!");
        }
    }
}
