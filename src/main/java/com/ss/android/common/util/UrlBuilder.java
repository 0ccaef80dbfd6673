/*
 * Collects query parameters in insertion order and appends them to a base URL when build or
 * toString is called. Each addParam overload stores its value as text, and duplicate names are
 * kept. getParamList returns the same list that build reads.
 */
package com.ss.android.common.util;

import com.ss.android.http.legacy.message.BasicNameValuePair;
import com.ss.android.http.legacy.utils.URLEncodedUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class UrlBuilder {
    private String mUrl;
    private final List<BasicNameValuePair> mList;

    public UrlBuilder() {
        mList = new ArrayList<BasicNameValuePair>();
        mUrl = null;
    }

    public UrlBuilder(String url) {
        mList = new ArrayList<BasicNameValuePair>();
        mUrl = url;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void addParam(String name, int value) {
        mList.add(new BasicNameValuePair(name, String.valueOf(value)));
    }

    public void addParam(String name, long value) {
        mList.add(new BasicNameValuePair(name, String.valueOf(value)));
    }

    public void addParam(String name, double value) {
        mList.add(new BasicNameValuePair(name, String.valueOf(value)));
    }

    public void addParam(String name, String value) {
        mList.add(new BasicNameValuePair(name, value));
    }

    public List<BasicNameValuePair> getParamList() {
        return mList;
    }

    public String build() {
        if (mList.isEmpty()) {
            return mUrl;
        }

        // Pairs are form-encoded as UTF-8. With the base a/b?x=1 and the param n=2 the result is
        // a/b?x=1&n=2; a base without a ? gets a/b?n=2.
        String queryString = URLEncodedUtils.format(mList, "UTF-8");
        if (mUrl != null && mUrl.length() != 0) {
            if (mUrl.indexOf('?') >= 0) {
                return mUrl + "&" + queryString;
            } else {
                return mUrl + "?" + queryString;
            }
        }

        // A null or empty base yields the query string alone.
        return queryString;
    }

    @Override
    public String toString() {
        return build();
    }
}
