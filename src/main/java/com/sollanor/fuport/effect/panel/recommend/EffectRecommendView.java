/*
 * Shows a vertical column of recommended effects, one EffectItemView per EffectInfo stacked by top
 * margin, with a dot icon that slides to the selected row. A click either applies the effect at
 * once or first downloads it through EffectDownloader and applies it on success; applying
 * dispatches an EffectSelectEvent, moves the dot and stores the use time in the background. A long
 * press marks the effect as collected. While attached, the view builds an EffectInfoManager from
 * the locally stored EffectStruct and listens to it, so download and collection changes update the
 * matching rows; detaching removes the listener and drops the manager.
 */
package com.sollanor.fuport.effect.panel.recommend;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.effectstg.EffectStruct;
import com.sollanor.fuport.common.events.EffectCollectionEvent;
import com.sollanor.fuport.common.events.EffectSelectEvent;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.effect.db.mark.CornerMarkConfig;
import com.sollanor.fuport.effect.executor.EffectUpdateExecutor;
import com.sollanor.fuport.effect.panel.core.downloader.EffectDownloader;
import com.sollanor.fuport.effect.panel.data.EffectChangeListener;
import com.sollanor.fuport.effect.panel.data.EffectInfoManager;
import com.sollanor.fuport.effect.share.ShareInfo;
import com.sollanor.fuport.effect.stickerreport.StickerReporter;
import com.sollanor.fuport.libeffect.R;
import com.sollanor.fuport.uimodule.activity.UiFragment;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.EventBus;
import com.lm.components.threadpool.ThreadPools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

public class EffectRecommendView extends FrameLayout implements EffectChangeListener {

    /**
     * Log messages from this view and its nested consumers use EffectItemView's simple name as
     * tag.
     */
    static final String TAG = EffectItemView.class.getSimpleName();

    /**
     * Rows in display order: row i sits at top margin i * itemHeight, and selectedIndex and each
     * row's mPosition index this list.
     */
    public List<EffectItemView> items = new ArrayList<>();

    /**
     * Set to the first row's id by setEffectInfos and to the applied id by selectItem; a click on
     * the row with this id is ignored.
     */
    public long selectedEffectId;

    ImageView selectedIcon;

    EffectDownloader downloader;

    private int itemHeight;

    /**
     * Row the selection dot sits on; once its animation ends the dot's translationY equals
     * selectedIndex * itemHeight.
     */
    private int selectedIndex;
    private int selectedIconSize;

    WeakReference<UiFragment> fragmentRef;

    public EffectInfoManager dataManager;

    /**
     * Comma-joined names and ids of the shown rows, appended by setEffectNameAndIds, trimmed in
     * setEffectInfos, reset by clearItems and sent by reportShowSticker.
     */
    private String effectNames = "";
    private String effectIds = "";
    private long firstEffectId;

    EffectItemView.ItemActionListener itemListener = new EffectItemView.ItemActionListener() {
        @Override
        public void onItemClick(long effectId, int pos) {
            // Returning here keeps a second click on the selected row from dispatching another
            // event or starting a download.
            if (selectedEffectId == effectId) {
                return;
            }
            EffectItemView item = items.get(pos);
            EffectInfo info = EffectStgManager.getInstance().getEffect(effectId);
            if (item != null && info != null) {
                // Any status other than STATUS_DOWNLOAD_SUCC goes through the downloader before
                // the effect is applied.
                if (info.getDownloadStatus() != EffectInfo.STATUS_DOWNLOAD_SUCC) {
                    // 未下载完成，先下载再使用
                    if (downloader == null && dataManager != null) {
                        // The downloader is made on first need from dataManager, which exists only
                        // while the view is attached; without it no download starts, though the
                        // click is still reported below.
                        downloader = new EffectDownloader(dataManager);
                    }
                    if (downloader != null) {
                        // The item receives status 1 when the subscription starts, 3 on success
                        // just before the effect is applied, and 2 on error; the success and error
                        // callbacks run on the main thread.
                        downloader.downloadEffect(info.getEffectId(), false, false)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .doOnSubscribe(new Consumer() {
                                    @Override
                                    public final void accept(Object it) throws Exception {
                                        if (item != null && item.getContext() != null) {
                                            item.getDownloadStatusChangedLsn().onDownloadStatusChanged(1);
                                        }
                                    }
                                })
                                .subscribe(new Consumer() {
                                    @Override
                                    public final void accept(Object it) throws Exception {
                                        if (item != null && item.getContext() != null) {
                                            item.getDownloadStatusChangedLsn().onDownloadStatusChanged(3);
                                        }
                                        // Applying only after success means a failed download
                                        // leaves the selection and dot where they were.
                                        useEffect(info, item);
                                        Logger.d(TAG, "download effect success:" + info.getEffectId());
                                    }
                                }, new Consumer() {
                                    @Override
                                    public final void accept(Object it) throws Exception {
                                        if (item != null && item.getContext() != null) {
                                            item.getDownloadStatusChangedLsn().onDownloadStatusChanged(2);
                                        }
                                        Logger.i(TAG, "download effect failed:" + info.getEffectId());
                                    }
                                });
                        // The reported position is the item's index in items, the same slot the
                        // view was given in setEffectInfos.
                        int position = items.indexOf(item);
                        StickerReporter.reportDownloadSticker(false, info.getName(), position, "item_rec", -1,
                                info.getEffectId(), info.getCollectionTime() > 0, "");
                    }
                } else {
                    // 直接使用
                    useEffect(info, item);
                }
                // The click is reported on both paths, whether a download was needed or not.
                String cornerMarkName = CornerMarkConfig.Companion.getInstance().getNameByType(info.getSmallIconType());
                StickerReporter.reportClickSticker(false, info.getName(), pos, "item_rec", -1,
                        info.getEffectId(), info.getCollectionTime() > 0L, "", cornerMarkName, info.getAdMonitor());
            }
        }

        @Override
        public void onItemLongPress(EffectInfo info) {
            // Collected effects are skipped, so a long press can only add a collection, never
            // remove it.
            if (info.getCollectionTime() > 0) {
                return;
            }
            if (fragmentRef != null && fragmentRef.get() != null) {
                Activity activity = fragmentRef.get().getActivity();
                if (activity != null) {
                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    // The pattern waits 20 ms, vibrates 30 ms and does not repeat (-1).
                    vibrator.vibrate(new long[]{20, 30}, -1);
                }
            }
            // The change is made on a copy so info is left untouched; the mask and values read
            // between the two resetMask calls describe just this update and go to upsertEffect.
            final EffectInfo newInfo = new EffectInfo(info);
            newInfo.resetMask();
            newInfo.setCollectionTime(System.currentTimeMillis());
            final ContentValues value = newInfo.getDatabaseContentValues();
            final long mask = newInfo.getBitMask();
            newInfo.resetMask();

            // The database write runs on a pool thread, so the event and report below do not wait
            // for it.
            ThreadPools.post(new Runnable() {
                @Override
                public final void run() {
                    EffectStgManager.getInstance().upsertEffect(info.getEffectId(), mask, value);
                }
            }, "colection_effect");

            SettingsStore.CameraPrefs.INSTANCE.setInt("sys_effect_has_collectted", 1);

            EventBus.Holder.instance.dispatch(new EffectCollectionEvent());
            // collectPos stays -1 when no row carries this effect id.
            int collectPos = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getEffectId() == info.getEffectId()) {
                    collectPos = i;
                    break;
                }
            }
            String cornerMarkName = CornerMarkConfig.Companion.getInstance().getNameByType(info.getSmallIconType());

            StickerReporter.reportCollectSticker(
                    info.getEffectId(),
                    info.getName(),
                    collectPos,
                    "item_rec",
                    -1,
                    cornerMarkName
            );
        }
    };

    public boolean hasLoaded;

    public Handler mUiHandler = new Handler(Looper.getMainLooper());

    public EffectRecommendView(Context context) {
        this(context, null);
    }

    public EffectRecommendView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectRecommendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Row height and dot size come from dimension resources; the dot is created here but added
        // to the layout only by setEffectInfos.
        itemHeight = (int) context.getResources().getDimension(R.dimen.rec_effect_item_height);
        selectedIconSize = (int) context.getResources().getDimension(R.dimen.rec_effect_item_selected_icon_size);
        selectedIcon = new ImageView(context);
        selectedIcon.setImageResource(R.drawable.ic_select_effect_dot);
    }

    public void setFragment(UiFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * With null or empty input nothing changes. Rows are appended without removing earlier ones,
     * and afterwards the first row is selected with the dot at translation 0.
     */
    public void setEffectInfos(List<EffectInfo> infos) {
        if (infos != null && infos.size() > 0) {
            for (int i = 0; i < infos.size(); i++) {
                EffectInfo info = infos.get(i);
                EffectItemView itemView = new EffectItemView(getContext());
                EffectItemView.ItemActionListener listener = itemListener;
                // Each icon URL is the stored prefix setting followed by the info's icon path.
                String iconPrefix = SettingsStore.CameraPrefs.INSTANCE.getString(20207);
                itemView.mEffectInfo = info;
                itemView.mEffectId = info.getEffectId();
                itemView.mPosition = i;
                itemView.iconView.getHierarchy().setPlaceholderImage(R.drawable.sns_ic_sticker_n);
                itemView.iconView.setImageURI(iconPrefix + info.getIcon());
                itemView.setUpClick(listener);
                // 显示收藏 icon
                if (info.getCollectionTime() > 0 ) {
                    itemView.collectionIcon.setVisibility(VISIBLE);
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
                // Rows are stacked by top margin: with itemHeight 60, row 2 starts 120 below the
                // top.
                params.topMargin = params.height * i;
                addView(itemView, params);
                items.add(itemView);

                setEffectNameAndIds(info);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(selectedIconSize, selectedIconSize);
            params.gravity = Gravity.LEFT;
            // This centres the dot in the first row: itemHeight 60 and a 12 dot give a top margin
            // of 24; later rows are reached through translationY.
            params.topMargin = (itemHeight - selectedIconSize) / 2;
            selectedIcon.setTranslationY(0);
            addView(selectedIcon, params);
            firstEffectId = infos.get(0).getEffectId();
            selectedEffectId = firstEffectId;
            selectedIndex = 0;
            // 去掉末尾的逗号
            if (effectNames != null && effectNames.length() > 1) {
                effectNames = effectNames.substring(0, effectNames.length() - 1);
            }

            if (effectIds != null && effectIds.length() > 1) {
                effectIds = effectIds.substring(0, effectIds.length() - 1);
            }
        }
    }

    /**
     * Removes every child, the dot included, and empties the rows and joined strings;
     * selectedIndex and selectedEffectId keep their old values until the next setEffectInfos.
     */
    public final void clearItems() {
        removeAllViews();
        items.clear();
        effectNames = "";
        effectIds = "";
    }

    /**
     * Dispatches the select event for the group item_rec, moves the dot, then stores the use time
     * on a pool thread; the copy is given an empty group list before its values are captured.
     */
    void useEffect(final EffectInfo info, final EffectItemView item) {
        EffectSelectEvent event = new EffectSelectEvent();
        event.mEffectId = info.getEffectId();
        event.effectName = info.getName();
        event.mGroupName = "item_rec";
        event.traceId = "";
        event.isSelected = true;
        event.isGame = info.getIsGame() == 1;
        event.isCollected = info.getCollectionTime() > 0;
        event.ratioLimited = info.getRatioLimited();
        event.showShareEntry = ShareInfo.shouldShowShareEntry(info);
        event.isAr = info.isAr();
        event.smallIconType = info.getSmallIconType();
        event.iconUrl = info.getIconUrl();
        event.isShareSticker = ShareInfo.isShareSticker(info);

        EventBus.Holder.instance.dispatch(event);
        selectItem(info.getEffectId(), item);

        final EffectInfo newInfo = new EffectInfo(info);
        newInfo.resetMask();
        newInfo.setUseTime(System.currentTimeMillis());
        newInfo.setGroupList(new ArrayList<>());
        final ContentValues value = newInfo.getDatabaseContentValues();
        final long mask = newInfo.getBitMask();
        newInfo.resetMask();
        ThreadPools.post(new Runnable() {
            @Override
            public final void run() {
                EffectStgManager.getInstance().upsertEffect(info.getEffectId(), mask, value);
            }
        }, "update_use_effect");
    }

    /**
     * Records the new id, then slides the dot over 150 ms from the old row to the new one: row 0
     * to row 2 with itemHeight 60 animates translationY from 0 to 120. selectedIndex changes at
     * once, before the animation ends, and the same row changes nothing beyond the id.
     */
    void selectItem(long effectId, EffectItemView item) {
        selectedEffectId = effectId;
        int current = items.indexOf(item);
        if (selectedIndex != current) {
            // 选中标记移动到新的位置
            ValueAnimator animator = ValueAnimator.ofInt(selectedIndex * itemHeight, current * itemHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    int scalar = (Integer) animation.getAnimatedValue();
                    selectedIcon.setTranslationY(scalar);
                }
            });
            animator.setDuration(150);
            animator.start();
            selectedIndex = current;
        }
    }

    /**
     * Sends one show_sticker event covering every shown row, with the first row's id as source_id
     * and fromTab as rec_tab.
     */
    public final void reportShowSticker(String fromTab) {
        HashMap params = new HashMap();
        params.put("stickers", effectNames);
        params.put("sticker_id", effectIds);
        params.put("sticker_bag", "item_rec");
        params.put("source_id", firstEffectId);
        params.put("rec_tab", fromTab);
        StatsReporter.reportEventWithParams("show_sticker", params);
    }

    /**
     * Height of the rows alone, e.g. 5 rows of 60 give 300.
     */
    public int getItemsHeight() {
        return items.size() * itemHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Builds dataManager from the stored effect struct; onDetachedFromWindow drops it again.
        io.reactivex.Observable.create(new LocalStructSource(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DataManagerInitConsumer(this), new InitFailedConsumer(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dataManager != null) {
            // attach 的地方会 add listener，否则实际上会一直监听
            dataManager.removeListener(this);
            dataManager.detach();
            // Cleared so the view holds no detached manager; a new one is made by
            // DataManagerInitConsumer.
            dataManager = null;
        }
    }

    interface DownloadStatusListener {
        public void onDownloadStatusChanged(int status);
    }

    /**
     * Called by dataManager while attached; propertyMask says which fields of info changed, and
     * only the row showing effectId is updated.
     */
    @Override
    public final void onEffectChanged(long effectId, @NotNull EffectInfo info, long propertyMask) {
        EffectItemView item;
        Iterator<EffectItemView> iterator = items.iterator();

        // Finds the first row with effectId; when none matches the loop ends with item null and
        // both updates below are skipped.
        while (true) {
            if (iterator.hasNext()) {
                EffectItemView it = iterator.next();
                if (it.getEffectId() != effectId) {
                    continue;
                }

                item = it;
                break;
            }

            item = null;
            break;
        }

        // 下载状态变化
        if ((0x10L & propertyMask) > 0L && item != null && item.mEffectInfo != null) {
            // When bit 0x10 is set, only the status and time are copied into the row's own info.
            item.mEffectInfo.setDownloadStatus(info.getDownloadStatus());
            item.mEffectInfo.setDownloadTime(info.getDownloadTime());
        }

        // 收藏状态变化
        if ((0x8000000000L & propertyMask) > 0L && item != null) {
            // isNameChange is true unless both the row and info were already collected: a newly
            // collected row plays the show animation, an already collected one just stays visible,
            // and a time of 0 or less hides the icon.
            boolean isNameChange = item.mEffectInfo.getCollectionTime() > 0L && info.getCollectionTime() > 0L ? false : true;
            item.mEffectInfo.setCollectionTime(info.getCollectionTime());
            if (info.getCollectionTime() > 0L) {
                if (isNameChange) {
                    item.collectionIcon.playShowAnimation();
                } else {
                    item.collectionIcon.setVisibility(VISIBLE);
                }
            } else {
                item.collectionIcon.setVisibility(GONE);
            }
        }

    }

    /**
     * Appends the name, skipped when null, and the id, each with a trailing comma; for names a, b
     * and ids 1, 2 this gives "a,b," and "1,2,".
     */
    private void setEffectNameAndIds(EffectInfo info) {
        // 构建 effectNames & effectIds
        if (effectNames == null) {
            effectNames = "";
        }
        if (effectIds == null) {
            effectIds = "";
        }
        if (info.getName() != null) {
            effectNames = effectNames + info.getName() + ",";
        }
        effectIds = effectIds + info.getEffectId() + ",";
    }

    /**
     * Only logs, so dataManager stays null: no row updates arrive and clicks cannot create a
     * downloader until the next attach.
     */
    public static final class InitFailedConsumer implements Consumer {
        final EffectRecommendView view;

        public InitFailedConsumer(EffectRecommendView view) {
            this.view = view;
        }

        @Override
        public final void accept(Object it) throws Exception {
            Logger.i(EffectRecommendView.TAG, "initEffectInfoManager failed");
        }
    }

    public static final class LocalStructSource implements ObservableOnSubscribe<EffectStruct> {
        final EffectRecommendView view;

        public LocalStructSource(EffectRecommendView view) {
            this.view = view;
        }

        @Override
        public final void subscribe(ObservableEmitter<EffectStruct> emitter) {
            EffectUpdateExecutor executor = new EffectUpdateExecutor();
            EffectStruct struct = executor.getLocalStruct();
            emitter.onNext(struct);
        }
    }

    /**
     * Runnable wrapper that calls clearItems on the given view when run.
     */
    public static final class ClearItemsTask implements Runnable {
        final EffectRecommendView view;

        public ClearItemsTask(EffectRecommendView view) {
            this.view = view;
        }

        @Override
        public final void run() {
            view.clearItems();
        }
    }

    /**
     * Runnable wrapper that moves the selection to itemView for info's effect id when run.
     */
    public static final class SelectItemTask implements Runnable {
        final EffectRecommendView view;
        final EffectInfo info;
        final EffectItemView itemView;

        public SelectItemTask(EffectRecommendView view, EffectInfo info, EffectItemView itemView) {
            this.view = view;
            this.info = info;
            this.itemView = itemView;
        }

        @Override
        public final void run() {
            view.selectItem(info.getEffectId(), itemView);
        }
    }

    public static final class DataManagerInitConsumer implements Consumer {
        final EffectRecommendView view;

        public DataManagerInitConsumer(EffectRecommendView view) {
            this.view = view;
        }

        @Override
        public final void accept(Object o) throws Exception {
            EffectStruct it = (EffectStruct) o;
            if (it != null) {
                view.dataManager = new EffectInfoManager(it, EffectStgManager.getInstance());
                view.dataManager.attach();
                view.dataManager.addListener(view);
            }

        }
    }
}
