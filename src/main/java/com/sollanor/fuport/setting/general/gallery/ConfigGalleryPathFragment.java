/*
 * Shows the current gallery save path and opens ChangeSavePathFragment to change it. onViewReady
 * binds the path label, the change row and the title bar. onFragmentVisible uses the label bound
 * there and rereads FileStorage.getSavePath() each time the fragment becomes visible, so the shown
 * path is fetched again after the user returns from the change screen. The change row passes the
 * current path as the "current_path" argument, which ChangeSavePathFragment reads when its view is
 * ready.
 */
package com.sollanor.fuport.setting.general.gallery;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.setting.R;
import com.sollanor.fuport.uimodule.activity.BaseGalleryActivity;
import com.sollanor.fuport.uimodule.activity.DecorateFragment;
import com.sollanor.fuport.uimodule.view.MaterialTilteBar;

public final class ConfigGalleryPathFragment extends DecorateFragment {

    private TextView savePathView;
    private RelativeLayout changeSavePathLayout;


    @Override
    public final int getContentLayout()
    {

        return R.layout.fragment_config_gallery_path;
    }

    @Override
    public final boolean keepsContentWhenHidden()
    {
        return true;
    }

    @Override
    public final void onFragmentVisible()
    {
        super.onFragmentVisible();
        BaseGalleryActivity.showStatusBarOf((BaseGalleryActivity) getActivity());
        savePathView.setText(FileStorage.getSavePath());
    }

    @Override
    public final void onViewReady(View view, Bundle savedInstanceState)
    {
        MaterialTilteBar titleBar = (MaterialTilteBar) view.findViewById(R.id.title_bar);
        savePathView = ((TextView) view.findViewById(R.id.tv_save_path));
        changeSavePathLayout = ((RelativeLayout) view.findViewById(R.id.rl_change_save_path));

        changeSavePathLayout.setOnClickListener(changePathClickListener);
        titleBar.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {
            @Override
            public final void onLeftClick()
            {
                // The title bar's left button triggers the host activity's normal back action.
                getActivity().onBackPressed();
            }
        });
    }

    View.OnClickListener changePathClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Bundle arguments = new Bundle();
            // The path is read at click time, so the change screen starts from the value that is
            // stored at that moment.
            arguments.putString("current_path", FileStorage.getSavePath());
            ChangeSavePathFragment changeSavePathFragment = new ChangeSavePathFragment();
            changeSavePathFragment.setArguments(arguments);
            startFragment((Fragment) changeSavePathFragment);

        }
    };

}
