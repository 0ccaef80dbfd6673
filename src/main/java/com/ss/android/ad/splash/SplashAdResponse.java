/*
 * Wraps a network reply as a JSON payload plus a success flag, filled in through the nested
 * Builder's chained setters and copied by the public constructor that takes that Builder.
 */
package com.ss.android.ad.splash;

import org.json.JSONObject;

/**
 * @description: 解析出来的广告数据实体
 */
public final class SplashAdResponse {

    /**
     * Held by reference; SplashAdRealTimeDataLoader checks isSuccess before reading it.
     */
    private JSONObject mData;
    private boolean mIsSuccessFul;

    public SplashAdResponse(Builder builder) {
        this.mData = builder.mData;
        this.mIsSuccessFul = builder.mIsSuccessFul;
    }

    public final JSONObject getData() {
        return mData;
    }

    public final boolean isSuccess() {
        return mIsSuccessFul;
    }

    public static class Builder {
        private JSONObject mData;
        private boolean mIsSuccessFul;

        public Builder data(JSONObject jsonObject) {
            this.mData = jsonObject;
            return this;
        }

        public Builder isSuccessFul(boolean isSuccessFul) {
            this.mIsSuccessFul = isSuccessFul;
            return this;
        }
    }
}
