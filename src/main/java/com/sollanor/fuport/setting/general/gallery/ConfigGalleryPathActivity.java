/*
 * Hosts ConfigGalleryPathFragment in the fl_content_container frame and routes key presses to it.
 * onStart creates and adds the fragment only when the fragment manager has none in that container,
 * so later starts reuse the existing one. Key presses go to the fragment first; if it does not
 * consume a Back press, the activity finishes.
 */
package com.sollanor.fuport.setting.general.gallery;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.sollanor.fuport.setting.R;
import com.sollanor.fuport.uimodule.activity.BaseGalleryActivity;

public class ConfigGalleryPathActivity extends BaseGalleryActivity{

    private ConfigGalleryPathFragment configFragment;

    @Override
    public final void initContent(FrameLayout container, Bundle savedInstanceState) {

    }

    @Override
    public final int getContentLayout()
    {
        return R.layout.activity_config_gallery_path;
    }

    @Override
    public void onStart()
    {

        // Looking up the fragment before creating one prevents a second copy from being added each
        // time onStart runs.
        configFragment = (ConfigGalleryPathFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content_container);
        if (configFragment == null) {
            configFragment = new ConfigGalleryPathFragment();
            configFragment.markInScreen();
            configFragment.setFragmentVisible();
            configFragment.disableBackKey();

            this.getSupportFragmentManager().beginTransaction().add(R.id.fl_content_container, configFragment).commit();
        }
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((configFragment != null) && (configFragment.onKeyDown(keyCode, event))) {
            return true;
        }
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
