/*
 * Shows a watermark settings screen with an on/off switch and three horizontal lists of watermark
 * styles, where one style across all three lists is selected at a time. initContent builds three
 * adapters that each hold references to the other two, so a tap clears the selection in every
 * list, marks the tapped item, records it through AppConfig and scrolls its list to center it. The
 * switch saves its state, reports an event, and locks or unlocks all three adapters; a locked
 * adapter dims its items and drops their tap handling. Picking a type 3 item without location
 * permission requests it, and onRequestPermissionsResult updates the flag and may offer a dialog
 * that opens the app settings.
 */
package com.sollanor.fuport.business.watermark;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.sollanor.fuport.common.utlis.WatermarkInfo;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.uimodule.activity.BaseGalleryActivity;
import com.sollanor.fuport.uimodule.image.FuImageView;
import com.sollanor.fuport.uimodule.view.ConfirmDialog;
import com.sollanor.fuport.uimodule.view.MaterialTilteBar;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.utils.CountryCodeUtils;
import com.lm.components.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewWaterMarkActivity extends BaseGalleryActivity {

    RecyclerView conciseList;
    RecyclerView sceneryList;
    RecyclerView lovelyList;
    private LinearLayout styleLayout;
    ImageButton switchButton;

    boolean hasLocationPermission;
    /**
     * Location permissions checked in initContent and requested from an item tap; onCreate
     * replaces this array before the base class runs.
     */
    String[] permissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private WatermarkAdapter conciseAdapter;
    private WatermarkAdapter sceneryAdapter;
    private WatermarkAdapter lovelyAdapter;

    private ConfirmDialog permissionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the single-permission array is already in place by the
        // time initContent reads it.
        permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};

        super.onCreate(savedInstanceState);
    }

    @Override
    public final int getContentLayout() {
        return R.layout.activity_new_watermark_layout;
    }

    @Override
    public final void initContent(FrameLayout layout, Bundle savedInstanceState) {
        // Cached once here and refreshed only in onRequestPermissionsResult; an item tap reads
        // this flag and does not recheck the system.
        hasLocationPermission = PermissionChecker.checkPermissions(this, permissions);

        layout.findViewById(R.id.ll_watermark_root_layout);
        layout.findViewById(R.id.ll_scroll_root);

        MaterialTilteBar materialTilteBar = layout.findViewById(R.id.watermark_title_bar);
        materialTilteBar.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });

        switchButton = layout.findViewById(R.id.watermark_switch_btn);
        // The switch starts from the in-memory AppConfig value, and the same value later sets the
        // initial lock state of the lists.
        boolean hasEnableWatermark = AppConfig.watermarkEnabled;
        switchButton.setSelected(hasEnableWatermark);
        // Order matters: the selected state flips first, and the lists, AppConfig, the stored
        // preference (1 for on, 0 for off) and the reported status all read that new state.
        switchButton.setOnClickListener(view -> {
            switchButton.setSelected(!switchButton.isSelected());
            setWatermarkEnabled(switchButton.isSelected());

            AppConfig.watermarkEnabled = switchButton.isSelected();
            SettingsStore.CameraPrefs.INSTANCE.setInt("sys_is_watermark_enable", AppConfig.watermarkEnabled ? 1 : 0);

            Map<String, String> data = new HashMap<>();
            data.put("status", switchButton.isSelected() ? "on" : "off");
            StatsReporter.reportEvent("click_watermark_setting_switch", data);
        });

        RecyclerView.LayoutManager conciseLayoutManager = new LockableLinearLayoutManager(this);
        styleLayout = layout.findViewById(R.id.ll_watermark_style);
        // For Japan the style section is hidden, but its lists are still built and filled below.
        if (CountryCodeUtils.isJapan()) {
            styleLayout.setVisibility(View.GONE);
        }
        conciseList = layout.findViewById(R.id.rv_water_mark_concise);
        conciseList.setLayoutManager(conciseLayoutManager);
        RecyclerView.LayoutManager sceneryLayoutManager = new LockableLinearLayoutManager(this);
        sceneryList = layout.findViewById(R.id.rv_water_mark_scenery);
        sceneryList.setLayoutManager(sceneryLayoutManager);
        lovelyList = layout.findViewById(R.id.rv_water_mark_lovely);
        RecyclerView.LayoutManager lovelyLayoutManager = new LockableLinearLayoutManager(this);
        lovelyList.setLayoutManager(lovelyLayoutManager);

        conciseAdapter = new WatermarkAdapter();
        sceneryAdapter = new WatermarkAdapter();
        lovelyAdapter = new WatermarkAdapter();

        // Each adapter gets its own list holding the other two adapters, so a tap in any list can
        // clear the selection in the other two.
        List<WatermarkAdapter> linkedAdapters = new ArrayList<>();
        linkedAdapters.add(sceneryAdapter);
        linkedAdapters.add(lovelyAdapter);
        conciseAdapter.linkedAdapters = linkedAdapters;

        linkedAdapters = new ArrayList<>();
        linkedAdapters.add(conciseAdapter);
        linkedAdapters.add(lovelyAdapter);
        sceneryAdapter.linkedAdapters = linkedAdapters;

        linkedAdapters = new ArrayList<>();
        linkedAdapters.add(conciseAdapter);
        linkedAdapters.add(sceneryAdapter);
        lovelyAdapter.linkedAdapters = linkedAdapters;

        // setItems keeps a reference to each AppConfig list, so the selected flags set on taps
        // change the WatermarkInfo objects that AppConfig holds.
        conciseAdapter.setItems(AppConfig.conciseItems);
        lovelyAdapter.setItems(AppConfig.lovelyItems);
        sceneryAdapter.setItems(AppConfig.sceneryItems);

        conciseList.setAdapter(conciseAdapter);
        lovelyList.setAdapter(lovelyAdapter);
        sceneryList.setAdapter(sceneryAdapter);

        // 初始化水印开关项
        setWatermarkEnabled(hasEnableWatermark);

        StatsReporter.reportEvent("enter_watermark_setting_page", null);
    }

    /**
     * Adapter for one category list; linkedAdapters holds the other category adapters and
     * scrollLocked controls whether items react to taps.
     */
    final class WatermarkAdapter extends RecyclerView.Adapter {

        List<WatermarkInfo> items = new ArrayList<>();
        List<WatermarkAdapter> linkedAdapters = new ArrayList<>();
        private boolean scrollLocked;

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = View.inflate(NewWaterMarkActivity.this, R.layout.adapter_watermark_item, null);
            return new ItemViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            WatermarkInfo info = items.get(position);
            // localRes chooses between a bundled drawable and a URI loaded into the FuImageView.
            if (info.localRes) {
                itemViewHolder.background.setImageResource(info.bgRes);
            } else {
                itemViewHolder.background.setImageURI(info.bgUrl);
            }

            if (info.selected) {
                itemViewHolder.cornerMark.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.cornerMark.setVisibility(View.GONE);
            }

            // A locked adapter shows items at 30% alpha with no click listener, so nothing can be
            // selected while the watermark switch is off.
            if (scrollLocked) {
                itemViewHolder.background.setAlpha(0.3f);
                itemViewHolder.background.setOnClickListener(null);
            } else {
                itemViewHolder.background.setAlpha(1f);
                itemViewHolder.background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 清除组内已选择元素
                        for (WatermarkAdapter adapter: linkedAdapters) {
                            for(WatermarkInfo watermarkInfo : adapter.items) {
                                watermarkInfo.selected = false;
                            }
                            adapter.notifyDataSetChanged();
                        }

                        // 标记选中元素
                        int currentPosition = itemViewHolder.getAdapterPosition();
                        WatermarkInfo selectedItem = null;
                        for (int i = 0; i < items.size(); i++) {
                            WatermarkInfo item = items.get(i);
                            if (currentPosition == i) {
                                item.selected = true;
                                // Records the choice in AppConfig as soon as the item is marked,
                                // before any permission result arrives.
                                AppConfig.selectWatermark(item.id);
                                // 地理水印权限检查
                                if (item.type == 3 && !hasLocationPermission) {
                                    // Request code 0x1010 is not checked in
                                    // onRequestPermissionsResult, which handles every result the
                                    // same way.
                                    ActivityCompat.requestPermissions(NewWaterMarkActivity.this, permissions, 0x1010);
                                }
                                selectedItem = item;
                            } else {
                                item.selected = false;
                            }
                        }
                        notifyDataSetChanged();

                        // 滚动到中间
                        if (selectedItem != null) {
                            // 15dp从列表边缘到中间图片的间隙
                            int horizontalScrollOffset = DisplayUtils.dpToPx(15.0f);
                            // 图片宽度，固定150dp
                            int itemWidth = DisplayUtils.dpToPx(150.0f);
                            // 屏幕宽度
                            int screenWidth = ScreenInfo.getDisplayMetrics().widthPixels;
                            // 屏幕中间点到目标图片左边的位置距离
                            int centerDist = (screenWidth - itemWidth) / 2;
                            // Worked example with a 1080px screen where 150dp is 450px and 15dp is
                            // 45px: centerDist = (1080 - 450) / 2 = 315. Position 0 gives dst =
                            // -315, position 1 gives 450 - 315 = 135, and position 3 gives 3 * 450
                            // - 315 = 1035.
                            int dst = centerDist;

                            // The position 1 branch returns the same value as the general formula
                            // itemWidth * position - centerDist.
                            if (currentPosition == 0) {
                                dst = -dst;
                            } else if (currentPosition == 1) {
                                dst = itemWidth - dst;
                            } else {
                                dst = itemWidth * currentPosition - dst;
                            }

                            // categoryId picks the list to scroll: 1 is concise, 2 is scenery and
                            // 3 is lovely; any other value is only logged.
                            int category = selectedItem.categoryId;
                            switch (category) {
                                case 1:
                                    int curOffset = conciseList.computeHorizontalScrollOffset();
                                    // Scrolls by the difference between the target offset and the
                                    // current one, plus the 15dp edge gap. With dst 1035, a
                                    // current offset of 200 and a 45px gap, the list moves 880px
                                    // to the right.
                                    conciseList.smoothScrollBy(dst - curOffset + horizontalScrollOffset, 0);
                                    break;
                                case 2:
                                    curOffset = sceneryList.computeHorizontalScrollOffset();
                                    sceneryList.smoothScrollBy(dst - curOffset + horizontalScrollOffset, 0);
                                    break;
                                case 3:
                                    curOffset = lovelyList.computeHorizontalScrollOffset();
                                    lovelyList.smoothScrollBy(dst - curOffset + horizontalScrollOffset, 0);
                                    break;
                                default:
                                    Logger.i("NewWaterMarkActivity", "scrollItemToHorizontalCenter: unhandle category = " + category);
                                    break;
                            }
                        }
                    }
                });
            }
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        /**
         * A null list is ignored and the previous items stay; any other list is kept by reference,
         * not copied.
         */
        public final void setItems(List<WatermarkInfo> data) {
            if (data == null) {
                return;
            }
            this.items = data;
            notifyDataSetChanged();
        }

        /**
         * Redraws every row so that the alpha and click handling in onBindViewHolder match the new
         * lock state.
         */
        final void setScrollLocked(boolean scrollLocked) {
            this.scrollLocked = scrollLocked;
            notifyDataSetChanged();
        }

        final class ItemViewHolder extends RecyclerView.ViewHolder {

            FuImageView background;
            ImageView cornerMark;

            public ItemViewHolder(View itemView) {
                super(itemView);

                background = itemView.findViewById(R.id.iv_watermark_bg);
                cornerMark = itemView.findViewById(R.id.iv_select_corner_mark);
            }
        }
    }

    /**
     * Static, so the value is shared by every instance of this activity and persists after it is
     * destroyed.
     */
    private static boolean rationaleShown = false;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array leaves this true, so the loop finds no denial and the
        // permission flag is set to granted.
        boolean isAllGranted = true;
        for (int result : grantResults) {
            isAllGranted = isAllGranted & (result == PackageManager.PERMISSION_GRANTED);
        }
        hasLocationPermission = isAllGranted;

        if (!hasLocationPermission) {
            // A denial where the system would still show a rationale for both permissions sets the
            // flag and shows no dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                rationaleShown = true;
                return;
            }

            // A denial right after that quiet case only clears the flag. A later denial with the
            // flag clear shows the settings dialog: for example quiet, then cleared, then the
            // dialog.
            if (!rationaleShown) {
                // The dialog is built once per activity and then reused; isShowing keeps a second
                // show from stacking on the first.
                if (permissionDialog == null) {
                    permissionDialog = new ConfirmDialog(this);
                    permissionDialog.positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens the app's system settings page so location can be enabled
                            // there, then closes the dialog.
                            PermissionChecker.Settings.openAppSettings(NewWaterMarkActivity.this);
                            dialogInterface.dismiss();
                        }
                    };
                    permissionDialog.negativeListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    };

                    permissionDialog.setTitleText(getString(R.string.str_need_location_permission));
                    permissionDialog.setContentText(getString(R.string.str_go_to_setting_enable_location_permission));
                    permissionDialog.setConfirmText(getString(R.string.str_go_to_setting_page));
                    permissionDialog.setCancelText(getString(R.string.str_cancel));
                }

                if (!permissionDialog.isShowing()) {
                    permissionDialog.show();
                }
            }

            // Reset on every denial that reaches this point, whether or not the dialog was shown.
            rationaleShown = false;
        }
    }

    /**
     * 设置水印开关
     */
    final void setWatermarkEnabled(boolean enableWatermark) {
        if (enableWatermark) {
            conciseAdapter.setScrollLocked(false);
            sceneryAdapter.setScrollLocked(false);
            lovelyAdapter.setScrollLocked(false);
        } else {
            conciseAdapter.setScrollLocked(true);
            sceneryAdapter.setScrollLocked(true);
            lovelyAdapter.setScrollLocked(true);
        }
    }

    /**
     * Horizontal LinearLayoutManager whose scrolling can be turned off through its scrollLocked
     * field.
     */
    final class LockableLinearLayoutManager extends LinearLayoutManager {

        private boolean scrollLocked;

        public LockableLinearLayoutManager(Context context) {
            super(context, RecyclerView.HORIZONTAL, false);
        }

        @Override
        public final boolean canScrollHorizontally() {
            // When locked, neither direction can scroll, whatever the orientation.
            if (scrollLocked) {
                return false;
            }

            // With the horizontal orientation set in the constructor, only this direction defers
            // to LinearLayoutManager; canScrollVertically returns false.
            boolean normal = getOrientation() == LinearLayoutManager.HORIZONTAL;
            if (!normal) {
                return false;
            }

            return super.canScrollHorizontally();
        }

        @Override
        public final boolean canScrollVertically() {
            if (scrollLocked) {
                return false;
            }

            boolean normal = getOrientation() == LinearLayoutManager.VERTICAL;
            if (!normal) {
                return false;
            }

            return super.canScrollVertically();
        }
    }
}
