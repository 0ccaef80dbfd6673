/*
 * Declares the Java side of the native cvlib library: instance creation and destruction, detection
 * on a ByteBuffer, byte array or Bitmap into a TTDetectResult, ability and tracking configuration,
 * model paths, resizing and SLAM input. Most methods take a long handle first and return an int.
 * The destroy methods release native handles, such as the two that TTDetectResult frees in
 * finalize.
 */
package com.lm.cvlib.jni;

import android.graphics.Bitmap;

import com.lm.cvlib.common.TTDetectResult;
import com.lm.cvlib.utils.CvlibLog;

import java.nio.ByteBuffer;

public class LMDetector {
    static{
        // A load failure is only logged, so the class still loads, but any native call made
        // afterwards throws UnsatisfiedLinkError.
        try{
            System.loadLibrary("cvlib");
            CvlibLog.i("LMDetector", "load cvlib");

        }catch (Throwable e){
            CvlibLog.e("LMDetector", "load so error",e);

        }
    }

    /**
     * Four distinct int codes; the same four names appear as the acc, gyr, gra and ori array
     * parameters of updateSLAMImuData.
     */
    public static final int LM_IMU_ACC = 1;
    public static final int LM_IMU_GYR = 2;
    public static final int LM_IMU_GRA = 3; //重力
    public static final int LM_IMU_ORI = 4;

    public native int setParamDynamic(long handle,int paramType,float value);

    public native int doDetectWithBuffer(TTDetectResult cvDetectResult,long handle,ByteBuffer buffer, int width, int height,int format,int orientate,double timestamp);
    public native int doDetectWithByte(TTDetectResult cvDetectResult,long handle,byte[] imageData, int width, int height, int format, int orientate,double timestamp);

    public native int doDetectWithBitmap(TTDetectResult cvDetectResult,long handle,Bitmap bitmap, int orientate, double timestamp);
    public native void updateSLAMImuData(long ptr, float[] acc, float[] gyr, float[] gra, float[] ori,int timestamp, double time);
    public native int updateSlamLocation(float x,float y);

    public native  int resize(long handle, int screenWidth, int screenHeight, int orientation);
    public native String getModelPathByType(int type);
    public native int setModelPath(int type,String path);


// ability
    public native int setAbility(long handle, int ability_type);
    public native int suspendAbility(long handle, int ability_type);
    public native int resumeAbility(long handle, int ability_type);
    /**
     * An array argument lets native code write a value back to the caller while the int stays the
     * return value.
     */
    public native int hasAbility(long handle, int ability_type,boolean[] outParam);

// tracking config
    public native int addDetection(long handle, int detection_type,LMSetupParam param);
    public native int removeDetection(long handle, int detection_type);
    public native int setTrackingConfig(long handle, int[] configArray);
    public native int hasTrackingConfig(long handle, int config,boolean[] outParam);



    /**
     * outInstance uses the same array pattern, and destroyInstance later takes a handle.
     */
    public native int createInstance(long[] outInstance,boolean preferEgles2);

    public native int destroyInstance(long handle);
    public native int destroyFaceFittingResult(long face_fitting_result_handle);
    public native int destroyLMResult(long lm_result_handle);

}
