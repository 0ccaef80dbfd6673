/*
 * Wraps two Android calls, AccountManager.getAccountsByType and ClipboardManager.setPrimaryClip,
 * so that each first calls SensitiveInfoGuard.requireAgreement and then passes its arguments
 * through unchanged. NewUserModeUtil calls these wrappers instead of the platform methods.
 */
package com.ss.android.deviceregister.newusermode;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ClipData;
import android.content.ClipboardManager;

import androidx.annotation.NonNull;

import com.sollanor.fuport.SensitiveInfoGuard;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class NewUserModeUtil$_lancet {
    private NewUserModeUtil$_lancet() {}

    @Proxy("getAccountsByType")
    @TargetClass("android.accounts.AccountManager")
    static Account[] com_lemon_faceu_SensitiveUserInfoMonitor_getAccountsByType(AccountManager accountManager, String type) {
        // The guard call comes before the lookup, so if it throws, the accounts are never queried
        // and the exception goes to the caller.
        SensitiveInfoGuard.requireAgreement();
        return accountManager.getAccountsByType(type);
    }

    @Proxy("setPrimaryClip")
    @TargetClass("android.content.ClipboardManager")
    static void com_lemon_faceu_SensitiveUserInfoMonitor_setPrimaryClip(@NonNull ClipboardManager clipboardManager, ClipData clip) {
        SensitiveInfoGuard.requireAgreement();
        clipboardManager.setPrimaryClip(clip);
    }
}
