/*
 * Reads two share-setting JSON strings from CameraPrefs once, when the lazily created singleton is
 * first requested. It exposes them, parsed with fastjson, as public entity fields. A missing,
 * empty or unparsable string leaves the matching field null. An existing instance does not see
 * later changes to the stored strings.
 */
package com.sollanor.fuport.business.remotesettings;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.storage.SettingsStore;

import java.util.List;

/**
 * 分享配置管理器
 */
public class ShareSettingsFacade {
    public ShareSettingsEntity shareSettings;
    public DouyinShareSettingsEntity douyinShareSettings;

    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile ShareSettingsFacade instance;

    private String shareSettingsJson;
    private String douyinShareSettingsJson;

    /**
     * Parse exceptions are swallowed, so a corrupt stored string leaves that field null instead of
     * making getInstance throw.
     */
    private ShareSettingsFacade() {
        shareSettingsJson = SettingsStore.CameraPrefs.INSTANCE.get("key_share_settings");
        douyinShareSettingsJson = SettingsStore.CameraPrefs.INSTANCE.get("douyin_key_share_settings");

        if(shareSettingsJson == null || shareSettingsJson.isEmpty()){
            shareSettings = null;
        }else{
            try {
                shareSettings = JSON.parseObject(shareSettingsJson, ShareSettingsEntity.class);
            } catch (Exception e) {
            }
        }

        if(TextUtils.isEmpty(douyinShareSettingsJson)){
            douyinShareSettingsJson = null;
        }else{
            try {
                douyinShareSettings = JSON.parseObject(douyinShareSettingsJson, DouyinShareSettingsEntity.class);
            } catch (Exception e) {
            }
        }
    }

    public static ShareSettingsFacade getInstance() {
        if (instance == null) {
            synchronized (ShareSettingsFacade.class) {
                if (instance == null) {
                    instance = new ShareSettingsFacade();
                }
            }
        }

        return instance;
    }

    @Keep
    public static class ShareSettingsEntity {
        /**
         * true when the JSON does not set it.
         */
        private boolean isShow = true;
        private int enableAll;
        private List<StickerBean> sticker;

        public int getEnableAll() {
            return enableAll;
        }

        public void setEnableAll(int enableAll) {
            this.enableAll = enableAll;
        }

        public boolean isShow() {
            return isShow;
        }

        public void setIsShow(boolean isShow) {
            this.isShow = isShow;
        }

        public List<StickerBean> getSticker() {
            return sticker;
        }

        public void setSticker(List<StickerBean> sticker) {
            this.sticker = sticker;
        }

        @Keep
        public static class StickerBean {
            private int effectId;
            private String topic;

            public int getEffectId() {
                return effectId;
            }

            public void setEffectId(int effectId) {
                this.effectId = effectId;
            }

            public String getTopic() {
                return topic;
            }

            public void setTopic(String topic) {
                this.topic = topic;
            }
        }
    }

    @Keep
    public static class DouyinShareSettingsEntity {
        /**
         * true when the stored JSON leaves the field out.
         */
        public boolean douyin_show_open = true;
    }
}
