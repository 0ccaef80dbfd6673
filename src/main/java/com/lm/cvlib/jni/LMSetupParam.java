/*
 * Plain option holder handed to LMDetector.addDetection; every boolean defaults to false and
 * diviceName to null unless the caller sets them.
 */
package com.lm.cvlib.jni;

public class LMSetupParam {

    public boolean useFastFace;//使用快速track模型

    public boolean hasGyroscopeSensor;                //是否有陀螺仪
    public boolean hasAcceleratorSeneor;            //是否有加速度计
    public boolean hasGravitySensor;          //是否有重力传感器
    public boolean hasRotationVectorSensor;    //是否有方向传感器
    public boolean includeHandKeyPonint;//是否检测手势关键点
    public boolean useBeautyModelV3;//美颜检测使用V3模型，V2/V3二选一
    public boolean useSmallMatting;//使用小模型进行抠图，默认使用大模型来抠图
    public String diviceName;

}
