/*
 * Parses an upgrade JSON string into public fields.
 */
package com.sollanor.fuport.upgrade;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpgradeResponse {
    public String updateContent;
    public String downloadUrl;
    public String name;
    public String title;
    public String version;
    public int warnType;
    public String md5Apk;

    /**
     * Empty or malformed input leaves every field at its default, null strings and warnType 0,
     * rather than throwing.
     */
    public final void parse(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(str);
            fillFields(jsonObject);
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * optString returns an empty string for a missing key, so after a successful parse no string
     * field is null. optInt gives 0 when warntype is absent or not numeric.
     */
    private void fillFields(JSONObject jsonObject) {
        this.updateContent = jsonObject.optString("content");
        this.downloadUrl = jsonObject.optString("downloadurl");
        this.name = jsonObject.optString("name");
        this.title = jsonObject.optString("title");
        this.version = jsonObject.optString("version");
        this.warnType = jsonObject.optInt("warntype");
        this.md5Apk = jsonObject.optString("md5apk");
    }
}
