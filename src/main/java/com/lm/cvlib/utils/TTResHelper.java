/*
 * Copies model files bundled in the app's assets under "smash-sdk/" into the app's files directory
 * under "cvlib/smash-sdk/", and registers each copied path with LMDetector by numeric model type.
 * handleRes looks up the file name for a type, then asks isNewInstall whether the app was
 * installed or updated since that model was last copied. It then copies the asset, or keeps an
 * existing same-size file when the app is not new, and caches the result per file name in a static
 * map. The wrapper methods group the types that a feature needs. The face and hand groups also
 * cache their combined success. The hdrnet and face beautify helpers copy fixed-name files and
 * cache a (success, path) pair instead of registering the path.
 */
package com.lm.cvlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Pair;

import com.lm.cvlib.jni.LMDetector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class TTResHelper {

  private static final String TAG = "TTResHelper";

  private static final String TT_PATH = "smash-sdk/";

  /**
   * Prefix of the per-model key under which copy times are kept in preferences.
   */
  private static final String TT_TAG = "ttTag";

  private static boolean hasHandlSTRes = false;

  private static LMDetector mLmDetector  = new LMDetector();

  private static boolean hasHandleTTFaceRes = false;

  private static boolean hasHandleTTHandRes = false;

  /**
   * Keyed by model file name. A false entry is stored on failure but does not short-circuit, so a
   * failed copy is attempted again on the next call.
   */
  private static Map<String,Boolean> sHandleResMap = new HashMap<>();

  /**
   * Null until the first call. After that it holds the cached outcome, and a failed (false, "")
   * result is returned as-is on later calls.
   */
  private static Pair<Boolean, String> hasHandleTTHdrnetRes = null;

  private static Pair<Boolean, String> hasHandleTTFaceBeautifyRes = null;

  private static String getCvlibPath(Context context){
    return context.getFilesDir().getAbsolutePath()+"/cvlib/"+TT_PATH;
  }

  public static boolean handleTtFaceRes(Context context) {
    if(hasHandleTTFaceRes)  //人脸检测优先检测是否有缓存状态
      return true;

    // Needs both types 9 and 11. The && stops at the first failure, so 11 is not attempted if 9
    // fails, and only full success is cached.
    boolean result = handleRes(context, 9) && handleRes(context, 11);
    hasHandleTTFaceRes = result;
    return result;
  }

  public static boolean handleTtFaceAttriRes(Context context){
    return handleRes(context, 10);
  }

  public static boolean handleTtCatFaceRes(Context context){
    return handleRes(context, 16);
  }

  public static boolean handleTtHandRes(Context context) {
    if(hasHandleTTHandRes)  //手势检测优先检测是否有缓存状态
      return true;

    // Handles types 13, 12, 14 and 15 in that order and stops at the first one that fails.
    boolean result = handleRes(context, 13) && handleRes(context, 12)
        && handleRes(context, 14) && handleRes(context, 15);
    hasHandleTTHandRes = result;
    return result;
  }

  public static boolean handleTtHairRes(Context context){
    return handleRes(context, 2);
  }

  public static boolean handleTtPmRes(Context context){
    return handleRes(context, 3);
  }

  public static boolean handleTtMugRes(Context context){
    return handleRes(context, 8);
  }

  public static boolean handleTtSkyRes(Context context){
    return handleRes(context, 6);
  }

  public static boolean handleTtSlamRes(Context context){
    return handleRes(context, 7);
  }

  public static boolean handleTtSkeletonRes(Context context){
    return handleRes(context, 17);
  }

  /**
   * Type 20 is shared with the red envelope and dumpling helpers, so whichever runs first copies
   * the file and the others hit the cache.
   */
  public static boolean handleTtFeastRes(Context context){
    return handleRes(context, 20);
  }

  public static boolean handleTtRedEnvelopeRes(Context context){
    return handleRes(context, 20);
  }

  public static boolean handleTtDumplingRes(Context context){
    return handleRes(context, 20);
  }

  public static boolean handleTtFaceVerifyRes(Context context){
    return handleRes(context, 24);
  }

  public static boolean handleTtFaceBeautyRes(Context context){
    return handleRes(context, 18);
  }

  public static boolean handleTtFaceBeautyV3Res(Context context){
    return handleRes(context, 25);
  }

  public static boolean handleTtHeadSegRes(Context context){
    return handleRes(context, 27);
  }

  public static boolean handleRes(Context context,int modelType){
    String modelName = mLmDetector.getModelPathByType(modelType);
    // A cached success skips both the preference check and the file work.
    Boolean hasHandle = sHandleResMap.get(modelName);
    if(hasHandle!=null && hasHandle){
      return true;
    }

    // The key combines the prefix and the file name, so each model tracks its own copy time.
    boolean isNewInstall = isNewInstall(context, TT_TAG+modelName);
    CvlibLog.i(TAG, "handleRes "+modelName+" start, isNewInstall="+isNewInstall);

    String target = getCvlibPath(context) + modelName;
    // When the app is neither newly installed nor updated, an existing target with the asset's
    // size is kept. Otherwise the target is overwritten.
    boolean result = copyAssetsFile(!isNewInstall, context, TT_PATH + modelName, target);
    if (result) {
        // The path is registered with the detector only after a successful copy.
        mLmDetector.setModelPath(modelType, target);
    }
    CvlibLog.i(TAG, "copy "+target+" "+result);
    sHandleResMap.put(modelName,result);
    return result;
  }

  public static boolean handleFaceFittingRes(Context context) {
    return handleRes(context, 19);
  }

  public static boolean handleFaceFitting1220Res(Context context) {
    return handleRes(context, 29);
  }

  public static Pair<Boolean, String> handleTtHdrnetRes(Context context) {
    if (hasHandleTTHdrnetRes != null)
      return hasHandleTTHdrnetRes;

    final String modelName = "tt_hdrnet_v2.3.model";
    // Uses the key suffix "hdrnet" instead of the file name.
    boolean isNewInstall = isNewInstall(context, TT_TAG+"hdrnet");
    CvlibLog.i(TAG, "handleTtHdrnetRes start, isNewInstall="+isNewInstall);
    String targetName = getCvlibPath(context) + modelName;
    boolean result = copyAssetsFile(!isNewInstall, context, TT_PATH + modelName, targetName);
    if (result) {
      hasHandleTTHdrnetRes = new Pair(result, targetName);
    } else {
      hasHandleTTHdrnetRes = new Pair(false, "");
    }
    CvlibLog.i(TAG, "copy "+targetName+" "+result);
    return hasHandleTTHdrnetRes;
  }

  public static Pair<Boolean, String> handleTtFaceBeautifyRes(Context context) {
    if (hasHandleTTFaceBeautifyRes != null)
      return hasHandleTTFaceBeautifyRes;

    final String modelName = "tt_facebeautify_v1.0.model";
    boolean isNewInstall = isNewInstall(context, TT_TAG+"FaceBeautify");
    CvlibLog.i(TAG, "handleTtFaceBeautifyRes start, isNewInstall="+isNewInstall);
    String targetName = getCvlibPath(context) + modelName;
    boolean result = copyAssetsFile(!isNewInstall, context, TT_PATH + modelName, targetName);
    if (result) {
      hasHandleTTFaceBeautifyRes = new Pair(result, targetName);
    } else {
      hasHandleTTFaceBeautifyRes = new Pair(false, "");
    }
    CvlibLog.i(TAG, "copy "+targetName+" "+result);
    return hasHandleTTFaceBeautifyRes;
  }

  /**
   * Returns true and records a time in two cases: when no copy time is stored, it saves
   * firstInstallTime; when the stored time is older than lastUpdateTime, it saves lastUpdateTime.
   * For example, a stored 1000 with lastUpdateTime 2000 returns true and saves 2000, so the next
   * call returns false. A failure to read package info returns true, which forces a full copy.
   */
  private static boolean isNewInstall(Context context, String modelName) {
    PackageManager packageManager =
        context.getApplicationContext().getPackageManager();
    try {
      PackageInfo packageInfo =
          packageManager.getPackageInfo(context.getPackageName(), 0);
      long installTime = packageInfo.firstInstallTime;
      long lastUpdateTime = packageInfo.lastUpdateTime;
      SharedPreferences prefs =
          context.getSharedPreferences("smash-sdk-res-helper", Context.MODE_PRIVATE);
      long lastWholeCopyTime = prefs.getLong("lastWholeCopyTime" + modelName, -1);

      if (lastWholeCopyTime == -1) {
        prefs.edit().putLong("lastWholeCopyTime" + modelName, installTime).commit();
        return true;
      } else if (lastWholeCopyTime < lastUpdateTime) {
        prefs.edit().putLong("lastWholeCopyTime" + modelName, lastUpdateTime).commit();
        return true;
      } else {
        return false;
      }
    } catch (Throwable e) {
      CvlibLog.e(TAG, "get install info error", e);
      return true;
    }
  }

  // reuseExisting: keep an existing target file whose size matches the asset
  private static boolean
  copyAssetsFile(boolean reuseExisting, Context context, String src, String dst) {
    AssetManager assetManager = context.getAssets();
    InputStream is = null;
    FileOutputStream fos = null;
    BufferedInputStream bis = null;
    BufferedOutputStream bos = null;
    int n = -1;
    try {
      is = assetManager.open(src);
      File target = new File(dst);
      // Creates the cvlib/smash-sdk/ directory on first use.
      if (!target.getParentFile().exists()) {
        target.getParentFile().mkdirs();
      }
      // The asset stream's available() count is compared with the file length, and equal size
      // alone decides that the file is reused.
      if (reuseExisting && target.exists() && target.length() == is.available()) {
        return true;
      }
      bis = new BufferedInputStream(is);
      fos = new FileOutputStream(target);
      bos = new BufferedOutputStream(fos);
      byte[] buf = new byte[1024 * 8];
      // Copies in 8 KB chunks until read returns -1 at the end of the asset.
      while ((n = bis.read(buf, 0, buf.length)) >= 0) {
        bos.write(buf, 0, n);
      }
      bos.flush();
      CvlibLog.i(TAG, "copy assets file done ,src = " + src + ", dst = " + dst);
      return true;
    } catch (Throwable e) {
      e.printStackTrace();
      CvlibLog.e(TAG, "copy assets file error , src = " + src + " ,dst = " + dst, e);
      return false;
    } finally {
      // Every stream is closed, the wrapped ones included. On success bos was already flushed, so
      // closing fos before it loses nothing.
      closeQuietly(is);
      closeQuietly(fos);
      closeQuietly(bis);
      closeQuietly(bos);
    }
  }

  /**
   * Ignores null streams and only prints errors raised by close.
   */
  private static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }
}
