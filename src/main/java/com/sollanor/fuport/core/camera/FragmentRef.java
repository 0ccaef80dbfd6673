/*
 * Final holder for one PureCameraFragment reference, fixed at construction.
 */
package com.sollanor.fuport.core.camera;

final class FragmentRef {
    final PureCameraFragment fragment;

    FragmentRef(PureCameraFragment pFragment) {
        this.fragment = pFragment;
    }
}
