package com.android.maya_faceu_android.record.record

interface IRecordDelegate {
    enum class HeadType {
        Moment,
        World,
        Planet,
        Aweme,
    }

    /**
     * Mutable head-type defaults, 1, 2 and 3, exposed to Java as static fields.
     */
    class RecordDefaults {
        companion object {
            @JvmField
            var defaultHeadTypeA = 1
            @JvmField
            var defaultHeadTypeB = 2
            @JvmField
            var defaultHeadTypeC = 3
        }
    }
}
