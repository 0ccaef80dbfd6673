/*
 * Holds one splash ad image parsed from JSON, with its URL list, width, height and uri. fromJson
 * builds an instance only when the object has a url_list array and a non-empty uri. isValid then
 * checks the parsed values before the image is used. The fields are set only through the private
 * constructor, which fromJson alone calls.
 */
package com.ss.android.ad.splash.core.model;

import androidx.annotation.Nullable;

import com.ss.android.ad.splash.utils.ListUtils;
import com.ss.android.ad.splash.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 开屏广告模型中，包含的Image Info
 */
public class SplashAdImageInfo {

    private List<String> mUrlList;
    private int mWidth;
    private int mHeight;
    private String mUri;

    private SplashAdImageInfo(List<String> urlList, int width, int height, String uri) {
        mUrlList = urlList;
        mWidth = width;
        mHeight = height;
        mUri = uri;
    }

    /**
     * 从JSON中解析图片信息，没有url_list或uri为空时返回null
     *
     * @param imageObject 图片信息的JSON对象
     */
    @Nullable
    public static SplashAdImageInfo fromJson(JSONObject imageObject) {

        if (imageObject == null) {
            return null;
        }

        final JSONArray urlArray = imageObject.optJSONArray("url_list");
        // Entries that are not objects or that have an empty url are skipped, so the list can end
        // up empty while an instance is still returned.
        List<String> stringList = new ArrayList<>(3);

        if (urlArray != null) {

            for (int i = 0; i < urlArray.length(); i++) {

                JSONObject object = urlArray.optJSONObject(i);

                if (object == null) {
                    continue;
                }

                final String url = object.optString("url");

                if (!StringUtils.isEmpty(url)) {
                    stringList.add(url);
                }

            }

            // Missing width or height becomes 0; fromJson accepts that, and only isValid rejects
            // it.
            final int width = imageObject.optInt("width");
            final int height = imageObject.optInt("height");
            final String uri = imageObject.optString("uri");

            // A uri is required, so an object with urls but no uri yields null.
            if (StringUtils.isEmpty(uri)) {
                return null;
            }

            return new SplashAdImageInfo(stringList, width, height, uri);
        }
        // Without a url_list array the result is null, even when a uri is present.
        return null;
    }

    public List<String> getUrlList() {
        return mUrlList;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getUri() {
        return mUri;
    }

    /**
     * Returns true only when both sizes are positive, the list and uri are non-empty, and one of
     * the first three URLs is non-empty. For example, ["", "", "", "a"] gives false, because the
     * fourth entry is never checked. Lists built by fromJson hold no empty URLs, so their first
     * entry passes.
     */
    public boolean isValid() {

        if (mWidth <= 0 || mHeight <= 0 || ListUtils.isEmpty(mUrlList) || StringUtils.isEmpty(mUri)) {
            return false;
        }

        String url = mUrlList.get(0);

        if (StringUtils.isEmpty(url) && mUrlList.size() >= 2) {
            url = mUrlList.get(1);
            if (StringUtils.isEmpty(url) && mUrlList.size() >= 3) {
                url = mUrlList.get(2);
            }
        }

        if (StringUtils.isEmpty(url)) {
            return false;
        }

        return true;
    }

}
