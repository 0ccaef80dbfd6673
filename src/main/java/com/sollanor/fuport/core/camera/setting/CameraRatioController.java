/*
 * Keeps a small state object (grid items, a two-int selection, clickability and a lock flag) that
 * outlives the ratio panel and is replayed into a freshly inflated CameraRatioLayout each time
 * showRatioSelectPanel runs. Every setter first writes into state and forwards to the layout only
 * while state.ready is true; otherwise the value waits for the next show. The selection array
 * holds the grid index at [0] and the ratio code at [1]. Picks from the layout come back through
 * GridSelectCallback, which updates that array, notifies ratioListener and reports a click event;
 * applyRatioIcon maps the same ratio codes to icons.
 */
package com.sollanor.fuport.core.camera.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.uimodule.view.EffectsButton;
import com.lemon.faceu.plugin.camera.grid.GridConfig;
import com.lm.components.utils.DeviceUtils;
import com.lm.components.utils.DisplayUtils;
import com.lemon.faceu.plugin.camera.grid.GridOption;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class CameraRatioController {

  public RatioListener ratioListener;
  public ControllerState state = new ControllerState((byte) 0);

  /**
   * 上下文
   */
  public Context mContext;
  public CameraRatioLayout ratioLayout;

  /**
   * 构造函数
   */
  public CameraRatioController(Context context) {
    mContext = context;
  }

  /**
   * 处理选中和非选中 的图标
   */
  public static void applyRatioIcon(boolean isSelected, int ratioSelection, EffectsButton upRatioButton) {
    int selectedIconResId = 0;// 选中图标ResId
    // Each of the codes 0 to 5 picks a black (selected) or white drawable, e.g. code 3 with
    // isSelected true gives camera_ic_3_4_b.
    switch (ratioSelection) {
      case 4:
        if (isSelected) {
          selectedIconResId = R.drawable.camera_ic_1_1_b;
        } else {
          selectedIconResId = R.drawable.camera_ic_1_1_w;
        }
        break;
      case 3:
        if (isSelected) {
          selectedIconResId = R.drawable.camera_ic_3_4_b;
        } else {
          selectedIconResId = R.drawable.camera_ic_3_4_w;
        }
        break;
      case 2:
        if (isSelected) {
          selectedIconResId = R.drawable.camera_ic_9_16_b;
        } else {
          selectedIconResId = R.drawable.camera_ic_9_16_w;
        }
        break;
      case 5:
        if (isSelected) {
          selectedIconResId = R.drawable.camera_ic_round_b;
        } else {
          selectedIconResId = R.drawable.camera_ic_round_w;
        }
        break;
      case 1:
        // Code 1 shows the full-screen icon only in legacy grid mode and the 9:16 icon otherwise,
        // matching the labels GridSelectCallback reports.
        if (GridConfig.legacyMode) {
          if (isSelected) {
            selectedIconResId = R.drawable.camera_ic_full_b;
          } else {
            selectedIconResId = R.drawable.camera_ic_full_w;
          }
        } else {
          if (isSelected) {
            selectedIconResId = R.drawable.camera_ic_9_16_b;
          } else {
            selectedIconResId = R.drawable.camera_ic_9_16_w;
          }
        }
        break;

      case 0:
        if (isSelected) {
          selectedIconResId = R.drawable.camera_ic_small_b;
        } else {
          selectedIconResId = R.drawable.camera_ic_small_w;
        }
        break;
    }

    // Zero means no case matched, so an unknown code leaves the button's current background
    // untouched.
    if (selectedIconResId > 0) {
      upRatioButton.setBackgroundResource(selectedIconResId);
    }
  }

  /**
   * Shows the ratio and grid panel under the top bar of root with the kept grid items, locks and
   * selection; picks go to ratioListener through GridSelectCallback.
   */
  public final void showRatioSelectPanel(ViewGroup root, EffectsButton anchor, boolean extraTopMargin) {
    // Guard against inflating and adding a second panel while one is already attached.
    if (state.ready) {
      return;
    }
    ratioLayout = (CameraRatioLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_camera_ratio, root, false);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Places the panel just below the status bar and top tool bar; e.g. a 72 px status bar and a
    // 132 px bar give 204 px, plus 15.5 dp converted to pixels when extraTopMargin is set.
    params.topMargin = DeviceUtils.INSTANCE.getStatusBarHeight(mContext)
        + mContext.getResources().getDimensionPixelSize(R.dimen.multi_camera_frag_top_tool_bar_height)
        + (extraTopMargin ? DisplayUtils.dpToPx(15.5F) : 0);
    state.layoutParams = params;
    ratioLayout.setPositionLayoutParams(params);
    ratioLayout.setRatioLock(state.hqEnabled);
    ratioLayout.setMultiGridSelectCallback(new GridSelectCallback(this));
    ratioLayout.setDataInitView(state.gridItems);
    root.addView(ratioLayout);
    state.ready = true;
    ratioLayout.setUpClickAble(state.upClickable);
    ratioLayout.setMultiGridClickAble(state.multiGridClickable);
    // Index 1 is the ratio code, the part of the selection the panel highlights.
    ratioLayout.updateSelection(state.ratioSelection[1]);
  }

  public final void dismissRatioLayout(boolean isAnim) {
    if (!state.ready) {
      return;
    }

    ratioLayout.dismiss(isAnim, new CameraRatioLayout.RemoveCallback() {
    });
    // Cleared at once even when the dismissal animates, so setters stop forwarding to the
    // departing layout.
    state.ready = false;
  }

  public final void setHqEnabled(boolean enable) {
    // Only stored; it reaches the panel through setRatioLock on the next show.
    state.hqEnabled = enable;
  }

  public final void setUpClickable(boolean clickable) {
    state.upClickable = clickable;
    if (state.ready) {
      ratioLayout.setUpClickAble(state.upClickable);
    }
  }

  public final void setMultiGridClickable(boolean clickable) {
    state.multiGridClickable = clickable;
    if (state.ready) {
      ratioLayout.setMultiGridClickAble(state.multiGridClickable);
    }
  }

  public final void setGridItems(TreeMap<Integer, List<GridOption>> items) {
    state.gridItems = items;
    if (state.ready) {
      // While shown the new items are pushed straight in; otherwise they wait for setDataInitView
      // on the next show.
      ratioLayout.populateGrid(items, 1, true);
    }
  }

  public final void setRatioSelection(int[] selection) {
    // The array itself is stored, so later picks in GridSelectCallback write into the caller's
    // array.
    state.ratioSelection = selection;
    if (state.ready) {
      ratioLayout.updateSelection(selection[1]);
    }
  }

  public final void clearPending() {
    state.pending = false;
  }

  public static final class ControllerState {
    public TreeMap<Integer, List<GridOption>> gridItems;
    public RelativeLayout.LayoutParams layoutParams;
    public boolean upClickable = true;
    public boolean multiGridClickable = true;
    /**
     * Defaults to grid index 0 and ratio code 1.
     */
    public int ratioSelection[] = {0, 1};
    public boolean hqEnabled = false;
    public boolean flagUnused = false;
    public boolean pending = false;
    public boolean ready = false;

    private ControllerState() {
    }

    /**
     * The argument is ignored; it gives the outer class a non-private route to the private
     * constructor.
     */
    ControllerState(byte unused) {
      this();
    }
  }

  /**
   * 比例变换
   */
  public static interface RatioListener {
    void onRatioChanged(int[] ratioSelection);
  }

  public static final class GridSelectCallback
      implements CameraRatioLayout.MultiGridSelectCallback
  {
    final CameraRatioController controller;

    public GridSelectCallback(CameraRatioController controller) {
      this.controller = controller;
    }

    /**
     * ratioListener is called without a null check, so it must be set before the panel can deliver
     * a pick.
     */
    public final void onGridItemSelected(int gridIndex, int ratio)
    {
      this.controller.state.ratioSelection[0] = gridIndex;
      this.controller.state.ratioSelection[1] = ratio;
      // The listener receives the shared state array, not a copy, so it sees and can change the
      // controller's stored selection.
      this.controller.ratioListener.onRatioChanged(this.controller.state.ratioSelection);
      JSONObject params = new JSONObject();
      try
      {
        String click;
        // Code 20 is reported as "grid"; codes outside 0 to 5 fall back to "9:16".
        if (ratio != 20) {
          switch (ratio)
          {
            case 0:
              click = "Small";
              break;
            case 1:
              if (GridConfig.legacyMode) {
                click = "FULL";
              } else {
                click = "9:16";
              }
              break;
            case 2:
              click = "9:16";
              break;
            case 3:
              click = "3:4";
              break;
            case 4:
              click = "1:1";
              break;
            case 5:
              click = "Round";
              break;
            default:
              click = "9:16";
              break;
          }
        } else {
          click = "grid";
        }
        params.put("click", click);
        // A JSONException from put skips the report; the selection and listener call above have
        // already happened.
        StatsReporter.reportEventJson("click_setting_mode_change", params);
        return;
      }
      catch (JSONException e) {}
    }
  }
}
