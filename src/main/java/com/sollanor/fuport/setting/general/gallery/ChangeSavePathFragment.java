/*
 * Lets the user pick one of up to three gallery save folders and store the choice. onViewReady
 * reads the incoming "current_path" argument, wires each row click to check its box, and then
 * pre-checks the box that matches that path. Each checked-change listener sets savePath to its
 * folder, unchecks the other two boxes, shows the path and picks a title. The save row writes
 * savePath to SettingsStore. The third row appears only when the directory from
 * FileStorage.getCameraDir() exists.
 */
package com.sollanor.fuport.setting.general.gallery;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.setting.R;
import com.sollanor.fuport.uimodule.activity.DecorateFragment;
import com.sollanor.fuport.uimodule.view.MaterialTilteBar;
import com.lm.components.utils.CountryCodeUtils;

import java.io.File;

public final class ChangeSavePathFragment extends DecorateFragment {

    private MaterialTilteBar titleBar;
    private TextView savePathView;
    /**
     * The three boxes act as one radio group: each listener below unchecks the other two, and
     * onViewReady makes the boxes non-clickable, so only their row layouts change them.
     */
    CheckBox cameraCheckBox;
    CheckBox otherCheckBox;
    CheckBox xiangjiCheckBox;

    private RelativeLayout changeSavePathLayout;
    private RelativeLayout cameraLayout;

    private RelativeLayout otherLayout;
    private TextView otherLogoView;
    private RelativeLayout xiangjiLayout;

    /**
     * Starts as the "current_path" argument and is replaced by the folder of whichever box is
     * checked; its value at click time is what the save row stores.
     */
    String savePath;

    /**
     * Checking this box selects CAMERA_PHOTO_DIR. Uncheck events are ignored, including those
     * fired when another listener calls setChecked(false) on this box.
     */
    private CompoundButton.OnCheckedChangeListener dcimCheckedListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public final void onCheckedChanged(CompoundButton btn, boolean isChecked){
            if(isChecked){
                savePath = Constants.CAMERA_PHOTO_DIR;
                otherCheckBox.setChecked(false);
                xiangjiCheckBox.setChecked(false);
                savePathView.setText(savePath);
                // The title is chosen by testing the new path against the known folders in order:
                // app root first (its title depends on CountryCodeUtils.isJapan()), then
                // CAMERA_PHOTO_DIR, then FileStorage.getCameraDir(). A path matching none leaves
                // the title as it was.
                if (Constants.APP_ROOT_DIR.equals(savePath)) {
                    if(CountryCodeUtils.isJapan()){
                        titleBar.setTitle("KiraCam");
                    }else {
                        titleBar.setTitle("GlowCam");
                    }
                }
                else if (Constants.CAMERA_PHOTO_DIR.equals(savePath)) {
                    titleBar.setTitle("DCIM");
                }
                else if (FileStorage.getCameraDir().equals(savePath)) {
                    titleBar.setTitle("相机");
                }
            }
        }
    };

    /**
     * Same pattern for the app root folder: check it, clear the other two boxes, show the path and
     * title it by the same ordered comparison.
     */
    private CompoundButton.OnCheckedChangeListener appFolderCheckedListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public final void onCheckedChanged(CompoundButton btn, boolean isChecked){
            if(isChecked){
                savePath = Constants.APP_ROOT_DIR;
                cameraCheckBox.setChecked(false);
                xiangjiCheckBox.setChecked(false);
                savePathView.setText(savePath);
                if (Constants.APP_ROOT_DIR.equals(savePath)) {
                    if(CountryCodeUtils.isJapan()){
                        titleBar.setTitle("KiraCam");
                    }else {
                        titleBar.setTitle("GlowCam");
                    }
                }
                else if (Constants.CAMERA_PHOTO_DIR.equals(savePath)) {

                    titleBar.setTitle("DCIM");
                }
                else if (FileStorage.getCameraDir().equals(savePath)) {
                    titleBar.setTitle("相机");
                }
            }
        }
    };

    /**
     * Same pattern for the folder returned by FileStorage.getCameraDir(); that call is made again
     * in the comparison below.
     */
    private CompoundButton.OnCheckedChangeListener cameraFolderCheckedListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public final void onCheckedChanged(CompoundButton btn, boolean isChecked){
            if(isChecked){
                savePath = FileStorage.getCameraDir();
                otherCheckBox.setChecked(false);
                cameraCheckBox.setChecked(false);
                savePathView.setText(savePath);
                if (Constants.APP_ROOT_DIR.equals(savePath)) {
                    if(CountryCodeUtils.isJapan()){
                        titleBar.setTitle("KiraCam");
                    }else {
                        titleBar.setTitle("GlowCam");
                    }
                }
                else if (Constants.CAMERA_PHOTO_DIR.equals(savePath)) {
                    titleBar.setTitle("DCIM");
                }
                else if (FileStorage.getCameraDir().equals(savePath)) {
                    titleBar.setTitle("相机");
                }
            }
        }
    };


    /**
     * Stores whatever savePath holds at click time and then shows a confirmation message; the
     * boxes and title stay as they are.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // 20143 is the setting key of the chosen save path
            SettingsStore.getInstance().setString(20143, savePath);
            showMessage(getString(R.string.str_success_change_save_path),-42364,1500,0);
        }
    };

    /**
     * A row click only checks its box. setChecked(true) on a box that is already checked fires no
     * listener, so repeated clicks change nothing.
     */
    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            cameraCheckBox.setChecked(true);
        }
    };

    private View.OnClickListener otherClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            otherCheckBox.setChecked(true);
        }
    };

    private View.OnClickListener xiangjiClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            xiangjiCheckBox.setChecked(true);
        }
    };

    @Override
    public final int getContentLayout()
    {
        return R.layout.fragment_change_gallery_path;
    }

    @Override
    public final void onViewReady(View view, Bundle savedInstanceState)
    {
        // The caller stores the current path here, so this is the value saved if the user presses
        // save without choosing another folder.
        savePath = getArguments().getString("current_path");
        titleBar = ((MaterialTilteBar) view.findViewById(R.id.title_bar));
        savePathView = ((TextView) view.findViewById(R.id.tv_save_path));
        cameraCheckBox = ((CheckBox) view.findViewById(R.id.cb_choose_camera));
        otherCheckBox = ((CheckBox) view.findViewById(R.id.cb_choose_other));
        xiangjiCheckBox = ((CheckBox) view.findViewById(R.id.cb_choose_xiangji));
        changeSavePathLayout = ((RelativeLayout) view.findViewById(R.id.rl_change_save_path));
        xiangjiLayout = ((RelativeLayout) view.findViewById(R.id.rl_choose_xiangji));
        otherLayout = ((RelativeLayout) view.findViewById(R.id.rl_choose_other));
        otherLogoView = ((TextView) view.findViewById(R.id.tv_other_logo));
        if(CountryCodeUtils.isJapan()){
            otherLogoView.setText(getString(R.string.app_name));
        }
        cameraLayout = ((RelativeLayout) view.findViewById(R.id.rl_choose_camera));

        // With direct taps disabled on the boxes, the row click listeners are the only way the
        // user changes the selection.
        cameraCheckBox.setClickable(false);
        otherCheckBox.setClickable(false);
        xiangjiCheckBox.setClickable(false);

        // This row is offered only when its directory already exists on disk; otherwise it is
        // removed from the layout.
        File cameraDir = new File(FileStorage.getCameraDir());
        if(cameraDir.exists()){
            xiangjiLayout.setVisibility(View.VISIBLE);
        }else{
            xiangjiLayout.setVisibility(View.GONE);
        }

        // Listeners are attached before the initial selection below, so that selection runs the
        // listener and fills in the path text and title.
        cameraCheckBox.setOnCheckedChangeListener(dcimCheckedListener);
        otherCheckBox.setOnCheckedChangeListener(appFolderCheckedListener);
        xiangjiCheckBox.setOnCheckedChangeListener(cameraFolderCheckedListener);

        cameraLayout.setOnClickListener(cameraClickListener);
        otherLayout.setOnClickListener(otherClickListener);
        xiangjiLayout.setOnClickListener(xiangjiClickListener);

        changeSavePathLayout.setOnClickListener(saveClickListener);

        this.titleBar.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {
            @Override
            public final void onLeftClick() {
                finish();
            }
        });

        // Pre-selects the box that matches the incoming path. A path equal to none of the three
        // leaves every box unchecked and savePath unchanged.
        if (Constants.APP_ROOT_DIR.equals(savePath)) {
            otherCheckBox.setChecked(true);
        }
        else if (Constants.CAMERA_PHOTO_DIR.equals(savePath)) {
            cameraCheckBox.setChecked(true);
        }
        else if (FileStorage.getCameraDir().equals(savePath)) {
            xiangjiCheckBox.setChecked(true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is handled here only when the base class did not already consume the key.
        boolean handled = super.onKeyDown(keyCode, event);
        // An unhandled Back closes this screen.
        if ((!handled) && (KeyEvent.KEYCODE_BACK == keyCode)) {
            finish();
            return true;
        }
        return handled;
    }
}
