/*
 * A base RelativeLayout that inflates the subclass's layout into itself at construction and
 * forwards reload requests to an optional listener.
 */
package com.sollanor.fuport.filter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public abstract class ReloadableLayout extends RelativeLayout {

    protected ReloadListener reloadListener;

    public ReloadableLayout(Context context) {
        this(context, null);
    }

    public ReloadableLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadableLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called from the constructor, before subclass fields are initialized, so getContentLayout
        // must not rely on them; a value of 0 or less inflates nothing.
        int res = getContentLayout();
        if (res > 0) {
            LayoutInflater.from(context).inflate(res, this, true);
        }
    }

    /**
     * For subclasses to call; does nothing when no listener is set.
     */
    protected final void reload() {
        if (null != reloadListener) {
            reloadListener.onReload();
        }
    }

    public abstract int getContentLayout();

    public void setReloadListener(ReloadListener listener) {
        reloadListener = listener;
    }

    public interface ReloadListener {
        void onReload();
    }
}
