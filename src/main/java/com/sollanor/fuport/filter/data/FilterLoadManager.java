/*
 * Queues filter effects that still need downloading and downloads them in the background in
 * priority order. sortPriorityOfGroups builds pendingTasks from the data center's categories.
 * SilentLoadThread then takes the threadMutex permit and loops: it takes a downloadSemaphore
 * permit, pops the head of the queue, records its id in downloadingIds and starts the download.
 * Download callbacks hand the permit back through onTaskFinished. releaseThreadMutexIfIdle frees
 * threadMutex only once the queue is empty and all five permits are free. postHighLevelTask
 * downloads a single effect at once, outside this queue. pendingTasks and downloadingIds are read
 * and changed under mLock.
 */
package com.sollanor.fuport.filter.data;

import android.util.LongSparseArray;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.FilterDownloadProcessor.FilterLoadListener;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public final class FilterLoadManager implements FilterLoadListener {

    //当前正在执行的任务
    AtomicInteger countOfExecuting = new AtomicInteger(0);

    //待执行的任务
    List<PriorityFilter> pendingTasks = new ArrayList<>();

    //正在下载的任务
    Set<Long> downloadingIds = new HashSet<>();

    //锁
    final Object mLock = new Object();

    //最多同时执行5个下载任务
    Semaphore downloadSemaphore = new Semaphore(5);

    //静默加载线程的互斥锁
    Semaphore threadMutex = new Semaphore(1);

    private LongSparseArray<Object> cachedResults = new LongSparseArray<>();
    private final Object cacheLock = new Object();

    private FilterLoadManager() {
    }

    /**
     * 单例懒加载
     */
    public static final class InstanceHolder {

        /**
         * Created when InstanceHolder is first initialized, which the JVM does once and
         * thread-safely, so the private constructor runs a single time.
         */
        public static final FilterLoadManager INSTANCE = new FilterLoadManager();

    }


    /**
     * 对每个effect的优先级进行排序
     */
    final boolean sortPriorityOfGroups() {
        // Returns false without touching pendingTasks when there is no filter data or no category,
        // so the calling thread can stop early.
        if (FilterDataCenter.getInstance().state.getFilterStruct() == null) {
            return false;
        }
        List<FilterCategory> sortGroups = Arrays.asList(FilterDataCenter.getInstance().state.categories);
        if (sortGroups.size() == 0) {
            Logger.e("FilterLoadManager", "sortPriorityOfGroups->local effect group is empty!");
            return false;
        }
        Logger.d("FilterLoadManager", "sortPriorityOfGroups->start sort priority of groups");

        List<PriorityFilter> tempList = new ArrayList<>();
        for (int i = 0; i < sortGroups.size(); i++) {
            FilterCategory group = sortGroups.get(i);
            if (group.getFilterInfoList() == null || group.getFilterInfoList().isEmpty()) {
                continue;
            }
            int beautyIndex = 0;//滤镜组内的计数，前6个为高优先级
            int filterIndex = 0;//其他组内的计数，前6个优先级较高

            for (FilterInfo effectInfo : group.getFilterInfoList()) {
                if (effectInfo.getDownloadStatus() == 3) {//已下载
                    Logger.d("FilterLoadManager", "sortPriorityOfGroups->the effect[" + effectInfo.getResourceId() + "] is donloaded, ignore it");
                    continue;
                }
                if (!effectInfo.isNeedDownload()) {
                    continue;//不需要下载
                }
                PriorityFilter task = new PriorityFilter();
                task.filterId = effectInfo.getResourceId();
                task.filterInfo = effectInfo;
                // Lower values are downloaded first once the list is sorted ascending. beautyIndex
                // counts every queued effect in the group, favorites included. For example, if the
                // first two queued effects are favorites, only the next four get priority 1
                // through the index rule, and a visible seventh one gets 2.
                if (group.isFilterType()) {
                    if (group.getFavoriteList() != null && group.getFavoriteList().contains(effectInfo.getResourceId())) {//喜欢的优先级最高
                        task.setPriority(1L);
                    } else if (beautyIndex < 6) {
                        task.setPriority(1L);
                    } else if (!effectInfo.isVisible()) {//屏幕不可见的优先级
                        task.setPriority(6L);
                    } else {
                        task.setPriority(2L);
                    }
                    beautyIndex++;
                } else if (group.isSkinType() || group.isBeautifyType()) {
                    task.setPriority(1L);
                } else if (group.isFilterType() || group.isBeautifyType() || group.isSkinType() || group.isNewComplexionGroup()) {
                    if (filterIndex < 6) {
                        task.setPriority(3L);
                        filterIndex++;
                    } else {
                        task.setPriority(4L);
                    }
                } else {
                    // Any other group type is queued at 5, ahead only of hidden filter-type
                    // effects at 6.
                    task.setPriority(5L);
                }
                // PriorityFilter.equals compares filterId only, so an effect listed in several
                // groups is queued once, with the priority from the first group that lists it.
                if (!tempList.contains(task)) {//不要添加重复的任务
                    tempList.add(task);
                }
            }

        }
        try {
            Collections.sort(tempList);//升序排列,若发生异常则不排序
        } catch (Exception e) {

        }
        Logger.d("FilterLoadManager", "pending execute size = " + tempList.size());
        // The whole queue is replaced, dropping anything still pending from an earlier sort.
        pendingTasks = tempList;
        return true;
    }

    /**
     * Success and failure both go through onTaskFinished, so a download reported to this listener
     * returns its permit whichever way it ends.
     */
    @Override
    public final void onFilterDownloaded(FilterInfo effectInfo) {
        onTaskFinished(effectInfo.getResourceId());
    }

    @Override
    public final void onFilterFailed(long effectId) {
        onTaskFinished(effectId);
    }

    /**
     * The permit and the downloading id are cleared before releaseThreadMutexIfIdle runs, because
     * that check only frees the thread mutex once all five permits are back.
     */
    private void onTaskFinished(long filterId) {
        //任务完成
        downloadSemaphore.release();
        //同步更新正在下载的任务
        synchronized (mLock) {
            downloadingIds.remove(filterId);
        }
        //检测特效是否都下载完成，决定是否要释放线程互斥锁
        releaseThreadMutexIfIdle();
        synchronized (cacheLock) {
            cachedResults.get(filterId);
        }
        removeCachedResult(filterId);
    }

    /**
     * Starts the download at once with load mode 6 and no listener, without taking a download
     * permit. The effect is removed from pendingTasks (matched by filterId) so the background
     * thread won't fetch it again. It is skipped entirely while the same id is already being
     * downloaded.
     */
    public final void postHighLevelTask(FilterInfo effectInfo) {
        if (effectInfo == null) {
            Logger.w("FilterLoadManager", "postHighLevelTask-> effectInfo is null");
            return;
        }
        PriorityFilter task;
        synchronized (mLock) {
            // 正在下载的特效
            if (downloadingIds.contains(effectInfo.getResourceId())) {
                return;
            }
            task = new PriorityFilter();//新建task
            task.filterId = effectInfo.getResourceId();
            task.filterInfo = effectInfo;
            task.loadMode = 6;
            pendingTasks.remove(task);
        }
        FilterDataCenter.getInstance().downloadFilter(task.filterInfo, null, task.loadMode);
        Logger.d("FilterLoadManager", "SilentLoadThread->manually-download filter, filterId = " + task.filterId + ", mCountOfExecuting = " + countOfExecuting + ", queue size = " + pendingTasks.size());
    }

    /**
     * 后台线程，加载未下载的滤镜
     */
    public final class SilentLoadThread extends Thread {
        /**
         * Passed to every download this thread starts. Permits come back only through
         * onTaskFinished, so this listener's callbacks need to reach it for the loop to keep
         * getting permits.
         */
        private FilterLoadListener listener;

        public SilentLoadThread(String name, FilterLoadListener listener) {
            setName(name);
            this.listener = listener;
        }

        @Override
        public final void run() {
            try {
                // Held until the queue drains and every download has finished, so a second
                // SilentLoadThread waits here instead of re-sorting and replacing the queue under
                // a running one.
                threadMutex.acquire();
            } catch (InterruptedException e) {
                Logger.e("FilterLoadManager", "SilentLoadThread->acquire thread mutex interrupted", e);
            }
            boolean initFlag = sortPriorityOfGroups();
            if (!initFlag) {
                releaseThreadMutexIfIdle();//没有可排序的任务，释放线程互斥锁
                return;
            }
            while (true) {
                PriorityFilter task = null;
                try {
                    // Blocks once five downloads are in flight; the permit taken here is returned
                    // by onTaskFinished when that download reports back.
                    downloadSemaphore.acquire();
                } catch (InterruptedException e) {
                    Logger.e("FilterLoadManager", "SilentLoadThread->acquire interrupted", e);
                }
                synchronized (mLock) {
                    if (pendingTasks.size() > 0) {
                        task = pendingTasks.remove(0);
                        if (task != null) {
                            // 把下载任务放入正在下载集合
                            downloadingIds.add(task.filterId);
                        }
                    }
                }
                // With the queue exhausted, the unused permit is returned first so
                // availablePermits can reach 5. The mutex is then released only if no download is
                // still running; otherwise the last onTaskFinished releases it.
                if (task == null) {
                    Logger.w("FilterLoadManager", "SilentLoadThread->task queue is empty~");
                    downloadSemaphore.release();
                    releaseThreadMutexIfIdle();//未拿到任务，释放互斥锁
                    return;
                }
                // 开启下载
                FilterDataCenter.getInstance().downloadFilter(task.filterInfo, listener, task.loadMode);
                Logger.d("FilterLoadManager", "SilentLoadThread->auto-download filter, filterId = " + task.filterId + ", mCountOfExecuting = " + countOfExecuting + ", queue size = " + pendingTasks.size());
            }
        }
    }

    /**
     * Called from the thread and after each finished download; whichever call first sees an empty
     * queue and five free permits returns threadMutex.
     */
    final void releaseThreadMutexIfIdle() {
        int queueSize;
        synchronized (mLock) {
            queueSize = pendingTasks.size();
        }
        Logger.d("FilterLoadManager", "mSemaphore.availablePermits()= " + downloadSemaphore.availablePermits() + ", queueSize = " + queueSize);
        if (queueSize == 0 && threadMutex != null && downloadSemaphore.availablePermits() == 5) {
            // Skips the release when the mutex is already free, since another release would lift
            // it above one permit and let two threads run at once.
            if (threadMutex.availablePermits() != 1) {
                threadMutex.release();
                Logger.d("FilterLoadManager", "mThreadMutex Released");
            }
        }
    }

    /**
     * Drops the cached entry for the effect under cacheLock; called after each finished download.
     */
    private void removeCachedResult(long effectId) {
        synchronized (cacheLock) {
            cachedResults.remove(effectId);
        }
    }
}
