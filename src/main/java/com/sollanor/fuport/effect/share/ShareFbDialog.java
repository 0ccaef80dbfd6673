/*
 * Shows a share prompt with an image, a text and an action button; clicking the button opens a
 * page URL in the app's web activity and notifies the share listener. Callers may set the text,
 * button label, page URL and image before or after the dialog is created. Each setter stores its
 * value and updates the view if it already exists, and onCreate applies whatever is stored. The
 * image loads asynchronously by URL and becomes the image view's background.
 */
package com.sollanor.fuport.effect.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollanor.fuport.uimodule.R;
import com.lm.components.imagecache.ImageLoader;

import org.jetbrains.annotations.NotNull;

public final class ShareFbDialog extends Dialog {

    /**
     * Used to start the web activity, so it must be an Activity whenever a page URL is set.
     */
    Context context;
  
    ImageView shareImageView;

    private TextView actionButton;

    private TextView contentTextView;
  
    /**
     * Set from the loader callback; if it is still null at onCreate, the failure drawable is shown
     * instead.
     */
    Bitmap mBitmap;
  
    String pageUrl;

    private String textContent;

    private String buttonText;

    ShareListener shareListener;

    public interface ShareListener {
        /**
         * 点击分享按钮
         */
        void onShareClicked();
    }
  
    public ShareFbDialog(@NonNull final Context context) {
        super(context, R.style.custom_dialog2);
        this.context = context;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sollanor.fuport.libeffect.R.layout.layout_effects_share_fb_dialog);
        shareImageView = findViewById(com.sollanor.fuport.libeffect.R.id.iv_effects_share_fb_view);
        contentTextView = findViewById(com.sollanor.fuport.libeffect.R.id.tv_effects_share_fb_content);
        actionButton = findViewById(com.sollanor.fuport.libeffect.R.id.tv_effects_share_fb_button);
        if (!TextUtils.isEmpty(textContent)) {
            contentTextView.setText(textContent);
        }
        if (mBitmap != null) {
            shareImageView.setBackground(new BitmapDrawable(mBitmap));
        } else {
            shareImageView.setBackgroundResource(com.sollanor.fuport.libeffect.R.drawable.ic_load_failure);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            actionButton.setText(buttonText);
        }
        actionButton.setOnClickListener(clickListener);
    }
  
    /**
     * A null or empty URL does nothing. The loaded bitmap is copied as an immutable ARGB_8888
     * bitmap, and if the view does not exist yet, onCreate picks up mBitmap later. A failed load
     * leaves mBitmap unchanged.
     */
    public final void loadImage(final String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.INSTANCE.loadImage(getContext(), url, new ImageLoader.LoadCallback() {
                @Override
                public void onBitmapLoaded(@NotNull final String s, @NotNull final Bitmap bitmap) {
                    mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    if (shareImageView != null) {
                        shareImageView.setBackground(new BitmapDrawable(mBitmap));
                    }
                }
  
                @Override
                public void onLoadFailed() {
        
                }
            });
        }
    }
  
    public final void setPageUrl(final String url) {
        pageUrl = url;
    }

    public final void setTextContent(final String content) {
        textContent = content;
        if (contentTextView != null) {
            contentTextView.setText(content);
        }
    }

    public final void setButtonText(final String text) {
        buttonText = text;
        if (actionButton != null) {
            actionButton.setText(text);
        }
    }

    public final void setShareListener(final ShareListener listener){
        shareListener = listener;
    }
  
    /**
     * Created along with the dialog instance, so it is ready before onCreate attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // With no page URL, the click only closes the dialog and the share listener is not
            // called.
            if (!TextUtils.isEmpty(pageUrl)) {
                final Intent intent = new Intent();
                final Bundle bundle = new Bundle();
                intent.setClassName("com.sollanor.fuport", "com.sollanor.fuport.business.web.webjs.WebJSActivity");
                bundle.putString("web_js_activity_arg_page_url", pageUrl);
                intent.putExtras(bundle);
                ((Activity) context).startActivity(intent);
                if (shareListener != null) {
                    shareListener.onShareClicked();
                }
            }
            // cancel closes the dialog in every case; when a URL is set, it runs after the
            // activity start and the listener call.
            cancel();
        }
    };

}
