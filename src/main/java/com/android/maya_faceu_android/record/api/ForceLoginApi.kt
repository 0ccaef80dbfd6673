package com.android.maya_faceu_android.record.api

import androidx.lifecycle.LiveData
import com.android.maya_faceu_android.record.api.model.ForceLoginBean
import com.android.maya_faceu_android.record.api.model.ResultData

/**
 * 强制登录接口
 */
interface ForceLoginApi {

    /**
     * Observe the LiveData; ResultData.data may still be null.
     */
    fun getForceLoginData(): LiveData<ResultData<ForceLoginBean>>

    /** getForceLoginData under the name the camera page observes it by. */
    fun getLoginState(): LiveData<ResultData<ForceLoginBean>> = getForceLoginData()

}
