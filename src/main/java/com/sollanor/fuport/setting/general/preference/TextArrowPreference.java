/*
 * A preference row with a subtitle and an arrow icon, inflated from layout_text_arrow_preference.
 * setSubTitle stores the text and calls notifyChanged, and the next onBindView copies the text
 * into the bound subtitle view.
 */
package com.sollanor.fuport.setting.general.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollanor.fuport.uimodule.R;

public class TextArrowPreference extends Preference {
    private Context mContext;
    public View mView;
    private String subTitle;
    private boolean mShowArrow = true;
    private TextView subTitleView;
    private ImageView arrowView;
    public TextArrowPreference(Context context) {
        this(context, null);
    }

    public TextArrowPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextArrowPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        mView = super.onCreateView(parent);
        LayoutInflater inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Without an inflater service, the base class's standard row is returned instead of the
        // custom layout.
        if (inflater == null) {
            return mView;
        }
        mView = inflater.inflate(R.layout.layout_text_arrow_preference, parent, false);

        return mView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The subtitle is looked up in the view being bound.
        if (view != null) {
            subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
        }
        // A null subtitle leaves the text the layout already has.
        if (subTitle != null && subTitleView != null) {
            subTitleView.setText(subTitle);
        }
        arrowView = (ImageView) view.findViewById(R.id.iv_next);
        arrowView.setVisibility(View.VISIBLE);
        // The arrow is VISIBLE while mShowArrow is true and GONE otherwise, so a hidden arrow also
        // gives up its space in the row.
        arrowView.setVisibility(mShowArrow?View.VISIBLE:View.GONE);
    }

    public final void setSubTitle(String subTitle)
    {
        this.subTitle = subTitle;
        notifyChanged();
    }



}
