package com.lm.fucamera.pipeline;

import com.lm.fucamera.display.IImageProvider;

/**
 * 各种类型帧的处理节点。
 * 不同参数所产生的帧可以进行合成等附加处理
 */
public interface ImageProcessor {

    /**
     * 增加下一级的处理节点
     */
    void setNext(ImageProcessor next);

    /**
     * 获取下一级处理节点
     */
    ImageProcessor getNext();

    /**
     * 当输出目标尺寸发改变时得到的通知
     */
    void setOutputSize(int outputWidth, int outputHeight);

    /**
     * 处理传入的每一帧
     */
    int process(IImageProvider.FrameSession frameSession);

    /**
     * 停止并清除所有已申请的对象
     */
    void destroy();
}
