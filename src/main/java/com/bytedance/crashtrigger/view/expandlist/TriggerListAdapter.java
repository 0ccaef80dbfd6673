/*
 * Adapter that shows a two-level ArrayMap as an expandable list: each outer key becomes a group
 * header and each key of its inner map becomes a child row, in the maps' index order. Counts and
 * items are looked up by index through size, keyAt and valueAt, so list positions map straight
 * onto map indices. The inner Class values are not read anywhere in this adapter. Row views are
 * inflated only when no recycled view is offered; otherwise only their text is reset.
 */
package com.bytedance.crashtrigger.view.expandlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bytedance.crashtrigger.R;

public final class TriggerListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Outer keys are group titles and inner keys are child titles; positions passed by the list
     * are used directly as indices into these maps.
     */
    private ArrayMap<String, ArrayMap<String, Class>> groups;

    public TriggerListAdapter(Context context, ArrayMap<String, ArrayMap<String, Class>> groups) {
        mContext = context;
        this.groups = groups;
    }

    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // An out-of-range group position makes valueAt throw rather than return zero.
        return this.groups.valueAt(groupPosition).size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.groups.keyAt(groupPosition);
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return this.groups.valueAt(groupPosition).keyAt(childPosition);
    }

    @Override
    public final long getGroupId(int groupPosition) {
        // Ids are simply positions, e.g. group 2 has id 2; child ids repeat across groups because
        // child 0 of every group returns 0.
        return groupPosition;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing a null parent means the parent's layout params are not applied to the
            // inflated root.
            convertView = inflater.inflate(R.layout.item_main_expandlv_parent, null);
        }
        TextView textView = convertView.findViewById(R.id.parent_textview);
        textView.setText(this.groups.keyAt(groupPosition));
        return textView;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The text is read before any inflation, so a bad index fails before a view is built.
        String childText = groups.valueAt(groupPosition).keyAt(childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_main_expandlv_children, null);
        }
        TextView textView = convertView.findViewById(R.id.second_textview);
        textView.setText(childText);
        return textView;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so each child responds to clicks.
        return true;
    }
}
