/*
 * Contract for refreshing effect data and reporting the outcome to the given download listeners.
 */
package com.sollanor.fuport.filter.data.data.strategy;

import com.sollanor.fuport.filter.data.data.DownloadListener;

import java.util.List;

public interface EffectUpdateStrategy {
  /**
   * 根据数据获取策略更新数据
   *
   **/
  void updateEffects(List<DownloadListener> listeners);
}
