/*
 * Shows an overlay for editing a sticker's text inside parent and hands the trimmed result to
 * textConsumer. showEditor inflates the overlay, switches the window to SOFT_INPUT_ADJUST_NOTHING
 * and starts a KeyboardHeightPopup that moves the content's bottom margin as the keyboard rises.
 * When the keyboard falls, the popup's callback closes the overlay. A non-null editorView marks
 * the editor as open and guards against opening twice; hideEditor clears it. Saved texts are
 * cached per sticker id in a companion map shared by all instances, which both showEditor and
 * applyEditedText read.
 */
package com.sollanor.fuport.effect.decoratebar

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import com.sollanor.fuport.common.bitmap.GlobalConfig
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.effectstg.EffectGroupCache
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.libeffect.R
import com.lm.components.utils.KeyboardHeightPopup
import com.lm.components.utils.KeyboardUtils
import org.json.JSONException
import org.json.JSONObject

class StickerTextEditor(private val parent: ViewGroup,  // 当前是否是文字编辑模式的回调
                        val visibilityCallback: (Boolean) -> Unit,  // 完成文字更改之后的回调，参数为最终输入的文字
                        private val textConsumer: (String) -> Unit,  private val darkModeProvider: () -> Boolean) {

    /**
     * Puts the field back to the text passed to showEditor, or to an empty string if that was
     * null, and moves the cursor to the end.
     */
    private class RestoreClickListener(private val originalText: String?, private val editText: EditText) : View.OnClickListener {
        override fun onClick(v: View) {
            val text = originalText ?: ""
            editText.setText(text)
            editText.setSelection(text.length)
        }
    }

    // 弹出键盘，收到结果后重置键盘高度状态
    class ShowInputResetAction(private val editor: StickerTextEditor, private val text: EditText) : () -> Unit {
        /**
         * The ResultReceiver runs on the editor's main-thread handler. Clearing keyboardHeight
         * makes the next non-zero height report count as a fresh rise.
         */
        override fun invoke() {
            KeyboardUtils.showSoftInputWithReceiver(text, object : ResultReceiver(editor.handler) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    editor.keyboardHeight = 0
                    editor.shouldRestoreInput = true
                }
            })
        }
    }

    /**
     * Once the input method reports back, layoutRunnable runs 200 ms later. It gives the content a
     * fallback margin if no keyboard height has been accepted by then.
     */
    private class ShowInputAction(private val editor: StickerTextEditor, private val text: EditText) : () -> Unit {
        override fun invoke() {
            KeyboardUtils.showSoftInputWithReceiver(text, object : ResultReceiver(editor.handler) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    super.onReceiveResult(resultCode, resultData)
                    editor.handler.postDelayed(editor.layoutRunnable, 200L)
                }
            })
        }
    }

    class VisibilityTextWatcher(private val originalText: String?, private val restoreView: View) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        /**
         * With no original text, or one that trims to empty, the restore view shows whenever the
         * field is non-empty. Otherwise it hides only when the current text equals the trimmed
         * original. For example, with original " hi", typing "hi" hides it and "hi " shows it.
         */
        override fun afterTextChanged(s: Editable?) {
            val string = s?.toString()
            if (originalText == null || originalText.trim() == "") {
                restoreView.visibility = if (TextUtils.isEmpty(string)) View.GONE else View.VISIBLE
            } else {
                restoreView.visibility =
                        if (originalText.trim() == string) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Events are skipped when the effect id is unknown or the JSON cannot be built. A missing
     * group gives an empty sticker_category.
     */
    object StickerStats {
        fun reportStickerEvent(event: String, id: Long) {
            val params = buildEventParams(id) ?: return
            StatsReporter.reportEventJson(event, params)
        }

        private fun buildEventParams(id: Long): JSONObject? {
            val effect = EffectStgManager.getInstance().getEffect(id) ?: return null
            val groupInfo = EffectGroupCache.getInstance().getGroupInfo(GlobalConfig.getTimestamp())
            val params = JSONObject()
            try {
                params.put("sticker_category", groupInfo?.groupName ?: "")
                params.put("sticker", effect.name)
                params.put("sticker_id", id)
                return params
            } catch (ignored: JSONException) {
            }
            return null
        }
    }

    /**
     * Last keyboard height accepted by the height callback, in pixels. A value of 0 means no rise
     * has been seen since it was last reset.
     */
    private var keyboardHeight = 0
    /**
     * Saved in showEditor. Only the keyboard-dismiss branch of the height callback restores it;
     * hideEditor does not.
     */
    private var originalSoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
    var editorView: View? = null
    var editText: EditText? = null
    private var keyboardWatcher: KeyboardHeightPopup? = null

    // 这里主要是防止键盘隐藏 editor 消失
    var shouldRestoreInput = true

    /**
     * Every posted runnable and every ResultReceiver callback here runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This runs only if no keyboard height was accepted, so the content still sits above where the
     * keyboard would be. On a 2400 px screen the margin is 600.
     */
    private val layoutRunnable = Runnable {
        if (keyboardHeight == 0) {
            editorView?.findViewById<View>(R.id.cl_effect_text_editor_content)?.apply {
                setBottomMargin(this, ScreenInfo.getScreenHeight() / 4)
            }
        }
    }

    companion object {
        /**
         * Keyed by sticker id, so an entry survives closing the editor and is shared across all
         * instances.
         */
        val editedTexts = LongSparseArray<String>()

        /**
         * The view's layoutParams must be MarginLayoutParams, otherwise the cast throws.
         */
        fun setBottomMargin(view: View, bottomMargin: Int) {
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.bottomMargin = bottomMargin
            view.layoutParams = layoutParams
        }
    }

    /**
     * Calls while the editor is open do nothing. A maxLength of 0 or less falls back to a
     * 10-character limit.
     */
    fun showEditor(activity: Activity, id: Long, text: String?, maxLength: Int) {
        if (editorView != null) {
            return
        }

        visibilityCallback(false)

        // 更改 Activity 的 window 的 softInputMode 属性，防止界面整个被顶起
        originalSoftInputMode = activity.window.attributes.softInputMode
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        val editorInner = LayoutInflater.from(parent.context).inflate(R.layout.vs_effect_text_editor, parent, false)

        val content = editorInner.findViewById<View>(R.id.cl_effect_text_editor_content)
        content.setOnClickListener { hideEditor(activity) }
        editText = editorInner.findViewById(R.id.et_effect_text_editor_editor)
        editText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(if (maxLength <= 0) 10 else maxLength))
        // A previously saved edit takes priority over the text passed in.
        val editedText = editedTexts[id]
        val initialText = editedText ?: text
        editText?.setText(initialText)
        editText?.requestFocus()

        editorInner.findViewById<View>(R.id.iv_effect_text_editor_save).setOnClickListener {
            val newText = editText?.text.toString().trim()
            editedTexts.put(id, newText)
            textConsumer(newText)
            hideEditor(activity)
            StickerStats.reportStickerEvent("click_sticker_edit_save_button", id)
        }
        editorInner.findViewById<View>(R.id.iv_effect_text_editor_close).apply {
            (this as ImageView).setImageResource(if (darkModeProvider()) R.drawable.editor_ic_close_b else R.drawable.editor_ic_close_w)
            setOnClickListener {
                hideEditor(activity)
                StickerStats.reportStickerEvent("click_sticker_edit_cancel_button", id)
            }
        }

        val restore = editorInner.findViewById<View>(R.id.tv_effect_text_editor_restore)
        restore.setOnClickListener(RestoreClickListener(text, editText!!))
        // This sets only the starting state; the watcher added below keeps the visibility updated
        // while the user types.
        if (text == initialText) {
            restore.visibility = View.GONE
        }

        parent.addView(editorInner)
        keyboardHeight = 0
        shouldRestoreInput = true
        // Closes any earlier watcher so that two height callbacks never drive the same content.
        keyboardWatcher?.close()
        keyboardWatcher = KeyboardHeightPopup(activity).apply {
            onKeyboardHeightChanged = { newHeight, _ ->
                when {
                    // 键盘升起
                    newHeight > 0 && newHeight != keyboardHeight -> {
                        // Heights under a quarter of the screen are ignored. On a 2400 px screen,
                        // 500 is skipped and 800 becomes the margin.
                        if (newHeight >= ScreenInfo.getScreenHeight() / 4) {
                            setBottomMargin(content, newHeight)
                            keyboardHeight = newHeight
                        }
                    }
                    // 键盘结束
                    newHeight == 0 && keyboardHeight > 0 && shouldRestoreInput -> {
                        hideEditor(activity)
                        activity.window.setSoftInputMode(originalSoftInputMode)
                        keyboardWatcher?.close()
                    }
                }
            }
        }.also { it.start() }

        // Showing the keyboard is deferred until the freshly added overlay has had a chance to lay
        // out.
        runAfterLayout(ShowInputAction(this, editText!!))
        editText?.addTextChangedListener(VisibilityTextWatcher(text, restore))
        // This is set last, and once set, later showEditor calls return early.
        editorView = editorInner
    }

    /**
     * Returns false when nothing is open. It also cancels a pending layoutRunnable so the margin
     * is not changed on a detached view.
     */
    fun hideEditor(activity: Activity): Boolean {
        val editor = editorView ?: return false

        KeyboardUtils.hideSoftInput(activity, editText ?: editor.findViewById(R.id.et_effect_text_editor_editor))
        editorView = null
        editText = null
        visibilityCallback(true)

        parent.removeView(editor)
        handler.removeCallbacks(layoutRunnable)

        return true
    }

    /**
     * A cached edit for the id overrides the given text; a null text with no cached edit yields an
     * empty string.
     */
    fun applyEditedText(id: Long, text: String?) {
        val edit = editedTexts[id]
        edit?.let {
            textConsumer(it)
            return
        }
        textConsumer(text ?: "")
    }

    fun runAfterLayout(action: () -> Unit) {
        // The nested posts place the action behind anything already queued and anything queued
        // while the outer runnable runs.
        handler.post { handler.post { action.invoke() } }
    }
}
