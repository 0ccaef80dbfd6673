/*
 * A panel that slides in and out from the bottom and shows a row of share targets, a title and a
 * cancel button. Tapping the background or cancel hides it, with a shared 500 ms debounce. show
 * and hide report each change to a ShowStateListener. Target taps go through a wrapper installed
 * by setOnShareItemClickLsn. It drops taps that come within 1000 ms of the last one and checks the
 * network before forwarding. onResume defers a call to the platform layout's onResume.
 */
package com.lm.share.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lm.components.utils.ClickGuard;
import com.lm.components.utils.NetworkUtils;
import com.lm.components.utils.ToastUtils;
import com.lm.share.R;
import com.lm.share.pojo.ShareAppType;

import java.util.List;

public class ChooseShareLayout extends FrameLayout {
    SharePlatformLayout.OnShareItemClickListener itemClickListener;
    /**
     * Uptime in ms of the last accepted background or cancel tap; both listeners share it, so a
     * tap on either blocks the other for 500 ms.
     */
    long lastClickTime = 0L;
    Context mContext;
    View rootView;
    /**
     * Last target the user tapped, recorded even when the network check then stops the tap;
     * defaults to SYSTEM_DEFAULT.
     */
    ShareAppType shareType = ShareAppType.SYSTEM_DEFAULT;
    private TextView splitLineView;
    private Animation showAnimation;
    private Animation hideAnimation;
    private TextView titleView;
    private ShowStateListener showStateListener;
    SharePlatformLayout platformLayout;
    TextView cancelView;

    View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // uptimeMillis ignores wall-clock changes; e.g. with taps at 1000 and 1300 ms, the
            // first passes (1000 > 500) and the second is ignored (300 is not > 500).
            if (SystemClock.uptimeMillis() - lastClickTime > 500L) {
                lastClickTime = SystemClock.uptimeMillis();
                hide();
            }
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (SystemClock.uptimeMillis() - lastClickTime > 500L) {
                lastClickTime = SystemClock.uptimeMillis();
                hide();
            }
        }
    };

    public ChooseShareLayout(Context context) {
        this(context, null);
    }

    public ChooseShareLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseShareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Inflating with this as root attaches the layout to this view and returns it, so rootView
        // is this view and findViewById searches the whole inflated tree.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_choose_share, this);
        hideAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.activity_anim_bottom_out);
        hideAnimation.setDuration(300L);
        showAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.activity_anim_bottom_in);
        showAnimation.setDuration(300L);

        rootView.findViewById(R.id.share_root_container).setOnClickListener(rootClickListener);

        platformLayout = rootView.findViewById(R.id.fl_share_platform_layout);
        titleView = rootView.findViewById(R.id.tv_share_title);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(cancelClickListener);
        splitLineView = rootView.findViewById(R.id.cancel_split_line);
    }

    public final void hide() {
        // Skipping an already gone view avoids replaying the hide animation and sending a
        // duplicate false to the listener.
        if (getVisibility() != View.GONE) {
            clearAnimation();
            startAnimation(hideAnimation);
            setVisibility(GONE);
            if (showStateListener != null) {
                showStateListener.onShowStateChanged(false);
            }
        }
    }

    /**
     * Unlike hide, this runs even when already visible, so it replays the animation and notifies
     * true again.
     */
    public final void show() {
        setVisibility(VISIBLE);
        clearAnimation();
        startAnimation(showAnimation);
        if (showStateListener != null) {
            showStateListener.onShowStateChanged(true);
        }
    }

    public void setShowStateChangeLsn(ShowStateListener showStateListener) {
        this.showStateListener = showStateListener;
    }

    public void setShareTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Hands the stored listener to the platform layout directly, so calling this after
     * setOnShareItemClickLsn replaces the wrapper and its fast-click and network checks.
     */
    public void setShareAppTypes(ShareAppType[] shareAppTypes) {
        platformLayout.setUpInfo(shareAppTypes);
        platformLayout.setOnShareItemClickLsn(itemClickListener);
    }

    public void setShareAppTypes(List<ShareAppType> shareAppTypes) {
        setShareAppTypes(shareAppTypes.toArray(new ShareAppType[0]));
    }

    public void setOnShareItemClickLsn(final SharePlatformLayout.OnShareItemClickListener shareLsn) {
        itemClickListener = shareLsn;
        platformLayout.setOnShareItemClickLsn(new SharePlatformLayout.OnShareItemClickListener() {
            @Override
            public final void onItemClick(ShareAppType type) {
                // A tap within 1000 ms of the previous one is dropped, and the platform layout's
                // onResume is called right away.
                if (ClickGuard.isFastClick(1000L)) {
                    platformLayout.onResume();
                    return;
                }
                shareType = type;
                if (itemClickListener != null) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.makeText(getContext(), R.string.str_network_failed).show();
                        onResume();
                    } else {
                        itemClickListener.onItemClick(type);
                    }
                }
            }
        });
    }

    public final void hideCancelButton() {
        if (splitLineView != null) {
            splitLineView.setVisibility(GONE);
        }
        if (cancelView != null) {
            cancelView.setVisibility(GONE);
        }
    }

    /**
     * Sums the heights of the visible platform row, cancel button and title; before layout these
     * heights are 0, so the result is 0.
     */
    public int getShareLayoutHeight() {
        int height = 0;
        if (platformLayout != null && platformLayout.getVisibility() == VISIBLE) {
            height += platformLayout.getHeight();
        }
        if (cancelView != null && cancelView.getVisibility() == VISIBLE) {
            height += cancelView.getHeight();
        }
        if (titleView != null && titleView.getVisibility() == VISIBLE) {
            height += titleView.getHeight();
        }
        return height;
    }


    public ShareAppType getShareType() {
        return shareType;
    }

    public final void onResume() {
        if (platformLayout != null) {
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one, normally the main thread.
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    platformLayout.onResume();
                }
            });
        }
    }

    public interface ShowStateListener {
        void onShowStateChanged(boolean show);
    }
}
