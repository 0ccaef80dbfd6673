/*
 * Detects a shared-effect token in the clipboard and stores the two ids it carries in a singleton
 * that is created on first use. Settings read at construction decide whether parsing is on.
 * tryParseClipboardToken reads the first clip item through readClipboardText, matches the token,
 * sets stickerId and effectId, then calls clearClipboard. Clearing writes an empty clip under the
 * label that readClipboardText skips, so a token is consumed only once.
 */
package com.sollanor.fuport.effect.sharetoken

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.storage.SettingsStore as KVSysConfigStorage
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.utils.DirUtils
import java.util.regex.Pattern

class EffectTokenManager private constructor() {
    var pendingToken: String? = null

    /**
     * Keeps its initial value until a token is parsed; each successful parse overwrites both this
     * and effectId.
     */
    var stickerId = -1L
    var effectId = EffectInfo.DEFAULT_EFFECT_ID
    var shareToken: String = ""
    var lastClipLabel: String = ""

    /**
     * Zero makes tryParseClipboardToken return false at once; any other value enables parsing.
     */
    var tokenEnabled: Int = 0

    fun tryParseClipboardToken(context: Context): Boolean {
        if (tokenEnabled == 0) {
            return false
        }

        val clipboardText = readClipboardText(context)

        if (!clipboardText.isNullOrEmpty()) {
            // find() matches anywhere in the text: two hyphen-joined integers, each optionally
            // negative, between fixed delimiters. For a body of -5-7 the groups are -5 and 7.
            val matcher = Pattern.compile("\uffe5\u8d34\u7eb8ID\u662f(-?\\d+)-(-?\\d+)\uffe5").matcher(clipboardText)
            if (matcher.find()) {
                val stickerId = matcher.group(1)
                val effectId = matcher.group(2)
                this@EffectTokenManager.stickerId = DirUtils.parseLongOrZero(stickerId)
                this@EffectTokenManager.effectId = DirUtils.parseLongOrZero(effectId)
                clearClipboard(context)

                return true
            } else {
                return false
            }
        } else {
            return false
        }
    }


    /**
     * Returns null when there is no primary clip, when the clip carries the label that
     * clearClipboard writes, or when any Throwable is raised, which is logged. Otherwise it
     * returns the text of the first item only.
     */
    private fun readClipboardText(context: Context): String? {
        var clipboardTextTmp: String?
        try {
            val mgr = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = if (mgr.hasPrimaryClip()) mgr.primaryClip else null

            if (clip != null) {
                val label = clip.description.label

                // 自己写入的剪贴板内容不再解析
                if (label != null && "from faceu" == label.toString()) {
                    clipboardTextTmp = null
                } else {
                    val itemAt = clip.getItemAt(0)
                    val text = itemAt.text
                    clipboardTextTmp = text.toString()
                }
            } else {
                clipboardTextTmp = null
            }
        } catch (t: Throwable) {
            clipboardTextTmp = null
            Logger.e("EffectTokenManager", "fail to get clipboard string", t)
        }
        return clipboardTextTmp
    }


    private fun clearClipboard(context: Context) {
        try {
            val mgr = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Nothing is written when the clipboard is empty, so no empty clip is created.
            if (mgr.hasPrimaryClip()) {
                val clipData = ClipData.newPlainText("from faceu", "")
                ClipboardProxy.com_lemon_faceu_SensitiveUserInfoMonitor_setPrimaryClip(mgr, clipData)
            }
        } catch (t: Throwable) {
            Logger.e("EffectTokenManager", "fail to clear clipboard", t)
        }

    }


    companion object {
        val INSTANCE: EffectTokenManager by lazy {
            EffectTokenManager()
        }
    }

    init {
        shareToken = KVSysConfigStorage.getInstance().getString("sys_share_effect_token", "")
        tokenEnabled = KVSysConfigStorage.getInstance().getInt("sys_share_effect_token_enable", 0)
    }
}
