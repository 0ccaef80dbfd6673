/*
 * Hosts the text-sticker editing screen. It rebuilds the starting style and title bar settings
 * from argument Bundles, hands them to the title bar, edit and color views, and pads its container
 * by the soft keyboard height. Done, undo and taps on the container all end in applyStyle, which
 * hides the keyboard and passes a style, or null, to styleListener. The keyboard height is kept in
 * SettingsStore, so a later opening can pad before the keyboard is measured.
 */
package com.sollanor.fuport.editor.panel.textx

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.editor.R
import com.sollanor.fuport.editor.panel.keyboard.OnHeightChangedListener
import com.sollanor.fuport.editor.panel.keyboard.SoftInputPopup
import com.sollanor.fuport.uimodule.view.ConfirmDialog
import com.lemon.ltcommon.util.postOnUiThread
import com.lm.components.utils.KeyboardUtils

/**
 * [TextFragment]
 *
 * 文字贴纸可编辑界面
 */
class TextFragment : Fragment(), View.OnClickListener,
    ScrollEditTextView.OnEditStateChangeListener,
    TextColorPickView.OnTextColorChangeListener,
    TextTitleBarView.OnButtonClickListener {

    private var titleBarStyle = TitleBarStyle()
    private var styleInfo = TextStyleInfo()

    private var titleBarView: TextTitleBarView? = null
    private var editTextView: ScrollEditTextView? = null
    private var colorPickView: TextColorPickView? = null
    private var container: ViewGroup? = null

    /**
     * Read from SettingsStore in onCreate, so the refresh in onCreateView already pads by it; 0
     * when nothing was stored.
     */
    private var keyboardHeight = 0
    private var keyboardWatcher: SoftInputPopup? = null

    var styleListener: StyleListener? = null

    interface StyleListener {
        fun onStyleChanged(textStyle: TextStyleInfo?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Keys mirror TextStyleInfo.toBundle, TextDrawable.toBundle and TitleBarStyle.toBundle. A
        // missing sub-Bundle gives defaults, but a present one lacking a key reads 0, so padding
        // becomes 0, not DEFAULT_PADDING.
        arguments?.run {
            getBundle("arg_key_text_style_info")?.run {
                styleInfo = TextStyleInfo(
                    textColor = getBundle("text_color")?.run {
                        TextColor(
                            isHasBg = getByte("is_has_bg").toInt() != 0,
                            index = getInt("index"),
                        )
                    } ?: TextColor(),
                    textFont = getBundle("text_font")?.run {
                        TextFont(
                            text = getString("text") ?: "",
                        )
                    } ?: TextFont(),
                    textDrawable = getBundle("text_drawable")?.run {
                        TextDrawable(
                            drawableId = getInt("drawable_id"),
                            padding = getInt("padding"),
                        )
                    } ?: TextDrawable(),
                )
            }
            getBundle("arg_key_title_bar_style")?.run {
                // Booleans travel as bytes, as TitleBarStyle.toBundle writes them; any nonzero
                // byte reads as true.
                titleBarStyle = TitleBarStyle(
                    isFullScreen = getByte("is_full_screen").toInt() != 0,
                    notchHeight = getInt("notch_height"),
                )
            }
        }
        keyboardHeight = SettingsStore.getInstance().getInt("user_info_use_keyboard_height", 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        val rootView = inflater.inflate(R.layout.layout_text_fragment_x, container, false)
        titleBarView = rootView.findViewById(R.id.text_title_bar_view)
        editTextView = rootView.findViewById(R.id.scroll_edit_text_view)
        colorPickView = rootView.findViewById(R.id.text_color_pick_view)
        this.container = rootView.findViewById(R.id.container_rl)

        titleBarView?.onButtonClickListener = this
        editTextView?.onEditStateChangeListener = this
        colorPickView?.onTextColorChangeListener = this
        this.container?.setOnClickListener(this)

        titleBarView?.titleBarStyle = titleBarStyle
        editTextView?.textStyleInfo = styleInfo
        colorPickView?.textColor = styleInfo.textColor
        refresh()
        return rootView
    }

    override fun onResume() {
        super.onResume()

        if (activity == null) {
            return
        }

        // A new watcher is made on every resume; its listener closes it after the first positive
        // height.
        keyboardWatcher = SoftInputPopup(activity!!)
        keyboardWatcher?.apply {
            registerLayoutListener()
            setHeightListener(object : OnHeightChangedListener {
                override fun onHeightChanged(height: Int) {
                    // Only a positive height is stored. A zero still reapplies the last padding
                    // and shows the keyboard.
                    if (height > 0) {
                        keyboardWatcher?.close()
                        KeyboardUtils.setHeight(height)
                        SettingsStore.getInstance()
                            .setInt("user_info_use_keyboard_height", height)
                        keyboardHeight = height
                    }
                    refresh()
                    editTextView?.setKeyboardVisibility(true)
                }
            })
            start()
        }
    }

    override fun onDestroyView() {
        editTextView?.setKeyboardVisibility(false)
        super.onDestroyView()
    }

    override fun onDestroy() {
        keyboardWatcher?.close()
        super.onDestroy()
    }

    override fun onEditStateChanged(isEditing: Boolean) {
        applyStyle(keepKeyboard = isEditing)
    }

    override fun onUndo() {
        // Data-class comparison of color, font text and drawable. The dialog shows only if the
        // style changed and the flag is still 0; it is set to 1 right after showing.
        if (editTextView?.textStyleInfo != styleInfo
            && SettingsStore.getInstance()
                .getInt("user_info_has_open_give_up_dialog", 0) == 0
        ) {
            ConfirmDialog(context).apply {
                setTitleText(context.getString(R.string.str_conform_give_up_text_edit_title))
                setContentText(context.getString(R.string.str_conform_give_up_text_edit_content))
                setNegativeListener(CancelClickListener.CANCEL_LISTENER)
                // Confirming gives up with a null style, but keepKeyboard true leaves the keyboard
                // as it is.
                setPositiveListener { di, _ -> applyStyle(null, true);di?.dismiss() }
                // The negative button's CancelClickListener calls cancel(), which arrives here;
                // the keyboard is reshown after a 200 delay.
                setOnCancelListener {
                    postOnUiThread(200) { editTextView?.setKeyboardVisibility(true) }
                }
                setCanceledOnTouchOutside(false)
                show()
            }
            SettingsStore.getInstance().setInt("user_info_has_open_give_up_dialog", 1)
        } else {
            // Unchanged style, or the dialog was already seen: give up at once with null and hide
            // the keyboard.
            applyStyle(null)
        }
    }

    override fun done() {
        applyStyle()
        StatsReporter.reportEvent(
            "finish_text",
            mapOf(
                "enter_from" to if (EditTextLayoutX.isPublisher) "publisher" else "im_publisher",
                "post_type" to "new"
            )
        )
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.container_rl) {
            applyStyle()
        }
    }

    override fun onTextColorChanged(color: TextColor) {
        editTextView?.run {
            setTextColor(color)
        }
    }

    /**
     * The default textStyle is read from the edit view at call time, so it is null once the view
     * is gone.
     */
    private fun applyStyle(textStyle: TextStyleInfo? = editTextView?.textStyleInfo, keepKeyboard: Boolean = false) {
        if (!keepKeyboard) {
            editTextView?.setKeyboardVisibility(false)
        }
        styleListener?.onStyleChanged(textStyle)
    }

    // Keeps the content above the soft keyboard.
    private fun refresh() {
        // For example, 0 before any height is known, or 800 once the watcher reports 800.
        container?.setPadding(0, 0, 0, 0 + keyboardHeight)
    }

    companion object
}
