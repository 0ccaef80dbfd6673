package com.sollanor.fuport.core.camera.setting;

import com.sollanor.fuport.datareport.manager.StatsPltf;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.lemon.faceu.plugin.camera.grid.GridConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class CameraRatioController$1
    implements CameraRatioLayout.MultiGridSelectCallback
{
  final CameraRatioController controller;

  public CameraRatioController$1(CameraRatioController controller) {
    this.controller = controller;
  }

  /**
   * Writes into the shared ratioSelection array in place, so the listener and the controller hold
   * the same array.
   */
  public final void onGridItemSelected(int gridIndex, int ratio)
  {
    this.controller.state.ratioSelection[0] = gridIndex;
    this.controller.state.ratioSelection[1] = ratio;
    // ratioListener must be set; there is no null check.
    this.controller.ratioListener.onRatioChanged(this.controller.state.ratioSelection);
    JSONObject params = new JSONObject();
    try
    {
      String click;
      // Ratio 20 marks a grid pick and is reported as "grid"; other unknown values are reported as
      // "9:16".
      if (ratio != 20) {
        switch (ratio)
        {
          case 0:
            click = "Small";
            break;
          case 1:
            // Matches the icon logic: without full-screen support, ratio 1 is reported as 9:16.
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
      StatsReporter.getInstance();
      StatsPltf[] platforms = {StatsPltf.TOUTIAO, StatsPltf.UM};
      StatsReporter.reportEventJson("click_setting_mode_change", params);
      return;
    }
    catch (JSONException e) {}
  }
}
