/*
 * Receives the result of a banner image load for an OperationBannerView. On success it shows the
 * image, and when a BannerCallback is set it notifies it and reports the show to both
 * StatsReporter and H5Report. On failure it only notifies the callback. It reads the view's
 * package-visible fields directly, so with a callback set the view's operation must already be
 * assigned.
 */
package com.sollanor.fuport.business.operation.view;

import android.graphics.Bitmap;

import com.sollanor.fuport.datareport.manager.H5Report;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.lm.components.imagecache.ImageLoader;
import com.lm.components.utils.StringUtils;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public final class BannerImageCallback implements ImageLoader.LoadCallback {
    final OperationBannerView view;

    public BannerImageCallback(OperationBannerView view) {
        this.view = view;
    }

    @Override
    public final void onBitmapLoaded(@NotNull String url, @NotNull Bitmap bitmap) {
        // Shows an immutable ARGB_8888 copy, not the bitmap object the loader handed in.
        this.view.imageView.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        if (this.view.callback != null) {
            this.view.callback.onBannerShown();

            // 获取上报参数
            Map<String, String> map = null;
            map = new HashMap<>();
            // Uses the same keys as the view's click and close events. url is added only for
            // actionType 0, and enter_from only when non-empty.
            map.put("project", this.view.operation.id == null ? "" : this.view.operation.id); // 项目id
            if (this.view.operation.actionType == 0) {
                map.put("url", this.view.operation.path); // 落地页
            }
            if(!StringUtils.isEmpty(this.view.enterFrom)) { //进入渠道为空就不加这个参数
                map.put("enter_from", this.view.enterFrom); // 进入渠道
            }
            StatsReporter.reportEvent("show_save_page_banner", map);

            // H5上报
            if (this.view.operation.reportParams != null) {
                H5Report.trackShow(H5Report.INSTANCE, this.view.operation.reportParams);
            }
        }
    }

    @Override
    public final void onLoadFailed() {
        if (this.view.callback != null) {
            this.view.callback.onBannerLoadFailed();
        }
    }

}
