/*
 * Adds stored properties to EffectGroupInfo through defaulting delegates, and derives download
 * state for EffectInfo. The derived values read only the current fields. downloadedOrMissedZip is
 * true for any effect whose zip is null or empty, whatever its status.
 */
package com.sollanor.fuport.effect.panel.core

import com.sollanor.fuport.common.effectstg.EffectGroupInfo
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.lemon.ltcommon.delegate.ExtensionDelegates

/**
 * Unset extension values read as false here and as the empty string below, so they never need an
 * explicit initial write.
 */
val alwaysFalse = ExtensionDelegates.withDefault { false }
/**
 * Private, so only prefix uses the empty-string default.
 */
private val emptyString = ExtensionDelegates.withDefault { "" }

var EffectGroupInfo.prefix: String by emptyString
/**
 * Both properties live in delegates rather than in EffectGroupInfo itself.
 */
var EffectGroupInfo.isRecommendGroup: Boolean by alwaysFalse
var EffectGroupInfo.itemsReported: Boolean by alwaysFalse

// 1: 下载中
val EffectInfo.isDownloading
  get() = downloadStatus == EffectInfo.STATUS_DOWNLOADING
// 2: 下载失败
val EffectInfo.downloadFailed: Boolean
  get() = downloadStatus == EffectInfo.STATUS_DOWNLOAD_FAILED
// 3: 已下载
val EffectInfo.downloadedOrMissedZip: Boolean
  get() = downloadStatus == EffectInfo.STATUS_DOWNLOAD_SUCC || zip.isNullOrEmpty()
