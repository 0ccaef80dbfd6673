/*
 * Models one received push message as a mutable record that starts from fixed defaults and is then
 * filled by one of two JSON parsers. parseFromJson reads a flat payload and also records the
 * origin type and source. parseJsonPayload reads a payload split into ctrl and msg sections.
 * setDeepLink trims a link against the push scheme read from PushDependencies.config, so it
 * depends on init having run.
 */
package com.lm.components.push.message

import android.net.Uri
import com.lm.components.push.depend.PushDependencies
import org.json.JSONObject

/**
 * The primary constructor is private, so instances come only from the no-argument constructor; its
 * parameters reach the properties through the init block.
 */
class PushReceiveData private constructor(
        badge: Int,
        sound: String,
        text: String,
        title: String,
        useLed: Int,
        passThrough: Int,
        msgId: Long,
        groupId: String,
        deepLink: String,
        type: String,
        from: Int,
        imageType: Int,
        imageUrl: String,
        notifyChannel: String,
        useVibrator: Int,
        sourceObject: String,
        isComeFromNotify: Boolean,
        isLocalPush: Int
) {
    /**
     * badge and notifyChannel are private, so only the parsers set them, and they are seen only
     * through equals, hashCode and toString.
     */
    private var badge: Int
    lateinit var sound: String
    lateinit var text: String
    lateinit var title: String
    @JvmField var useLed: Int
    @JvmField var passThrough: Int
    @JvmField var msgId: Long
    lateinit var groupId: String
    lateinit var deepLink: String
    /**
     * Held as text; parseFromJson receives the type as an Int and stores its decimal string.
     */
    lateinit var type: String
    @JvmField var from: Int
    @JvmField var imageType: Int
    lateinit var imageUrl: String
    private lateinit var notifyChannel: String
    @JvmField var useVibrator: Int
    lateinit var sourceObject: String
    var isComeFromNotify: Boolean
    @JvmField var isLocalPush: Int

    /**
     * Defaults: sound is "default"; useLed, passThrough and useVibrator are 1; groupId is "0";
     * every other string is empty, the other numbers are 0 and isComeFromNotify is false.
     */
    constructor() : this(
            0,
            "default",
            "", "", 1, 1, 0L, "0", "",
            "", 0, 0, "", "",
            1, "", false, 0
    )

    /**
     * Copies each constructor parameter into its property, which also initializes every lateinit
     * string, so none of them throws on first read.
     */
    init {
        this.badge = badge
        this.sound = sound
        this.text = text
        this.title = title
        this.useLed = useLed
        this.passThrough = passThrough
        this.msgId = msgId
        this.groupId = groupId
        this.deepLink = deepLink
        this.type = type
        this.from = from
        this.imageType = imageType
        this.imageUrl = imageUrl
        this.notifyChannel = notifyChannel
        this.useVibrator = useVibrator
        this.sourceObject = sourceObject
        this.isComeFromNotify = isComeFromNotify
        this.isLocalPush = isLocalPush
    }

    fun parseFromJson(
            payload: String,
            type: Int,
            from: Int
    ) {
        try {
            // These four are set before the JSON is parsed, so they keep their new values even
            // when the payload is not valid JSON; the catch only logs and leaves the other fields
            // as they were.
            this.from = from
            this.type = type.toString()
            this.isComeFromNotify = true
            this.sourceObject = payload
            val json = JSONObject(payload)
            badge = json.optInt("badge")
            groupId = json.optString("group_id_str", "0")
            msgId = json.optLong("id", 0)
            imageType = json.optInt("image_type")
            imageUrl = json.optString("image_url")
            notifyChannel = json.optString("notify_channel")
            sound = json.optString("sound", "")
            text = json.optString("text", "")
            title = json.optString("title", "")
            // useLed 优先，缺省时回退到 use_led
            useLed = json.optInt("useLed", -1)
            isLocalPush = json.optInt("is_local_push", 0)
            // Example: {"useLed":2} gives 2, {"use_led":1} alone gives 1, and neither key gives 0.
            // An explicit useLed of -1 also falls through to use_led.
            if (useLed == -1) {
                useLed = json.optInt("use_led", 0)
            }
            useVibrator = json.optInt("use_vibrator", 0)
            // passThrough 默认为 1
            passThrough = json.optInt("pass_through", 1)
            // 去掉 open_url 中 &extra_str= 及其后的部分
            val openUrl = json.optString("open_url")
            if (openUrl.contains("&extra_str=")) {
                deepLink = openUrl.substring(0, openUrl.indexOf("&extra_str="))
            } else {
                deepLink = openUrl
            }
        } catch (tr: Throwable) {
            tr.printStackTrace()
        }
    }

    /**
     * Returns Unit when Uri.parse yields a value and null otherwise. this.deepLink is first set to
     * the argument as given and is replaced only when an &extra_str marker is found.
     */
    fun setDeepLink(deepLink: String): Unit? {
        if (Uri.parse(deepLink) != null) {
            val scheme: String = PushDependencies.config.getPushScheme()!!
            this.deepLink = deepLink
            var deepLink1 = deepLink
            if (scheme.isNotEmpty() && deepLink1.startsWith(scheme)) {
                deepLink1 = deepLink1.replace("$scheme://", "")
            }
            if (deepLink1.contains("&extra_str")) {
                val startIndex: Int = deepLink1.indexOf("&extra_str")
                this.deepLink = deepLink1.substring(0, startIndex)
            }
            return Unit
        }
        return null
    }

    fun parseJsonPayload(payload: String?) {
        // A null payload changes nothing, not even sourceObject.
        if (payload == null) return
        try {
            sourceObject = payload
            val root = JSONObject(payload)
            // Each section is optional; the fields belonging to a missing ctrl or msg object keep
            // their earlier values.
            val ctrl = root.optJSONObject("ctrl")
            if (ctrl != null) {
                badge = ctrl.optInt("badge")
                sound = ctrl.optString("sound", "")
                imageType = ctrl.optInt("media_sub_type")
                imageUrl = ctrl.optString("media_url")
            }
            val msg = root.optJSONObject("msg")
            if (msg != null) {
                text = msg.optString("content", "")
                deepLink = msg.optString("deep_link", "")
                title = msg.optString("title", "")
                // group_id is read as a number and stored as text: 123 becomes "123", and an
                // absent key gives "0".
                groupId = msg.optLong("group_id", 0).toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Compares the same eighteen fields that hashCode combines, so equal objects always hash
     * alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PushReceiveData) return false
        return badge == other.badge &&
                sound == other.sound &&
                text == other.text &&
                title == other.title &&
                useLed == other.useLed &&
                passThrough == other.passThrough &&
                msgId == other.msgId &&
                groupId == other.groupId &&
                deepLink == other.deepLink &&
                type == other.type &&
                from == other.from &&
                imageType == other.imageType &&
                imageUrl == other.imageUrl &&
                notifyChannel == other.notifyChannel &&
                useVibrator == other.useVibrator &&
                sourceObject == other.sourceObject &&
                isComeFromNotify == other.isComeFromNotify &&
                isLocalPush == other.isLocalPush
    }

    override fun hashCode(): Int {
        // Folds each field in with a multiplier of 31; Int overflow wraps, and the Boolean adds 1
        // or 0.
        var result = badge
        result = result * 31 + sound.hashCode()
        result = result * 31 + text.hashCode()
        result = result * 31 + title.hashCode()
        result = result * 31 + useLed
        result = result * 31 + passThrough
        result = result * 31 + msgId.hashCode()
        result = result * 31 + groupId.hashCode()
        result = result * 31 + deepLink.hashCode()
        result = result * 31 + type.hashCode()
        result = result * 31 + from
        result = result * 31 + imageType
        result = result * 31 + imageUrl.hashCode()
        result = result * 31 + notifyChannel.hashCode()
        result = result * 31 + useVibrator
        result = result * 31 + sourceObject.hashCode()
        result = result * 31 + if (isComeFromNotify) 1 else 0
        result = result * 31 + isLocalPush
        return result
    }

    override fun toString(): String {
        return "PushReceiveData(badge=$badge, sound=$sound, text=$text, title=$title, useLed=$useLed, " +
                "passThrough=$passThrough, msgId=$msgId, groupId=$groupId, deepLink=$deepLink, type=$type, " +
                "from=$from, imageType=$imageType, imageUrl=$imageUrl, notifyChannel=$notifyChannel, " +
                "useVibrator=$useVibrator, sourceObject=$sourceObject, isComeFromNotify=$isComeFromNotify, " +
                "isLocalPush=$isLocalPush)"
    }

}
