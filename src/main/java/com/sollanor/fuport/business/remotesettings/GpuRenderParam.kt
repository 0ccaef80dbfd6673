package com.sollanor.fuport.business.remotesettings

import com.lm.components.networks.util.GlInfoQuery

class GpuRenderParam : RemoteParamProvider<String> {

    override fun getParam(): Pair<String, String> {
        // Reports the GPU renderer string (the third of vendor, version, renderer).
        return "GPU_render" to GlInfoQuery.queryGlInfo()[2]

    }
}
