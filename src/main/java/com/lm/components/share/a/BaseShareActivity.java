/*
 * Base activity whose onCreate inflates the subclass's layout first and only then calls initViews,
 * so views exist before subclasses set them up.
 */
package com.lm.components.share.a;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseShareActivity extends Activity {
    protected abstract int getContentLayout();

    protected abstract void initViews(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayout());
        initViews(savedInstanceState);
    }
}
