/*
 * Groups three LoginDialogBean values under the JSON keys "setting_page", "looks_unlock" and
 * "business_operations". Equality and hashing delegate to LoginDialogBean, so two configs match
 * when all three beans match field by field.
 */
package com.sollanor.fuport.setting.service.config

import com.google.gson.annotations.SerializedName

class LoginDialogConfig private constructor(
    @SerializedName("setting_page") private var settingPage : LoginDialogBean,
    @SerializedName("looks_unlock") private var looksUnlock : LoginDialogBean,
    @SerializedName("business_operations") private var businessOperations : LoginDialogBean
){
    /**
     * All three defaults are separate beans with identical values.
     */
    private constructor() : this(
        LoginDialogBean(),
        LoginDialogBean(),
        LoginDialogBean()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return when (other) {
            is LoginDialogConfig ->
                this.settingPage == other.settingPage &&
                        this.looksUnlock == other.looksUnlock &&
                        this.businessOperations == other.businessOperations
            else -> false
        }
    }
    /**
     * With the three equal default beans of hash h, the result is h*31*31 + h*31 + h, which is
     * 993*h in Int arithmetic.
     */
    override fun hashCode(): Int {
        var result = settingPage.hashCode()
        result = 31 * result + looksUnlock.hashCode()
        result = 31 * result + businessOperations.hashCode()
        return result
    }

    /**
     * The printed labels end in "Resource" and differ from the JSON keys.
     */
    override fun toString(): String {
        return "LoginDialogConfig(settingPageResource=$settingPage, looksUnlockResource=$looksUnlock, businessOperationsResource=$businessOperations)"
    }
}
