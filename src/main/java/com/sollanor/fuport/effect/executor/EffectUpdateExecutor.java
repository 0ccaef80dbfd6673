/*
 * Fetches the effect resource list from the server, diffs it against the effect infos already
 * stored, and writes the result back. tryUpdate throttles requests by the time of the last
 * success, and startUpdate sends the request guarded by the static updating flag.
 * UpdateResponseHandler does the diff on a pool thread, launches OldInfoFetcher, GroupInserter and
 * EffectInfoInserter on the io scheduler, and runs ApplyFinisher once the inserts end. Results and
 * error codes go to the single EffectUpdateListener, getLocalStruct rebuilds a struct from
 * storage, and silentDownload starts background downloads on the first load.
 */
package com.sollanor.fuport.effect.executor;

import android.net.Uri;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.AutoUpdateRule;
import com.sollanor.fuport.common.effectstg.EffectCacheBase;
import com.sollanor.fuport.common.effectstg.EffectGroupCache;
import com.sollanor.fuport.common.effectstg.EffectGroupInfo;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectInfoStorage;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.effectstg.EffectStruct;
import com.sollanor.fuport.common.events.EffectsChangedEvent;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.sollanor.fuport.effect.panel.core.downloader.EffectSilentDownloader;
import com.sollanor.fuport.effect.panel.ui.EffectPanelState;
import com.sollanor.fuport.effect.panel.util.EffectCleaner.PanelInitAction;
import com.sollanor.fuport.effect.panel.util.EffectCleaner.PanelRefreshAction;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.request.NetworkRequest;
import com.lm.components.thread.task.TaskRunner;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.thread.TaskType;
import com.lm.components.threadpool.ThreadPools;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class EffectUpdateExecutor {
    /**
     * Static, so it is shared by every executor; it is cleared once silentDownload has been
     * started, either from a successful response or from onError with a buildable local struct.
     */
    static boolean firstLoad = true;
    static volatile boolean updating = false; // 控制不同地方发起的重复请求
    /**
     * Package-private so that the inserters, OldInfoFetcher and ApplyFinisher reach the info
     * storage through the executor they were given.
     */
    EffectStgManager effectInfoStorage;
    /**
     * Read by getLocalStruct and written by GroupInserter.
     */
    EffectCacheBase groupStorage;
    /**
     * Only getLocalStruct assigns it; when there are no stored groups it stays null, so the next
     * call tries again.
     */
    private EffectStruct localStruct = null;
    EffectUpdateListener listener;

    /**
     * Codes passed to onUpdateError here: 1001 for a failure response without ret 3502 or with no
     * response, 1002 for an exception while handling a success response, 1003 for ret 3502, and
     * 1004 when an update is already marked as running.
     */
    public interface EffectUpdateListener {
        void onStructReady(EffectStruct effectStruct);

        void onUpdateError(int s);
    }

    public EffectUpdateExecutor() {
        effectInfoStorage = EffectStgManager.getInstance();
        groupStorage = EffectGroupCache.getInstance();
    }

    public final void setListener(EffectUpdateListener effectUpdateListener) {
        this.listener = effectUpdateListener;
    }

    /**
     * Runs on an IO task and starts an update once minInterval ms have passed since the time
     * stored under key 20214, which is written after each successful update and on a ret 3502
     * error. Otherwise it updates only when no local struct can be built, first zeroing key 20204
     * so that the request sends resource_version 0.
     */
    public final void tryUpdate(final long minInterval) {
        Logger.i("EffectUpdateExecutor", "try update EffectUpdateExecutor");
        TaskRunner.execute(new Runnable() {
            @Override
            public final void run() {
                // A missing key yields 0, so a first run compares the full current time against
                // minInterval and passes.
                long lastUpdate = SettingsStore.CameraPrefs.INSTANCE.getLong(20214, 0L);
                long now = System.currentTimeMillis();
                //正常更新，判定时间
                if (now - lastUpdate >= minInterval) {
                    startUpdate();
                    return;
                }
                if (getLocalStruct() == null) {
                    //语义为强制更新，需要清一下版本号，还是走一遍流程（此处是逻辑不报错）
                    SettingsStore.CameraPrefs.INSTANCE.setInt(20204, 0);
                    Logger.e("EffectUpdateExecutor", "update by get local struct is null this is exception logic");
                    startUpdate();
                }
            }
        }, "tryUpdateEffect", TaskType.IO);
    }

    /**
     * While updating is set, this call sends nothing and reports 1004 if a listener exists.
     * Otherwise it sets the flag, which the response handler clears on its success and error
     * paths.
     */
    private void startUpdate() {
        if (updating) {
            if (listener != null) {
                listener.onUpdateError(1004);
                Logger.e("EffectUpdateExecutor", "update fail by conflict updating");
            }
        } else {
            updating = true;
            Logger.i("EffectUpdateExecutor", "update effect by url " + UrlHostManagerV2.effectResourcesUrl);

            Map<String, Object> params = new HashMap();
            params.put("pf", String.valueOf(FuCore.getCore().getPlatform()));
            // A non-zero host environment always asks with version 0; otherwise the version that
            // the last successful update stored under key 20204 is sent.
            if (UrlHostManagerV2.hostEnv != 0) {
                params.put("resource_version", 0);
            } else {
                params.put("resource_version", SettingsStore.CameraPrefs.INSTANCE.getInt(20204, 0));
            }
            params.put("vr", String.valueOf(Constants.VERSION_CODE));
            NetworkRequest request = new NetworkRequest(UrlHostManagerV2.effectResourcesUrl, params, null);
            NetworkManager.getInstance().send(request, new UpdateResponseHandler());
        }
    }

    public final void updateIfDue() {
        // 3600000 ms is one hour.
        tryUpdate(3600000L);
    }

    /**
     * Builds the struct lazily from group storage and caches it, filling each group's effect infos
     * by looking up its item ids in info storage. It returns null without caching when storage has
     * no groups or any step throws.
     */
    public final EffectStruct getLocalStruct() {
        try {
            if (localStruct == null) {
                List<EffectGroupInfo> groups = groupStorage.getGroupInfos();
                if (groups.size() == 0) {
                    Logger.e("EffectUpdateExecutor", "storage is null");
                    return null;
                } else {
                    for (EffectGroupInfo group : groups) {
                        List<Long> items = group.getItems();
                        group.setEffectInfos(effectInfoStorage.getEffects(items));
                    }

                    localStruct = new EffectStruct();
                    localStruct.firsts = groups;
                    // maxId and prefix come from the keys that onSuccess writes before it diffs.
                    localStruct.maxId = SettingsStore.CameraPrefs.INSTANCE.getInt(20209, 0);
                    localStruct.prefix = SettingsStore.CameraPrefs.INSTANCE.getString(20207, "");
                }
            }

            return localStruct;
        } catch (Exception e) {
            Logger.e("EffectUpdateExecutor", "getLocalStruct is null");
            return null;
        }
    }

    /**
     * Network callback for startUpdate; both of its paths move the work onto a pool thread and
     * clear updating.
     */
    final class UpdateResponseHandler implements NetworkRequest.NetworkRequestCallback {

        @Override
        public final void onSuccess(NetworkRequest request, final JSONObject response) {
            Logger.d("EffectUpdateExecutor", "onSceneSuccess : " + Thread.currentThread().getName());
            ThreadPools.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        Logger.i("EffectUpdateExecutor", "start to handle the data");
                        // Starts reading the stored infos on the io scheduler now, so the read
                        // overlaps with parsing. blockingFirst below waits for the value, and the
                        // BehaviorSubject keeps it even if it arrives first. An error from the
                        // fetch is rethrown there and ends in the 1002 path.
                        final Subject<Object> oldInfoSubject = BehaviorSubject.create().toSerialized();
                        Observable.just(1).subscribeOn(Schedulers.io()).subscribe(
                                new OldInfoFetcher(EffectUpdateExecutor.this, oldInfoSubject));
                        JSONObject data = response.getJSONObject("data");

                        String channel = data.optString("channel_jump_url", "");
                        // 渠道参数
                        if (FuCore.getCore().isNewUser && !TextUtils.isEmpty(channel)) {
                            Uri uri = Uri.parse(channel);
                            String groupIdStr = uri.getQueryParameter("group_id");
                            String effectIdStr = uri.getQueryParameter("effect_id");
                            if (!TextUtils.isEmpty(groupIdStr)) {
                                EffectPanelState.channelGroupId = Long.parseLong(groupIdStr);
                            }

                            if (!TextUtils.isEmpty(effectIdStr)) {
                                EffectPanelState.channelEffectId = Long.parseLong(effectIdStr);
                            }
                        }

                        // fastjson maps the data object onto EffectStruct; firsts, effectInfos,
                        // onlineStickers, onlineTimer, maxId, prefix and version are read from it
                        // below.
                        EffectStruct struct = JSON.parseObject(data.toString(), EffectStruct.class);
                        final EffectUpdateExecutor executor = EffectUpdateExecutor.this;
                        // When key 1011 equals 1, every matched effect counts as updated below;
                        // the key is reset to 0 only after a successful update.
                        final boolean autoUpdate =
                                SettingsStore.CameraPrefs.INSTANCE.getInt(1011, 0) == 1;
                        // Saved before the diff, so these values persist even if a later step
                        // throws.
                        SettingsStore.CameraPrefs.INSTANCE.setLong(20209, struct.maxId);
                        SettingsStore.CameraPrefs.INSTANCE.setString(20207, struct.prefix);
                        // A separate list holding the same group objects; the group loop below
                        // mutates those objects, so struct.firsts sees the changes too.
                        final List groups = new ArrayList<>(struct.firsts);
                        final List updatedInfos = new ArrayList<>();
                        final List newInfos = new ArrayList<>();

                        List<EffectInfo> effectInfos = struct.effectInfos;
                        Long now = System.currentTimeMillis();
                        final List oldInfos = (List) oldInfoSubject.blockingFirst();

                        // Old infos keyed by effect id. Each matched entry is removed in the loop
                        // below, so what remains afterwards is the stored effects that the
                        // response no longer lists.
                        LongSparseArray oldInfoMap = new LongSparseArray();
                        for (EffectInfo oldInfo : (List<EffectInfo>) oldInfos) {
                            oldInfoMap.put(oldInfo.getEffectId(), oldInfo);
                        }
                        // Taken before the loop empties the map: true when storage held any infos
                        // at all.
                        boolean oldInfosViable = oldInfoMap.size() > 0;

                        LongSparseArray newInfoMap = new LongSparseArray();
                        boolean hasNew = false;
                        // newInfoMap keeps every server info by id, new or matched, for filling
                        // the groups below.
                        for (EffectInfo info : effectInfos) {
                            newInfoMap.put(info.getEffectId(), info);
                            // An effect counts as new when storage had no infos at all or none
                            // with this id.
                            if (oldInfoMap.size() <= 0 || oldInfoMap.indexOfKey(info.getEffectId()) < 0) { //匹配失败即认为它是新的
                                long currentTs = now;
                                //最近2天内上架的个体表示为新特效
                                if (currentTs - info.getOnlineTs() < 1000 * 60 * 60 * 24 * 2) {
                                    info.setIsNew(1);
                                    hasNew = true;
                                }
                                info.setUseStatus(1);
                                info.setBitMask(-1);
                                newInfos.add(info);
                            } else {
                                EffectInfo oldInfo = (EffectInfo) oldInfoMap.get(info.getEffectId());

                                boolean changed = false;
                                // Only a version difference sets changed; differences in other
                                // fields alone do not.
                                if (oldInfo.getVersion() != info.getVersion()) {
                                    changed = true;
                                }

                                // When neither the version changed nor the flag from key 1011 is
                                // set, the stored record is kept as is and this info is not
                                // written.
                                if (changed || autoUpdate) {
                                    String oldZip = oldInfo.getZip();
                                    // A different zip for an effect whose old copy downloaded
                                    // successfully marks the new info as outdated and sets it not
                                    // to auto update.
                                    if (oldZip != null && !oldZip.equals(info.getZip())
                                            && oldInfo.getDownloadStatus() == EffectInfo.STATUS_DOWNLOAD_SUCC) {
                                        info.setDownloadStatus(EffectInfo.STATUS_DOWNLOAD_OUTDATE); //手动更新的服务器下发
                                        info.setIsAutoUpdate(EffectInfo.STATUS_NOT_NEED_AUTO_UPDATE);
                                    }

                                    if (struct.onlineStickers != null) {
                                        // A rule matching this id overrides that outdated state:
                                        // the info keeps a successful download status and gets the
                                        // Wi-Fi or the all-network auto-update status, depending
                                        // on whether net is 0.
                                        for (AutoUpdateRule rule : struct.onlineStickers) { //强制更新的服务器下发
                                            if (rule.effectId.longValue() == info.getEffectId()) {
                                                // Applies only when the stored version is not above
                                                // the rule's, the old info is neither not-downloaded
                                                // nor failed, and now minus 1000 × rule.version is
                                                // below onlineTimer days in ms. For example,
                                                // onlineTimer 3 gives 259200000 ms.
                                                if (oldInfo.getVersion() <= rule.version && oldInfo.getDownloadStatus() != EffectInfo.STATUS_NOT_DOWNLOAD
                                                        && oldInfo.getDownloadStatus() != EffectInfo.STATUS_DOWNLOAD_FAILED
                                                        && now - 1000L * rule.version < 1000L * 60 * 60 * 24
                                                        * struct.onlineTimer) {
                                                    info.setDownloadStatus(EffectInfo.STATUS_DOWNLOAD_SUCC);
                                                    if (rule.net == 0) {
                                                        info.setIsAutoUpdate(EffectInfo.STATUS_WIFI_NEED_AUTO_UPDATE);
                                                    } else {
                                                        info.setIsAutoUpdate(EffectInfo.STATUS_ALL_NEED_AUTO_UPDATE);
                                                    }

                                                    Logger.i("EffectUpdateExecutor",
                                                            "auto update id is " + rule.effectId + " version is " +
                                                                    rule.version);

                                                    info.setUpdateVersion(rule.version);
                                                    info.setUpdateFailTime(0);
                                                }
                                            }
                                        }
                                    }

                                    // An unchanged version keeps the stored tag type instead of
                                    // the server's.
                                    if (!changed) {
                                        info.setTagType(oldInfo.getTagType());
                                    }

                                    updatedInfos.add(info);
                                }

                                oldInfoMap.remove(info.getEffectId());
                            }
                        }

                        // Rebuilds each group's info list from newInfoMap in the order of its item
                        // ids. Ids that the response lists in a group but not in effectInfos are
                        // dropped from the group's items.
                        Iterator iter = groups.iterator();
                        while (iter.hasNext()) {
                            EffectGroupInfo group = (EffectGroupInfo) iter.next();
                            List groupInfos = group.getEffectInfos();
                            if (groupInfos == null) {
                                groupInfos = new ArrayList<>();
                                group.setEffectInfos(groupInfos);
                            }

                            List<Long> items = group.getItems();
                            // Bad ids are collected and removed after the iteration, because
                            // removing from items during its own iteration would invalidate the
                            // running iterator.
                            List badOnes = new ArrayList();

                            Iterator idIter = items.iterator();
                            while (idIter.hasNext()) {
                                Long id = (Long) idIter.next();
                                EffectInfo targetInfo = (EffectInfo) newInfoMap.get(id);
                                if (targetInfo != null) {
                                    groupInfos.add(targetInfo);
                                } else {
                                    badOnes.add(id);
                                }
                            }

                            idIter = badOnes.iterator();
                            while (idIter.hasNext()) {
                                Long id = (Long) idIter.next();
                                // id is a Long, so this calls remove(Object) and deletes the
                                // matching value, not the element at that index.
                                items.remove(id);
                                Logger.e("EffectUpdateExecutor", "waring: you give me bad effectId " + id);
                            }
                        }

                        Logger.i("EffectUpdateExecutor", "finish to diff map");
                        int index = 0;

                        // Each leftover was stored but is absent from the response; it is marked
                        // with use status 2 and written back rather than deleted.
                        while (index < oldInfoMap.size()) {
                            EffectInfo unknownOne = (EffectInfo) oldInfoMap.valueAt(index);
                            unknownOne.setUseStatus(2);
                            Logger.i("EffectUpdateExecutor", unknownOne.getEffectId() + " is down line");
                            updatedInfos.add(unknownOne);
                            ++index;
                        }

                        // Set before the inserts start; ApplyFinisher clears it once both have
                        // ended.
                        executor.effectInfoStorage.setUpdating(true);
                        final Subject<Object> groupSubject = BehaviorSubject.create().toSerialized();
                        // Both inserts are subscribed at once on io threads, so they may run in
                        // parallel; the concat only orders the waiting. take(1) turns each
                        // BehaviorSubject, which never completes by itself, into a source that
                        // completes after its first value.
                        Observable.just(1).subscribeOn(Schedulers.io())
                                .subscribe(new GroupInserter(executor, groups, groupSubject));
                        Completable gc = Completable.fromObservable(groupSubject.take(1));
                        final Subject<Object> infoSubject = BehaviorSubject.create().toSerialized();
                        Observable.just(1).subscribeOn(Schedulers.io())
                                .subscribe(new EffectInfoInserter(executor, newInfos, updatedInfos, infoSubject));
                        Completable ic = Completable.fromObservable(infoSubject.take(1));
                        // Group insert and info insert are concatenated; the finisher runs once
                        // both have ended, an error counting as the end.
                        Completable.concatArray(gc, ic).onErrorComplete()
                                .subscribe(new ApplyFinisher(executor));
                        // When storage already held infos, each group's infos are replaced with a
                        // read from info storage by its item ids, instead of the server objects
                        // assigned above.
                        if (oldInfosViable) {
                            iter = struct.firsts.iterator();
                            while (iter.hasNext()) {
                                EffectGroupInfo group = (EffectGroupInfo) iter.next();
                                List selectedInfo = group.getItems();
                                group.setEffectInfos(executor.effectInfoStorage.getEffects(selectedInfo));
                            }
                        }

                        // The listener receives the struct before the stored version, flag and
                        // timestamp are written below.
                        if (executor.listener != null) {
                            executor.listener.onStructReady(struct);
                        }

                        if (EffectUpdateExecutor.firstLoad) {
                            // firstLoad is shared across instances, so later loads skip this once
                            // it is cleared.
                            EffectUpdateExecutor.silentDownload(struct.prefix, executor.effectInfoStorage);
                            EffectUpdateExecutor.firstLoad = false;
                        }

                        // hasNew is set only for effects that went online within two days, not for
                        // every newly inserted one.
                        if (hasNew) { //存在新的个体
                            EffectsChangedEvent change = new EffectsChangedEvent();
                            EventBus.INSTANCE.post(change);
                        }

                        // These writes run only when every step above succeeded. After an
                        // exception the stored version, flag and timestamp stay as they were, so
                        // the next tryUpdate is not throttled.
                        SettingsStore.CameraPrefs.INSTANCE.setInt(20204, struct.version);
                        //更新完毕恢复手动更新的标志位
                        SettingsStore.CameraPrefs.INSTANCE.setInt(1011, 0);
                        SettingsStore.CameraPrefs.INSTANCE.setLong(20214,
                                System.currentTimeMillis());
                    } catch (Exception e) {
                        // Any exception in handling reports 1002, including a JSON error, a bad
                        // channel id or a failed old-info fetch.
                        EffectUpdateExecutor.updating = false;
                        if (listener != null) {
                            listener.onUpdateError(1002);
                            Logger.e("EffectUpdateExecutor", "update fail by json exception");
                        }
                    }
                    // Cleared on both paths, so a failed update does not block the next one.
                    updating = false;

                    // 刷新effectPanel
                    EffectInfoStorage storage = effectInfoStorage;
                    org.jetbrains.anko.b.a(storage, (Function1) (new PanelRefreshAction(storage)));
                }
            }, "resource scene success thread!!");
        }

        @Override
        public final void onError(final JSONObject response) {
            ThreadPools.post(new Runnable() {
                @Override
                public final void run() {
                    EffectUpdateExecutor.updating = false;
                    Logger.i("EffectUpdateExecutor", "error: " + response);
                    int failCode = 1001;
                    if (EffectUpdateExecutor.firstLoad) {
                        EffectStruct struct = getLocalStruct();
                        if (struct != null) {
                            EffectUpdateExecutor.silentDownload(struct.prefix, effectInfoStorage);
                            EffectUpdateExecutor.firstLoad = false;
                        }
                    }

                    if (response != null) {
                        // ret 3502 maps to 1003 and records the current time under key 20214, so
                        // tryUpdate waits a full interval before asking again; any other ret, or a
                        // null response, gives 1001.
                        failCode = response.optInt("ret") == 3502 ? 1003 : 1001;
                        if (failCode == 1003) {
                            SettingsStore.CameraPrefs.INSTANCE.setLong(20214,
                                    System.currentTimeMillis());
                            Logger.e("EffectUpdateExecutor", "update fail by version error");
                        } else if (failCode == 1001) {
                            Logger.e("EffectUpdateExecutor", "update fail by net error");
                        }
                    } else {
                        Logger.e("EffectUpdateExecutor", "update fail by net error");
                    }

                    if (listener != null) {
                        listener.onUpdateError(failCode);
                    }
                }
            }, "resource scene failed thread!!");
        }
    }

    /**
     * The storage must be an EffectStgManager, or the cast throws. PanelInitAction is passed on
     * whatever the prefix is, but downloads start only with a non-empty prefix and at least one
     * pending or online effect. Pending effects pass false to downloadSilently and online ones
     * pass true.
     */
    static void silentDownload(String prefix, EffectInfoStorage effectInfoStorage) {
        EffectStgManager manager = (EffectStgManager) effectInfoStorage;
        org.jetbrains.anko.b.a(manager, (Function1) new PanelInitAction(manager));
        if (TextUtils.isEmpty(prefix)) {
            Logger.e("EffectUpdateExecutor", "silent download effect fail by prefix is null");
        } else {
            List<EffectInfo> ordinaryOnes = manager.getPendingEffects();
            List<EffectInfo> independentOnes = manager.getOnlineEffects();
            if (ordinaryOnes.size() == 0 && independentOnes.size() == 0) {
                Logger.i("EffectUpdateExecutor", "not need silent update");
            } else {
                EffectSilentDownloader downloader = new EffectSilentDownloader(prefix, effectInfoStorage);
                downloader.downloadSilently(ordinaryOnes, false);
                downloader.downloadSilently(independentOnes, true);
            }
        }
    }
}
