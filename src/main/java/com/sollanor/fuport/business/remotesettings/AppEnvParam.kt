/*
 * Derives the app_env remote settings parameter from the stored ip list value and falls back to
 * prod. It logs the chosen value on each call.
 */
package com.sollanor.fuport.business.remotesettings

import com.sollanor.fuport.contants.AssistProviderReader
import com.lm.components.log.Logger

class AppEnvParam : RemoteParamProvider<String>{


    /**
     * app_env的取值为test, pre_release, prod
     */
    override fun getParam(): Pair<String, String>? {
        var app_env = "prod"
        val oldNetEnv = AssistProviderReader.getAssistValue("pref_key_ip_list")
        if (!oldNetEnv.isNullOrEmpty()) {
            // The checks run in order, so a value that holds both a qa host and the staging host
            // gives test, and a value matching no host stays prod.
            if (oldNetEnv.contains("qa-one.server.example")
                    or oldNetEnv.contains("qa-two.server.example")) {
                app_env = "test"
            } else if (oldNetEnv.contains("qa-three.server.example")) {
                app_env = "test"
            } else if (oldNetEnv.contains("staging.server.example")) {
                app_env = "pre_release"
            }
        }
        Logger.info("ByteYunChannelParam","app_env = $app_env")
        return "app_env" to app_env
    }

}
