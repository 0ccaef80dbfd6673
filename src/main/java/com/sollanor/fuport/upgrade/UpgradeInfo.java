/*
 * Holds one upgrade offer read from a JSON object: a version to show the user, the real build
 * version, dialog text, a download URL with its md5, and two flags. Fields are package-private and
 * filled only by parse.
 */
package com.sollanor.fuport.upgrade;

import org.json.JSONObject;

public final class UpgradeInfo {
    int tipVersionCode;
    String tipVersionName;
    String title;
    String whatsNew;
    int realVersionCode;
    String realVersionName;
    String verboseName;
    String downloadUrl;
    boolean forceUpdate;
    boolean preDownload;
    String md5;

    UpgradeInfo() {
    }

    /**
     * Missing required keys throw JSONException, and a version code string that is not a number
     * throws NumberFormatException; both propagate through the Throwable clause.
     */
    @SuppressWarnings("PointlessBooleanExpression")
    static UpgradeInfo parse(JSONObject obj) throws Throwable {
        UpgradeInfo info = new UpgradeInfo();
        info.tipVersionCode = Integer.valueOf(obj.getString("tip_version_code"));
        info.tipVersionName = obj.getString("tip_version_name");
        info.title = obj.getString("title");
        info.whatsNew = obj.getString("whats_new").replaceAll("\\n", "\n");
        info.realVersionCode = Integer.valueOf(obj.getString("real_version_code"));
        info.realVersionName = obj.getString("real_version_name");
        info.verboseName = obj.optString("verbose_name", "");
        info.downloadUrl = obj.getString("download_url");
        // Flags are true only for the exact string "1"; a missing key defaults to "0", so values
        // such as "true" or "yes" read as false.
        info.forceUpdate = obj.optString("force_update", "0").equals("1");
        info.preDownload = obj.optString("pre_download", "0").equals("1");
        info.md5 = obj.getString("md5");
        return info;
    }
}
