/*
 * Shows a toast built from a custom inflated layout with a background, a text view and an optional
 * icon, in place of the platform's default toast view. makeText inflates that layout and hides the
 * icon. The setIcon overloads later look up the same view tree and show or hide the icon depending
 * on the drawable passed in. They throw unless a view holding the icon id is attached. The context
 * passed to the constructor is kept so drawable resource ids can be resolved.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import com.bytedance.utils.commonutils.R;

public class SuperToast extends Toast {

    /**
     * Used only by setIcon(int) to resolve drawable resources.
     */
    private Context mContext;

    public SuperToast(Context context) {
        super(context);
        mContext = context;
    }

    public static SuperToast makeText(Context context, CharSequence text, int duration) {
        SuperToast result = new SuperToast(context);

        View v = View.inflate(context, R.layout.popup_toast, null);
        v.setBackgroundResource(R.drawable.bg_slide_hint);
        View icon = v.findViewById(R.id.icon);
        // The icon starts hidden, and a later setIcon with a non-null drawable makes it visible.
        icon.setVisibility(View.GONE);
        result.setView(v);

        TextView tv = (TextView) v.findViewById(R.id.text);
        tv.setText(text);

        result.setDuration(duration);

        return result;
    }

    public static SuperToast makeText(Context context, int resId, int duration)
            throws Resources.NotFoundException {
        // Resolves the string resource and delegates; an unknown id makes getText throw
        // NotFoundException.
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public void setIcon(@DrawableRes int  resId) {
        Drawable drawable = mContext.getResources().getDrawable(resId);
        setIcon(drawable);
    }

    public void setIcon(Drawable drawable) {
        View v = getView();
        // getView returns null when no view was set, for example when the toast came from the
        // constructor instead of makeText.
        if (v == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }

        ImageView imageView = (ImageView) v.findViewById(R.id.icon);
        if (imageView == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }

        imageView.setImageDrawable(drawable);
        // A null drawable hides the icon, so no empty icon slot is left beside the text.
        if (drawable == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public void setGravity(int gravity) {
        // Keeps the requested gravity and resets both offsets to zero.
        super.setGravity(gravity, 0, 0);
    }
}
