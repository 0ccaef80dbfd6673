/*
 * Holds the four Gson-mapped strings of one login dialog, with value equality over all four.
 * Unlike the other config classes, its no-argument constructor is public, which lets
 * LoginDialogConfig build defaults from it.
 */
package com.sollanor.fuport.setting.service.config

import com.google.gson.annotations.SerializedName

class LoginDialogBean private constructor (
    @SerializedName("subtitle") private var subtitle : String,
    @SerializedName("button_wording") private var buttonWording : String,
    @SerializedName("top_image_url") private var topImageUrl : String,
    @SerializedName("title") private var title : String
){
    /**
     * Supplies the values kept when JSON omits a key; LoginDialogConfig uses this for each of its
     * three defaults.
     */
    constructor():this(
        "自拍/总有新玩法",
        "立即登录",
        "https://static.example/images/login_top.png",
        "登录Faceu")
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return when (other) {
            is LoginDialogBean ->
                this.subtitle == other.subtitle &&
                        this.buttonWording == other.buttonWording &&
                        this.topImageUrl == other.topImageUrl &&
                        this.title == other.title
            else -> false
        }
    }
    /**
     * Folds the hashes in declaration order, subtitle first and title last, with multiplier 31,
     * matching the fields equals compares.
     */
    override fun hashCode(): Int {
        var result = subtitle.hashCode()
        result = 31 * result + buttonWording.hashCode()
        result = 31 * result + topImageUrl.hashCode()
        result = 31 * result + title.hashCode()
        return result
    }

    /**
     * Labels use the JSON key names rather than the property names.
     */
    override fun toString(): String {
        return "LoginDialogBean(subtitle=$subtitle, button_wording=$buttonWording, top_image_url=$topImageUrl, title=$title)"
    }

}
