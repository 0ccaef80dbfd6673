/*
 * ViewPager adapter over prebuilt RecyclerView pages. instantiateItem adds the page at a position
 * and returns that same view as its key, and destroyItem removes it.
 */
package com.sollanor.fuport.online;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public final class OnlinePagerAdapter extends PagerAdapter {
    List<RecyclerView> pages;
    /**
     * Set separately from pages.size(); every position up to count - 1 has to exist in pages.
     */
    int count;

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView(this.pages.get(position));
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int position) {
        viewGroup.addView(this.pages.get(position));
        return this.pages.get(position);
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
