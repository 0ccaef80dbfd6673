/*
 * Fetches the filter configuration over the network and merges it into local filter state.
 * updateEffects adds listeners, skips the request while one is running, and sends the platform,
 * config version and app version. ResponseHandler admits one response at a time and passes a
 * success to handleData on a background task. handleData waits for the data center's initialized
 * mark, copies stored download state into the parsed FilterStruct, queues a fixed order of
 * commands and notifies the listeners. Its finally block clears the three shared flags so that a
 * later update can run.
 */
package com.sollanor.fuport.filter.data.data.strategy;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import androidx.collection.LongSparseArray;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.FilterManager;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DownloadListener;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.data.data.command.DataTask;
import com.sollanor.fuport.filter.data.data.command.FailFilterInfoCommand;
import com.sollanor.fuport.filter.data.data.command.InitFilterDataCommand;
import com.sollanor.fuport.filter.data.data.command.InitFilterInfoCommand;
import com.sollanor.fuport.filter.data.data.command.LoadOldFilterCommand;
import com.sollanor.fuport.filter.data.data.command.MigrateFilterInfoCommand;
import com.sollanor.fuport.filter.data.data.command.ResetFilterCheckedCommand;
import com.sollanor.fuport.filter.data.data.command.SaveFilterOrderCommand;
import com.sollanor.fuport.filter.data.data.command.SaveFilterStructCommand;
import com.sollanor.fuport.filter.data.data.command.SelectDefaultFilterCommand;
import com.sollanor.fuport.filter.data.data.command.SilentLoadFilterCommand;
import com.sollanor.fuport.filter.data.data.command.UpdateFilterInfoCommand;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.request.NetworkRequest;
import com.lm.components.thread.task.TaskRunner;
import com.lm.components.thread.thread.TaskType;
import com.lm.components.threadpool.ThreadPools;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class OriginNetworkStrategy implements EffectUpdateStrategy {
  /** 是否正在请求数据 */
  static volatile boolean isUpdating = false;
  private String url = UrlHostManagerV2.newFilterResourceUrl;
  /**
   * Nothing in this class removes entries, so listeners added by earlier calls also receive later
   * results.
   */
  List<DownloadListener> listeners;

  public OriginNetworkStrategy(List<DownloadListener> listeners) {
    this.listeners = listeners;
  }

  @Override public final void updateEffects(List<DownloadListener> listeners) {
    // Listeners are added even when the early return below follows, so a caller who arrives
    // mid-request is notified by the request already running.
    if (listeners != null) {
      this.listeners.addAll(listeners);
    }
    // isUpdating is static, so the guard covers every instance. It is cleared in onError and in
    // handleData's finally block.
    if (isUpdating) {
      return;
    }
    isUpdating = true;
    FilterDataCenter.getInstance().setUiLevel(1);

    Logger.i("OriginNetworkStrategy", "update effect by url " + url);

    // Falls back to 0 when the setting is absent.
    int filterVerCode = SettingsStore.CameraPrefs.INSTANCE.getInt(1013, 0);
    String curRegion = FuCore.getInstance().getLocation();
    String preRegion = FuCore.getInstance().preferences.getString("pre_request_region", "");
    // If the region differs from the one stored at the last request, 0 is sent instead of the
    // saved version code, and the new region is stored for the next comparison. getLocation must
    // not return null here.
    if (!curRegion.equals(preRegion)) {
      filterVerCode = 0;
      SharedPreferences.Editor edit = FuCore.getInstance().preferences.edit();
      edit.putString("pre_request_region", curRegion);
      edit.apply();
    }

    Map<String,Object> map = new HashMap<>();
    map.put("pf", String.valueOf(FuCore.getInstance().getPlatform()));
    // Any non-zero hostEnv always sends version 0, whatever the stored code or region.
    if (UrlHostManagerV2.hostEnv != 0) {
      map.put("config_version", 0);
    } else {
      map.put("config_version", filterVerCode);
    }
    map.put("vr", String.valueOf(Constants.VERSION_CODE));
    NetworkRequest nr = new NetworkRequest(url, map, null);
    NetworkManager.getInstance().request(nr, new ResponseHandler());
  }

  /**
   * Admits one response at a time: onSuccess and onError both do nothing while another response is
   * being handled. It is cleared by onError or by handleData's finally block.
   */
  static AtomicBoolean isHandlingResponse = new AtomicBoolean(false);

  final class ResponseHandler implements NetworkRequest.NetworkRequestCallback {
    @SuppressLint("CheckResult") @Override public final void onSuccess(NetworkRequest nr, final JSONObject object) {
      Logger.i("OriginNetworkStrategy", "start to handle the data");
      if (isHandlingResponse.compareAndSet(false,true)) {
        // Stores the current time under setting 1014, then runs handleData as a separate
        // TaskRunner task.
        SettingsStore.CameraPrefs.INSTANCE.setLong(1014, System.currentTimeMillis());
        TaskRunner.execute(new Runnable() {
          @Override public void run() {
            handleData(OriginNetworkStrategy.this, object);
          }
        }, "null", TaskType.NORMAL);
      }
    }

    @Override public final void onError(JSONObject errorData) {
      if (isHandlingResponse.compareAndSet(false, true)) {
        // No background work follows a failure, so the failure command is queued with the
        // listeners and both flags are reset right away.
        FilterDataCenter.getInstance().addPanelListener(new FailFilterInfoCommand(errorData, listeners));

        isUpdating = false;
        isHandlingResponse.set(false);
      }
    }
  }

  private static void handleData(final OriginNetworkStrategy strategy, final JSONObject object) {
    FilterDataCenter.getInstance();
    // Only one handler may hold the data center's initialized mark. If it is taken, the else
    // branch posts this same call again.
    if (FilterDataCenter.tryMarkInitialized()) {
      try {
        FilterDataCenter dataCenter = FilterDataCenter.getInstance();
        // The command goes through the dispatcher's injectByType before execute. The resulting
        // Single of old filters is handed to UpdateFilterInfoCommand further down.
        DataTask<Single<List<FilterInfo>>> loadOldTask = new LoadOldFilterCommand();
        dataCenter.dispatcher.injectByType((DataCallback) loadOldTask);
        Single<List<FilterInfo>> oldInfos = loadOldTask.execute();
        // Only the data object is parsed. If the key is missing, getJSONObject throws
        // JSONException, which is caught below.
        FilterStruct filterStruct = JSON.parseObject(object.getJSONObject("data").toString(), FilterStruct.class);
        List<FilterInfo> filterInfos = filterStruct.getAllFilterInfoList();
        LongSparseArray<FilterInfo> databaseFilterInfos = new LongSparseArray<>();
        List<FilterInfo> infos = FilterStorage.InstanceHolder.instance.getAllFilters();
        //获取数据库信息
        for (FilterInfo info : infos) {
          // Indexes stored rows by resource id. If two rows share an id, the later one in the list
          // wins.
          databaseFilterInfos.put(info.getResourceId(), info);
        }
        //更新下载信息
        for (FilterInfo info : filterInfos) {
          FilterInfo databaseFilterInfo = databaseFilterInfos.get(info.getResourceId());
          if (databaseFilterInfo != null) {
            copyDownloadState(info, databaseFilterInfo);
          }
        }
        //更新下载信息
        for (FilterCategory category : filterStruct.getFilterCategoryList()) {
          for (FilterInfo info : category.getFilterInfoList()) {
            FilterInfo databaseFilterInfo = databaseFilterInfos.get(info.getResourceId());
            if (databaseFilterInfo != null) {
              copyDownloadState(info, databaseFilterInfo);
            }
          }
        }

        //设置filtercategory
        filterStruct.handleFilterInfoToCategoryStorage();
        // The commands are queued in this order, after the category storage has been set up above.
        FilterDataCenter.getInstance().addPanelListener(new SaveFilterOrderCommand(filterStruct));
        FilterDataCenter.getInstance().addPanelListener(new MigrateFilterInfoCommand(filterStruct));
        FilterDataCenter.getInstance().addPanelListener(new UpdateFilterInfoCommand(filterStruct, oldInfos));
        FilterDataCenter.getInstance().addPanelListener(new ResetFilterCheckedCommand(filterStruct));
        FilterManager.Holder.instance.setFilterCategoryList(filterStruct.getFilterCategoryList());

        Logger.i("OriginNetworkStrategy", "finish to diff map");
        //加载资源
        FilterDataCenter.getInstance().addPanelListener(new InitFilterDataCommand(filterStruct));
        FilterDataCenter.getInstance().addPanelListener(new InitFilterInfoCommand(filterStruct));

        //直接设置默认美颜、滤镜
        if (FilterDataCenter.getInstance().state.isMainSet) {
          FilterDataCenter.getInstance().addPanelListener(new SelectDefaultFilterCommand());
        }
        FilterDataCenter.getInstance().addPanelListener(new SilentLoadFilterCommand());

        //数据加载完成，回调监听
        int size = strategy.listeners.size();
        if (size > 0) {
          for (int i = 0; i < size; i++) {
            strategy.listeners.get(i).onSuccess(filterStruct);
          }
        }

        FilterDataCenter.getInstance().addPanelListener(new SaveFilterStructCommand(filterStruct));
        // Pairs with setUiLevel(1), which is set when the request starts.
        FilterDataCenter.getInstance().setUiLevel(2);

        if (!FilterDataCenter.getInstance().state.isMainSet) {
          FilterDataCenter.getInstance().getAllCategoryIds();
        }

      } catch (JSONException e) {
        int size = strategy.listeners.size();
        if (size > 0) {
          for (int i = 0; i < size; i++) {
            strategy.listeners.get(i).onFail(1002);
          }
        }
      } finally {
        // Resetting all three flags lets a later updateEffects send a new request and lets a
        // waiting handleData take the initialized mark.
        isUpdating = false;
        isHandlingResponse.set(false);
        FilterDataCenter.getInstance();
        FilterDataCenter.initialized.set(false);
      }
    } else {
      // Retries with the same strategy and response, again and again until the mark is obtained.
      // isHandlingResponse stays set the whole time, so other responses are ignored.
      ThreadPools.post(new Runnable() {
        @Override public void run() {
          handleData(strategy, object);
        }
      }, "", 100);
    }
  }

  /**
   * Copies the locally kept fields from origin onto target and leaves origin unchanged. The unzip
   * path is written through setUnzipUrl.
   */
  static void copyDownloadState(FilterInfo target, FilterInfo origin) {
    target.setDownloadStatus(origin.getDownloadStatus());
    target.setVisible(origin.isVisible());
    target.setCollectionTime(origin.getCollectionTime());
    target.setDownloadTime(origin.getDownloadTime());
    target.setUseTime(origin.getUseTime());
    target.setUpdateFailTime(origin.getUpdateFailTime());
    target.setUseStatus(origin.getUseStatus());
    target.setUnzipUrl(origin.getUnzipPath());
  }
}
