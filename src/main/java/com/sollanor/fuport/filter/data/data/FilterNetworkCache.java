/*
 * Starts a filter download when the filter's status calls for one, and sends the outcome to the
 * caller's listener, to FilterDataCenter and to download metrics. Filters in any other status are
 * reported to the listener as already downloaded. A list of per-filter DownloadListeners is kept,
 * and entries can be removed from it.
 */
package com.sollanor.fuport.filter.data.data;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.FilterDownloadProcessor;
import com.sollanor.fuport.filter.FilterDownloadProcessor.FilterLoadListener;
import com.sollanor.fuport.filter.data.data.strategy.EffectUpdateStrategy;
import com.sollanor.fuport.performance.metrics.DownloadMetrics;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class FilterNetworkCache extends DataSetterBase {

  public EffectUpdateStrategy listener;

  /**
   * 单个滤镜监听集合
   */
  public List<DownloadListener> listeners = new ArrayList<>();

  /**
   * A null filter returns without calling the listener. Statuses 0, 2, 4, 5 and 6 start a download
   * using the prefix taken from FilterDataCenter's state; every other status, such as the 3 that
   * LocalFilterLoader sets on success, skips the download.
   */
  public final void downloadFilter(
          final FilterInfo data,
          final FilterLoadListener loadListener,
          int autoRetryType) {
    if (data == null) {
      return;
    } else if (data.getDownloadStatus() == 0 || data.getDownloadStatus() == 2 || data.getDownloadStatus() == 4 || data.getDownloadStatus() == 5 || data.getDownloadStatus() == 6) {
      DownloadCallback downloadCallback = new DownloadCallback(data);
      FilterDownloadProcessor downloader =
              new FilterDownloadProcessor(new FilterLoadListener() {
                public final void onFilterDownloaded(FilterInfo data) {
                  if (loadListener != null) {
                    Logger.i("FilterNetworkCache", "onDownSucceed->success");
                    loadListener.onFilterDownloaded(data);
                  }
                  // The caller's listener is told before the data center; the success metric is
                  // reported even when no listener was given.
                  FilterDataCenter.getInstance().onFilterDownloaded(data);
                  (new DownloadMetrics()).reportFilterCount(true);
                }

                // Failures reach only the caller's listener and the metrics; FilterDataCenter is
                // not told.
                public final void onFilterFailed(long errorCode) {
                  if (loadListener != null) {
                    loadListener.onFilterFailed(errorCode);
                  }
                  (new DownloadMetrics()).reportFilterCount(false);
                }
              });
      downloader.start(FilterDataCenter.getInstance().state.getPrefix(), data, autoRetryType);
    } else if (loadListener != null) {
      Logger.i("FilterNetworkCache", "onDownSucceed->not need to download, return success");
      // The listener receives the same object it passed in.
      loadListener.onFilterDownloaded(data);
    }
  }

  public final boolean removeListener(DownloadListener listener) {
    return this.listeners.remove(listener);
  }

  final class DownloadCallback implements FilterLoadListener {

    FilterInfo filterInfo;
    boolean flag = false;

    DownloadCallback(FilterInfo filterInfo) {
      this.filterInfo = filterInfo;
    }

    public final void onFilterDownloaded(FilterInfo filterInfo) {
      FilterDataCenter.getInstance().onFilterDownloaded(filterInfo);
    }

    public final void onFilterFailed(long errorCode) {
    }
  }
}
