/*
 * Implements the shell router as a fixed deep link: every route call opens the camera page,
 * whatever extras it gets.
 */
package com.sollanor.fuport.serviceimpl

import android.app.Activity
import android.os.Bundle
import com.android.maya_faceu_android.router.ShellRouterService
import com.sollanor.fuport.core.deeplink.DeeplinkRouter

/**
 * The shell's router: opens the camera in its default (picture) mode, as the home page's video
 * slot opens it with mode=longvideo.
 */
class ShellRouterServiceImpl : ShellRouterService {
    override val shellRouter: ShellRouterService.ShellRouter = object : ShellRouterService.ShellRouter {
        override fun route(activity: Activity, extras: Bundle?) {
            // extras is ignored. The link carries no mode, so the camera's default mode applies.
            DeeplinkRouter.launchDeeplink(activity, "faceu://main/camera")
        }
    }
}
