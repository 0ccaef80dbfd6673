/*
 * Maps face decoration item ids to their defaults, current values and effect engine keys. Ids 13,
 * 14 and 15 (whitening, nasolabial folds, teeth) are read from the DecorateState that getStorage
 * returns for the current DataMode. Id 10002 is read from FaceReshapeInfo.skinLevel, and other ids
 * from FaceDecorateParams. The mode is looked up on every call, so the same id can read a
 * different store after GlobalConfig's primary mode changes. applyToEngine pushes values into
 * EffectEngineWrapper as fractions of 100.
 */
package com.sollanor.fuport.filter.facedecorate

import com.sollanor.fuport.common.bitmap.GlobalConfig
import com.sollanor.fuport.filter.FaceReshapeInfo
import com.lemon.pieffect.EffectEngineWrapper

/**
 * 面部装饰辅助函数，管理局部参数和底层特效之间的关系
 */
object FaceDecorateHelper {

    /**获取数据模式*/
    @JvmStatic
    fun getDataMode() =
        if (GlobalConfig.isPrimaryMode()) DataMode.PERSISTENT else DataMode.MEMORY

    /**
     * 所有面部装饰项的默认值
     */
    @JvmStatic
    fun defaultValueOf(id: Int): Int = when (id) {
        // Defaults for 13 to 15 are 0, 0 and 35, matching DecorateState.reset;
        // MemoryDecorateStorage resets teeth to 0, so in memory mode a reset teeth value differs
        // from defaultValueOf(15).
        13 -> 0
        14 -> 0
        15 -> 35
        else -> {
            FaceDecorateParams.getDefaultValue(id)
        }
    }

    /**
     * 判断各项的值是否都是默认状态
     */
    @JvmStatic
    fun isDefaultState(
        info: FaceReshapeInfo,
        params: FaceDecorateParams?
    ): Boolean {
        // All three checks must pass, and a null params counts as default. The storage check uses
        // the current store's isDefault: teeth must be 35 in the persistent store and 0 in the
        // memory store.
        return info.isDefaultSkin() &&
            (params?.isDefault(GlobalConfig.isPrimaryMode()) ?: true) &&
            getStorage(getDataMode()).isDefault()
    }

    /**
     * 根据参数id获取当前参数的值
     */
    @JvmStatic
    fun getValue(
        id: Int,
        info: FaceReshapeInfo,
        params: FaceDecorateParams
    ): Int = when (id) {
        13 -> {
            getStorage(getDataMode()).whiteFilter2
        }

        14 -> {
            getStorage(getDataMode()).nasolabial2
        }

        15 -> {
            getStorage(getDataMode()).whiteTeeth2
        }

        10002 -> {
            info.skinLevel
        }

        else -> {
            params.getValue(id)
        }
    }

    /**
     * 将参数更新应用到底层特效
     */
    @JvmStatic
    fun applyToEngine(
        wrapper: EffectEngineWrapper,
        id: Int,
        getInfo: () -> FaceReshapeInfo?,
        getParams: () -> FaceDecorateParams?
    ) {
        // 局部变形
        if (id == 4) {
            // Id 4 selects the whole deform group, so every Internal_Deform key is set in one pass
            // from its params item id. Each value is divided by 100, so a getPercentValue of 60
            // becomes 0.6. Nothing is sent when getParams returns null.
            getParams()?.let {
                wrapper.setPercentage(
                    "Internal_Deform_Overall",
                    it.getPercentValue(10001) / 100f
                )
                wrapper.setPercentage(
                    "Internal_Deform_Face",
                    it.getPercentValue(2) / 100f
                )
                wrapper.setPercentage(
                    "Internal_Deform_Forehead",
                    it.getPercentValue(5) / 100f
                )
                wrapper.setPercentage(
                    "Internal_Deform_Nose",
                    it.getPercentValue(4) / 100f
                )
                wrapper.setPercentage(
                    "Internal_Deform_Eye",
                    it.getPercentValue(1) / 100f
                )
                wrapper.setPercentage(
                    "Internal_Deform_Chin",
                    it.getPercentValue(3) / 100f
                )
                wrapper.setPercentage(
                    "Internal_Deform_RotateEye",
                    it.getPercentValue(6) / 100f
                )
                wrapper.setPercentage(
                    "Internal_Deform_CutFace",
                    it.getPercentValue(7) / 100f
                )
                wrapper.setPercentage(
                    "Internal_Deform_Zoom_Cheekbone",
                    it.getPercentValue(8) / 100f
                )
                wrapper.setPercentage(
                    "Internal_Deform_Zoom_Jawbone",
                    it.getPercentValue(9) / 100f
                )
                wrapper.setPercentage(
                    "Internal_Deform_MovNose",
                    it.getPercentValue(10) / 100f
                )
                wrapper.setPercentage(
                    "Internal_Deform_ZoomMouth",
                    it.getPercentValue(11) / 100f
                )
                wrapper.setPercentage(
                    "Internal_Deform_MouthCorner",
                    it.getPercentValue(12) / 100f
                )
            }
        }

        // 自动美型
        if (id == 3) {
            // Id 3 sends the skin level as Internal_Beauty, the same key that getInternalKey gives
            // for 10002.
            getInfo()?.let {
                wrapper.setPercentage(
                    "Internal_Beauty",
                    it.skinLevel / 100f
                )
            }
        }

        // 美白
        if (id == 18) {
            // Ids 18 and 20 read the store directly and need neither getInfo nor getParams; id 20
            // sends both the nasolabial and the teeth value.
            wrapper.setPercentage(
                "Internal_WhiteningFilter",
                getStorage(getDataMode()).whiteFilter2 / 100f
            )
        }

        // 去法令纹
        if (id == 20) {
            wrapper.setPercentage(
                "Internal_ImproveLooks_RemoveNasolabialFolds",
                getStorage(getDataMode()).nasolabial2 / 100f
            )
            wrapper.setPercentage(
                "Internal_ImproveLooks_BrightenTeeth",
                getStorage(getDataMode()).whiteTeeth2 / 100f
            )
        }
    }

    /**
     * 是否是美颜类型
     */
    @JvmStatic
    fun isBeautyEffect(id: Int): Boolean {
        // isBeautyEffect and isOwnedEffect accept the same four ids: 10002 and 13 to 15.
        return when (id) {
            10002 -> true
            13 -> true
            14 -> true
            15 -> true
            else -> false
        }
    }

    /**
     * 是否是当前面板可以直接管理的造型类型
     */
    @JvmStatic
    fun isOwnedEffect(id: Int): Boolean {
        return when (id) {
            10002 -> true
            13 -> true
            14 -> true
            15 -> true
            else -> false
        }
    }

    /**
     * 美颜项返回false，其余项返回value
     */
    @JvmStatic
    fun valueOrDefault(id: Int, value: Boolean): Boolean = when (id) {
        // For those same four ids the caller's flag is replaced with false.
        10002, 13, 14, 15 -> false

        else -> value
    }

    /**
     * 是否是以下局部变形项：Eye、Chin、Nose、Forehead、RotateEye、MovNose、ZoomMouth
     */
    @JvmStatic
    fun isDeformItem(id: Int): Boolean {
        return when (id) {
            // Through getInternalKey these ids map to Eye, Chin, Nose, Forehead, RotateEye,
            // MovNose and ZoomMouth.
            1, 3, 4, 5, 6, 10, 11 -> true
            else -> false
        }
    }

    /**
     * Returns the engine key for an item id, using the same keys that applyToEngine sets; an
     * unknown id gives an empty string.
     */
    @JvmStatic
    fun getInternalKey(id: Int): String {
        return when (id) {
            1 -> "Internal_Deform_Eye"
            3 -> "Internal_Deform_Chin"
            4 -> "Internal_Deform_Nose"
            6 -> "Internal_Deform_RotateEye"
            10 -> "Internal_Deform_MovNose"
            12 -> "Internal_Deform_MouthCorner"
            10001 -> "Internal_Deform_Overall"
            2 -> "Internal_Deform_Face"
            8 -> "Internal_Deform_Zoom_Cheekbone"
            9 -> "Internal_Deform_Zoom_Jawbone"
            11 -> "Internal_Deform_ZoomMouth"
            5 -> "Internal_Deform_Forehead"
            7 -> "Internal_Deform_CutFace"
            10002 -> "Internal_Beauty"
            13 -> "Internal_WhiteningFilter"
            14 -> "Internal_ImproveLooks_RemoveNasolabialFolds"
            15 -> "Internal_ImproveLooks_BrightenTeeth"
            else -> ""
        }
    }
}
