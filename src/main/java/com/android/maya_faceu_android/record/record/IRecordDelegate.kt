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

    /** Where a saved picture or video goes next: kept only, or published too. */
    object SaveScene {
        const val SAVE = 0
        const val PUBLISH = 1
    }

    /** What started a video save. */
    object SaveFrom {
        const val PUBLISH = 1
        const val DEEPLINK = 2
    }

    /** The screen a publish comes from. */
    object PublishSource {
        const val TEMPLATE = 1
    }

    /** The page reported with a publish event. */
    object EventPage {
        const val TEMPLATE_EDIT = 1
    }
}
