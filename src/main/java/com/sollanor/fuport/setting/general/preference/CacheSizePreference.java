/*
 * A preference row that shows a title, an optional cache-size subtitle, an arrow icon and a
 * loading bar, inflated from layout_tips_preference. onBindView rebuilds the row from the fields
 * arrowHidden, cacheSizeShown and cacheSize. The package runnables ArrowHideRunnable,
 * LoadingShowRunnable and CacheSizeResetRunnable change the bound views directly through
 * package-visible fields. mUiHandler is tied to the main looper, so runnables posted to it run on
 * the UI thread.
 */
package com.sollanor.fuport.setting.general.preference;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.uimodule.R;

public class CacheSizePreference extends Preference {
    private static final String TAG = "a";
    private Context mContext;
    /**
     * -1 means no override; onBindView then keeps the app_text color.
     */
    private int titleColor = -1;
    private View mView;
    ImageView arrowView;
    public Handler mUiHandler = new Handler(Looper.getMainLooper());
    public boolean arrowHidden = false;
    TextView subTitleView;
    String cacheSize;
    boolean cacheSizeShown = false;
    ProgressBar loadingBar;
    private TextView titleView;
    public CacheSizePreference(Context context) {
        this(context, null);
    }

    public CacheSizePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CacheSizePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }



    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        LayoutInflater inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mView = inflater.inflate(R.layout.layout_tips_preference, parent, false);
        return mView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        titleView = ((TextView) view.findViewById(android.R.id.title));
        subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
        // The subtitle is cleared first and gets text again only when cacheSizeShown is true.
        subTitleView.setText("");
        titleView.setTextColor(this.mContext.getResources().getColor(com.sollanor.fuport.setting.R.color.app_text));
        if ((titleView != null) && (titleColor != -1)) {
           titleView.setTextColor(titleColor);
        }
        arrowView = (ImageView) view.findViewById(R.id.iv_next);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        if(arrowHidden){
            arrowView.setVisibility(View.INVISIBLE);
        }else {
            arrowView.setVisibility(View.VISIBLE);
        }
        if(cacheSizeShown){
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(cacheSize);
        }else {
            subTitleView.setVisibility(View.GONE);
        }
        view.setVisibility(View.VISIBLE);
        AccessibilityHelper.setContentDescription(view, this.titleView.getText().toString());
    }
    /**
     * Marks the size as shown and stores the text. notifyChanged makes the list rebind the row,
     * and onBindView then displays the text. After this call the subtitle stays visible on every
     * later bind.
     */
    public final void setCacheSize(String cacheSize)
    {
        this.cacheSizeShown = true;
        this.cacheSize = cacheSize;
        notifyChanged();
    }

}
