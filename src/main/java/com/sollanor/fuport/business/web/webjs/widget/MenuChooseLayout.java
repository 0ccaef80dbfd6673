/*
 * A custom LinearLayout that inflates a three-item menu into itself and passes taps on the album,
 * take-photo and cancel items to one MenuChooseListener. Each constructor chains down to the
 * three-argument one, which inflates the layout, finds the three TextViews and registers this view
 * as their click handler. setListener can be called at any time afterwards, and taps made while no
 * listener is set are ignored.
 */
package com.sollanor.fuport.business.web.webjs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollanor.fuport.facade.R;

public class MenuChooseLayout extends LinearLayout implements View.OnClickListener {
    View contentView;
    TextView albumChooseView;
    TextView photoTakeView;
    TextView cancelView;

    private MenuChooseListener listener;


    public MenuChooseLayout(Context context) {
        this(context,null);
    }

    public MenuChooseLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MenuChooseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because this is passed as the root, the layout's children are attached to this
        // LinearLayout and inflate returns the root, so contentView is this view and the lookups
        // below search its children.
        contentView = inflater.inflate(R.layout.layout_menu_choose_content,this);

        albumChooseView = contentView.findViewById(R.id.menu_album_choose_tv);
        photoTakeView = contentView.findViewById(R.id.menu_photo_take_tv);
        cancelView = contentView.findViewById(R.id.menu_cancle_tv);

        albumChooseView.setOnClickListener(this);
        photoTakeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void setListener(MenuChooseListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id matching none of the three items does
        // nothing.
        int id = v.getId();
        if (id == R.id.menu_album_choose_tv) {        // 相册选择
            if (listener != null) {
                listener.onAlbumChoose();
            }
        } else if (id == R.id.menu_photo_take_tv) {   // 拍照
            if (listener != null) {
                listener.onTakePhoto();
            }
        } else if (id == R.id.menu_cancle_tv) {       // 取消
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    public interface MenuChooseListener{
        void onAlbumChoose();

        void onTakePhoto();

        void onCancel();
    }
}
