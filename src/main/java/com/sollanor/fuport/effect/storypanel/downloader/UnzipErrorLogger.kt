/*
 * Warning log for unzip failures, used as the doOnError consumer of TemplateDownloader's unzip
 * stream.
 */
package com.sollanor.fuport.effect.storypanel.downloader

import com.lemon.faceu.sdk.utils.Logger

import io.reactivex.functions.Consumer

internal object UnzipErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.w("template-unzipper", "failed to unzip effect with error:${t.message}")
    }
}
