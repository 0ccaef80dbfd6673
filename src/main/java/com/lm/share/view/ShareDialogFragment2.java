/*
 * Share chooser shown as a fragment: onViewCreated wires the video row, the link row, the inner
 * content panel and the outer root. Picking video or link reports the choice, hands SHARE_VIDEO or
 * SHARE_LINK to the listener, then closes through finish. Tapping outside the content reports back
 * and closes. mIsCreated is true from the end of onViewCreated until finish runs.
 */
package com.lm.share.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.lm.share.R;
import com.lm.share.ShareSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享时的对话框
 *
 */

public final class ShareDialogFragment2 extends Fragment {

    // 微信分享
    public static final int SHARE_VIDEO = 1001;
    public static final int SHARE_LINK = 1002;

    RelativeLayout rootLayout;
    LinearLayout contentLayout;
    RelativeLayout videoShareLayout;
    RelativeLayout linkShareLayout;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_weixin_share_dialog, null);
    }

    /**
     * Closes by popping the back stack, which assumes this fragment was added as the top entry;
     * mIsCreated is cleared first.
     */
    public final void finish() {
        mIsCreated = false;
        getFragmentManager().popBackStack();
    }

    public OnShareSelectListener listener;
    public boolean mIsCreated = false;

    public interface OnShareSelectListener {
        void onShareTypeSelected(int type);
    }

    /**
     * Sends the share_to_wechat_type event with one type entry, whose value here is video, link or
     * back.
     */
    static void reportShareType(String type) {
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("type", type);
        ShareSdk.provider.getReporter().reportEvent("share_to_wechat_type", extraParams);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        rootLayout = view.findViewById(R.id.rl_root);
        contentLayout = view.findViewById(R.id.ll_content);
        videoShareLayout = view.findViewById(R.id.rl_weixin_share_video);
        linkShareLayout = view.findViewById(R.id.rl_weixin_share_link);

        // 视频分享
        videoShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // When the interceptor claims the click, nothing is reported, the listener is not
                // called and the chooser stays open.
                if (ShareSdk.provider.getInterceptor().intercept("other")) {
                    return;
                }
                reportShareType("video");
                if (listener != null) {
                    listener.onShareTypeSelected(SHARE_VIDEO);
                }
                finish();
            }
        });

        // 链接分享
        linkShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // This path has no interceptor check; the listener runs before finish pops the
                // fragment.
                reportShareType("link");
                if (listener != null) {
                    listener.onShareTypeSelected(SHARE_LINK);
                }
                finish();
            }
        });

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // prevent clicks from being penetrated
            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Reached only by taps outside contentLayout, which consumes its own clicks; this
                // closes the chooser without calling the listener.
                reportShareType("back");
                finish();
            }
        });

        mIsCreated = true;
    }

}
