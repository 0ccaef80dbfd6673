/*
 * Process-wide mutable state that the imitation flow sets and the reports read. Nothing here
 * resets it, so values stay until a caller overwrites them.
 */
package com.sollanor.fuport.followingshot

import org.json.JSONException
import org.json.JSONObject

/**
 * The following-shot (imitation) state that the save, share and publish reports read: whether the
 * current clip imitates a template, and the bound sticker.
 */
object FsReportManager {

    /**
     * Gate for appendImitationField: while it is false, reports get no imitation fields.
     */
    @JvmField
    var fromImitation = false

    @JvmField
    var imitationSticker = ""

    @JvmField
    var imitationStickerId = ""

    /** Where the imitation was entered from. */
    @JvmField
    var sEnterFrom = ""

    /** The material the imitation is bound to, handed to the share config. */
    @JvmField
    var sBindMaterialName = ""

    @JvmField
    var sBindMaterialId = ""

    /** Imitation reports are sent only for an imitation with a known sticker. */
    @JvmStatic
    fun shouldReport(): Boolean = fromImitation && imitationStickerId.isNotEmpty()

    /** Adds the imitation fields to a report of an imitation; returns the same object. */
    @JvmStatic
    fun appendImitationField(json: JSONObject): JSONObject {
        // The same object is returned either way, so callers can chain on the result.
        if (!fromImitation) {
            return json
        }
        // Empty strings are written as they are. A put that throws stops the rest but keeps the
        // fields already added.
        try {
            json.put("imitation_sticker", imitationSticker)
            json.put("imitation_sticker_id", imitationStickerId)
            json.put("imitation_sticker_enter_from", sEnterFrom)
        } catch (e: JSONException) {
        }
        return json
    }
}
