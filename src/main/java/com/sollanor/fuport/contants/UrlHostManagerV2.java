/*
 * Builds the app's request URLs by joining a host, picked per domain type, with a fixed path for
 * each Business constant, and publishes them in public static fields. init reads an ip list from
 * the assist provider, maps it to hostEnv, then fills every URL field through Business.getUrl().
 * updateApiDomains overrides hosts per domain type and reruns init, which needs the Application
 * context that the first init stored. hostEnv also chooses the preference file used by saveToPrefs
 * and the channel returned by getChannel.
 */
package com.sollanor.fuport.contants;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lm.components.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class UrlHostManagerV2 {
    /**
     * Selects the host table: 0 release, 2 test, 3 pre release, 4 custom ip list, as set by init.
     * getDomain, saveToPrefs and getChannel also read 1 as develop, though init never sets 1
     * itself.
     */
    public static int hostEnv = 0;
    static String ipList;
    /**
     * Application context stored by init; updateApiDomains and saveToPrefs read it, so init must
     * run before either.
     */
    private static Context mContext;

    /**
     * Filled by init from the matching Business constants; each holds domain plus path and is
     * reassigned whenever init runs again.
     */
    public static String effectResourcesUrl;
    public static String recommendEffectResourcesUrl;
    public static String staticStickerUrl;
    public static String storyTemplateUrl;
    public static String newFilterResourceUrl;

    public static String personalInfoUrl;
    public static String resetPwdUrl;
    public static String forgetResetPwdUrl;
    public static String changePhoneGetVcodeUrl;
    public static String changePhoneVerifyVcodeUrl;
    public static String verifyOldPwdUrl;
    public static String compatibleConfigUrl;
    public static String globalConfigUrl;
    public static String manualUploadFileUrl;
    public static String onlineIndexUrl;
    public static String audioListInfoUrl;
    public static String collectionImageTokenUrl;
    public static String ttUploadAuthUrl;
    public static String initPushUrl;
    public static String followingShotResUrl;
    public static String operationConfigUrl;
    public static String userProfileUrl;
    public static String upgradeInfoUrl;

    public static String updateFaceIdUrl;
    public static String changePhoneGetCodeUrl;
    public static String changePhoneVerifyCodeUrl;
    public static String loginUrl;
    public static String logoutUrl;
    public static String qqLoginUrl;
    public static String wxLoginUrl;
    public static String setUserProfileUrl;
    public static String confirmCodeUrl;
    public static String checkIsRegUrl;
    public static String registerUrl;
    public static String editFaceuIdUrl;
    public static String pwdCodeUrl;
    public static String editPwdUrl;
    public static String uploadFigureUrl;
    public static String libraUrl;
    public static String userAgreementUrl;
    public static String privacyPolicyUrl;
    public static String privateProtocolOtherUrl;
    public static String loginProtocolUrl;
    public static String privateProtocolJpUrl;
    /**
     * One entry per Business constant, added in declaration order by the constructor, holding the
     * URL as resolved at that moment.
     */
    static List<String> businessUrls = new ArrayList<>();

    /**
     * Each constant pairs a path, or a whole URL, with a domain type that picks its host.
     * Constants typed "null" match no host case, so their domain is empty and getUrl returns the
     * stored absolute URL unchanged.
     */
    enum Business {
        EFFECT_RESOURCES("/faceu/v3/stickers", "new_content"),
        RECOMMEND_EFFECT_RESOURCES("/faceu/v3/recommendstickers", "content"),
        STATIC_STICKET("/faceu/v3/staticsticker", "content"),
        NEW_FILTER_RESOURCE("/faceu/v4/beautyfilter", "new_content"),
        GET_PERSONAL_INFO("/faceu/v3/userinfo.php", "configure"),
        RESET_PWD("/faceu/v3/changepwd.php", "configure"),
        FGT_RESET_PWD("/faceu/v3/forgetpwd/setpwd", "configure"),
        CHANGE_PHONE_GET_VCODE("/faceu/v3/getnewphonecode.php", "configure"),
        CHANGE_PHONE_VERIFY_VCODE("/faceu/v3/verifynewphone.php", "configure"),
        VERIFY_OLD_PSWD("/faceu/v3/checkpwd", "configure"),
        UPDATE_COMPATIBE_CONFIG("/faceu/v3/androidconfig", "configure"),
        GLOBAL_CONFIG("/faceu/v3/globalconfig", "configure"),
        MANUAL_UPLOAD_FILE("/faceu/v3/selfdefupload.php", "upload"),
        GET_ONLINE_INDEX("/faceu/v3/onlineindex.php", "configure"),
        GET_AUDIO_LIST_INFO_V2("/faceu/v3/musicv2.php", "configure"),
        GET_COLLECTION_IMAGE_TOKEN("/faceu/v3/guest/uploadtoken", "upload"),
        GET_TT_UPLOAD_AUTH("/faceu/v3/guest/tt_upload_auth_v4", "upload"),
        INIT_PUSH("/faceu/v3/report_user_device", "upload"),
        GET_FOLLOWING_SHOT_RES("/faceu/v3/filmmodel", "upload"),
        GET_OPERATION_CONFIG("/faceu/v3/opconfig", "configure"),
        USER_PROFILE("/faceu/v3/user/profile", "configure"),
        UPGRADE_INFO("/upgrade/info", "configure"),


        UPDATE_FACEID("/faceu/v3/updatefaceid.php", "account"),
        CHANG_PHONE_GET_CODE("/faceu/v3/forgetpwd/getcode", "account"),
        CHANG_PHONE_VERIFY_CODE("/faceu/v3/forgetpwd/verify", "account"),
        LOGIN("/faceu/v3/login.php", "account"),
        LOGIN_OUT("/faceu/v3/logout.php", "account"),
        QQ_LOGIN("/faceu/v3/thirdlogin.php", "account"),
        WX_LOGIN("/faceu/v3/wxlogin.php", "account"),
        SET_USER_PROFILE("/faceu/v1/userprofile/set", "account"),
        CONFIRM_CODE("/faceu/v3/regcode.php", "account"),
        CHECK_IS_REG("/faceu/v3/isreg.php", "account"),
        REGISTER("/faceu/v3/reg.php", "account"),
        EDIT_FACEU_ID("/faceu/v3/setid.php", "account"),
        GET_PWD_CODE("/faceu/v3/getpwdcode.php", "account"),
        EDIT_PWD("/faceu/v3/verifypwdcode.php", "account"),
        UPLOAD_FIGURE("/faceu/v3/uploadfigure.php", "account"),
        LIBRA("/api/v1/abtestconfig", "abtest"),
        USER_AGREEMENT_URL("https://m.appsite.example/clause/agreement/pro", "null"),
        PRIVACY_POLICY_URL("https://m.appsite.example/clause/policy/pro", "null"),
        PRIVATE_PROTOCOL_OTHER("https://static-gu.appcore.example/os/terms/agreement.html", "null"),
        STORY_TEMPLATE("/faceu/v3/story_template", "new_content"),
        LOGIN_PROTOCOL("https://m.appsite.example/clause/guide/pro", "null"),
        PRIVATE_PROTOCOL_JP("https://sf-hs-sg.appstatic.example/obj/ies-fe-bee-alisg/bee_prod/biz_65/bee_prod_65_bee_publish_468.html", "null"),
        ;

        /**
         * mCurDomain is the host in use and may be overwritten by updateApiDomains; mDefaultDomain
         * caches the host derived from hostEnv. Both live per constant and are not recomputed when
         * hostEnv later changes.
         */
        private String mDomainType = null;
        private String mBusiness = null;
        private String mCurDomain = null;
        private String mDefaultDomain = null;

        /**
         * Calling getUrl here resolves and caches each host with whatever hostEnv holds when the
         * enum class first loads. When init is the first code to touch Business, the hostEnv it
         * has just set decides the cached hosts.
         */
        Business(String business, String domainType) {
            this.mBusiness = business;
            this.mDomainType = domainType;
            businessUrls.add(getUrl());
        }

        public final String getDomainType() {
            return this.mDomainType;
        }

        public final String getBusiness() {
            return this.mBusiness;
        }

        /**
         * Returns mCurDomain when non-empty; otherwise derives a default from hostEnv and
         * mDomainType, copies it into mCurDomain and returns it. An empty result is not kept as a
         * real host, so it is worked out again on the next call: for abtest in test,
         * getDomainByType gives "" and LIBRA's URL is just "/api/v1/abtestconfig".
         */
        public final String getDomain() {
            if(TextUtils.isEmpty(mCurDomain)) {
                if(TextUtils.isEmpty(mDefaultDomain)) {
                    mDefaultDomain = "";
                    // Develop and test share the table in getDomainByType; pre release, custom and
                    // release use the inline tables below. A type with no case keeps the empty
                    // string set just above.
                    switch (hostEnv) {
                        case 1://develop
                            mDefaultDomain = getDomainByType(mDomainType);
                            break;
                        case 2://test
                            mDefaultDomain = getDomainByType(mDomainType);
                            break;
                        case 3://pre release
                            // In pre release the "content" type uses the dev sticker host, and
                            // "abtest" and "account" get no host.
                            switch (mDomainType) {
                                case "new_content":
                                    mDefaultDomain = "https://sticker-i18n-pre-release3.appcore.example";

                                    break;
                                case "content":
                                    mDefaultDomain = "https://sticker-i18n-dev.appcore.example";
                                    break;
                                case "configure":
                                case "upload":
                                    mDefaultDomain = "https://i18n-dev.appapi.example";
                                    break;
                                case "abtest":
                                    break;
                            }
                            break;
                        case 4://custom ip list
                            switch (mDomainType) {
                                case "new_content":
                                case "content":
                                    mDefaultDomain = "https://sticker-i18n-dev.appcore.example";
                                    break;
                                case "configure":
                                case "upload":
                                    mDefaultDomain = "https://i18n-dev.appapi.example";
                                    break;
                                case "abtest":
                                    mDefaultDomain = "https://" + ipList;
                                    break;
                            }
                            break;
                        default://release
                            switch (mDomainType) {
                                case "new_content":
                                    mDefaultDomain = "https://sticker-i18n-api3.appcore.example";
                                    break;
                                case "content":
                                    mDefaultDomain = "https://sticker-i18n-api.appcore.example";
                                    break;
                                case "configure":
                                case "upload":
                                    mDefaultDomain = "https://i18n-api.appapi.example";
                                    break;
                                case "account":
                                    mDefaultDomain = "https://login-i18n-api.appapi.example";
                                    break;
                                case "abtest":
                                    mDefaultDomain = "https://i18n-api3.appapi.example";
                                    break;
                            }
                            break;
                    }
                }
                // Copying the table value into mCurDomain lets updateApiDomains replace the host
                // later while mDefaultDomain keeps the table value.
                mCurDomain = mDefaultDomain;
            }
            return mCurDomain;
        }

        public final String getUrl() {
            return getDomain() + getBusiness();
        }

    }

    /**
     * Must be given the Application itself; any other Context, or null, throws
     * IllegalArgumentException. Can be called again: hostEnv is recomputed and every URL field
     * reassigned, but hosts already cached in Business keep their value.
     */
    public static void init(Context context) {
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("init(context):context must be Application Type!");
        }
        mContext = context;

        // The local ipList shadows the static field, which is why the custom case assigns
        // UrlHostManagerV2.ipList by its qualified name. The lookup uses AppUtils.getApp() rather
        // than the passed context.
        String ipList = AssistProviderReader.queryProvider(AppUtils.getApp(), "pref_key_ip_list");
        // Null, from an unavailable provider or a missing key, and empty both mean release.
        if (ipList == null || ipList.length() == 0) {
            hostEnv = 0;
        } else {
            // Substring checks tried in this order, so a list naming both a release host and a
            // test host counts as release; a list matching none of the known hosts switches to
            // custom ip list mode.
            if (ipList.contains("api2.appcore.example") || ipList.contains("api.appcore.example")) {
                hostEnv = 0;
            } else if (ipList.contains("newtest.appcore.example") || ipList.contains("fig.appcore.example")) {
                hostEnv = 2;
            } else if (ipList.contains("pre.appcore.example") || ipList.contains("dev5.appcore.example") || ipList.contains("dev3.appcore.example") || ipList.contains("i18-dev.appcore.example")) {
                hostEnv = 3;
            } else {
                hostEnv = 4;
                UrlHostManagerV2.ipList = ipList;
            }
        }

        // Each getUrl call goes through getDomain, so hosts are resolved here if the enum has not
        // loaded yet.
        UrlHostManagerV2.effectResourcesUrl = UrlHostManagerV2.Business.EFFECT_RESOURCES.getUrl();
        UrlHostManagerV2.recommendEffectResourcesUrl = UrlHostManagerV2.Business.RECOMMEND_EFFECT_RESOURCES.getUrl();
        UrlHostManagerV2.staticStickerUrl = UrlHostManagerV2.Business.STATIC_STICKET.getUrl();
        UrlHostManagerV2.storyTemplateUrl = UrlHostManagerV2.Business.STORY_TEMPLATE.getUrl();
        UrlHostManagerV2.newFilterResourceUrl = UrlHostManagerV2.Business.NEW_FILTER_RESOURCE.getUrl();
        UrlHostManagerV2.personalInfoUrl = UrlHostManagerV2.Business.GET_PERSONAL_INFO.getUrl();
        UrlHostManagerV2.resetPwdUrl = UrlHostManagerV2.Business.RESET_PWD.getUrl();
        UrlHostManagerV2.forgetResetPwdUrl = UrlHostManagerV2.Business.FGT_RESET_PWD.getUrl();
        UrlHostManagerV2.changePhoneGetVcodeUrl = UrlHostManagerV2.Business.CHANGE_PHONE_GET_VCODE.getUrl();
        UrlHostManagerV2.changePhoneVerifyVcodeUrl = UrlHostManagerV2.Business.CHANGE_PHONE_VERIFY_VCODE.getUrl();
        UrlHostManagerV2.verifyOldPwdUrl = UrlHostManagerV2.Business.VERIFY_OLD_PSWD.getUrl();
        UrlHostManagerV2.compatibleConfigUrl = UrlHostManagerV2.Business.UPDATE_COMPATIBE_CONFIG.getUrl();
        UrlHostManagerV2.globalConfigUrl = UrlHostManagerV2.Business.GLOBAL_CONFIG.getUrl();
        UrlHostManagerV2.manualUploadFileUrl = UrlHostManagerV2.Business.MANUAL_UPLOAD_FILE.getUrl();
        UrlHostManagerV2.onlineIndexUrl = UrlHostManagerV2.Business.GET_ONLINE_INDEX.getUrl();
        UrlHostManagerV2.audioListInfoUrl = UrlHostManagerV2.Business.GET_AUDIO_LIST_INFO_V2.getUrl();
        UrlHostManagerV2.collectionImageTokenUrl = UrlHostManagerV2.Business.GET_COLLECTION_IMAGE_TOKEN.getUrl();
        UrlHostManagerV2.ttUploadAuthUrl = UrlHostManagerV2.Business.GET_TT_UPLOAD_AUTH.getUrl();
        UrlHostManagerV2.initPushUrl = UrlHostManagerV2.Business.INIT_PUSH.getUrl();
        UrlHostManagerV2.followingShotResUrl = UrlHostManagerV2.Business.GET_FOLLOWING_SHOT_RES.getUrl();
        UrlHostManagerV2.operationConfigUrl = UrlHostManagerV2.Business.GET_OPERATION_CONFIG.getUrl();
        UrlHostManagerV2.userProfileUrl = UrlHostManagerV2.Business.USER_PROFILE.getUrl();
        UrlHostManagerV2.upgradeInfoUrl = UrlHostManagerV2.Business.UPGRADE_INFO.getUrl();

        UrlHostManagerV2.updateFaceIdUrl = UrlHostManagerV2.Business.UPDATE_FACEID.getUrl();
        UrlHostManagerV2.changePhoneGetCodeUrl = UrlHostManagerV2.Business.CHANG_PHONE_GET_CODE.getUrl();
        UrlHostManagerV2.changePhoneVerifyCodeUrl = UrlHostManagerV2.Business.CHANG_PHONE_VERIFY_CODE.getUrl();
        UrlHostManagerV2.loginUrl = UrlHostManagerV2.Business.LOGIN.getUrl();
        UrlHostManagerV2.logoutUrl = UrlHostManagerV2.Business.LOGIN_OUT.getUrl();
        UrlHostManagerV2.qqLoginUrl = UrlHostManagerV2.Business.QQ_LOGIN.getUrl();
        UrlHostManagerV2.wxLoginUrl = UrlHostManagerV2.Business.WX_LOGIN.getUrl();
        UrlHostManagerV2.setUserProfileUrl = UrlHostManagerV2.Business.SET_USER_PROFILE.getUrl();
        UrlHostManagerV2.confirmCodeUrl = UrlHostManagerV2.Business.CONFIRM_CODE.getUrl();
        UrlHostManagerV2.checkIsRegUrl = UrlHostManagerV2.Business.CHECK_IS_REG.getUrl();
        UrlHostManagerV2.registerUrl = UrlHostManagerV2.Business.REGISTER.getUrl();
        UrlHostManagerV2.editFaceuIdUrl = UrlHostManagerV2.Business.EDIT_FACEU_ID.getUrl();
        UrlHostManagerV2.pwdCodeUrl = UrlHostManagerV2.Business.GET_PWD_CODE.getUrl();
        UrlHostManagerV2.editPwdUrl = UrlHostManagerV2.Business.EDIT_PWD.getUrl();
        UrlHostManagerV2.uploadFigureUrl = UrlHostManagerV2.Business.UPLOAD_FIGURE.getUrl();
        UrlHostManagerV2.libraUrl = UrlHostManagerV2.Business.LIBRA.getUrl();
        UrlHostManagerV2.privacyPolicyUrl = UrlHostManagerV2.Business.PRIVACY_POLICY_URL.getUrl();
        UrlHostManagerV2.userAgreementUrl = UrlHostManagerV2.Business.USER_AGREEMENT_URL.getUrl();
        UrlHostManagerV2.privateProtocolOtherUrl = UrlHostManagerV2.Business.PRIVATE_PROTOCOL_OTHER.getUrl();
        UrlHostManagerV2.privateProtocolJpUrl = UrlHostManagerV2.Business.PRIVATE_PROTOCOL_JP.getUrl();
        UrlHostManagerV2.loginProtocolUrl = UrlHostManagerV2.Business.LOGIN_PROTOCOL.getUrl();
    }

    /**
     * Points each domain type named in domains (for example "configure" to "https://host") at that
     * host and makes the URLs again; the types not named keep their host.
     */
    public static void updateApiDomains(Map<String, Object> domains) {
        // Null or empty values, and constants whose type is not a key in the map, keep their
        // current host; values go through toString, so non-string objects are accepted.
        for (Business business : Business.values()) {
            Object domain = domains.get(business.getDomainType());
            if (domain != null && !TextUtils.isEmpty(domain.toString())) {
                business.mCurDomain = domain.toString();
            }
        }
        // Reapplies the new hosts to the public URL fields; relies on an earlier init, since
        // mContext is passed back in.
        init(mContext);
    }

    /**
     * Writes each entry into a private preference file chosen by hostEnv, skipping keys whose
     * stored value already equals the new one. A missing key reads as "", so an entry whose value
     * is "" is never written.
     */
    public static void saveToPrefs(Map<String, String> businessData) {
        String name = "";
        switch (hostEnv) {
            case 0:
                name = "oversea_byte_release";
                break;
            case 1:
                name = "oversea_byte_develop";
                break;
            case 2:
                name = "oversea_byte_newtest";
                break;
            // Pre release (3) and the custom ip list (4) share one file.
            default:
                name = "oversea_byte_prerelease";
                break;
        }
        SharedPreferences specBmp = mContext.getSharedPreferences(
                name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = specBmp.edit();
        for(Map.Entry<String, String> entry: businessData.entrySet()) {
            if(!specBmp.getString(entry.getKey(), "").equals(entry.getValue())) {
                editor.putString(entry.getKey(), entry.getValue());
            }
        }
        // apply commits asynchronously: the values are visible through this SharedPreferences at
        // once but reach disk later.
        editor.apply();
    }

    /**
     * Host table shared by develop (1) and test (2). "abtest" and types without a case, such as
     * "null", return "", which getDomain treats as unresolved.
     */
    static String getDomainByType(String type) {
        String ret = "";
        switch (type) {
            case "new_content":
                ret = "https://sticker-i18n-test4.appcore.example";
                break;
            case "content":
                ret = "https://sticker-i18n-newtest.appcore.example";
                break;
            case "configure":
            case "upload":
                ret = "https://i18n-newtest.appapi.example";
                break;
            case "account":
                ret = "https://login-i18n-dev.appapi.example";
                break;
            case "abtest":
                ret = "";
                break;
        }
        return ret;
    }

    /**
     * Develop, test and pre release report the channel "test"; release and the custom ip list keep
     * Constants.CHANNEL.
     */
    public static String getChannel() {
        String channel = Constants.CHANNEL;
        switch (hostEnv) {
            case 0://release
                break;
            case 1://develop
            case 2://test
            case 3://pre release
                channel = "test";
                break;
            default://单ip列表
                break;
        }
        return channel;
    }
}
