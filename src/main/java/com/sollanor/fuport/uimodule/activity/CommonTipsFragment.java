/*
 * Forwards message show and dismiss requests to its parent fragment, which onAttach captures when
 * that parent implements MessageHost.
 */
package com.sollanor.fuport.uimodule.activity;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public final class CommonTipsFragment extends Fragment implements MessageHost, FragmentMarker {

    FragmentMarker listenerHost;
    MessageHost tipsHost;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment newParent = getParentFragment();
        // Without a parent fragment both hosts stay null, so later showMessage or dismissMessage
        // calls throw.
        if (newParent  == null) {
            return;
        }

        // Each interface is checked separately, so the parent may supply one host and not the
        // other.
        if (newParent instanceof FragmentMarker) {
            listenerHost = (FragmentMarker)newParent;
        }

        if (newParent instanceof MessageHost) {
            tipsHost = (MessageHost) newParent;
        }
    }

    @Override
    public final void dismissMessage() {
        if (tipsHost != null) {
            tipsHost.dismissMessage();
        } else {
            throw new RuntimeException("Host not implements ICommonTips");
        }
    }

    @Override
    public final void showMessage(String message, int type, int milli, int position) {
        if (tipsHost != null) {
            // Arguments pass through unchanged; the host's implementation defines their meaning.
            tipsHost.showMessage(message, type, milli, position);
        } else {
            throw new RuntimeException("Host not implements ICommonTips");
        }

    }
}
