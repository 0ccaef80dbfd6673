/*
 * Builds a full-screen fragment view and routes pop-up notices into it. onCreateView inflates a
 * root FrameLayout, adds the subclass's content view (from createContentView, else from
 * getContentLayout), layers an empty RelativeLayout and two lazily inflated tip stubs over it, and
 * then passes the content view to onViewReady. While visible, and if shouldRegisterNotify allows,
 * notifyListener is registered with FuCore stats. It sends each notice to a BaseGalleryActivity's
 * queue tip or to this fragment's own tip view, and is removed again when the fragment turns
 * invisible. The network tip fades in and is hidden by a runnable posted on mUiHandler. View
 * references are cleared in onDestroyView, which isContentViewDestroyed reports.
 */
package com.sollanor.fuport.uimodule.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.notify.NotifyHelper.NotifyCallback;
import com.sollanor.fuport.uimodule.R;
import com.sollanor.fuport.uimodule.view.CommonCenterTip;
import com.sollanor.fuport.uimodule.view.DialogTipsTextView;
import com.sollanor.fuport.uimodule.view.QueueTopTipView;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DisplayUtils;

public abstract class DecorateFragment extends UiFragment {
    /**
     * Replaced on every onCreateView; it also receives the id fl_fragment_content_container, the
     * container UiFragment.pushFragment adds child fragments into.
     */
    public FrameLayout rootLayout;
    protected DialogTipsTextView dialogTip;
    /**
     * Created by the first showTip and reused for later tips; cleared in onDestroyView so the next
     * view gets a fresh one.
     */
    QueueTopTipView tipView;

    public ViewStub centerTipStub;
    public CommonCenterTip centerTip;
    /**
     * Null until the first showNetworkTip inflates networkTipStub, and null again after
     * onDestroyView.
     */
    TextView networkTipView;
    ViewStub networkTipStub;
    FrameLayout popupTipsContainer;
    /**
     * The content view built in onCreateView; null before the first view and after onDestroyView.
     */
    View mContentView;

    /**
     * Does nothing when called before rootLayout exists; the value from getBackgroundColor is
     * applied as a resource id, not as a colour value.
     */
    protected void applyBackground() {
        int bgColor = getBackgroundColor();
        if (rootLayout != null) {
            rootLayout.setBackgroundResource(bgColor);
        }
    }

    /**
     * Subclasses override this to return a different resource for applyBackground.
     */
    protected int getBackgroundColor() {
        return R.color.bg_app_color;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters; the fragment
        // manager attaches the returned view.
        rootLayout = (FrameLayout) inflater.inflate(R.layout.layout_full_screen_fragment, viewGroup, false);
        applyBackground();
        // A non-null view from createContentView wins; getContentLayout is inflated only when it
        // returns null.
        mContentView = createContentView();
        if (mContentView == null) {
            mContentView = inflater.inflate(getContentLayout(), rootLayout, false);
        }
        // Comes from the root layout file; showTip adds its tip view here, so it must exist in
        // that layout.
        popupTipsContainer = (FrameLayout) rootLayout.findViewById(R.id.fl_popup_tips_container);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


        // Added after the children from the layout file, so in this FrameLayout the content draws
        // above them and below everything added later.
        rootLayout.addView(mContentView, layoutParams);


        // An empty full-size layer placed over the content view; it is added before bringToFront,
        // so the popup container still ends up above it.
        RelativeLayout contentLayout = new RelativeLayout(inflater.getContext());
        RelativeLayout.LayoutParams contentViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Giving the root this id lets pushFragment's child fragments be added directly into it,
        // on top of the content.
        rootLayout.setId(R.id.fl_fragment_content_container);
        rootLayout.addView(contentLayout, contentViewLayoutParams);
        // Moves the popup container to the end of the child list so tips draw over the content and
        // the empty layer; the stubs added below end up above it.
        popupTipsContainer.bringToFront();
        // Runs before the two stubs below are created, so in onViewReady networkTipStub and
        // centerTipStub are still null on the first view, or hold the previous view's stubs.
        onViewReady(mContentView, savedInstanceState);

        Logger.e("fufragment", "this is " + toString() + ", rootView is " + rootLayout + ", id is " + rootLayout.getId());

        // A centred, 42 dp high stub; once inflated its view has id tv_common_center_tip, which
        // showNetworkTip looks up.
        networkTipStub = new ViewStub(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(42f));
        params.gravity = Gravity.CENTER;
        networkTipStub.setInflatedId(R.id.tv_common_center_tip);
        networkTipStub.setLayoutResource(R.layout.vs_layout_network_tip);
        rootLayout.addView(networkTipStub, params);

        // A full-size centred stub that nothing in this class inflates; centerTipStub and
        // centerTip are public so others can inflate it and set centerTip.
        centerTipStub = new ViewStub(getContext());
        FrameLayout.LayoutParams centerTipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        centerTipParams.gravity = Gravity.CENTER;
        centerTipStub.setInflatedId(R.id.rl_common_center_tip);
        centerTipStub.setLayoutResource(R.layout.vs_common_center_tip);
        rootLayout.addView(centerTipStub, centerTipParams);

        return rootLayout;
    }

    /**
     * Override to build the content view in code; returning null makes onCreateView inflate
     * getContentLayout instead.
     */
    protected View createContentView() {
        return null;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Called once per onCreateView, after the content view has been added to rootLayout, with the
     * state bundle passed through unchanged.
     */
    protected abstract void onViewReady(View contentView, @Nullable Bundle savedInstanceState);

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Undoes the GONE set in onFragmentInvisible when a child covered this fragment.
        mContentView.setVisibility(View.VISIBLE);
        // This call and the removal in onFragmentInvisible are both gated by shouldRegisterNotify,
        // so an override must return the same value every time or the listener stays registered.
        if (shouldRegisterNotify()) {
            FuCore.instance.getStats().addCallback(notifyListener);
            FuCore.instance.getStats().tryStartShow();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rootLayout, popupTipsContainer and the stubs are kept until the next onCreateView
        // replaces them; only these references are dropped.
        mContentView = null;
        tipView = null;
        networkTipView = null;
        centerTip = null;
    }

    /**
     * True before the first onCreateView and between onDestroyView and the next one.
     */
    public final boolean isContentViewDestroyed() {
        return mContentView == null;
    }

    @Override
    protected void onFragmentInvisible(UiFragment childFragment, boolean keepContents) {
        super.onFragmentInvisible(childFragment, keepContents);
        // The content is hidden only when a covering child does not keep its parent's content;
        // calls with a null child (pause, finish, setFragmentInvisible) leave it visible.
        if (childFragment != null && !childFragment.keepsContentWhenHidden()) {
            mContentView.setVisibility(View.GONE);
        }
        if (shouldRegisterNotify()) {
            FuCore.instance.getStats().removeCallback(notifyListener);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle params, Bundle sideChannelBundle) {
        super.onFragmentResult(requestCode, resultCode, params, sideChannelBundle);
    }

    /**
     * Does nothing without a context; otherwise every tip goes to the single lazily created
     * tipView inside popupTipsContainer.
     */
    public final void showTip(String msg, int level, int milli, int gravity) {
        if (getContext() == null) {
            return;
        }
        if (tipView == null) {
            tipView = TipsViewFactory.create(getContext(), Boolean.FALSE);
            popupTipsContainer.addView(tipView);
        }
        tipView.addTip(msg, level, milli, gravity, false);
    }

    /**
     * Returns false while the fragment has no activity and true once the notice has been handed
     * on.
     */
    NotifyCallback notifyListener = new NotifyCallback() {
        @Override
        public boolean show(String content, int level, int milli, int gravity) {
            Logger.d("msg_notify", "FullScreenFragment notify");
            if (getActivity() == null) {
                return false;
            }
            if (getActivity() instanceof BaseGalleryActivity) {
                ((BaseGalleryActivity) getActivity()).showQueueTip(content, level, milli, gravity);
            } else {
                showTip(content, level, milli, gravity);
            }
            return true;
        }
    };

    /**
     * Override to return false to keep this fragment from registering notifyListener with FuCore
     * stats.
     */
    protected boolean shouldRegisterNotify() {
        return true;
    }

    public final void showNetworkTip(String content) {
        // A ViewStub can be inflated only once, so it is inflated only while networkTipView is
        // still null.
        if (networkTipView == null) {
            if (networkTipStub != null) {
                networkTipStub.inflate();
                networkTipView = (TextView) rootLayout.findViewById(R.id.tv_common_center_tip);
            }
        }
        if (networkTipView == null || getContext() == null) {
            return;
        }
        // Cancelling the pending hide restarts the 1800 ms timer: notices at 0 ms and 1000 ms hide
        // at 2800 ms, not at 1800 ms.
        mUiHandler.removeCallbacks(hideNetworkTipTask);
        networkTipView.setText(content);
        networkTipView.setVisibility(View.VISIBLE);
        Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        networkTipView.startAnimation(fadeInAnim);
        mUiHandler.postDelayed(hideNetworkTipTask, 1800);
    }

    /**
     * The view is marked INVISIBLE before the fade-out starts; a view with a running animation is
     * still drawn, so the fade plays and the view then stays hidden.
     */
    Runnable hideNetworkTipTask = new Runnable() {
        @Override
        public void run() {
            // The task can run after onDestroyView or after detaching, when the view or context is
            // gone.
            if (networkTipView != null && getContext() != null) {
                Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
                networkTipView.setVisibility(View.INVISIBLE);
                networkTipView.startAnimation(fadeOutAnim);
            }
        }
    };

    /**
     * Public so whoever shows centerTip can post it on mUiHandler; it follows the same fade-out
     * pattern as the network tip.
     */
    public Runnable hideCenterTipTask = new Runnable() {
        @Override
        public void run() {
            if (centerTip != null && getContext() != null) {
                Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
                centerTip.setVisibility(View.INVISIBLE);
                centerTip.startAnimation(fadeOutAnim);
            }
        }
    };

    /**
     * Used only when createContentView returns null.
     */
    protected abstract int getContentLayout();
}
