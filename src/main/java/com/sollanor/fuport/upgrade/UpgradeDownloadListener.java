/*
 * Callback contract for an upgrade download: repeated progress reports, then a success or failure
 * string.
 */
package com.sollanor.fuport.upgrade;

public interface UpgradeDownloadListener {
    public abstract void onProgress(float precent);

    public abstract void onSuccess(String str);

    public abstract void onFailed(String str);
}
