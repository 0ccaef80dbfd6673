/*
 * Shows one OperationItem as a tappable image with a close button, reports show, click, close and
 * share events, and carries out the item's action. The owner sets activityRef and operation, and
 * may set a BannerCallback and enterFrom; BannerImageCallback puts the loaded image into
 * imageView. A tap on the image only notifies the callback and reports. The navigation or sharing
 * itself runs when the owner calls handleAction, which goes by actionType to a deep link or a
 * share dialog.
 */
package com.sollanor.fuport.business.operation.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.sollanor.fuport.business.operation.model.OperationItem;
import com.sollanor.fuport.core.deeplink.DeeplinkRouter;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.datareport.manager.H5Report;
import com.sollanor.fuport.facade.R;
import com.lm.components.utils.StringUtils;
import com.lm.share.ShareContent;
import com.lm.share.ShareDialogHelper;
import com.lm.share.ShareFlags;
import com.lm.share.ShareLauncher;
import com.lm.share.pojo.ShareAppType;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 运营位view封装
 */

public class OperationBannerView extends FrameLayout {
    /**
     * Held weakly so the view does not keep the activity alive. openUrl, openUrlWithPosition and
     * shareToPlatform do nothing when the reference is null or cleared.
     */
    public WeakReference<Activity> activityRef;

    /**
     * Must be set before either listener or handleAction runs, because they read its fields
     * without a null check.
     */
    public OperationItem operation;
    /**
     * Optional. Every use checks for null, and openUrlWithPosition falls back to position 0
     * without it.
     */
    BannerCallback callback; // 运营位回调
    String enterFrom; // 进入渠道

    /**
     * Public so that BannerImageCallback can place the loaded bitmap.
     */
    public ImageView imageView;


    // 点击运营位
    View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Notifies the callback first, then reports click_save_page_banner. project becomes an
            // empty string when id is null, url is added only for actionType 0, and the H5 click
            // is tracked only if reportParams exists.
            if (callback != null) {
                callback.onSaveClick();
            }
            // 获取上报参数
            Map<String, String> map = null;
            map = new HashMap<>();
            map.put("project", operation.id == null ? "" : operation.id); // 项目id
            if (operation.actionType == 0) {
                map.put("url", operation.path); // 落地页
            }
            if(!StringUtils.isEmpty(enterFrom)) { //进入渠道为空就不加这个参数
                map.put("enter_from", enterFrom); // 进入渠道
            }
            StatsReporter.reportEvent("click_save_page_banner", map);

            // H5上报
            if (operation.reportParams != null) {
                H5Report.trackClick(H5Report.INSTANCE, operation.reportParams);
            }
        }
    };

    // 关闭
    View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the banner before notifying, so the callback already sees it gone. The close
            // event has the same keys as the click event but no H5 report.
            setVisibility(GONE);
            if (callback != null) {
                callback.onCloseClick();
            }
            // 获取上报参数
            Map<String, String> map = null;
            map = new HashMap<>();
            map.put("project", operation.id == null ? "" : operation.id); // 项目id
            if (operation.actionType == 0) {
                map.put("url", operation.path); // 落地页
            }
            if(!StringUtils.isEmpty(enterFrom)) { //进入渠道为空就不加这个参数
                map.put("enter_from", enterFrom); // 进入渠道
            }
            StatsReporter.reportEvent("click_save_page_banner_cancel", map);
        }
    };

    public OperationBannerView(@NonNull Context context) {
        this(context, null);
    }

    public OperationBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OperationBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout to this view, so the lookups below
        // find the inflated children.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_banner_op_view, this);
        imageView = root.findViewById(R.id.iv_content);
        // The two listeners are field initializers, which run before the constructor body, so they
        // are already non-null here.
        imageView.setOnClickListener(onSaveClickListener);
        AppCompatButton btn = root.findViewById(R.id.btn_close);
        btn.setOnClickListener(onCloseClickListener);
    }

    public void setBannerCallback(BannerCallback callback) {
        this.callback = callback;
    }

    public void setEnterFrom(String enterFrom) {
        this.enterFrom = enterFrom;
    }

    /**
     * actionType 0 opens path as a deep link and 4 opens it with the callback's position. Every
     * other value goes to shareByActionType, where only 1, 2 and 3 do anything. sharePlatform and
     * pictureShareType matter only on that share path.
     */
    public final void handleAction(String sharePlatform, int pictureShareType) {
        if (this.operation.actionType == 0) {
            openUrl();
        } else if (this.operation.actionType == 4) {
            // 打开URL，带position
            openUrlWithPosition();
        } else {
            // 2.分享微博、朋友圈、QQ空间
            shareByActionType(sharePlatform, pictureShareType);
        }
    }

    public interface BannerCallback {
        void onBannerShown(); // 运营位展示
        void onBannerLoadFailed(); // 运营位图片加载失败
        /**
         * Supplies the extra argument passed with the deep link for actionType 4.
         */
        int getPosition(); // 获取打开URL时带的position
        void onSaveClick(); // 点击运营位
        void onCloseClick(); // 关闭运营位
    }

    /**
     * 打开url
     */
    private void openUrl() {
        // Returns silently when the activity is gone or path is empty.
        if (activityRef != null && activityRef.get() != null) {
            if (!TextUtils.isEmpty(operation.path)) {
                DeeplinkRouter.launchDeeplink(activityRef.get(), operation.path);
            }
        }
    }

    /**
     * 打开URL，带position
     */
    private void openUrlWithPosition() {
        if (activityRef != null && activityRef.get() != null) {
            if (!TextUtils.isEmpty(operation.path)) {
                // Without a callback the position defaults to 0.
                int position = callback == null ? 0 : callback.getPosition();
                DeeplinkRouter.launchDeeplinkWithType(activityRef.get(), operation.path, position);
            }
        }
    }

    /**
     * 分享到
     */
    private void shareByActionType(String sharePlatform, int pictureShareType) {
        // Turns actionType into the platform key that selects the ShareAppType and later fills
        // share_where. Values other than 1, 2 and 3 are ignored.
        switch (this.operation.actionType) {
            // 1.分享微博
            case 1:
                shareToPlatform("share_weibo", sharePlatform, pictureShareType);
                break;
            // 2.分享微信朋友圈
            case 2:
                shareToPlatform("share_wx_moments", sharePlatform, pictureShareType);
                break;
            // 3.分享QQ空间
            case 3:
                shareToPlatform("share_qzone", sharePlatform, pictureShareType);
                break;
            default:
                break;
        }
    }

    private void shareToPlatform(String platform, String sharePlatform, final int shareType) {
        // An empty sharePlatform stops here, before any dialog. Otherwise it becomes the share
        // content's hint.
        if (TextUtils.isEmpty(sharePlatform)) {
            return;
        }

        if (activityRef != null && activityRef.get() != null) {
            final ShareAppType appType = ShareAppType.getShareAppTypeBySharePlatform(platform);

            ShareFlags.getInstance();

            // Only shareType 1 and 0 open a dialog, and both branches build the same content.
            // shareType is also stored as the content's count, and any other value does nothing.
            if (shareType == 1) {
                ShareDialogHelper.show(activityRef.get(), appType, new ShareDialogHelper.Callback() {
                    @Override
                    public void onShare(ShareAppType shareAppType) {
                        ShareContent shareContent = new ShareContent();
                        shareContent.hint = sharePlatform;
                        shareContent.title = operation.shareText;
                        shareContent.count = shareType;
                        // The shareAppType picked in the dialog, not the preselected appType,
                        // decides where the content is sent.
                        ShareLauncher.dispatchShare(activityRef.get(), shareContent, shareAppType);

                        // Reported right after dispatch, keyed by the original platform key, not
                        // by the app type the user picked.
                        StatsReporter.reportEvent("save_page_banner_share_succeed", buildShareParams(platform));
                    }

                    @Override
                    public void onCancel() {}
                });
            } else if (shareType == 0) {
                ShareDialogHelper.show(activityRef.get(), appType, new ShareDialogHelper.Callback() {
                    @Override
                    public void onShare(ShareAppType shareAppType) {
                        ShareContent shareContent = new ShareContent();
                        shareContent.hint = sharePlatform;
                        shareContent.title = operation.shareText;
                        shareContent.count = shareType;
                        ShareLauncher.dispatchShare(activityRef.get(), shareContent, shareAppType);

                        StatsReporter.reportEvent("save_page_banner_share_succeed", buildShareParams(platform));
                    }

                    @Override
                    public void onCancel() {}
                });
            }
        }
    }

    /**
     * 构建分享参数
     */
    private Map<String, String> buildShareParams(String sharePlatform) {
        // shareWhere copies the three known keys and stays empty for any other, e.g. "share_qzone"
        // gives share_where=share_qzone. Unlike the other event maps, this one has no url key.
        String shareWhere = "";

        if (sharePlatform.equals("share_wx_moments")) {
            shareWhere = "share_wx_moments";
        } else if (sharePlatform.equals("share_qzone")) {
            shareWhere = "share_qzone";
        } else if (sharePlatform.equals("share_weibo")) {
            shareWhere = "share_weibo";
        }

        Map<String, String> map = new HashMap<>();
        map.put("project", operation.id == null ? "" : operation.id);
        map.put("share_where", shareWhere);
        if(!StringUtils.isEmpty(enterFrom)) { //进入渠道为空就不加这个参数
            map.put("enter_from", enterFrom); // 进入渠道
        }
        return map;
    }
}
