/*
 * Base fragment that tracks its own visibility on top of the support lifecycle and keeps at most
 * one child UiFragment in its child fragment manager. The state is NONE, VISIBLE, or one of three
 * invisible kinds: covered by a child (onChildAttached/onChildDetached), paused while visible
 * (onPause/onResume), or inactive (setFragmentInvisible, or root not in screen). Subclasses extend
 * onFragmentVisible and onFragmentInvisible. Work that needs a resumed fragment is queued in
 * pendingRunnables. Starts requested while not visible, and finishes requested after state was
 * saved, are recorded in stateStore under fragmentId and replayed on becoming visible or on
 * resume. Finishing pops the back stack, then notifies the host and result listener chosen in
 * onAttach.
 */
package com.sollanor.fuport.uimodule.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sollanor.fuport.uimodule.R;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.TaskRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class UiFragment extends Fragment implements MessageHost, FragmentResultListener, FragmentMarker, FragmentHost {
    private static final String TAG = "FuFragment";
    private static final String ARG_FUFRAGMENT_RES_CODE = "fufragment:reqcode";
    private static final String ARG_FUFRAGMENT_STATE = "fufragment:state";
    private static final String ARG_FUFRAGMENT_ID = "fufragment:id";
    private static final String ARG_FUFRAGMENT_VISIBLE = "fufragment:inscreen";

    /**
     * Written only through setResult and setResultWithData, under the instance lock; doFinish
     * delivers them to resultListener, and the code stays 0 if never set.
     */
    int mResultCode = 0;
    Bundle mResultData = null;

    /**
     * When true and there is no child, the back key finishes this fragment; disableBackKey clears
     * it.
     */
    public boolean handlesBackKey = true;

    /**
     * At most one child: pushFragment refuses to start another while this is set. Key events and
     * visibility changes are forwarded to it.
     */
    public UiFragment childFragment;

    /**
     * Chosen in onAttach from the parent fragment or the activity; it hears of the attach at once
     * and of the detach after finishing.
     */
    FragmentHost fragmentHost;

    FragmentResultListener resultListener;

    MessageHost messageHost;
    /**
     * Holds runnables queued by runWhenResumed, setFragmentVisible and setFragmentInvisible while
     * resumed is false.
     */
    TaskRunner pendingRunnables;
    public Handler mUiHandler;
    @SuppressLint("UseSparseArrays")
    Map<Integer, CommonTipsFragment> childRequests;
    /**
     * One of the FRAGMENT_* values; onViewCreated resets it unless a saved state supplies one.
     */
    int state = FRAGMENT_NONE;
    /**
     * True from onResume until onPause or onSaveInstanceState; while false, visibility work is
     * queued instead of run.
     */
    boolean resumed;
    /**
     * True from onSaveInstanceState until onResume; while set, doFinish only records the finish
     * and isRootInScreen reports false.
     */
    boolean savedState;

    /**
     * Key for this fragment's entries in stateStore; it starts as toString() and is restored from
     * the saved bundle in onViewCreated.
     */
    String fragmentId;

    /**
     * Only the topmost UiFragment's value is read, by isRootInScreen; it is saved and restored
     * with the instance state.
     */
    public boolean inScreen = true;

    /**
     * A copy-on-write list, so listeners may add or remove listeners while being notified.
     */
    public CopyOnWriteArrayList<VisibilityListener> visibilityListeners = new CopyOnWriteArrayList<>();

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    public final void addVisibilityListener(VisibilityListener listener) {
        visibilityListeners.add(listener);
    }

    /**
     * Initial state, and the state of every new view until something makes it visible.
     */
    static final int FRAGMENT_NONE = -1;

    static final int FRAGMENT_VISIBLE = 0;

    /**
     * Set by onChildAttached while a child covers this fragment.
     */
    static final int FRAGMENT_INVISIBLE_CHILD = 1;

    /**
     * Set by onPause only from VISIBLE; onResume turns it back into VISIBLE.
     */
    static final int FRAGMENT_INVISIBLE_BEHIND = 2;

    /**
     * Set by setFragmentInvisible, or by onChildDetached when the root is not in screen.
     */
    static final int FRAGMENT_INVISIBLE_NON_ACTIVE = 3;


    /**
     * Records deferred child starts and a deferred finish, keyed by fragmentId.
     */
    StateDataSaver stateStore;

    public UiFragment() {
        pendingRunnables = new TaskRunner();
        mUiHandler = new Handler(Looper.getMainLooper());
        childRequests = new HashMap<>();
        fragmentHost = null;
        resultListener = null;
        messageHost = null;

        fragmentId = this.toString();
        stateStore = new StateDataSaver();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // A new view is never considered visible: state is NONE until setFragmentVisible,
        // onChildDetached or onResume changes it.
        state = FRAGMENT_NONE;
        // For a bundle lacking these keys, Bundle returns null, 0 and false, giving a null
        // fragmentId (flushPending then does nothing) and state 0, which is VISIBLE.
        if (savedInstanceState != null) {
            fragmentId = savedInstanceState.getString(ARG_FUFRAGMENT_ID);
            state = savedInstanceState.getInt(ARG_FUFRAGMENT_STATE);
            inScreen = savedInstanceState.getBoolean(ARG_FUFRAGMENT_VISIBLE);
        }
        Logger.i(TAG, "onViewCreated, %s, state: %d", fragmentId, state);

        if (savedInstanceState != null) {
            Logger.i(TAG, "fragment(" + getClass().getSimpleName() + ") is restored");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Read on the child when it covers this fragment; returning true keeps the parent's content
     * drawn, as DecorateFragment checks.
     */
    protected boolean keepsContentWhenHidden() {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go down to the deepest child; only a fragment without a child acts on them.
        if (childFragment != null) {
            return childFragment.onKeyDown(keyCode, event);
        }
        if (handlesBackKey && keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key runs the onBackPressed2 hook, finishes, and consumes the event; any
            // other key returns false.
            onBackPressed2();
            finish();
            return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (childFragment != null) {
            return childFragment.onKeyUp(keyCode, event);
        }
        return false;
    }

    /**
     * Hook run just before finish when the back key is handled here.
     */
    public void onBackPressed2() {

    }

    public final void disableBackKey() {
        handlesBackKey = false;
    }

    @CallSuper
    protected void onFragmentVisible() {
        Logger.i(TAG, "onFragmentVisible, " + fragmentId);
        for (VisibilityListener listener : visibilityListeners) {
            listener.onVisibilityChanged(true);
        }
        // force is false, so each replayed start still needs state to be VISIBLE when its posted
        // runnable runs; otherwise pushFragment records it again.
        flushPending(false);
    }

    // Replays a finish or the fragment starts that were deferred while this fragment was not visible.
    private void flushPending(boolean force) {
        // Null only when a restored bundle carried no id.
        if (fragmentId == null) {
            return;
        }
        String finishFrag = stateStore.getFinishFrag(fragmentId);
        // A recorded finish applies only when the stored class name matches this class; the
        // fragment then finishes and replays no starts.
        if (finishFrag != null && finishFrag.equals(this.getClass().toString())) {
            finish();
            stateStore.remove(fragmentId);
            return;
        }
        List<Bundle> argsList = stateStore.getStartBundles(fragmentId);
        if (argsList == null) {
            return;
        }
        // Entries are cleared before posting, so a start that pushFragment defers again creates a
        // fresh entry rather than being replayed twice.
        stateStore.remove(fragmentId);
        for (Bundle args : argsList) {
            mUiHandler.post(new PendingFragmentStarter(args, force));
        }
    }

    public final void markInScreen() {
        inScreen = true;
    }

    /**
     * Walks up through parent fragments; any level with savedState set yields false, otherwise the
     * topmost fragment's inScreen decides. Every parent must be a UiFragment, since each one is
     * cast.
     */
    private boolean isRootInScreen() {
        UiFragment current = this;
        while (!current.savedState) {
            if (current.getParentFragment() == null) {
                return current.inScreen;
            }
            current = ((UiFragment) current.getParentFragment());
        }
        return false;
    }

    @CallSuper
    protected void onFragmentInvisible(UiFragment childFragment, boolean keepContents) {
        Logger.i(TAG, "onFragmentInvisible, " + fragmentId);
        for (VisibilityListener listener : visibilityListeners) {
            listener.onVisibilityChanged(false);
        }
    }

    @Override
    @CallSuper
    public final void onChildDetached() {
        childFragment = null;
        // When the root is in screen, state becomes VISIBLE at once but onFragmentVisible waits
        // until resumed; otherwise the state turns inactive with no callback.
        if (isRootInScreen()) {
            state = FRAGMENT_VISIBLE;
            runWhenResumed(new Runnable() {
                @Override
                public final void run() {
                    UiFragment.this.onFragmentVisible();
                    Logger.i(TAG, "delay visible action, %s, state: %d", fragmentId, state);
                }
            });
            Logger.i(TAG, "onFuFragmentChildDetach, %s, state: %d", fragmentId, state);
        } else {
            state = FRAGMENT_INVISIBLE_NON_ACTIVE;
        }
    }

    /**
     * Can be true before onFragmentVisible has run, because onChildDetached sets the state first
     * and defers the callback.
     */
    public final boolean isFragmentVisible() {
        return state == FRAGMENT_VISIBLE;
    }

    @Override
    @CallSuper
    public final void onChildAttached(UiFragment childFragment) {
        this.childFragment = childFragment;
        // Called from the child's onAttach, when the child's resumed is still false, so the child
        // queues this call and handles it once it resumes.
        this.childFragment.setFragmentVisible();
        state = FRAGMENT_INVISIBLE_CHILD;
        // The child is captured because childFragment may change or be cleared before the deferred
        // runnable runs.
        final UiFragment attachedChild = childFragment;
        runWhenResumed(new Runnable() {
            @Override
            public void run() {
                // Uses the child passed in, not the childFragment field at the time the runnable
                // runs.
                UiFragment.this.onFragmentInvisible(attachedChild, attachedChild.keepsContentWhenHidden());
                Logger.i(TAG, "delay invisible action, %s, state: %d", fragmentId, state);
            }
        });
        Logger.i(TAG, "onFuFragmentChildAttach, %s, state: %d", fragmentId, state);
    }

    @Override
    public void onPause() {
        // Only a visible fragment moves to BEHIND, so onResume re-shows only those; a fragment
        // covered by a child stays INVISIBLE_CHILD.
        if (state == FRAGMENT_VISIBLE) {
            state = FRAGMENT_INVISIBLE_BEHIND;
            onFragmentInvisible(null, false);
        }
        resumed = false;
        Logger.i(TAG, "onPause, %s, state: %d", fragmentId, state);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed is set before the queue is rerun, so a queued setFragmentVisible or
        // setFragmentInvisible takes its resumed path instead of queueing itself again.
        savedState = false;
        resumed = true;
        pendingRunnables.rerun();

        List<Bundle> bundles = stateStore.getStartBundles(fragmentId);
        boolean startedNewFrag = !(bundles == null || bundles.isEmpty());
        // Pending starts are replayed with force, because state may not be VISIBLE yet; in that
        // branch state is left as it was and onFragmentVisible is not called.
        if (startedNewFrag) {
            flushPending(true);
        } else if (FRAGMENT_INVISIBLE_BEHIND == state) {
            // Example: paused while visible gives BEHIND; this resume then restores VISIBLE and
            // calls onFragmentVisible.
            state = FRAGMENT_VISIBLE;
            onFragmentVisible();
        }
        Logger.i(TAG, "onResume, %s, state: %d", fragmentId, state);
    }

    /**
     * Runs at once when resumed, otherwise queues the runnable for the next onResume.
     */
    private void runWhenResumed(Runnable runnable) {
        if (!resumed) {
            pendingRunnables.addRunnable(runnable);
        } else {
            runnable.run();
        }
    }

    public final void setFragmentVisible() {

        // While not resumed the call re-queues itself and is retried once the fragment is resumed.
        if (!resumed) {
            Logger.i(TAG, "setFragmentVisible");
            pendingRunnables.addRunnable(new Runnable() {
                @Override
                public void run() {
                    setFragmentVisible();
                }
            });
            return;
        }

        Logger.i(TAG, "root of %s is %b", fragmentId, isRootInScreen());

        if (!isRootInScreen()) {
            Logger.i(TAG, "not in screen");
            return;
        }

        // Only the deepest fragment becomes VISIBLE; a fragment with a child just passes the call
        // down and keeps its own state.
        if (childFragment == null) {
            state = FRAGMENT_VISIBLE;
            onFragmentVisible();
        } else {
            childFragment.setFragmentVisible();
        }
        Logger.i(TAG, "setFragmentVisible, %s, state: %d", fragmentId, state);
    }

    /**
     * Rebuilds a deferred child from its stored class and arguments; a missing class or null
     * arguments drop the start, so a fragment deferred without arguments is never started.
     */
    final class PendingFragmentStarter implements Runnable {
        Bundle pendingArgs;
        private boolean forceStart;

        public PendingFragmentStarter(Bundle pendingArgs, boolean forceStart) {
            this.pendingArgs = pendingArgs;
            this.forceStart = forceStart;
        }

        @Override
        public final void run() {
            Class<?> fragClass = (Class<?>) pendingArgs.getSerializable(StateDataSaver.KEY_FRAG_CLASS);
            Bundle args = pendingArgs.getBundle(StateDataSaver.KEY_FRAG_PARAMS);
            if (fragClass == null || args == null) {
                return;
            }

            Fragment fragment = null;
            try {
                // newInstance needs an accessible no-argument constructor; a failure is logged and
                // the start is dropped.
                fragment = (Fragment) fragClass.newInstance();
            } catch (Exception e) {
                Logger.e(TAG, "start pending fragment failed, " + e.getMessage());
            }

            if (fragment != null) {
                fragment.setArguments(args);
                pushFragment(fragment, forceStart);
            }
        }
    }

    /**
     * Mirrors setFragmentVisible: queued while not resumed, passed down to the child, and applied
     * only by the deepest fragment.
     */
    public final void setFragmentInvisible() {
        if (!resumed) {
            Logger.i(TAG, "setFragmentInvisible");
            pendingRunnables.addRunnable(new Runnable() {
                @Override
                public void run() {
                    setFragmentInvisible();
                }
            });
            return;
        }
        if (childFragment == null) {
            state = FRAGMENT_INVISIBLE_NON_ACTIVE;
            onFragmentInvisible(null, false);
        } else {
            childFragment.setFragmentInvisible();
        }
        Logger.i(TAG, "setFragmentInvisible, %s, state: %d", fragmentId, state);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // A top-level fragment takes its hosts from the activity; a nested one takes result
        // listener and fragment host from its parent.
        if (parent == null) {
            if (context instanceof MessageHost) {
                messageHost = (MessageHost) context;
            }
            if (context instanceof FragmentResultListener) {
                resultListener = (FragmentResultListener) context;
            }
            if (context instanceof FragmentHost) {
                fragmentHost = ((FragmentHost) context);
            }
        } else {
            // The parent is the message host only under a BaseGalleryActivity; otherwise
            // messageHost stays null and showMessage falls back to DecorateFragment.showTip.
            if (parent instanceof MessageHost && context instanceof BaseGalleryActivity) {
                messageHost = (MessageHost) parent;
            }
            if (parent instanceof FragmentResultListener) {
                resultListener = (FragmentResultListener) parent;
            }
            if (parent instanceof FragmentHost) {
                fragmentHost = (FragmentHost) parent;
            }
        }
        // The host learns of this child during onAttach, before the child has a view or has
        // resumed.
        if (fragmentHost != null) {
            fragmentHost.onChildAttached(this);
        }
    }

    /**
     * Returns null when instantiation fails. It also returns the fragment when its start was only
     * deferred, so the fragment may not be added yet.
     */
    public final <T extends UiFragment> T createChildFragment(int requestCode, Class<T> fragmentType, Bundle arguments) {
        T fragment = null;
        try {
            fragment = fragmentType.newInstance();
        } catch (Exception e) {
            Logger.e(TAG, "unable instantiate Fragment, " + e.getMessage());
        }
        if (fragment != null) {
            if (arguments == null) {
                arguments = new Bundle();
            }
            // The request code is written into the caller's Bundle itself; doFinish and
            // getRequestCode read it back from there.
            arguments.putInt(ARG_FUFRAGMENT_RES_CODE, requestCode);
            fragment.setArguments(arguments);

            pushFragment(fragment, false);
        }
        return fragment;
    }

    public final void startFragment(Fragment fragment) {
        pushFragment(fragment, false);
    }

    public final void pushFragment(Fragment fragment, boolean forceStart) {
        if (childFragment != null) {
            Logger.e(TAG, "This FuFragment already have a children, can't add one more!");
            return;
        }
        if (!isAdded() || getActivity() == null) {
            Logger.e(TAG, "This FuFragment already be removed !");
            return;
        }
        Logger.i(TAG, "startFragment " + fragmentId + " mFragState: " + state);

        // Not visible and not forced: only the class and arguments are recorded for flushPending,
        // and nothing is added now.
        if (state != FRAGMENT_VISIBLE && !forceStart) {
            Bundle argumentBundle = new Bundle();
            argumentBundle.putSerializable(StateDataSaver.KEY_FRAG_CLASS, fragment.getClass());
            argumentBundle.putBundle(StateDataSaver.KEY_FRAG_PARAMS, fragment.getArguments());
            stateStore.addStartBundle(fragmentId, argumentBundle);
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        Bundle args = fragment.getArguments();
        if (args != null) {
            int enterAnimResId = args.getInt("fragment_transit_anim_enter", 0);
            int exitAnimResId = args.getInt("fragment_transit_anim_exit", 0);
            int popEnterAnimResId = args.getInt("fragment_transit_anim_pop_enter", 0);
            int popExitAnimResId = args.getInt("fragment_transit_anim_pop_exit", 0);
            // Animation ids default to 0; custom animations are set only when at least one of the
            // four is non-zero.
            if (enterAnimResId != 0 || exitAnimResId != 0 || popEnterAnimResId != 0 || popExitAnimResId != 0)
                transaction.setCustomAnimations(enterAnimResId, exitAnimResId, popEnterAnimResId, popExitAnimResId);
        }

        // The container id is the one DecorateFragment gives its root view, so the child fills
        // this fragment's view; the back stack name equals the tag.
        transaction.add(R.id.fl_fragment_content_container, fragment, fragment.toString());
        transaction.addToBackStack(fragment.toString());

        // Allowing state loss keeps a commit after onSaveInstanceState from throwing.
        transaction.commitAllowingStateLoss();
    }


    public void handleIntent(Intent intent) {
    }

    @Override
    public final void dismissMessage() {
        if (messageHost != null) {
            messageHost.dismissMessage();
        }
    }

    @Override
    public final void showMessage(String msg, int type, int milli, int position) {
        // Messages are dropped once detached; otherwise the host gets them, and only a
        // DecorateFragment shows them itself.
        if (isDetached()) {
            return;
        }
        if (messageHost != null) {
            messageHost.showMessage(msg, type, milli, position);
        } else if (this instanceof DecorateFragment) {
            ((DecorateFragment) this).showTip(msg, type, milli, position);
        }
    }

    public final void showMessageResource(@StringRes int res, int type) {
        // Uses a fixed duration of 3000 and position 0.
        showMessage(getString(res), type, 3000, 0);
    }

    /**
     * Clears any earlier result data, so only setResultWithData delivers a bundle.
     */
    public final void setResult(int resultCode) {
        synchronized (this) {
            this.mResultCode = resultCode;
            this.mResultData = null;
        }
    }

    public final void setResultWithData(int resultCode, Bundle data) {
        synchronized (this) {
            this.mResultCode = resultCode;
            this.mResultData = data;
        }
    }

    public final Bundle getResultData() {
        synchronized (this) {
            return mResultData;
        }
    }

    public final int getResultCode() {
        synchronized (this) {
            return mResultCode;
        }
    }

    public final void finishOnMainThread(boolean handover) {
        if (handover) {
            // handover posts doFinish to the main looper to run later; false runs it at once on
            // the calling thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doFinish();
                }
            });
        } else {
            doFinish();
        }
    }

    public void finish() {
        finishOnMainThread(true);
    }

    protected void doFinish() {
        // The invisible hook runs first, even when the finish is only recorded or the fragment is
        // already detached.
        onFragmentInvisible(null, false);

        // After state is saved, the finish is recorded and replayed by flushPending once this
        // class is visible again.
        if (savedState) {
            stateStore.setFinishFrag(fragmentId, getClass().toString());
            return;
        }
        if (isDetached() || !isAdded()) {
            return;
        }
        FragmentManager fragManager = null;
        // A top-level fragment is popped from the activity's manager; a nested one from its
        // parent's child manager.
        if (getParentFragment() == null) {
            if (getActivity() != null) {
                fragManager = getActivity().getSupportFragmentManager();
            }
        } else {
            fragManager = getParentFragment().getChildFragmentManager();
        }
        if (fragManager == null) {
            Logger.e(TAG, "try to finish fragment, but fragment manager is null");
            return;
        }
        if (getActivity() == null) {
            Logger.e(TAG, "try to finish fragment, but activity is null");
            return;
        }
        try {
            // popBackStack pops the manager's top entry, which is this fragment when it was the
            // last one pushed.
            fragManager.popBackStack();
        } catch (Exception e) {
        }

        // Both callbacks are posted to the same looper in order, so the parent's onChildDetached
        // runs before onFragmentResult.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                if (fragmentHost != null) {
                    fragmentHost.onChildDetached();
                }
            }
        });

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                // A result is sent only when the arguments carry a request code, which
                // createChildFragment adds.
                if (resultListener != null && getArguments() != null && getArguments().get(ARG_FUFRAGMENT_RES_CODE) != null) {
                    int resCode = getArguments().getInt(ARG_FUFRAGMENT_RES_CODE);
                    resultListener.onFragmentResult(resCode, mResultCode, getArguments(), mResultData);
                }
            }
        });
    }

    @CallSuper
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle params,
                                 Bundle sideChannelBundle) {
        Logger.i(TAG, "onFragmentResult, reqCode: %d, result: %d", requestCode,
                resultCode);
        // Subclasses override this to handle results; the call to super removes the matching
        // childRequests entry.
        CommonTipsFragment ret = childRequests.get(requestCode);
        if (ret != null) {
            Logger.d("FuChildFragment", "onFragmentFinish, reqCode: " + requestCode);
            childRequests.remove(requestCode);
        }
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_FUFRAGMENT_ID, fragmentId);
        outState.putInt(ARG_FUFRAGMENT_STATE, state);
        outState.putBoolean(ARG_FUFRAGMENT_VISIBLE, inScreen);
        Logger.i(TAG, "onSaveInstanceState %s, state: %d", fragmentId, state);
        // Marking the fragment paused and saved makes later visibility work queue, and finish be
        // deferred, until onResume.
        resumed = false;
        savedState = true;
    }

    protected final int getRequestCode() {
        // Checking get for null tells a missing code, giving -1, from a stored code of 0.
        if (getArguments() == null || getArguments().get(ARG_FUFRAGMENT_RES_CODE) == null) {
            return -1;
        }
        return getArguments().getInt(ARG_FUFRAGMENT_RES_CODE);
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null for a null root view; the result type is inferred at the call site.
     */
    protected static <T extends View> T findView(View rootView, @IdRes int resId) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(resId);
    }
}
