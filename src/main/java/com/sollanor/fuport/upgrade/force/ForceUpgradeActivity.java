/*
 * Full-screen forced-upgrade screen built from the launch intent's extras. It shows an
 * UpgradeVersionFragment with the picture and download URL, and it closes only through that
 * fragment's result. When the cleartoken extra is 1, the fragment's result first sends an ordered
 * force_offline broadcast, and then the activity finishes.
 */
package com.sollanor.fuport.upgrade.force;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.sollanor.fuport.uimodule.R;
import com.sollanor.fuport.uimodule.activity.BaseGalleryActivity;

public class ForceUpgradeActivity extends BaseGalleryActivity {

    private static final int REQUEST_UPDATE = 1;

    boolean clearToken = false;

    @Override
    public int getContentLayout() {
        return R.layout.activity_force_update;
    }

    @Override
    public void initContent(FrameLayout frameLayout, Bundle savedInstanceState) {
        Bundle b = new Bundle();
        b.putString(UpgradeVersionFragment.PARAM_PIC_URL, getIntent().getStringExtra("pic_url"));
        b.putString(UpgradeVersionFragment.PARAM_JUMP_URL, getIntent().getStringExtra("downloadurl"));
        b.putString(UpgradeVersionFragment.PARAM_OK_TEXT, getString(R.string.str_ok));
        // Only the exact value 1 turns on logout; a missing extra defaults to 0.
        clearToken = 1 == getIntent().getIntExtra("cleartoken", 0);

        // Only OK text is passed, so the fragment shows no cancel button.
        pushFragment(REQUEST_UPDATE, UpgradeVersionFragment.class, b);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_UPDATE:
                if(clearToken){
                    Intent intent = new Intent();
                    intent.setAction("com.sollanor.fuport.action.force_offline");
                    intent.putExtra("logout_from", 1);
                    sendOrderedBroadcast(intent, null);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave without going through the prompt.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // disable back
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
