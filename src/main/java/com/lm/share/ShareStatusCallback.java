/*
 * Reports a share's outcome: onSuccess, or onFailure with a message.
 */
package com.lm.share;

public interface ShareStatusCallback {

    public void onSuccess();

    public void onFailure(String str);

}
