package com.lm.fucamera.display;

import com.lm.fucamera.camera.CameraController;

/** 底层图像提供者 */
public interface GpuImageProvider extends IImageProvider {
    /** 图像提供者的回调 */
    interface ProviderCallback {
        /** 回调 */
        void onCallback();
    }

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    void setCallback(ProviderCallback callback);

    /** 获取Camera实例 */
    CameraController getCameraInstance();

    /**
     * 设置是否输入为HD模式
     *
     * @param hdMode {@code true}为HD模式，{@code false}为普通模式
     */
    void setHdMode(boolean hdMode);

    /**
     * 判断当前的图像提供者是否支持该设备
     *
     * @return {@code true} 说明支持，{@code false} 说明不支持
     */
    boolean isGpuSupported();

    /** 在drawFrame之前调用 */
    void onPreDraw();
}
