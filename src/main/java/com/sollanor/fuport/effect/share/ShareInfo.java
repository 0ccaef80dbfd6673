/*
 * Parses an effect's tag extra JSON into share settings: a popup flag, title, subtitle, icon and
 * two levels, lv1 and lv2, each with text, button text, link and image. Static helpers build a
 * ShareInfo from an EffectInfo to decide whether to show a share entry and which action the lv1
 * link's "action" query parameter names. The tag type checks combine the effect's tag type with
 * that action and with the caller-set alreadyShared flag. Parse errors are logged and leave the
 * remaining fields at their defaults.
 */
package com.sollanor.fuport.effect.share;

import android.text.TextUtils;

import com.sollanor.fuport.common.appstate.UserInfo;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.lm.components.networks.util.UrlUtil;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONObject;

import java.util.Map;

public final class ShareInfo {

    /**
     * popupFlag comes from the JSON, while alreadyShared and supportEdit are only ever set by
     * callers.
     */
    public boolean popupFlag = false;
    public boolean alreadyShared = false;
    public boolean supportEdit = false;

    private String effectName = "";

    public String shareUrl = "";

    private String effectId = "";

    private String mTitle = "";

    private String subtitle = "";

    private String shareIcon = "";

    /**
     * Fallback for the level images: a prefix read from camera settings joined with the effect's
     * icon URL.
     */
    private String defaultImage;

    private JSONObject lv1Json;

    private JSONObject lv2Json;

    /**
     * Stays 0 unless the tag extra is non-empty, so every tag type check on this object fails for
     * an effect without a tag extra.
     */
    private int tagType;

    /** The sticker bag (tab) the effect was shared from, for the unlock popup's reports. */
    public String stickerBag = "";

    /**
     * tabIndex and tabCount are plain caller-set fields that are also exposed through getters.
     */
    public int tabIndex;

    public int tabCount;

    /**
     * Any exception during parsing is caught and logged; fields assigned before it keep their
     * values and the rest keep their defaults.
     */
    public ShareInfo(final EffectInfo effectInfo) {
        try {
            defaultImage = SettingsStore.CameraPrefs.INSTANCE.getString(20207)
                    + effectInfo.getIconUrl();
            this.effectName = effectInfo.getName();
            this.effectId = effectInfo.getEffectId() + "";
            if (!TextUtils.isEmpty(effectInfo.getTagExtra())) {
                final JSONObject jsonObject = new JSONObject(effectInfo.getTagExtra());
                this.tagType = effectInfo.getTagType();
                this.popupFlag = jsonObject.optBoolean("popup_flag");
                this.shareIcon = jsonObject.optString("share_icon");
                this.mTitle = jsonObject.optString("share_title");
                this.subtitle = jsonObject.optString("share_subtitle");
                this.lv1Json = jsonObject.optJSONObject("lv1");
                this.lv2Json = jsonObject.optJSONObject("lv2");
            }
        } catch (final Exception e) {
            Logger.e("EffectsShareInfo", "EffectsShareInfo()", e);
        }
    }

    public final String getLv1Text() {
        if(lv1Json != null) {
            // optString gives an empty string when "text" is absent, so this returns "" rather
            // than null; null means there is no lv1 object.
            return unescapeNewlines(lv1Json.optString("text"));
        }
        return null;
    }

    public final String getLv2Text() {
        if(lv2Json != null) {
            return unescapeNewlines(lv2Json.optString("text"));
        }
        return null;
    }

    public final String getLv1ButtonText() {
        if(lv1Json != null) {
            return lv1Json.optString("button_text");
        }
        return null;
    }

    public final String getLv2ButtonText() {
        if(lv2Json != null) {
            return lv2Json.optString("button_text");
        }
        return null;
    }

    /**
     * The checks run in order: a share_sticker action hides the entry, a login action shows it
     * only to logged-out users, and otherwise tag types 2 to 6 or an im_share action show it.
     * Example: tag type 5 with an lv1 link carrying action=login returns false once the user is
     * logged in. Here tagType is read from the effect directly, while the action checks use the
     * ShareInfo copy.
     */
    public static boolean shouldShowShareEntry(final EffectInfo effectInfo) {
        if(effectInfo == null) {
            return false;
        }

        final int tagType = effectInfo.getTagType();
        final ShareInfo shareInfo = new ShareInfo(effectInfo);
        if(shareInfo.isShareStickerAction()) {
            //分享道具至聊天，不显示分享入口
            return false;
        }else if(shareInfo.isLoginAction()) {
            //scheme为 login action，在未登录情况下 展示入口
            return !UserInfo.isLogin();
        }
        return tagType == 2
                || tagType == 3
                || tagType == 4
                || tagType == 5
                || tagType == 6
                || shareInfo.isImShareAction();
    }

    public static boolean isImShare(final EffectInfo effectInfo) {
        if(effectInfo == null) {
            return false;
        }
        final ShareInfo shareInfo = new ShareInfo(effectInfo);
        return shareInfo.isImShareAction();
    }

    public static boolean isShareSticker(final EffectInfo effectInfo) {
        if(effectInfo == null) {
            return false;
        }

        final ShareInfo shareInfo = new ShareInfo(effectInfo);
        return shareInfo.isShareStickerAction();
    }

    /**
     * Each isChannel method compares lv1's "channels" value, which defaults to 0 when missing, so
     * at most one of them is true.
     */
    public final boolean isChannel1() {
        return lv1Json != null && lv1Json.optInt("channels", 0) == 1;
    }

    public final boolean isChannel2() {
        return lv1Json != null && lv1Json.optInt("channels", 0) == 2;
    }

    public final boolean isChannel3() {
        return lv1Json != null && lv1Json.optInt("channels", 0) == 3;
    }

    public final boolean isChannel5() {
        return lv1Json != null && lv1Json.optInt("channels", 0) == 5;
    }

    public final boolean isChannel4() {return lv1Json != null && lv1Json.optInt("channels", 0) == 4;}

    public final String getLv1Link() {
        if(lv1Json != null) {
            return lv1Json.optString("link");
        }
        return null;
    }

    public final String getLv1AlternativeLink() {
        if(lv1Json != null) {
            return lv1Json.optString("alternative_link");
        }
        return null;
    }

    public final String getLv2Link() {
        if(lv2Json != null) {
            return lv2Json.optString("link");
        }
        return null;
    }

    public final String getLv2Image() {
        if(lv2Json != null) {
            final String ret = lv2Json.optString("image");
            // A missing or empty image falls back to defaultImage; null is returned only when
            // there is no lv2 object.
            return TextUtils.isEmpty(ret) ? defaultImage : ret;
        }
        return null;
    }

    public final String getLv1Image() {
        if(lv1Json != null) {
            final String ret = lv1Json.optString("image");
            return TextUtils.isEmpty(ret) ? defaultImage : ret;
        }
        return null;
    }

    public final String getShareIcon() {
        return shareIcon;
    }

    /**
     * True for tag type 2 until a caller marks the effect as shared.
     */
    public final boolean isPopupType2() {
        return !alreadyShared && tagType == 2;
    }

    public final boolean isTypeThreeOrUnshared() {
        // Always true for type 3; once the effect is shared, also true for every other type except
        // 4 and 6.
        return (alreadyShared && !isTagType4() && !isTagType6()) || tagType == 3;
    }

    public final boolean isTagType5() {
        return tagType == 5;
    }

    /**
     * The action value is compared ignoring case, and a missing parameter compares false; the
     * result also requires tag type 5. isImShareAction and isShareStickerAction follow the same
     * steps with tag type 3, so one link matches only the action it names.
     */
    public final boolean isLoginAction() {
        if(lv1Json == null) {
            return false;
        }
        final String link = lv1Json.optString("link");
        final Map<String, String> params = UrlUtil.parseQuery(link);
        final boolean ret = "login".equalsIgnoreCase(params.get("action"));
        return tagType == 5 && ret;
    }

    public final boolean isImShareAction() {
        if(lv1Json == null) {
            return false;
        }
        final String link = lv1Json.optString("link");
        final Map<String, String> params = UrlUtil.parseQuery(link);
        final boolean ret = "im_share".equalsIgnoreCase(params.get("action"));
        return tagType == 3 && ret;
    }

    public final boolean isShareStickerAction() {
        if(lv1Json == null) {
            return false;
        }
        final String link = lv1Json.optString("link");
        final Map<String, String> params = UrlUtil.parseQuery(link);
        final boolean ret = "share_sticker".equalsIgnoreCase(params.get("action"));
        return tagType == 3 && ret;
    }

    public final boolean isTagType4() {
        return tagType == 4;
    }

    public final boolean isTagType6() {
        return tagType == 6;
    }

    /**
     * Setting tag type 1 puts the effect outside types 2 to 6 and fails every action check, so
     * shouldShowShareEntry then returns false for it.
     */
    public static void resetTagType(final EffectInfo effectInfo) {
        if(effectInfo != null) {
            effectInfo.setTagType(1);
        }
    }

    public final String getEffectName() {
        return effectName;
    }

    public final String getShareUrl() {
        return shareUrl;
    }

    public final String getEffectId() {
        return effectId;
    }

    public final String getTitle() {
        return mTitle;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    /**
     * Turns each two-character sequence of a backslash followed by n into a real line break; for
     * example, Hi, backslash, n, there comes out as two lines.
     */
    private static String unescapeNewlines(String s) {
        if(s == null) {
            return null;
        }

        return s.replace("\\n", "\n");
    }

    public final int getTabIndex() {
        return tabIndex;
    }

    public final int getTabCount() {
        return tabCount;
    }
}
