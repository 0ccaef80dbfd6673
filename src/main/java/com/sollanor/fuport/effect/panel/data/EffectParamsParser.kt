/*
 * Reads an effect's params JSON from its directory into an EffectInfo and, when a guide material
 * is named, an EffectPlayGuideInfo, then stores them. applyEffectParams calls the private parser
 * and saves the EffectInfo to the given storage. It saves the guide only when that storage is an
 * EffectStgManager. The parser starts every field at a default and overwrites the fields from the
 * JSON when a params file exists. It then copies them onto the EffectInfo, so a missing directory
 * or file still yields a default EffectInfo for the id.
 */
package com.sollanor.fuport.effect.panel.data

import android.text.TextUtils
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectInfoStorage
import com.sollanor.fuport.common.effectstg.EffectPlayGuideInfo
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.utils.FileUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.IOException

object EffectParamsParser {

    private const val TAG = "EffectParamsParser"

    @JvmStatic
    @Throws(IOException::class, JSONException::class)
    fun applyEffectParams(mutable: EffectInfoStorage, effectId: Long, path: String) {
        val parsed = parseEffectParams(effectId, path)
        mutable.saveEffect(parsed.first)
        val playGuideInfo = parsed.second
        // Guide info is stored only through EffectStgManager's savePlayGuide; with any other
        // EffectInfoStorage it is parsed but not saved.
        if (playGuideInfo != null && mutable is EffectStgManager) {
            mutable.savePlayGuide(playGuideInfo)
        }
    }


    /**
     * Returns the filled EffectInfo paired with guide info, which is non-null only when
     * guideMaterial is non-empty.
     */
    private fun parseEffectParams(effectId: Long, effectPath: String): Pair<EffectInfo, EffectPlayGuideInfo?> {
        var guideBtnTitle = ""
        var guideBtnTitleColor = ""
        var guideBtnBgColor = ""
        var guideMaterial = ""
        var panelTips = ""
        var filmBtnTitleColor = ""
        var filmBtnTitle = ""
        var sliderPriority = ""
        var businessSticker = false
        var businessDeeplink = ""
        var businessSchema = ""
        var businessIcon = ""
        var businessText = ""
        var textSticker = false
        var textDefault = ""
        var textLimitNum = 0
        var isVoiceRecognition = false
        var bizDataMonitor = ""
        var isVoiceChange = 0
        var volumeType = 0
        var isGame = 0
        var isMix = 0
        var isTouchable = 0
        var userFrontFacingCamera = 0
        var isLocationSticker = 0
        // Unlike the other ints, this defaults to -1 both here and in optInt below, so an absent
        // value stays distinct from an explicit 0.
        var isFilterable = -1
        var faceModeIcon = 0
        var cyclicCount = 0
        val effectInfo = EffectInfo().apply {
            this.effectId = effectId
        }

        val dir = File(effectPath)
        if (dir.exists() && dir.isDirectory) {
            // params.txt is preferred; the bare name params is tried only when params.txt does not
            // exist.
            var paramsFile = File(effectPath, "params.txt")
            if (!paramsFile.exists()) {
                paramsFile = File(effectPath, "params")
            }
            if (paramsFile.exists()) {
                // The whole file is parsed as one JSON object; malformed content makes JSONObject
                // throw JSONException out of applyEffectParams.
                val content = FileUtils.readToString(FileInputStream(paramsFile))
                val json = JSONObject(content)
                cyclicCount = json.optInt("cyclicCount")
                volumeType = json.optInt("volumeControl")
                panelTips = json.optString("panelTips")
                isMix = json.optInt("isMix")
                isTouchable = json.optInt("touchable")
                isGame = json.optInt("isGame")
                isFilterable = json.optInt("filterable", -1)
                // The boolean isVoicemorph is stored as the int 1 or 0; a missing key gives 0.
                isVoiceChange = if (json.optBoolean("isVoicemorph")) 1 else 0
                userFrontFacingCamera = json.optInt("camera")
                faceModeIcon = json.optInt("faceModeIcon")
                isLocationSticker = json.optInt("locationSticker")
                guideBtnTitle = json.optString("guideBtnTitle")
                guideBtnTitleColor = json.optString("guideBtnTitleColor")
                guideBtnBgColor = json.optString("guideBtnBgColor")
                guideMaterial = json.optString("guideMaterial")
                filmBtnTitle = json.optString("filmBtnTitle")
                filmBtnTitleColor = json.optString("filmBtnTitleColor")
                val jsonArray = json.optJSONArray("sliderPriority")
                // The array is kept as its JSON text, for example ["a","b"], and later stored as
                // adjustBarConfig; a missing or non-array value gives an empty string.
                sliderPriority = if (jsonArray != null) jsonArray.toString() else ""
                // This flag and isVoiceRecognition are true only for the value 1; any other number
                // or a missing key gives false.
                businessSticker = json.optInt("businessSticker", 0) == 1
                businessDeeplink = json.optString("businessDeeplink", "")
                businessSchema = json.optString("businessSchema", "")
                businessIcon = json.optString("businessIcon", "")
                businessText = json.optString("businessText", "")
                // The icon is given relative to the effect directory
                if (!businessIcon.isEmpty()) {
                    // For example, a path of /x/effect and an icon of a.png give /x/effect/a.png.
                    businessIcon = effectPath + File.separator + businessIcon
                }
                textSticker = json.optInt("textSticker") == 1
                textDefault = json.optString("textDefault")
                textLimitNum = json.optInt("textLimitNum")
                isVoiceRecognition = json.optInt("isVoiceRecognition", 0) == 1
                bizDataMonitor = json.optString("ad_monitor")
            }
        }
        effectInfo.cyclicCount = cyclicCount
        effectInfo.volumeControl = volumeType
        effectInfo.panelTips = panelTips
        effectInfo.isMix = isMix
        effectInfo.isTouchable = isTouchable
        effectInfo.isVoiceChange = isVoiceChange
        effectInfo.isFilterable = isFilterable
        effectInfo.userFrontFacingCamera = userFrontFacingCamera
        effectInfo.faceModeIcon = faceModeIcon
        effectInfo.isGame = isGame
        effectInfo.isLocationSticker = isLocationSticker
        // The guidance flag depends only on guideMaterial. For example, a file with guideBtnTitle
        // but no guideMaterial gives 0 and no guide info, so the other guide fields are discarded.
        effectInfo.isNeedShowPlayGuidance = if (TextUtils.isEmpty(guideMaterial)) 0 else 1
        effectInfo.adjustBarConfig = sliderPriority
        effectInfo.setBusinessSticker(businessSticker, businessDeeplink, businessSchema, businessIcon, businessText)
        effectInfo.setTextSticker(textSticker, textDefault, textLimitNum)
        effectInfo.setIsVoiceRecognition(isVoiceRecognition)
        effectInfo.bizAdMonitor = bizDataMonitor
        var guideInfo: EffectPlayGuideInfo? = null
        // The guide object copies the parsed button texts, colors and material name, and takes the
        // same effect id as the EffectInfo.
        if (effectInfo.isNeedShowPlayGuidance == 1) {
            guideInfo = EffectPlayGuideInfo()
            guideInfo.effectId = effectId
            guideInfo.setBtnTitle(guideBtnTitle)
            guideInfo.setBtnTitleColor(guideBtnTitleColor)
            guideInfo.setBtnBgColor(guideBtnBgColor)
            guideInfo.setMaterialFile(guideMaterial)
            guideInfo.setFilmBtnFilmColor(filmBtnTitleColor)
            guideInfo.setFilmBtnFilmText(filmBtnTitle)
        }
        Logger.d(TAG, effectInfo.toString())
        return effectInfo to guideInfo
    }
}
