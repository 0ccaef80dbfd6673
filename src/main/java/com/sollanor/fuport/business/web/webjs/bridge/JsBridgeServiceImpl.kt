package com.sollanor.fuport.business.web.webjs.bridge

import com.bytedance.service_jsbridge.JsBridgeService
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(JsBridgeService::class)
public class JsBridgeServiceImpl : JsBridgeService {

}
