package com.sollanor.fuport.business.remotesettings

import com.lm.components.utils.GpuUtils

class GpuRenderParam : RemoteParamProvider<String> {

    override fun getParam(): Pair<String, String> {
        // Reports the GPU renderer string from GpuUtils.
        return "GPU_render" to GpuUtils.getGpuRenderer()

    }
}
