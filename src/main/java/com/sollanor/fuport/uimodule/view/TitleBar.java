/*
 * Builds a white title bar from an inflated layout with a back area, a header text, a title, a
 * count label, an optional menu icon, an optional submit text and a bottom color bar. XML
 * attributes fill the texts and decide whether the submit view, menu icon and color bar show;
 * setters change them afterwards. A global layout listener on the title keeps a wide title clear
 * of the back area.
 */
package com.sollanor.fuport.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.uimodule.R;
import com.lm.components.utils.DisplayUtils;

/**
 * 统一标题栏样式
 */
public class TitleBar extends RelativeLayout {

    private TextView headerView; // 第一列层, 即返回文字或按钮
    View backButton; // 返回图标
    TextView titleView;
    private TextView countView; // 统计数量
    private ImageView menuView; // 菜单图标
    private TextView submitView;

    private View colorBar; // 下划线

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflate.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this);

        titleView = findViewById(R.id.tv_title);
        headerView = findViewById(R.id.tv_header);

        // 计数消息提示
        countView = findViewById(R.id.tv_count);

        backButton = findViewById(R.id.ll_back);
        menuView = findViewById(R.id.iv_menu);
        colorBar = findViewById(R.id.vw_color_bar);

        submitView = findViewById(R.id.tv_submit);

        // Passing defStyle lets a theme attribute give defaults for these attributes.
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyle, 0);
        try {
            String titleText = type.getString(R.styleable.TitleBar_titleText);
            String headText = type.getString(R.styleable.TitleBar_headerText);
            Drawable menuDrawable = type.getDrawable(R.styleable.TitleBar_menuIcon);
            // The underline is shown when showUnderColor is absent.
            Boolean showBottomColor = type.getBoolean(R.styleable.TitleBar_showUnderColor, true);
            String submitText = type.getString(R.styleable.TitleBar_submitButtonText);

            // getDimension returns pixels, truncated here to int; 0 or a missing value keeps the
            // layout's own margin.
            int margin = (int) type.getDimension(R.styleable.TitleBar_menuIcon_margin, 0);
            if (!TextUtils.isEmpty(titleText)) {
                titleView.setText(titleText);
            }

            // setSubmitText does not change visibility, so a bar built without submitButtonText
            // needs getSubmitBtn().setVisibility to show the submit view.
            if (!TextUtils.isEmpty(submitText)) {
                submitView.setVisibility(View.VISIBLE);
                submitView.setText(submitText);
            } else {
                submitView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(headText)) {
                headerView.setText(headText);
            }

            // Without a menuIcon drawable the icon is GONE; setMenuIconResource alone does not
            // show it, setMenuVisibility(true) does.
            if (null != menuDrawable) {
                menuView.setVisibility(View.VISIBLE);
                menuView.setImageDrawable(menuDrawable);
            } else {
                menuView.setVisibility(View.GONE);
            }

            if (margin > 0) {
                // The cast needs the menu icon's parent in the inflated layout to be a
                // RelativeLayout, otherwise it throws ClassCastException.
                LayoutParams lp = (LayoutParams) menuView.getLayoutParams();
                lp.rightMargin = margin;
                menuView.setLayoutParams(lp);
            }
            colorBar.setVisibility(showBottomColor ? View.VISIBLE : View.GONE);
        } finally {
            type.recycle();
        }

        // The listener field is set by its initializer before this constructor body runs, so it is
        // non-null here.
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        // Set after inflation and attributes, so any background given in XML is replaced by white.
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    // Shifts the title past the back button when it is too wide; stops once the title has text.
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            double tvWidth = titleView.getWidth();
            // A width of 0 means the title has not been laid out yet, so the check waits for a
            // later pass.
            if (tvWidth == 0) {
                return;
            }
            // Example: on a 1080 px wide screen with a 120 px back area, a title 960 px or wider
            // gets left padding of 120 px plus 3 dp; the other sides are set to 0.
            if (tvWidth >= (ScreenInfo.getDisplayMetrics().widthPixels - backButton.getWidth())) {
                titleView.setPadding(backButton.getWidth() + DisplayUtils.dpToPx(3.0F), 0, 0, 0);
            }
            String title = "" + titleView.getText();
            // An empty title keeps the listener registered, so the width is checked again after
            // setTitle fills it.
            if (!TextUtils.isEmpty(title)) {
                titleView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        }
    };
    /**
     * Returns the header text view, not the back area.
     */
    public TextView getBackView() {
        return headerView;
    }

    public TextView getSubmitBtn() {
        return submitView;
    }

    /**
     * The listener goes on the whole back area.
     */
    public void setNavigationOnClickListener(OnClickListener l) {
        backButton.setOnClickListener(l);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleClkLsn(OnClickListener titleClkLsn) {
        titleView.setOnClickListener(titleClkLsn);
    }

    /**
     * Example: setNum(3) shows "(3)"; 0 or a negative count hides the label and clears its text.
     */
    public void setNum(int num) {
        if (num <= 0) {
            countView.setVisibility(View.GONE);
            countView.setText("");
            return;
        }
        countView.setVisibility(View.VISIBLE);
        countView.setText(String.format("(%s)", num));
    }

    public void setOnMenuClickListener(OnClickListener l) {
        menuView.setOnClickListener(l);
    }

    public void setSubmitTextColor(int color) {
        submitView.setTextColor(color);
    }

    public void setSubmitText(String text) {
        submitView.setText(text);
    }

    public void setSubmitClickListener(OnClickListener l) {
        submitView.setOnClickListener(l);
    }

    /**
     * View.setOnClickListener makes a view clickable again, so for false to stick this must be
     * called after setSubmitClickListener.
     */
    public void setSubmitClickAble(boolean isClickAble) {
        submitView.setClickable(isClickAble);
    }

    public int getTitleVisibility() {
        return titleView.getVisibility();
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setMenuVisibility(boolean visibility) {
        menuView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setBackVisibility(boolean visibility) {
        // INVISIBLE rather than GONE keeps the back area's space so the views around it do not
        // shift, unlike the menu, which uses GONE.
        backButton.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    public void setMenuIconResource(Drawable drawable) {
        if (menuView != null) {
            menuView.setImageDrawable(drawable);
        }
    }
}
