// Stand-in for the host app's force-login service (ForceLoginApi, which the host hands in through
// this package's ServiceImplTable; sign-in is not rebuilt): no account exists here, so its answer for
// the signed-out user is that sign-in is forced (faceu_force = FACEU_FORCE).
package com.android.maya_faceu_android.record.api

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.maya_faceu_android.record.api.model.ForceLoginBean
import com.android.maya_faceu_android.record.api.model.ResultData

class ForceLoginService : ForceLoginApi {
    override fun getForceLoginData(): LiveData<ResultData<ForceLoginBean>> =
        MutableLiveData(ResultData(err_no = 0, data = ForceLoginBean(ForceLoginBean.FACEU_FORCE)))
}
