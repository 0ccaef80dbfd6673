/*
 * Reports a download outcome: the masked effect on success, an int status on failure.
 */
package com.sollanor.fuport.filter.data.data;

import com.sollanor.fuport.common.effectstg.MaskedEffect;

public interface DownloadListener<T extends MaskedEffect> {
  void onSuccess(T maskEffect);

  void onFail(int status);
}
