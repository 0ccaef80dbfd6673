/*
 * Holds the process-wide dependencies the network layer reads: extra info, header base, monitor,
 * thread pool and app log services. Each is lateinit, so reading one before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package com.lm.components.network.ttnet.depend

import com.lm.components.network.ttnet.NetworkParams
import com.lm.components.network.ttnet.depend.common.AppLogDepend
import com.lm.components.network.ttnet.depend.monitor.MonitorDepend
import com.lm.components.network.ttnet.depend.treadpool.NetTaskExecutor
import org.json.JSONObject

object NetworkDepend {
    /**
     * 附带业务信息
     */
    lateinit var extraInfo: JSONObject

    @JvmStatic
    lateinit var headerBase: NetworkParams
    @JvmStatic
    lateinit var monitorService: MonitorDepend
    @JvmStatic
    lateinit var threadPoolService: NetTaskExecutor

    @JvmStatic
    lateinit var appLogDepend: AppLogDepend

}
