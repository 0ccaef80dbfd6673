/*
 * Shows a title bar with a left icon, a title, a right icon and a right text view, configured from
 * XML attributes and later through setters. A rightType code selects the right-hand control: 0
 * hides the icon, 1 to 3 pick an icon image, and 5 swaps the icon for the text view. setRightType
 * applies the same codes at runtime. Taps on the left icon go to the OnBarClickListener when one
 * is set.
 */
package com.sollanor.fuport.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.uimodule.R;

public class MaterialTilteBar extends RelativeLayout {

    private ImageView leftIcon = null;
    private TextView titleView = null;
    private ImageView rightIcon = null;
    private TextView rightTextView = null;

    /**
     * Null until setOnBarClickListener is called, so left-icon taps are ignored until then.
     */
    OnBarClickListener barClickListener = null;

    public MaterialTilteBar(@NonNull Context context) {
        this(context, null);
    }

    public MaterialTilteBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialTilteBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_material_title_bar, this);

        leftIcon = (ImageView) findViewById(R.id.left);
        titleView = (TextView) findViewById(R.id.title);
        rightIcon = (ImageView)findViewById(R.id.right);
        rightTextView = (TextView)findViewById(R.id.right_submit);

        // The background is set in code after the base constructor, so a background given in
        // layout XML is replaced.
        this.setBackgroundResource(R.drawable.titlebarbg);

        // Passing defStyle lets a theme attribute supply defaults for these values.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaterialTilteBar, defStyle, 0);

        try {
            // leftText is shown in the title view, since the left side has no text view of its
            // own.
            String leftText = typedArray.getString(R.styleable.MaterialTilteBar_leftText);
            String rightText = typedArray.getString(R.styleable.MaterialTilteBar_rightText);

            int leftType =  typedArray.getInteger(R.styleable.MaterialTilteBar_leftType, 0);
            int rightType = typedArray.getInteger(R.styleable.MaterialTilteBar_rightType, 0);

            // A missing or empty string leaves the layout's default text.
            if (!TextUtils.isEmpty(leftText)) {
                titleView.setText(leftText);
            }

            if (!TextUtils.isEmpty(rightText)) {
                rightTextView.setText(rightText);
            }

            // Any leftType other than 1 keeps the layout's default left icon.
            if (leftType == 1) {
                leftIcon.setImageResource(R.drawable.nav_ic_close_b);
            }

            // Codes not handled here, such as 4, leave both right views as the layout defines
            // them; only type 5 touches the text view.
            if (rightType == 0) {
                rightIcon.setVisibility(View.GONE);
            } else if (rightType == 1) {
                rightIcon.setImageResource(R.drawable.im_ic_topbar_more);
            } else if (rightType == 2) {
                rightIcon.setImageResource(R.drawable.ic_personla_center_setting);
            } else if (rightType == 3) {
                rightIcon.setImageResource(R.drawable.ic_more_n);
            } else if (rightType == 5) {
                rightIcon.setVisibility(View.GONE);
                rightTextView.setVisibility(View.VISIBLE);
            }
        } finally {
            // Recycling in finally releases the TypedArray even if a read throws.
            typedArray.recycle();
        }

        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (barClickListener != null) {
                    barClickListener.onLeftClick();
                }
            }
        });

        rightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public final void setLeftIconDescription(String desc) {
        AccessibilityHelper.setContentDescription(leftIcon, desc);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightTitle(String title) {
        rightTextView.setText(title);
    }

    /**
     * Returns the text view itself so callers can style it or attach listeners.
     */
    public TextView getRightTitle() {
        return rightTextView;
    }

    public void setOnBarClickListener(OnBarClickListener listener) {
        this.barClickListener = listener;
    }

    public void setRightType(int rightType) {
        // The text view is hidden first, so only type 5 ends with it shown. Example: after
        // setRightType(5), calling setRightType(1) hides the text again and shows the icon with
        // the im_ic_topbar_more image.
        rightTextView.setVisibility(View.GONE);
        if (rightType == 0) {
            rightIcon.setVisibility(View.GONE);
            return;
        }

        if (rightType == 1) {
            rightIcon.setImageResource(R.drawable.im_ic_topbar_more);
            rightIcon.setVisibility(View.VISIBLE);
            return;
        }

        if (rightType == 2) {
            rightIcon.setImageResource(R.drawable.ic_personla_center_setting);
            rightIcon.setVisibility(View.VISIBLE);
            return;
        }

        if (rightType == 3) {
            rightIcon.setImageResource(R.drawable.public_ic_more_n);
            rightIcon.setVisibility(View.VISIBLE);
            return;
        }

        // An unhandled code such as 4 still hides the text view but leaves the icon's image and
        // visibility unchanged.
        if (rightType == 5) {
            rightIcon.setVisibility(View.GONE);
            rightTextView.setVisibility(View.VISIBLE);
        }
    }

    public interface OnBarClickListener {

        void onLeftClick();
    }
}
