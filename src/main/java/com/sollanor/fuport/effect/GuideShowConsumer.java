/*
 * Shows the play guide dialog for a pair of effect info and guide info and first closes any guide
 * dialog the helper still has open. Pairs without a guide, which LocalGuideSubscriber emits when
 * no guide should show, are ignored, and nothing happens once the activity has been released. The
 * new dialog gets a show listener that saves the shown state and a dismiss listener that clears
 * the helper's reference; a "show" report follows the show call.
 */
package com.sollanor.fuport.effect;

import android.util.Pair;

import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectPlayGuideInfo;
import com.sollanor.fuport.effect.stickerreport.StickerReporter;

import io.reactivex.functions.Consumer;

public final class GuideShowConsumer implements Consumer<Object> {
    final EffectPlayGuideHelper helper;
    final boolean imitation;

    public GuideShowConsumer(final EffectPlayGuideHelper helper, final boolean imitation) {
        this.helper = helper;
        this.imitation = imitation;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void accept(final Object o) throws Exception {
        final Pair<EffectInfo, EffectPlayGuideInfo> data = (Pair<EffectInfo, EffectPlayGuideInfo>) o;
        if (data == null || data.first == null || data.second == null) {
            return;
        }
        final boolean isImitationMode = this.imitation;
        if (helper.activityRef.get() != null) {
            if (helper.guideDialog != null && helper.guideDialog.isShowing()) {
                //判断之前有无弹窗，若有则先关闭
                helper.guideDialog.dismiss();
                helper.guideDialog = null;
            }
            helper.guideDialog = new EffectPlayGuideDialog(helper.activityRef.get(),
                    data.first,
                    data.second,
                    isImitationMode);
            // The listener is copied when the dialog is created, so replacing
            // helper.stickerGuideListener later does not reach a dialog that is already open.
            helper.guideDialog.stickerGuideListener = helper.stickerGuideListener;
            //展示操作
            helper.guideDialog.setOnShowListener(new GuideShowListener(helper, data));
            //关闭操作
            helper.guideDialog.setOnDismissListener(new GuideDismissListener(helper));
            helper.guideDialog.show();

            StickerReporter.reportImitationStickerGuidePopup("show",
                    isImitationMode ? "imitation" : "normal",
                    "publisher");
        }
    }
}
