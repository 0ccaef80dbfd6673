/*
 * Slide-down panel with a horizontal list of watermark choices, built from AppConfig's item groups
 * plus entry 99 and sorted. Tapping the panel outside the list, or the arrow, runs a slide-down
 * animation, and the panel then removes itself from its parent. Tapping an item marks it as the
 * only selected one, stores the choice in AppConfig, tells the listener and scrolls the item
 * toward the centre. Items of type 3 first go through the fragment's location permission check, so
 * the fragment and the listener should be set through their setters before the panel is used.
 */
package com.sollanor.fuport.business.decorate;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.sollanor.fuport.common.utlis.WatermarkInfo;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.uimodule.image.FuImageView;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * 水印布界面
 */
public final class WaterMarkSelectLayout extends LinearLayout {
   /**
    * Optional; every call is null-checked, so with no listener set, selection and dismissal still
    * work.
    */
   OnWaterMarkSelectListener selectListener;
   /**
    * When this is null, taps on type-3 items return before any selection happens.
    */
   FragmentDecoratePicture fragmentDecoratePicture;
   /**
    * Stops dismissals from overlapping: it is false while the slide-down animation runs and is set
    * back to true when the animation ends.
    */
   boolean canDismiss = true;
   private boolean hasInitialized = false;
   private final View.OnClickListener dismissClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         WaterMarkSelectLayout.this.dismiss();
      }
   };
   private Context mContext;
   RecyclerView watermarkList;

   private WaterMarkSelectLayout(Context mContext, @Nullable AttributeSet attrs) {
      super(mContext, null, 0);
      this.mContext = mContext;
      View view = LayoutInflater.from(this.mContext).inflate(R.layout.frag_select_water_mark, this);
      // A tap on the root dismisses the panel, and the arrow uses the same listener.
      view.setOnClickListener(dismissClickListener);
      ((LinearLayout) view.findViewById(R.id.ll_watermark_arrow_down)).setOnClickListener(dismissClickListener);
      LinearLayout selectorBackground = (LinearLayout) view.findViewById(R.id.ll_watermark_selector_bg);
      // 消费点击，避免点到选择区域时关闭面板
      selectorBackground.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
         }
      });
      selectorBackground.setBackgroundColor(Color.WHITE);
      watermarkList = (RecyclerView) view.findViewById(R.id.rv_watermark_selector);
      LinearLayoutManager manager = new LinearLayoutManager(FuCore.mContext, LinearLayoutManager.HORIZONTAL, false);
      watermarkList.setLayoutManager(manager);
      WatermarkAdapter adapter = new WatermarkAdapter();
      // A raw list is used because the groups are merged as they stand. Collections.sort orders
      // them by WatermarkInfo's natural ordering, so the elements must be Comparable.
      List list = new ArrayList<>();
      list.addAll(AppConfig.conciseItems);
      list.addAll(AppConfig.lovelyItems);
      list.addAll(AppConfig.sceneryItems);
      list.add(AppConfig.watermarkInfos.get(99));
      Collections.sort(list);
      adapter.items = list;
      watermarkList.setAdapter(adapter);
   }

   public WaterMarkSelectLayout(Context context) {
      // The public constructor passes through the byte overload and reaches the main constructor
      // with null attributes.
      this(context, (byte) 0);
   }

   private WaterMarkSelectLayout(Context context, byte ignored) {
      this(context, null);
   }

   final void dismiss() {
      if (!this.canDismiss) {
         return;
      }
      // onDismissStart fires as soon as the animation starts. The view is removed from its parent
      // only in onAnimationEnd.
      Animation animation = AnimationUtils.loadAnimation(FuCore.mContext, R.anim.anim_watermark_selector_down);
      animation.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationEnd(Animation animation) {
            ViewGroup parent = (ViewGroup) WaterMarkSelectLayout.this.getParent();
            // The parent may already be gone if the view was removed elsewhere before the
            // animation ended.
            if (parent != null) {
               parent.removeView(WaterMarkSelectLayout.this);
            }

            WaterMarkSelectLayout.this.canDismiss = true;
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationStart(Animation animation) {
         }
      });
      this.startAnimation(animation);
      this.canDismiss = false;
      if (this.selectListener != null) {
         this.selectListener.onDismissStart();
      }
   }

   public final void setOnWaterMarkSelectLsn(OnWaterMarkSelectListener selectListener) {
      this.selectListener = selectListener;
   }

   public final void setFragmentDecoratePicture(FragmentDecoratePicture fragmentDecoratePicture) {
      this.fragmentDecoratePicture = fragmentDecoratePicture;
   }

   @Override
   protected final void onDetachedFromWindow() {
      super.onDetachedFromWindow();
   }

   /**
    * Holds the three child views of one list row, found once when the row is created.
    */
   final class WatermarkItemHolder extends RecyclerView.ViewHolder {
      RelativeLayout itemBackground;
      FuImageView icon;
      TextView locationTips;

      public WatermarkItemHolder(View itemView) {
         super(itemView);
         this.itemBackground = (RelativeLayout) itemView.findViewById(R.id.ll_watermark_item_bg);
         this.icon = (FuImageView) itemView.findViewById(R.id.iv_watermark_item);
         this.locationTips = (TextView) itemView.findViewById(R.id.tv_location_tips);
      }
   }

   /**
    * items is replaced in the panel constructor with the sorted list. Clicks change the selected
    * flags of the WatermarkInfo objects directly.
    */
   final class WatermarkAdapter extends RecyclerView.Adapter {
      List<WatermarkInfo> items = new ArrayList<>();

      WatermarkAdapter() {
      }

      @Override
      @NonNull
      public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         View item = View.inflate(FuCore.mContext, R.layout.adapter_watermark_selector_item, null);
         return new WatermarkItemHolder(item);
      }

      @Override
      public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
         final WatermarkItemHolder itemHolder = (WatermarkItemHolder) holder;
         final WatermarkInfo info = this.items.get(position);
         // Local entries load a drawable resource; the others load from markUrl.
         if (info.localRes) {
            itemHolder.icon.setImageResource(info.panelRes);
         } else {
            itemHolder.icon.setImageURI(info.markUrl);
         }

         ViewGroup.LayoutParams layoutParams;
         if (info.id == 99) {
            // Black tints entry 99, which is also given the none-item size.
            itemHolder.icon.setColorFilter(Color.BLACK);
            layoutParams = itemHolder.icon.getLayoutParams();
            layoutParams.width = (int) WaterMarkSelectLayout.this.getResources().getDimension(R.dimen.watermark_selector_none_item_size);
            layoutParams.height = (int) WaterMarkSelectLayout.this.getResources().getDimension(R.dimen.watermark_selector_none_item_size);
         } else {
            // Holders are recycled, so the tint and the size have to be reset here. Otherwise a
            // row that once showed entry 99 would keep the black tint and its size.
            itemHolder.icon.clearColorFilter();
            layoutParams = itemHolder.icon.getLayoutParams();
            layoutParams.width = (int) WaterMarkSelectLayout.this.getResources().getDimension(R.dimen.watermark_selector_item_width);
            layoutParams.height = (int) WaterMarkSelectLayout.this.getResources().getDimension(R.dimen.watermark_selector_item_height);
         }

         // The location tips show only on the selected item of type 3.
         itemHolder.itemBackground.setSelected(info.selected);

         if (info.selected && info.type == 3) {
            itemHolder.locationTips.setVisibility(View.VISIBLE);
         } else {
            itemHolder.locationTips.setVisibility(View.GONE);
         }

         itemHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View it) {
               // Without location permission the fragment is asked to request it, and the code
               // below still selects the item.
               if (info.type == 3) {
                  if (WaterMarkSelectLayout.this.fragmentDecoratePicture == null) {
                     return;
                  }

                  if (WaterMarkSelectLayout.this.fragmentDecoratePicture.hasLocationPermission()) {
                     if (AppConfig.selectedWatermarkId == info.id && WaterMarkSelectLayout.this.fragmentDecoratePicture == null) {
                        Logger.i("SelectWaterMarkLayout", "showPositionSelectorLayout: ");
                     }
                  } else {
                     WaterMarkSelectLayout.this.fragmentDecoratePicture.requestLocationPermission();
                  }
               }

               // The position is read at click time from the holder. If the holder has no position
               // (-1), no index matches, so every item is cleared and neither AppConfig nor the
               // listener is called.
               int adapterPosition = itemHolder.getAdapterPosition();
               for (int idx = 0; idx < WatermarkAdapter.this.items.size(); idx++) {
                  WatermarkInfo item = WatermarkAdapter.this.items.get(idx);
                  if (adapterPosition == idx) {
                     item.selected = true;
                     AppConfig.selectWatermark(item.id);
                     if (WaterMarkSelectLayout.this.selectListener != null) {
                        WaterMarkSelectLayout.this.selectListener.onWaterMarkSelected(item.id);
                     }
                  } else {
                     item.selected = false;
                  }
               }

               // Every row is rebound so that the old selection loses its background and tips.
               WatermarkAdapter.this.notifyDataSetChanged();

               // 将选中项滚动到屏幕中间
               int extraOffset = DisplayUtils.dpToPx(5.0F);
               int itemWidth = DisplayUtils.dpToPx(100.0F);
               int sideWidth = (ScreenInfo.getDisplayMetrics().widthPixels - itemWidth) / 2;
               // Cases 0 and 1 give the same result as the general formula itemWidth*position -
               // sideWidth. For example, a screen 1080px wide at 3x density gives itemWidth 300
               // and sideWidth 390, so position 4 gives 810. From an offset of 300 the list
               // scrolls by 510 + 15.
               int targetOffset = adapterPosition == 0 ? -sideWidth
                       : adapterPosition == 1 ? itemWidth - sideWidth : itemWidth * adapterPosition - sideWidth;
               int currentOffset = WaterMarkSelectLayout.this.watermarkList.computeHorizontalScrollOffset();
               WaterMarkSelectLayout.this.watermarkList.smoothScrollBy(targetOffset - currentOffset + extraOffset, 0);
            }
         });
      }

      @Override
      public int getItemCount() {
         return this.items.size();
      }
   }

   /**
    * onWaterMarkSelected is called after AppConfig.selectWatermark has stored the id.
    * onDismissStart is called when the slide-down begins, not when the view is removed.
    */
   public interface OnWaterMarkSelectListener {
      void onWaterMarkSelected(int watermarkId);

      void onDismissStart();
   }
}
