/*
 * A CacheSizePreference row that adds a tip image and a divider line. After the base binding, it
 * hides the divider only when the preference key equals tipKey and tipRead is false. It shows or
 * hides the tip image according to tipVisible.
 */
package com.sollanor.fuport.setting.general.preference;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sollanor.fuport.uimodule.R;

public class TipPreference extends CacheSizePreference{
    private boolean tipRead;
    private String tipKey;
    ImageView tipImageView;
    boolean tipVisible = false;
    private View lineBar;
    public TipPreference(Context context) {
        this(context, null);
    }

    public TipPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        tipImageView = (ImageView) view.findViewById(R.id.iv_tip);
        lineBar = view.findViewById(R.id.app_line_bar);
        if(TextUtils.equals(getKey(),tipKey) && !tipRead){
            lineBar.setVisibility(View.GONE);
        }else {
            lineBar.setVisibility(View.VISIBLE);
        }
        if (this.tipVisible) {
            this.tipVisible = true;
            // The change is posted to the main looper, so it runs after onBindView returns and
            // uses tipImageView as it is then; the null check covers a layout without that view.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public final void run()
                {
                    if (TipPreference.this.tipImageView != null)
                    {
                        TipPreference.this.tipImageView.setVisibility(View.VISIBLE);
                    }
                }
            });
            return;
        }
        // When tipVisible is false, the tip is made INVISIBLE through the same posted path, so it
        // keeps its space in the row.
        this.tipVisible = false;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public final void run()
            {
                if (TipPreference.this.tipImageView != null)
                {
                    TipPreference.this.tipImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
