/*
 * Answers the page's "LMGetInfo" request with diagnostic JSON about the device and the current
 * camera beauty settings. parseParams2 turns the requested categories into RequestFlags. execute
 * then builds only the sections those flags ask for and sends one result object to the listener.
 * Camera data comes from the filter and face-decorate singletons, and device data comes from build
 * properties, network state and request-header values.
 */
package com.sollanor.fuport.business.web.webjs.tasks;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.sollanor.fuport.business.web.webjs.bridge.BridgeCallInfo;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.appstate.UserInfo;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.device.OpenUdidUtils;
import com.sollanor.fuport.common.utlis.ChannelUtils;
import com.sollanor.fuport.compatibility.SvrDeviceInfo;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.filter.FaceReshapeInfo;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.facedecorate.DataMode;
import com.sollanor.fuport.filter.facedecorate.DecorateState;
import com.sollanor.fuport.filter.facedecorate.FaceAdjustRecordConfig;
import com.sollanor.fuport.filter.facedecorate.FaceDecorateManager;
import com.sollanor.fuport.filter.facedecorate.FaceDecorateParams;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.networks.util.SignUtil;
import com.lm.components.report.ReportFacade;
import com.lm.components.utils.AppUtils;
import com.lm.components.utils.GpuInfo;
import com.lm.components.utils.NetworkUtils;
import com.lm.components.utils.StringUtils;
import com.lm.components.utils.DeviceInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackTask extends BaseTask {
  private BridgeCallInfo callback;
  private Activity activity;
  /**
   * Holds the parsed categories. It is null until parseParams2 runs, and it is also null when
   * parsing failed.
   */
  private RequestFlags requestFlags;

  public FeedbackTask(Activity activity, TaskListener taskListener, BridgeCallInfo callback) {
    super(activity, taskListener);
    this.callback = callback;
    this.activity = activity;
  }

  @Override
  public void cancelTask() {
  }

  @Override
  public boolean isDuplicate(BaseTask task) {
    return false;
  }

  @Override
  public void execute() {
    // A section counts as present only when its builder returned non-null JSON. If neither builder
    // ran or both failed, "message" is "fail".
    JSONObject retJson;
    JSONObject device = null;
    JSONObject camera = null;
    try {
      retJson = new JSONObject();
      if (requestFlags != null) {
        if (requestFlags.includeDevice) {
          device = buildDeviceInfo();
          if (device != null) {
            retJson.put("deviceInfo", device);
          }
        }

        if (requestFlags.includeCamera) {
          camera = buildCameraInfo();
          if (camera != null) {
            retJson.put("cameraInfo", camera);
          }
        }
      } else {
        if (listener != null) {
          listener.onTaskDone(this);
        }
      }

      boolean succeed = device != null || camera != null;
      retJson.put("message", succeed ? "success" : "fail");
      Logger.i("FeedBackTask", "FeedBackTask.execute succeed = " + succeed);
      if (listener != null) {
        listener.onResult("LMGetInfo", retJson, callback);
      }
    } catch (JSONException e) {
      Logger.e("FeedBackTask", "FeedBackTask.execute exception", e);
    }
  }

  /**
   * Collects the selected filter ids and per-feature face-shape levels. Each level pairs the
   * stored value with a track string that FaceAdjustRecordConfig formats from the skin level and
   * feature index 1 to 12. Any exception, such as a missing "beautify" entry unboxed through
   * longValue(), is caught and makes the whole section null.
   */
  private static JSONObject buildCameraInfo() {
    HashMap<String, Long> featureMap =
        FilterDataCenter.getInstance().getSelectedIds(true);
    if (featureMap == null) {
      return null;
    }

    try {
      JSONObject retJson = new JSONObject();
      retJson.put("beautyLevel", featureMap.get("skin"));
      retJson.put("filterType", featureMap.get("filter"));
      retJson.put("deformation", featureMap.get("beautify").longValue());
      FaceReshapeInfo faceReshapeInfo = FilterDataCenter.getInstance().getBeautyData();
      FaceDecorateParams faceDecorateParams = FilterDataCenter.getInstance().getDecorateData();
      retJson.put("eyeLevel", buildLevelInfo(faceDecorateParams.eyeLevel, buildTrackValue(faceReshapeInfo, faceDecorateParams, 1)));
      retJson.put("faceLevel", buildLevelInfo(faceDecorateParams.faceLevel, buildTrackValue(faceReshapeInfo, faceDecorateParams, 2)));
      retJson.put("jawLevel", buildLevelInfo(faceDecorateParams.jawLevel, buildTrackValue(faceReshapeInfo, faceDecorateParams, 3)));
      retJson.put("noseLevel", buildLevelInfo(faceDecorateParams.noseLevel, buildTrackValue(faceReshapeInfo, faceDecorateParams, 4)));
      retJson.put("foreHeadLevel", buildLevelInfo(faceDecorateParams.foreheadLevel, buildTrackValue(faceReshapeInfo, faceDecorateParams, 5)));
      retJson.put("canthusLevel", buildLevelInfo(faceDecorateParams.canthusLevel, buildTrackValue(faceReshapeInfo, faceDecorateParams, 6)));
      retJson.put("cutfaceLevel", buildLevelInfo(faceDecorateParams.cutFaceLevel, buildTrackValue(faceReshapeInfo, faceDecorateParams, 7)));
      retJson.put("cheekboneLevel", buildLevelInfo(faceDecorateParams.cheekboneLevel, buildTrackValue(faceReshapeInfo, faceDecorateParams, 8)));
      retJson.put("jawboneLevel", buildLevelInfo(faceDecorateParams.mandibleLevel, buildTrackValue(faceReshapeInfo, faceDecorateParams, 9)));
      retJson.put("enhancenoseLevel", buildLevelInfo(faceDecorateParams.slenderNoseLevel, buildTrackValue(faceReshapeInfo, faceDecorateParams, 10)));
      retJson.put("mouthLevel", buildLevelInfo(faceDecorateParams.mouthLevel, buildTrackValue(faceReshapeInfo, faceDecorateParams, 11)));
      retJson.put("smileLevel", buildLevelInfo(faceDecorateParams.smileOnLipsLevel, buildTrackValue(faceReshapeInfo, faceDecorateParams, 12)));

      // Whitening, wrinkle and teeth values come from persistent storage when
      // GlobalConfig.primaryMode is set, and from in-memory storage otherwise.
      DecorateState decorateState = FaceDecorateManager.getStorage(GlobalConfig.primaryMode ? DataMode.PERSISTENT : DataMode.MEMORY);
      retJson.put("whiteningLevel", DecorateState.toJsonValue(decorateState.getWhiteFilter2(), decorateState.isWhiteSaved()));
      retJson.put("wrinkleLevel", DecorateState.toJsonValue(decorateState.getNasolabial2(), decorateState.isNasolabialSaved()));
      retJson.put("whiteteethLevel", DecorateState.toJsonValue(decorateState.getWhiteTeeth2(), decorateState.isTeethSaved()));
      // -1 marks sharpening as disabled on this device. When sharpening is enabled, the configured
      // level is sent.
      if (SvrDeviceInfo.INSTANCE.sharpenEnabled) {
        retJson.put("sharpen", SvrDeviceInfo.INSTANCE.sharpenLevel);
      } else {
        retJson.put("sharpen", -1);
      }

      return retJson;
    } catch (Exception e) {
      Logger.e("FeedBackTask", "getCameraInfo exception", e);
      return null;
    }
  }

  /**
   * Scales the stored level down by 100. For example, a stored 50 is sent as 0.5.
   */
  private static JSONObject buildLevelInfo(float value, String trackValue) throws JSONException {
    JSONObject jSONObject = new JSONObject();
    jSONObject.put("value", value / 100.0F);
    jSONObject.put("trackValue", trackValue);
    return jSONObject;
  }

  private static String buildTrackValue(FaceReshapeInfo reshapeInfo, FaceDecorateParams decorateParams, int type) {
    return FaceAdjustRecordConfig.getInstance().formatValue(reshapeInfo.skinLevel, decorateParams, type);
  }

  /**
   * Builds device identifiers plus a "header" object that mirrors request-header fields. A
   * JSONException discards everything and returns null.
   */
  private JSONObject buildDeviceInfo() {
    JSONObject retJson = new JSONObject();
    try {
      String ac = "";
      // Network type codes 1 to 4 map to wifi, 2g, 3g and 4g. Any other code leaves "ac" as an
      // empty string.
      switch (NetworkUtils.getNetworkType(FuCore.mContext)) {
        case 1:
          ac = "wifi";
          break;
        case 2:
          ac = "2g";
          break;
        case 3:
          ac = "3g";
          break;
        case 4:
          ac = "4g";
          break;
      }

      retJson.put("ac", ac);
      retJson.put("device_type",
          Build.MANUFACTURER + " " + Build.MODEL);
      retJson.put("uuid", DeviceInfo.DeviceInfoUtils.getDeviceUuid());
      retJson.put("openudid", OpenUdidUtils.getChannel(mActivity));
      retJson.put("rom", Build.VERSION.RELEASE + "  " + Build.VERSION.SDK_INT);
      retJson.put("update_version_code", AppUtils.getVersionCode(AppUtils.getApp().getPackageName()));
      retJson.put("uid", UserInfo.getUserId());
      String pf = String.valueOf(FuCore.instance.getPlatform());
      String vr = String.valueOf(Constants.VERSION_CODE);
      String deviceId = ReportFacade.INSTANCE.getDeviceInfo().getServerDeviceId();
      String iid = ReportFacade.INSTANCE.getDeviceInfo().getInstallId();
      JSONObject headerJson = new JSONObject();
      headerJson.put("lan", FuCore.instance.getAppLanguage());
      headerJson.put("loc", FuCore.instance.getLocation());
      headerJson.put("pf", pf);
      headerJson.put("vr", vr);
      headerJson.put("sysvr", Build.VERSION.SDK);
      // The channel must be initialised here, before ChannelUtils.CHANNEL is read on the next
      // line.
      ChannelUtils.init(activity);
      headerJson.put("ch", ChannelUtils.CHANNEL);
      headerJson.put("ssid", "");
      headerJson.put("appvr", "5.5.4");
      headerJson.put("HDR-TDID", deviceId);
      headerJson.put("HDR-TIID", iid);
      // Device time is in whole seconds. For example, 12345678 ms becomes "12345".
      String deviceTime = String.valueOf(System.currentTimeMillis() / 1000);
      headerJson.put("HDR-Device-Time", deviceTime);
      // The signature is computed from the same pf, vr, device id, install id and device time
      // values that are placed in this header, with an empty string in the fifth position.
      headerJson.put("HDR-Sign", SignUtil.sign(pf, vr, deviceId, iid, "", deviceTime));
      headerJson.put("HDR-Sign-Ver", String.valueOf(SignUtil.signMode));
      headerJson.put("uid", UserInfo.getUserId());
      headerJson.put("COMPRESSED", "1");
      headerJson.put("did", DeviceInfo.DeviceInfoUtils.getDeviceUuid());
      headerJson.put("model", StringUtils.toSafeString(Build.MODEL));
      headerJson.put("manu", StringUtils.toSafeString(Build.MANUFACTURER));
      headerJson.put("GPURender", StringUtils.toSafeString(GpuInfo.getInstance().renderer));

      retJson.put("header", headerJson);
    } catch (JSONException e) {
      Logger.e("FeedBackTask", "getDeviceInfo exception", e);
      retJson = null;
    }
    return retJson;
  }

  /**
   * Expects "type" to be a bracketed list. For example, "[camera,device]" loses its first and last
   * characters, becomes "camera,device", and then sets both flags. A value of two or fewer
   * characters sets no flags. A missing key or bad JSON sets requestFlags to null.
   */
  @Override
  public void parseParams2(String param) {
    this.requestFlags = new RequestFlags();
    try {
      JSONObject jsonObject = new JSONObject(param);
      String[] categories = null;
      String category = jsonObject.getString("type");
      if (!TextUtils.isEmpty(category) && category.length() > 2) {
        category = category.substring(1, category.length() - 1);
        categories = category.split(",");
      }

      if (categories != null) {
        for (String tmp : categories) {
          // A token is checked for "camera" before "device", so a token that contains both words
          // sets only includeCamera.
          if (tmp.contains("camera")) {
            requestFlags.includeCamera = true;
          } else if (tmp.contains("device")) {
            requestFlags.includeDevice = true;
          }
        }
      }

    } catch (Exception e) {
      Logger.e("FeedBackTask", "parse ReqDataInfo exception", e);
      requestFlags = null;
    }
  }

  @Override
  public int getTaskType() {
    return 0;
  }

  static final class RequestFlags {
    boolean includeDevice = false;
    boolean includeCamera = false;
  }
}
