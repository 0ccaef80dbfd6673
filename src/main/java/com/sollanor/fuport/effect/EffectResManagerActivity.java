/*
 * Shows the user's effects in a grid for multi-select deletion. A background load merges local
 * effects with recommended ones whose collection time is not positive, removes duplicate ids, and
 * hands the items to the main thread. Selection lives in each item's flag together with
 * selectedCount and allSelected, and the delete button's text and enabled state follow the count.
 * After confirmation, a pool thread resets the stored state of each selected effect, deletes its
 * unzipped files and sends events; the main thread then drops those items and reports statistics.
 */
package com.sollanor.fuport.effect;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.events.CancelApplyEffectEvent;
import com.sollanor.fuport.common.events.DeleteEffectEvent;
import com.sollanor.fuport.common.events.EffectResetEvent;
import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.libeffect.R;
import com.sollanor.fuport.uimodule.activity.BaseGalleryActivity;
import com.sollanor.fuport.uimodule.image.FuImageView;
import com.sollanor.fuport.uimodule.view.ConfirmDialog;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.EventBus;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * @ClassName EffectResManagerActivity
 * @Description 特效资源管理
 */
public class EffectResManagerActivity extends BaseGalleryActivity implements View.OnClickListener {

    /**
     * One grid cell; selected is toggled by taps and by select-all, and identity keeps the id and
     * name copied at load time, with the name used in the delete report.
     */
    final static class SelectableItem {

        EffectInfo info;
        EffectIdentity identity;
        boolean selected;
        String iconUrl;
    }

    static final class EffectIdentity {
        long effectId;
        String name;
    }

    View contentLayout;

    View mEmptyView;
    GridView resGrid;
    TextView deleteButton;
    /**
     * True from the delete confirmation until the main-thread post after deletion; while it is
     * set, taps and select-all are ignored.
     */
    boolean deleting;

    /**
     * Changed only on the main thread, through the posted runnables that add loaded items and
     * remove deleted ones.
     */
    ArrayList<SelectableItem> items;
    EffectGridAdapter adapter;
    /**
     * Rebuilt on each load and used to keep only the first item for each effect id.
     */
    HashSet<Long> loadedEffectIds;
    Handler mUiHandler;
    /**
     * Kept in step with the items' selected flags by the tap handler and select-all, and reset to
     * 0 after a deletion.
     */
    int selectedCount;
    
    @Override
    public final int getContentLayout() {
        return R.layout.activity_effect_res_manger_layout;
    }


    @Override
    public final int getStatusBarColor() {
        return android.R.color.transparent;
    }

    @Override
    public final void initContent(FrameLayout container,
                                  Bundle savedInstanceState) {
        findViewById(R.id.finish_btn).setOnClickListener(this);
        findViewById(R.id.select_all_btn).setOnClickListener(this);
        deleteButton = findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(this);

        resGrid = findViewById(R.id.res_list);
        contentLayout = findViewById(R.id.content_layout);
        mEmptyView = findViewById(R.id.empty_view);
        items = new ArrayList<>();
        adapter = new EffectGridAdapter();
        // items, adapter and mUiHandler must exist before the load is posted, because the
        // background runnable uses them.
        mUiHandler = new Handler(Looper.getMainLooper());

        // Runs with selectedCount at 0, so the button starts out disabled.
        updateDeleteButton();
        ThreadPools.post(targetRunnable, "effect_loadData");
        resGrid.setAdapter(adapter);
        resGrid.setSelector(new ColorDrawable(0));

        resGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Selection cannot change while the background delete pass is reading it.
                if (deleting) {
                    return;
                }

                SelectableItem item = items.get(i);
                // The count is adjusted from the old flag before that flag is flipped, and it
                // never drops below 0.
                if (item.selected) {
                    if (selectedCount > 0)
                        selectedCount--;
                    else
                        selectedCount = 0;
                } else {
                    selectedCount++;
                }

                // For example, with 3 items and the third one tapped into the selection, 3 == 3
                // makes allSelected true, so the next select-all tap clears every item.
                allSelected = selectedCount == items.size();

                item.selected = !item.selected;
                updateDeleteButton();
                adapter.notifyDataSetChanged();
            }
        });

    }

    Runnable targetRunnable = new Runnable() {
        @Override
        public void run() {
            loadedEffectIds = new HashSet<>();
            final ArrayList<SelectableItem> loaded = new ArrayList<>();
            List<EffectInfo> mSelfEffectsList = EffectStgManager.getInstance().getLocalEffects();
            List<EffectInfo> mLoveEffectList = EffectStgManager.getInstance().getRecommendedEffects();

            List<EffectInfo> mediaArray = new ArrayList<>();
            // Local effects come first, so on a duplicate id the local entry is the one kept.
            if (mSelfEffectsList != null) {
                mediaArray.addAll(mSelfEffectsList);
            }
            // Only recommended effects whose collection time is zero or less are appended.
            for (EffectInfo effectInfo : mLoveEffectList) {
                if (effectInfo.getCollectionTime() <= 0) {
                    mediaArray.add(effectInfo);
                }
            }

            if (mediaArray.size() > 0) {
                for (EffectInfo effectInfo : mediaArray) {
                    // For example, id 7 in both lists yields a single item, built from the local
                    // entry.
                    if (!loadedEffectIds.contains(effectInfo.getEffectId())) {
                        SelectableItem item = new SelectableItem();
                        item.info = effectInfo;
                        item.iconUrl = effectInfo.getIcon();
                        item.selected = false;
                        loaded.add(item);
                        loadedEffectIds.add(effectInfo.getEffectId());
                        EffectIdentity identity = new EffectIdentity();
                        identity.effectId = effectInfo.getEffectId();
                        identity.name = effectInfo.getName();
                        item.identity = identity;
                    }
                }
            }

            // The list is built off the main thread, and the adapter's data is changed only inside
            // this posted runnable.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    items.addAll(loaded);
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                }
            });
        }
    };

    public final void updateEmptyState() {
        if (items.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    public final void updateDeleteButton() {
        // A count of 0 shows the plain label and disables the button; a count of 2 shows the label
        // followed by "(2)" and enables it.
        if (selectedCount == 0) {
            deleteButton.setTextColor(getResources().getColor(R.color.effect_delete_color));
            deleteButton.setText(R.string.str_delete);
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setTextColor(getResources().getColor(R.color.app_color));
            deleteButton.setText(String.format(Locale.CHINESE, getString(R.string.str_delete) + "(%d)", selectedCount));
            deleteButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        // A DeleteEffectEvent is sent on every destroy, whether or not anything was deleted.
        DeleteEffectEvent deleteEffectEvent = new DeleteEffectEvent();
        EventBus.INSTANCE.dispatch(deleteEffectEvent);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.finish_btn) {
            finish();
        } else if (id == R.id.select_all_btn) {
            if (deleting) {
                return;
            }

            // Select-all works as a toggle on allSelected, setting the count to 0 or to the item
            // total together with every item's flag.
            if (allSelected) {
                allSelected = false;
                this.selectedCount = 0;
                updateDeleteButton();
                for (SelectableItem item : items) {
                    item.selected = false;
                }
            } else {
                allSelected = true;
                this.selectedCount = items.size();
                updateDeleteButton();
                for (SelectableItem item : items) {
                    item.selected = true;
                }
            }

            adapter.notifyDataSetChanged();
        } else if (id == R.id.delete_btn) {
            if (selectedCount > 0 || !deleting) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setConfirmText(getString(R.string.str_ok));
                confirmDialog.setCancelText(getString(R.string.str_cancel));
                confirmDialog.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.i("EffectResManagerActivity", "delete effect count:%d", selectedCount);
                        EffectResManagerActivity.this.showMessage(getString(R.string.str_del_progress),
                                -42364, 3600000, -2);

                        // Set before the delete pass is posted, so taps are blocked from this
                        // point on.
                        deleting = true;
                        ThreadPools.post(deleteTarget, "delete_effect");

                        dialog.dismiss();
                    }
                };
                confirmDialog.negativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                // The dialog title is filled in with the number of selected effects.
                confirmDialog.setTitleText(String.format(Locale.CHINESE, getString(R.string.str_del_confirm_placeholder), selectedCount));
                confirmDialog.show();
            }
        }
    }


    boolean deleteStarted = false;
    boolean allSelected = false;
    Runnable deleteTarget = new Runnable() {
        @Override
        public void run() {
            deleteEffect();
        }
    };

    /**
     * Runs on a pool thread and iterates a copy of items; the main-thread list is changed only in
     * the runnable posted at the end.
     */
    private void deleteEffect() {
        Logger.d("EffectResManagerActivity", "deleteEffect");
        deleteStarted = true;

        final ArrayList<SelectableItem> removedItem = new ArrayList<>();

        final ArrayList<String> delSticker = new ArrayList<>();
        final ArrayList<SelectableItem> currentItems = new ArrayList<>();
        currentItems.addAll(items);
        int cancelCount = 0;
        for (SelectableItem item : currentItems) {
            if (item.selected) {
                // When this effect id equals GlobalConfig.delayTime, a CancelApplyEffectEvent is
                // sent before its files are removed.
                if (item.info.getEffectId() == GlobalConfig.delayTime) {
                    EventBus.INSTANCE.dispatch(new CancelApplyEffectEvent());
                }

                EffectInfo info = item.info;
                // Files are deleted only for successful downloads, but every selected effect is
                // reset to not downloaded with a use time of 0.
                if (info.getDownloadStatus() == EffectInfo.STATUS_DOWNLOAD_SUCC) {
                    FileUtils.safeDeleteFileOrDir(info.getUnzipPath());
                }

                info.setDownloadStatus(EffectInfo.STATUS_NOT_DOWNLOAD);
                info.setUseTime(0);

                // Collected effects are uncollected and counted; for example, deleting 3 effects
                // of which 2 were collected reports collect_sticker_num 2.
                if (info.getCollectionTime() > 0) {
                    info.setCollectionTime(0);
                    cancelCount++;
                }

                // The effect is saved once, after all of its fields have been reset.
                EffectStgManager.getInstance().saveEffect(info);

                // Listeners get an EffectResetEvent with this id when it equals either
                // GlobalConfig.delayTime or GlobalConfig.lastFrameTime.
                if (GlobalConfig.delayTime == info.getEffectId()
                        || GlobalConfig.lastFrameTime == info.getEffectId()) {
                    EffectResetEvent effectResetEvent = new EffectResetEvent();
                    effectResetEvent.mEffectId = info.getEffectId();
                    EventBus.INSTANCE.dispatch(effectResetEvent);
                }

                removedItem.add(item);
                delSticker.add(item.identity.name);
            }
        }

        // The count is copied into a final local so the posted runnable can read it.
        final int collected = cancelCount;

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // SelectableItem does not override equals, so removeAll matches these exact item
                // objects.
                items.removeAll(removedItem);
                selectedCount = 0;
                updateDeleteButton();

                HashMap<String, Object> params = new HashMap<>();
                params.put("sticker", delSticker);
                params.put("collect_sticker_num", collected);
                StatsReporter.getInstance().reportEventWithParams("delete_sticker", params);

                EffectResManagerActivity.this.showMessage(getString(R.string.str_del_succ),
                        -42364, 1500, 0);
                adapter.notifyDataSetChanged();
                updateEmptyState();
                // Cleared last, so taps resume only once the list and empty state show the result.
                deleting = false;
            }
        });
    }

    final static class ItemViewHolder {
        FuImageView image;
        ImageView selectedIcon;
        ImageView collectionIcon;
    }

    final class EffectGridAdapter extends BaseAdapter {


        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private SelectableItem getItemAt(int index) {
            return items.get(index);
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            SelectableItem item = getItemAt(index);
            ItemViewHolder holder;

            // A row view is inflated and tagged with its holder once, then reused for later
            // bindings.
            if (convertView == null) {
                convertView = LayoutInflater.from(EffectResManagerActivity.this).inflate(R.layout.effect_res_manager_item, null);
                holder = new ItemViewHolder();
                holder.image = (FuImageView) convertView.findViewById(R.id.res_img);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.selected_icon);
                holder.collectionIcon = (ImageView) convertView.findViewById(R.id.iv_collection);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            if (item.selected) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }

            // The image address is a prefix read from CameraPrefs followed by the item's iconUrl,
            // read again on every bind.
            String prefix = CameraPrefs.INSTANCE.getString(20207, "");
            String url = prefix + item.iconUrl;
            holder.image.setImageURI(url);

            // The collection badge follows the item's current collection time.
            if (item.info != null && item.info.getCollectionTime() > 0) {
                holder.collectionIcon.setVisibility(View.VISIBLE);
            } else {
                holder.collectionIcon.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
