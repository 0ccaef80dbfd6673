/*
 * Shows a two-choice share picker as a back-stack fragment. Tapping the video or the link row
 * reports the choice, passes code 1001 or 1002 to shareTypeListener and pops the fragment. Tapping
 * outside the content panel reports "back", pops and calls dismissListener, while taps inside the
 * panel are swallowed. Both listeners are optional and are skipped when null.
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
 * 分享选择框
 */
public final class ShareDialogFragment extends Fragment {

    public interface DismissListener {
        void onDismiss();
    }

    public interface ShareTypeListener {
        void onShareType(int type);
    }

    RelativeLayout rootLayout;
    LinearLayout contentLayout;
    RelativeLayout videoShareLayout;
    RelativeLayout linkShareLayout;

    private boolean mIsCreated = false;

    ShareTypeListener shareTypeListener;
    DismissListener dismissListener;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent, so the layout root's own LayoutParams are not applied against
        // a container.
        return layoutInflater.inflate(R.layout.frag_weixin_share_dialog, null);
    }

    public final void finish() {
        mIsCreated = false;
        // Pops the fragment manager's back stack, which removes this fragment when it was added
        // with addToBackStack.
        getFragmentManager().popBackStack();
    }

    static void reportShareType(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        ShareSdk.provider.getReporter().reportEvent("share_to_wechat_type", params);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        rootLayout = view.findViewById(R.id.rl_root);
        contentLayout = view.findViewById(R.id.ll_content);
        videoShareLayout = view.findViewById(R.id.rl_weixin_share_video);
        linkShareLayout = view.findViewById(R.id.rl_weixin_share_link);

        videoShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The interceptor can veto the video choice before anything is reported; the link
                // choice has no such check.
                if (ShareSdk.provider.getInterceptor().intercept("other")) {
                    return;
                }
                reportShareType("video");

                if (shareTypeListener != null) {
                    shareTypeListener.onShareType(1001);
                }
                finish();
            }
        });


        linkShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                reportShareType("link");
                if (shareTypeListener != null) {
                    shareTypeListener.onShareType(1002);
                }
                finish();
            }
        });

        // An empty listener makes the panel clickable, so its taps stop there instead of reaching
        // rootLayout's dismiss handler.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                reportShareType("back");
                // Pops before notifying, so dismissListener runs after the pop has been requested.
                finish();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }

            }
        });

        // Colour 0 is fully transparent, so whatever lies behind the dialog stays visible.
        rootLayout.setBackgroundColor(0);
        mIsCreated = true;
    }
}
