/*
 * Wraps a full-size TextureView and forwards its surface callbacks to a client
 * SurfaceTextureListener. On attach it registers a UI-less RebuildFragment under a fixed tag in
 * the activity's framework FragmentManager, which reports activity stop and resume. On stop, a
 * texture view without a surface is removed, the client is told its surface is destroyed, and the
 * field is nulled. On resume, the null field makes the fragment build a new TextureView with the
 * same layout params and listener. The fragment works on this view's private fields directly, so
 * textureView can be null between those events.
 */
package com.sollanor.fuport.uimodule.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Hosts a TextureView that is dropped when the activity stops with an unavailable
 * surface and rebuilt when the activity resumes.
 */
public class RebuildTextureView extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Needed to reach the FragmentManager; init throws unless the constructor context is an
     * Activity.
     */
    private Activity activity = null;
    private Fragment fragment = null;
    private TextureView textureView = null;
    /**
     * Kept so a rebuilt TextureView gets the same MATCH_PARENT layout as the first one.
     */
    private LayoutParams textureLayoutParams = null;

    private TextureView.SurfaceTextureListener surfaceTextureListener = null;
    private OnRebuildListener rebuildListener = null;

    public RebuildTextureView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RebuildTextureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RebuildTextureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Example: an application context, or a ContextWrapper around an activity, fails this
        // check and throws.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("context must be instance of activity.");
        }

        activity = (Activity) context;
        textureView = new TextureView(context);
        textureLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(textureView, textureLayoutParams);
        // This view, not the client, listens to the texture view, so the client listener can be
        // swapped at any time with setSurfaceTextureListener.
        textureView.setSurfaceTextureListener(this);
    }

    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        surfaceTextureListener = listener;
    }

    public boolean isAvailable() {
        // False while the texture view has been removed by onStop and not yet rebuilt.
        if (textureView != null) {
            return textureView.isAvailable();
        } else {
            return false;
        }
    }

    public void setOnRebuildListener(OnRebuildListener listener) {
        rebuildListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FragmentManager fragmentManager = activity.getFragmentManager();
        // There is one fragment per activity under this tag; if another instance registered it,
        // this view takes over as owner and the earlier one stops receiving stop and resume
        // handling.
        RebuildFragment rebuildFragment = (RebuildFragment) fragmentManager.findFragmentByTag("fragment_tag");
        if (rebuildFragment == null) {
            rebuildFragment = new RebuildFragment();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            fragmentManager.beginTransaction().add(rebuildFragment, "fragment_tag").commitAllowingStateLoss();
        }
        rebuildFragment.owner = this;
        fragment = rebuildFragment;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Only the current owner removes the fragment, so detaching an instance that was replaced
        // leaves it for the newer owner.
        if (fragment != null && ((RebuildFragment) fragment).owner == this) {
            // FragmentManager.isDestroyed does not exist up to API 16, so there removal is
            // attempted and any exception is swallowed; later releases skip removal once the
            // manager is destroyed.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                } catch (Exception e) { }
            } else if (!fragmentManager.isDestroyed()) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }

        fragment = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // With no client listener this returns false, which tells TextureView not to release the
        // SurfaceTexture itself.
        if (surfaceTextureListener == null) {
            return false;
        } else {
            return surfaceTextureListener.onSurfaceTextureDestroyed(surface);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureUpdated(surface);
        }
    }

    public void setTransform(Matrix matrix) {
        // Does nothing while the texture view is gone, and a rebuilt view starts without this
        // matrix, so the transform must be set again after a rebuild.
        if (textureView != null) {
            textureView.setTransform(matrix);
        }
    }

    public static final class RebuildFragment extends Fragment {

        RebuildTextureView owner = null;
        boolean wasRemoved = false;

        @Override
        public final void onStop() {
            super.onStop();

            Logger.d("TextureViewWrap", "Activity onStop.");

            // do/while(false) serves as a block that break can leave early.
            do {
                if (owner == null || owner.textureView == null) {
                    break;
                }

                // Only a view without a surface is dropped; one that still has its surface is kept
                // across the stop.
                if (!owner.textureView.isAvailable()) {
                    Logger.d("TextureViewWrap", "onStop TextureView is not available, be removed.");
                    wasRemoved = true;
                    owner.removeAllViews();
                    if (owner.surfaceTextureListener != null) {
                        // The view reports no surface here, so the texture handed to the client
                        // can be null and the listener must accept that.
                        owner.surfaceTextureListener.onSurfaceTextureDestroyed(owner.textureView.getSurfaceTexture());
                    }

                    // A null field is the signal onResume uses to rebuild.
                    owner.textureView = null;
                }
            } while (false);

            // Below Android O the owner's background is set to black on every stop, whether or not
            // the texture view was removed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (owner != null) owner.setBackgroundColor(Color.BLACK);
            }
        }

        @Override
        public final void onResume() {
            super.onResume();

            Logger.d("TextureViewWrap", "Activity onResume.");

            do {
                // Nothing to rebuild without an owner or when the texture view survived the stop.
                if (owner == null || owner.textureView != null) {
                    break;
                }

                Logger.d("TextureViewWrap", "onResume rebuild TextureView.");

                TextureView textureView = new TextureView(owner.activity);
                owner.addView(textureView, owner.textureLayoutParams);
                owner.textureView = textureView;
                // Registering the owner routes the new surface's callbacks through it to the
                // client listener, which gets onSurfaceTextureAvailable once the new surface
                // exists.
                textureView.setSurfaceTextureListener(owner);

                if (owner.rebuildListener != null) {
                    OnRebuildListener listener = owner.rebuildListener;
                }
            } while (false);
        }
    }

    interface OnRebuildListener {
    }
}
