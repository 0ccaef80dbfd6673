/*
 * Adds one step to the base fragment's view setup: finding the overlay container once the base has
 * prepared its view.
 */
package com.lemon.faceu.plugin.camera.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sollanor.fuport.libcamera.R;

/**
 * A camera page on CuteCameraFragment's camera whose layout also holds an overlay container: the
 * layer over the camera view's container that the page lines up with it.
 */
public abstract class BaseCameraFragment extends CuteCameraFragment {
    protected ViewGroup overlayContainer;

    @Override
    public void onViewReady(View v, Bundle savedInstanceState) {
        // Base setup runs first; overlayContainer stays null until this point.
        super.onViewReady(v, savedInstanceState);
        this.overlayContainer = (ViewGroup) v.findViewById(R.id.rl_camera_overlay_container);
    }
}
