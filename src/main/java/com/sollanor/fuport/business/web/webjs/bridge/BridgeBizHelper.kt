/*
 * Shows a bottom-sheet dialog for the JS bridge and turns deep links into web page URLs. The
 * shared dialog field holds the last dialog shown, which dismissBridgeDialog closes. resolveUrl
 * takes a URL from a deep link and keeps it only if isTrustedUrl accepts it.
 */
package com.sollanor.fuport.business.web.webjs.bridge

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.View
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.core.deeplink.DeeplinkHelper
import com.sollanor.fuport.core.launch.init.ShareModuleInit
import com.sollanor.fuport.facade.R
import com.bytedance.service_jsbridge.JsBridgeService
import com.lemon.faceu.sdk.utils.Logger
import my.maya.android.sdk.service_seek.ServiceLocator

object BridgeBizHelper {

    private var dialog: Dialog? = null
    @JvmField
    var isShowing: Boolean? = false

    @JvmStatic
    fun showBridgeDialog(context: Context, decorView: View) {
        Logger.d("BridgeBizHelper", "showBridgeDialog")
        dialog = Dialog(context, R.style.BottomDialog)
        dialog!!.setContentView(decorView)

        // Runs after setContentView, which gives the view layout params if it has none, so params
        // is not null here.
        val params = decorView.layoutParams
        params.width = context.resources.displayMetrics.widthPixels
        decorView.layoutParams = params
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setWindowAnimations(R.style.BottomDialog_Animation)
        dialog?.show()
    }

    @JvmStatic
    fun dismissBridgeDialog() {
        dialog?.dismiss()
    }

    @JvmStatic
    fun openWebview(context: Context, url: String) {
        Logger.d("BridgeBizHelper", "openWebview URL = $url")
        ShareModuleInit.setH5Url(url)
        ServiceLocator
            .getService(JsBridgeService::class.java)
            ?.openWebPage(context, url);
    }

    @JvmStatic
    fun resolveUrl(urlUri: Uri?): String {
        var url = ""
        if (urlUri == null) {
            return url
        }
        if ("web" == urlUri.host) {
            url = DeeplinkHelper.extractWebUrl(urlUri)
        } else if ("jumptobrowser" == urlUri.host) {
            url = DeeplinkHelper.extractBrowserUrl(urlUri)
        }
        // The literal "config" is replaced by a stored setting, which is returned without the
        // domain check.
        if ("config" == url) {
            url = SettingsStore.getInstance().getString(20195, "");
        } else if (!isTrustedUrl(url)) {
            url = ""
        }
        return url
    }

    /** The app's own web domains, whose pages a link may open in the page with the JS bridge. */
    private val trustedDomains = arrayOf("appsite.example", "appcore.example", "appstatic.example", "legal.example", "link.example")

    /** A link's page is opened only when it is http(s) on one of the app's own domains. */
    @JvmStatic
    fun isTrustedUrl(url: String?): Boolean {
        val uri = Uri.parse(url ?: return false)
        val host = uri.host ?: return false
        // The leading dot makes "a.appsite.example" match but not "xappsite.example"; a URL with a
        // user@ part is rejected.
        return ("https" == uri.scheme || "http" == uri.scheme) && uri.userInfo == null
                && trustedDomains.any { host == it || host.endsWith(".$it") }
    }
}
