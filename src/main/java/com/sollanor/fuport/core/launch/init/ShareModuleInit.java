/*
 * Connects the share component to the app at startup. It gives the share manager the application
 * context, builds the share configuration, and installs the logger, reporting, bitmap, permission,
 * compression and video hooks that the share flow calls later. A static ShareTopic holds the topic
 * the current page chose; pages write it through setTopic, setEffectTopic, update and setH5Url.
 * The hooks read topicState at call time, when an article share is prepared and when the topic
 * share is reported, so a page must set the topic before the share starts.
 */
package com.sollanor.fuport.core.launch.init;

import android.content.Context;
import android.graphics.Bitmap;

import com.sollanor.fuport.core.VideoComposerHelper;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.decorate.report.ReportRecorder;
import com.sollanor.fuport.followingshot.FsReportManager;
import com.lemon.faceu.openglfilter.movie.IRecorder;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.plugin.manager.PluginManager;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.utils.TJpegUtils;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.share.log.ILogger;
import com.lm.components.share.log.ShareLog;
import com.lm.components.share.pojo.ShareConfig;
import com.lm.share.PermissionHelper;
import com.lm.share.ShareReportInfo;
import com.lm.share.ShareDependency;
import com.lm.share.ShareEnv;
import com.lm.share.ShareManager;
import com.lm.share.ShareReporter;
import com.lm.share.ShareSdk;
import com.lm.share.view.ShareActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享模块初始化
 */
public final class ShareModuleInit extends ModuleInit {

    /**
     * 分享话题所需参数
     */
    public static ShareTopic topicState = new ShareTopic();

    /**
     * 分享话题信息
     */
    public final static class ShareTopic {
        /**
         * -1 means no effect is set. In that case, with h5Mode off, the topic-share report sends
         * neither an effect id nor a topic.
         */
        long effectId = -1;
        String topic;
        boolean h5Mode;
        String h5Url;

        /**
         * Switches to H5 mode but keeps the old effectId and h5Url. This is harmless because each
         * of those values is read only in its own mode.
         */
        public final void setTopic(String topicName) {
            h5Mode = true;
            topic = topicName;
        }

        /**
         * Leaves h5Url as it was; it is ignored until setTopic turns h5Mode back on.
         */
        public final void setEffectTopic(long effectId, String topicName) {
            h5Mode = false;
            this.effectId = effectId;
            topic = topicName;
        }

        /** setEffectTopic under the name the picture decorate page calls it by. */
        public final void update(long effectId, String topicName) {
            setEffectTopic(effectId, topicName);
        }
    }
    @Override
    protected final void onInit(Context context) {

        //init share component
        Context mContext = context.getApplicationContext();
        // The manager gets the application context, while ShareEnv gets the context exactly as
        // passed to init.
        ShareManager.Holder.INSTANCE.mContext = mContext;
        ShareManager.Holder.INSTANCE.initialized = true;
        ShareEnv.mContext = context;
        // Values are written straight into the builder's config object, which is then registered
        // as the shared config. prepare later writes articleTitle into that same registered
        // object.
        ShareConfig.Builder opt = new ShareConfig.Builder();
        opt.config.fileProviderAuthority = "com.elrivik.sweetface.provider";
        opt.config.qqAppId = "YOUR_QQ_APP_ID";
        opt.config.appName = "faceu";
        opt.config.weiboAppKey = "YOUR_WEIBO_APP_KEY";
        opt.config.toutiaoClientKey = "YOUR_TOUTIAO_CLIENT_KEY";
        opt.config.channel = "faceu_oversea";
        opt.config.weChatAppId = "YOUR_WECHAT_APP_ID";
        opt.config.douyinClientKey = "YOUR_DOUYIN_CLIENT_KEY";
        ShareConfig.Registry.INSTANCE.config = opt.config;
        ShareLog.logger = new ILogger() {
            @Override
            public void e(String tag, String message) {
                Logger.e(tag, message);
            }
            @Override
            public void d(String tag, String message) {
                Logger.d(tag, message);
            }
            @Override
            public void i(String tag, String message) {
                Logger.i(tag, message);
            }
        };

        // Each provider method builds a new helper or reporter on every call, so those objects
        // keep no state of their own. The shared state they read lives in topicState and the
        // static managers.
        ShareSdk.provider = new ShareDependency() {
            @Override
            public ShareHelper getShareHelper() {
                return new ShareHelper() {
                    @Override
                    public void prepare() {
                        // The news-article share reads its title from the share config: the topic
                        // the page set last.
                        ShareConfig.Registry.INSTANCE.config.articleTitle = topicState.topic;
                    }
                };
            }

            @Override
            public ShareReporter getReporter() {
                return new ShareReporter() {
                    @Override
                    public void reportShare(String s, int from, String platformName) {
                        // The base event JSON comes from the recorder for this source. putOpt
                        // skips share_where if the platform name is null.
                        JSONObject params = ReportRecorder.buildEventJson(from);
                        try {
                            params.putOpt("share_where", platformName);
                            // Imitation fields are added only when the share came from the
                            // imitation flow. A JSONException from any put is dropped, so the
                            // event is still sent with the fields added before it.
                            if (FsReportManager.fromImitation) {
                                params.put("imitation_sticker", FsReportManager.imitationSticker);
                                params.put("imitation_sticker_id", FsReportManager.imitationStickerId);
                            }
                            params.put("enter_from", ShareReportInfo.publisher);
                        } catch (JSONException ignore) {

                        }
                        StatsReporter.reportEventJson(s, params);
                    }

                    @Override
                    public void reportToutiaoShare() {
                        Map<String, String> map = new HashMap<>();
                        // H5 mode sends the URL and topic. Effect mode sends effectId and topic
                        // only when an effect is set, and status is always click. For example,
                        // after setEffectTopic(12, "x") the map holds effectId "12", topic "x" and
                        // status "click".
                        if (topicState.h5Mode) {
                            map.put("h5Url", topicState.h5Url);
                            map.put("topic", topicState.topic);
                        } else {
                            if (topicState.effectId != -1) {
                                map.put("effectId", String.valueOf(topicState.effectId));
                                map.put("topic", topicState.topic);
                            }
                        }
                        map.put("status", "click");
                        StatsReporter.reportEvent("share_toutiao", map);
                    }

                    @Override
                    public void reportEvent(String s, Map<String, String> params) {
                        StatsReporter.reportEvent(s, params);
                    }

                    @Override
                    public void reportStats(String s, Map<String, String> params) {
                        StatsReporter.reportEvent(s, params);
                    }
                };
            }

            @Override
            public Bitmap getShareBitmap() {
                // The shared bitmap is whatever DecorateManager holds at call time, and it may be
                // null.
                return DecorateManager.getInstance().mBitmap;
            }

            @Override
            public PermissionHelper getPermissionHelper() {
                return new PermissionHelper() {
                    @Override
                    public boolean hasPermission(String permission) {
                        return PermissionChecker.hasPermission(permission);
                    }
                };
            }
        };
        // The anonymous Callback overrides nothing.
        ShareManager.Holder.INSTANCE.callback = new ShareManager.Callback() {
        };
        ShareManager.Holder.INSTANCE.imageCompressor = new ShareManager.ImageCompressor() {
            @Override
            public int compress(Bitmap bitmap, int quality, String path) {
                return TJpegUtils.compress(bitmap, 100, path);
            }
        };
        ShareManager.Holder.INSTANCE.videoGenerator = new ShareManager.VideoGenerator() {
            @Override
            public void generate(final ShareActivity.VideoCallback callback, String id, File imageFile, Bitmap bitmap, String effectId, boolean isSq, boolean isFace, int w, int h, boolean isVertical) {
                // Completion and errors from the composer are forwarded to the share screen's
                // callback when one was given; with a null callback they are dropped.
                new VideoComposerHelper().composeVideo(new IRecorder.RecorderListener() {
                    @Override
                    public void onFinished() {
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }

                    @Override
                    public void onError(String s) {
                        if (callback != null) {
                            callback.onError(s);
                        }
                    }
                }, id, imageFile, bitmap, effectId, isSq, false, w, h, isVertical);
            }
        };
        // Creates the plugin manager only if none exists yet, so an instance set earlier is kept.
        if (PluginManager.instance == null) {
            PluginManager.instance = new PluginManager();
        }
    }

    /**
     * Only stores the URL. It is read when h5Mode is on, which setTopic turns on.
     */
    public static void setH5Url(String url) {
        topicState.h5Url = url;
    }
}
