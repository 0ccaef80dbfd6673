/*
 * Holds an effect's download info together with the path of its unzipped files.
 */
package com.sollanor.fuport.effect.panel.core.downloader

data class EffectZipInfo(val effectDownloadInfo: EffectDownloadInfo, val unzipFilePath: String)
