/*
 * Registered as ControlProvider, it returns a new DuoshanSendTimeImpl on every getControl call, so
 * no registry state is shared between callers.
 */
package com.sollanor.fuport.editor

import com.android.maya_faceu_android.record.control.ControlProvider
import com.android.maya_faceu_android.record.control.ControlRegistry
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(ControlProvider::class)
class SendTimeFactoryImpl : ControlProvider {
    override fun getControl(): ControlRegistry {
        return DuoshanSendTimeImpl()
    }
}
