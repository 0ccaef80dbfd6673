/*
 * An activity that shows nothing and closes itself as soon as it is created.
 */
package com.elrivik.sweetface.bdopen

import android.app.Activity
import android.os.Bundle

/**
 * 空实现，创建后立即结束
 */
class EmptyActivity  : Activity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
