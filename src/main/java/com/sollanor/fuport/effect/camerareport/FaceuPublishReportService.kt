/*
 * Builds analytics JSON payloads for the publishing flow and sends one event directly.
 * reportEnterPublisher records the entrance and reports an "enter_publisher" event through
 * StatsReporter. The fill and mark methods write the default enter_from and post_type, plus a file
 * type, into the caller's object in place. copyWithParams and addTextParams work on a copy
 * instead. The companion holds a lazily created instance; all other state lives in fields of each
 * instance.
 */
package com.sollanor.fuport.effect.camerareport

import android.text.TextUtils
import com.sollanor.fuport.datareport.manager.StatsReporter
import org.json.JSONObject

class FaceuPublishReportService {

    /**
     * Set by reportEnterPublisher to the latest entrance; the payload methods below read
     * defaultEnterFrom, not this field.
     */
    var enterFrom: String? = null
    @JvmField
    var location: String? = null
    var defaultEnterFrom: String? = "im_publisher"
    var defaultPostType: String? = "upload"
    /**
     * Set to true by markFileType and never reset in this class.
     */
    var hasUploadedFile = false

    fun reportEnterPublisher(
        isFrontCamera: Boolean,
        entrance: String?
    ) {
        enterFrom = entrance
        val jsonObject = JSONObject()
        jsonObject.put("camera", if (isFrontCamera) {
            "front"
        } else {
            "back"
        })
        // With org.json, putting a null value removes the key, so a null entrance sends the event
        // without enter_from.
        jsonObject.put("enter_from", entrance)
        StatsReporter.reportEventJson("enter_publisher", jsonObject)
    }

    fun fillEnterFrom(jsonObject: JSONObject) {
        jsonObject.put("enter_from", defaultEnterFrom)
    }

    /**
     * Overwrites any existing enter_from and file_type values in the caller's object.
     */
    fun markFileType(fileType: String, jsonObject: JSONObject) {
        jsonObject.put("enter_from", defaultEnterFrom)
        jsonObject.put("file_type", fileType)
        // 访问单例以确保其已初始化
        instance
        hasUploadedFile = true
    }

    fun fillUploadParams(
        fileType: String,
        jsonObject: JSONObject
    ) {
        jsonObject.put("enter_from", defaultEnterFrom)
        jsonObject.put("post_type", defaultPostType)
        jsonObject.put("file_type", fileType)
    }

    fun addTextParams(
        jsonObject: JSONObject,
        fileType: String,
        withTips: String,
        textLength: String,
        text: String,
        location: String
    ): JSONObject {
        // The returned object is a separate copy; the caller's jsonObject keeps its original keys.
        val paramsJSONObj: JSONObject = copyWithParams(jsonObject, fileType, withTips)
        paramsJSONObj.put("text_length", textLength)
        paramsJSONObj.put("text", text)
        paramsJSONObj.put("location", location)
        return paramsJSONObj
    }

    fun copyWithParams(
        json: JSONObject,
        fileType: String,
        withTips: String
    ): JSONObject {
        // Round-tripping through toString and parsing yields an independent object, so the puts
        // below leave the argument untouched.
        val jsonObject = JSONObject(json.toString())
        jsonObject.put("enter_from", defaultEnterFrom)
        jsonObject.put("file_type", fileType)
        jsonObject.put("with_tips", withTips)
        jsonObject.put("post_type", defaultPostType)
        return jsonObject
    }

    /**
     * Writes the same three keys as fillUploadParams.
     */
    fun fillPostParams(jsonObject: JSONObject, fileType: String) {
        jsonObject.put("enter_from", defaultEnterFrom)
        jsonObject.put("post_type", defaultPostType)
        jsonObject.put("file_type", fileType)
    }

    /**
     * Null and "" both come back as "", so in practice the result is never null even though the
     * type allows it.
     */
    fun getLocation(): String? {
        if (TextUtils.isEmpty(location)) {
            return ""
        }
        return location
    }

    /**
     * Built on first access under a lock; every later access gets the same object.
     */
    companion object CameraReportManager {
        val instance: FaceuPublishReportService by lazy(
            LazyThreadSafetyMode.SYNCHRONIZED) { FaceuPublishReportService() }
    }

}
