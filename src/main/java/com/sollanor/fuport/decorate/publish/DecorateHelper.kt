/*
 * Declares a publish contract: start from a FragmentActivity, publish given data with a time and a
 * lifetime in days, or cancel.
 */
package com.sollanor.fuport.decorate.publish

import androidx.fragment.app.FragmentActivity
import com.sollanor.fuport.decorate.data.FaceuPublisherData

interface DecorateHelper {
    fun startPublish(activity: FragmentActivity)

    fun publish(params: FaceuPublisherData, time: Long, lifetimeDays: Int)

    fun cancel()
}
