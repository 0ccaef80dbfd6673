/*
 * Prompt that shows an upgrade picture loaded from a URL and, when confirmed, opens a jump URL in
 * an external viewer. Its texts and URLs come from the fragment arguments under the PARAM_ keys,
 * and the back key is disabled while it is shown.
 */
package com.sollanor.fuport.upgrade.force;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollanor.fuport.uimodule.R;
import com.sollanor.fuport.uimodule.view.PromptFragment;
import com.lm.components.imagecache.ImageLoader;

import org.jetbrains.annotations.NotNull;

public class UpgradeVersionFragment extends PromptFragment {

    public static final String PARAM_OK_TEXT = "updateversion:oktext";
    public static final String PARAM_CANCEL_TEXT = "updateversion:caneltext";
    public static final String PARAM_JUMP_URL = "updateversion:jumpurl";
    public static final String PARAM_PIC_URL = "updateversion:picurl";

    String picUrl;
    String jumpUrl;

    ImageView mImageView;
    TextView mTextView;

    @Override
    public int getLayoutId() {
        return R.layout.layout_update_version;
    }

    @Override
    public void setupContentView(FrameLayout frameLayout) {
        disableBackKey();
        mImageView = frameLayout.findViewById(R.id.iv_update_ver_content);
        mTextView = frameLayout.findViewById(R.id.tv_update_ver_failed);


        Bundle args = getArguments();
        if(args != null){
            picUrl = args.getString(PARAM_PIC_URL);
            jumpUrl = args.getString(PARAM_JUMP_URL);
            String cancelText = null;
            // The cancel button is added only when cancel text is supplied; the assignment inside
            // the condition reads the argument once.
            if(!TextUtils.isEmpty(cancelText = args.getString(PARAM_CANCEL_TEXT))){
                setNegativeButton(cancelText, false, getResources().getColor(R.color.app_text));
            }

            String okText = null;
            // In the same way, the confirm button appears only when the OK text is not empty.
            if(!TextUtils.isEmpty(okText = args.getString(PARAM_OK_TEXT))){
                setPositiveButton(okText);
            }
        }

        // The image load starts even when there are no arguments, in which case picUrl is null.
        ImageLoader.loadImage(getContext(), picUrl, new ImageLoader.LoadCallback() {
            @Override
            public void onBitmapLoaded(@NotNull String url, @NotNull Bitmap bitmap) {
                // The loaded bitmap is copied into an immutable ARGB_8888 bitmap; if the copy
                // fails, the image is hidden and the failure text is shown instead.
                Bitmap resBmp = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                if(resBmp != null){
                    mImageView.setImageBitmap(resBmp);
                    mImageView.setVisibility(View.VISIBLE);
                }else{
                    mImageView.setVisibility(View.INVISIBLE);
                    mTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadFailed() {

            }
        });
    }

    @Override
    public void onPositiveClicked() {
        // Opens the jump URL with ACTION_VIEW, so the system picks a handler such as a browser,
        // and then closes the prompt.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
        startActivity(intent);

        finish();
    }

    @Override
    public void onNegativeClicked() {
        // Cancel only closes the prompt and opens nothing.
        finish();
    }
}
