package com.lm.fucamera.display;

import android.graphics.Point;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.fucamera.render.FrameRender;

/**
 * Destination that renderers draw into. All methods except requestDraw, requestRender and
 * queueEvent are called from the GL thread.
 */
public interface FrameRenderTarget<T extends Renderer> {
    /** 结果监听器 */
    interface ResultListener {
        /**
         * 渲染后的结果回调
         *
         * @param frame  frame
         * @param buffer 数据
         */
        void onResult(FaceFrame frame, DetectResult buffer);
    }

    /**
     * 获取Render
     *
     * @return render
     */
    FrameRender getFrameRender();

    /**
     * 设置渲染渲染器
     *
     * @param frameRender 渲染器
     */
    void setFrameRender(FrameRender frameRender);

    /**
     * set orientation
     *
     * @param orientation orientation
     */
    void setOrientation(int orientation);

    /**
     * 绑定到glView上
     *
     * @param surface GL surface
     */
    void attachSurface(T surface);

    /**
     * 请求requestDraw
     *
     */
    void requestDraw();

    /** 请求requestRender */
    void requestRender();

    /**
     * 将某一帧放到目标queue中
     *
     * @param textureId       纹理ID
     * @param textureType     纹理类型
     * @param textureMetaData 纹理相关信息
     * @return {@code true} 执行成功，{@code false}执行失败
     */
    boolean processFrame(int textureId, int textureType, DetectResult textureMetaData);

    /**
     * 获取Surface对象
     *
     * @return surface
     */
    T getSurface();

    /**
     * 获取Surface尺寸
     *
     * @return surface的大小
     */
    Point getSurfaceSize();

    /**
     * 尺寸变更
     *
     * @param width  宽度
     * @param height 高度
     */
    void onSizeChanged(int width, int height);


    /** 当前界面中暂停 */
    void pause();


    /** 重新开启渲染流程 */
    void resume();

    /** 初始化 */
    void init();

    /**
     * 放到GL线程队列中执行
     *
     * @param runnable 要执行的操作
     */
    void queueEvent(Runnable runnable);

    /** 释放 */
    void release();


    /**
     * get stats
     *
     * @return stats
     */
    AspectRatioUtils.Size getStats();
}
