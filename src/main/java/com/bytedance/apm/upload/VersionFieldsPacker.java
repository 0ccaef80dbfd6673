/*
 * Copies the version strings of a VersionInfo into a JSON object under fixed snake_case keys,
 * changing the given object in place and returning that same object so calls can be chained.
 */
package com.bytedance.apm.upload;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本字段写入器。
 *
 * <p>统一将版本相关字段写入 JSONObject。</p>
 */
public final class VersionFieldsPacker {

	/**
	 * 在 JSONObject 中写入非空的版本字段（覆盖）。
	 * 写入字段：
	 * - version_code：对应 versionCode
	 * - version_name：对应 versionName
	 * - manifest_version_code：对应 manifestVersionCode
	 * - update_version_code：对应 updateVersionCode
	 * - app_version：对应 appVersion
	 */
	public static JSONObject putVersionInfo(JSONObject json, com.bytedance.apm.model.VersionInfo versionInfo) throws JSONException {
		// A null info leaves the object untouched and hands it straight back.
		if (versionInfo == null) {
			return json;
		}
		// Null or empty strings are skipped, so an existing key keeps its old value instead of
		// being cleared; for example, a versionName of "" leaves any earlier version_name in
		// place.
		if (!TextUtils.isEmpty(versionInfo.versionCode)) {
			json.put("version_code", versionInfo.versionCode);
		}
		if (!TextUtils.isEmpty(versionInfo.versionName)) {
			json.put("version_name", versionInfo.versionName);
		}
		if (!TextUtils.isEmpty(versionInfo.manifestVersionCode)) {
			json.put("manifest_version_code", versionInfo.manifestVersionCode);
		}
		if (!TextUtils.isEmpty(versionInfo.updateVersionCode)) {
			json.put("update_version_code", versionInfo.updateVersionCode);
		}
		if (!TextUtils.isEmpty(versionInfo.appVersion)) {
			json.put("app_version", versionInfo.appVersion);
		}
		return json;
	}
}
