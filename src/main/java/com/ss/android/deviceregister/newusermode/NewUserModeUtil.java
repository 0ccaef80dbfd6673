/*
 * Stores one string in two places and reads it back. setData adds a fixed prefix and writes the
 * result twice: XOR-encoded through StringUtils as the primary clip of the system clipboard, and
 * as plain user data on an account of this app's type. getData tries the clipboard first and then
 * the account. It accepts a value only if it starts with the prefix, and returns it with the
 * prefix removed, or an empty string. The account is looked up once and cached in a static field,
 * which setAccount can fill in ahead of time.
 */
package com.ss.android.deviceregister.newusermode;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;

@SuppressLint("MissingPermission")
public class NewUserModeUtil {
    private static final String TAG = "NewUserModeUtil";
    private static Account mAccount;
    private static final String prefix = "newUserModeUtil:";

    /**
     * Any data is joined to the prefix, including null, so a null value is stored as the prefix
     * followed by "null" and later read back as "null".
     */
    public static void setData(Context context, String data) {
        String key = prefix + data;
        encryptToClipboard(context, key);
        encryptToAccount(context, key);
    }

    /**
     * The prefix check rejects clipboard text whose decoded form lacks the prefix, for example
     * after another app replaced the clip, and then falls back to the account. An account value of
     * "newUserModeUtil:abc" yields "abc", because the 16-character prefix is cut off.
     */
    public static String getData(Context context) {
        String data = decryptFromClipboard(context);
        if (data != null && data.startsWith(prefix)) {
            return data.substring(prefix.length());
        }
        data = decryptFromAccount(context);
        if (data != null && data.startsWith(prefix)) {
            return data.substring(prefix.length());
        }
        // Returns an empty string, never null, when neither source holds a prefixed value, so a
        // missing value looks the same as stored empty data.
        return "";
    }

    /**
     * Replaces the cached account. Once it is set, getAccount returns it without any lookup.
     */
    public static void setAccount(Account account) {
        mAccount = account;
    }

    /**
     * Finds the first account whose type is this package name and whose name equals the app label
     * string, and caches it in mAccount. Returns null if the label cannot be read or no account
     * matches; in that case the lookup runs again on the next call.
     */
    private static Account getAccount(Context context) {
        if (mAccount != null) {
            return mAccount;
        }
        AccountManager accountManager = AccountManager.get(context);
        String accountType = context.getPackageName();
        int labelRes = context.getApplicationInfo().labelRes;
        String defaultName;
        try {
            defaultName = context.getString(labelRes);
        } catch (Throwable e) {
            Logger.d(TAG, "getAccount:" + e);
            defaultName = null;
        }
        if (TextUtils.isEmpty(defaultName) || TextUtils.isEmpty(accountType)) {
            return null;
        }
        // The account of this package whose name equals the app label
        for (Account account : NewUserModeUtil$_lancet.com_lemon_faceu_SensitiveUserInfoMonitor_getAccountsByType(
                accountManager, accountType)) {
            if (account != null && defaultName.equals(account.name)) {
                mAccount = account;
                break;
            }
        }
        return mAccount;
    }

    /**
     * The value is written unencoded, unlike the clipboard copy. A missing account is only logged
     * and the write is skipped.
     */
    private static void encryptToAccount(Context context, String encstr) {
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account account = getAccount(context);

            if (accountManager == null || account == null) {
                Logger.d(TAG, "OnEncryptToAccount: failed");
                return;
            }
            accountManager.setUserData(account, "new_user_mode_account", encstr);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Any throwable is caught and turned into an empty string, which getData treats as absent
     * because it lacks the prefix. A null from getUserData is returned as it is.
     */
    private static String decryptFromAccount(Context context) {
        String str;
        try {
            str = AccountManager.get(context).getUserData(getAccount(context), "new_user_mode_account");
        } catch (Throwable t) {
            t.printStackTrace();
            str = "";
        }
        return str;
    }

    /**
     * Replaces whatever is on the clipboard with an unlabelled plain-text clip holding the
     * XOR-encoded string. Failures, including one from the guard wrapper, are only logged.
     */
    private static void encryptToClipboard(Context context, String encstr) {
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("", StringUtils.encryptWithXor(encstr));
                NewUserModeUtil$_lancet.com_lemon_faceu_SensitiveUserInfoMonitor_setPrimaryClip(clipboard, clip);
            }
        } catch (Throwable e) {
            Logger.d(TAG, "fail to encryptToClipboard");
        }
    }

    private static String decryptFromClipboard(Context context) {
        String str = "";
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Only the first item is read. A non-text item can give a null from getText; the
                // exception that follows is caught and str stays empty.
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    str = clip.getItemAt(0).getText().toString();
                    str = StringUtils.decryptWithXor(str);
                }
            }
        } catch (Throwable e) {
            Logger.d(TAG, "fail to decryptFromClipboard");
        }
        return str;
    }
}
