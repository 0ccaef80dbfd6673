/*
 * Hosts a text-decoration editor on top of a parent layout. It has three parts: a movable bar
 * holding an input field and a read-only copy of its text, a touchable view that shows the text
 * drawn as a bitmap, and a button that switches between them. The entry points are switchByState,
 * toggleEditState, taps, the back key, the IME done action and the TextEditFragment result. Each
 * one moves editState between editing, not editing and empty, then calls updateEffectsVisibility,
 * which records lastState and notifies editorPanel. Later branches test lastState as well as
 * editState, so that call follows each state change. Keyboard height and a has-text flag persist
 * in SettingsStore under keys 20003 and 20004, so the bar can be placed above the keyboard without
 * measuring it again.
 */
package com.sollanor.fuport.editor.panel.text

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.bitmap.TextLimitUtil
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.editor.R
import com.sollanor.fuport.editor.panel.EditingListener
import com.sollanor.fuport.uimodule.view.EffectsButton
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.extension.roundToInt
import com.lm.components.utils.ClickGuard
import com.lm.components.utils.DisplayUtils
import com.lm.components.utils.KeyboardUtils
import kotlin.math.max
import kotlin.math.min

class EditTextLayout @JvmOverloads constructor(
    ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(ctx, attrs, defStyle), TextEditFragment.OnTextResultListener {

    /**
     * Used to add, replace and remove the TextEditFragment; when null no fragment is shown or
     * removed, but editing and textFragment are still updated.
     */
    var fragmentManager: FragmentManager? = null
    /**
     * Used as an offset: subtracted from the screen height when computing targetY, added to a
     * non-zero fragment locationY, and given to the sticker as its start location.
     */
    var bottomMargin: Int = 0
    var topMargin: Int = 0
    var editorPanel: EditingListener? = null
    var parentLayout: RelativeLayout? = null
    /**
     * originY is the bar's top before it moves, captured in enterEditMode; targetY is the top just
     * above the keyboard. animateLayoutUp slides the bar from targetY back to originY.
     */
    var originY: Int = 0
    var targetY: Int = 0
    internal var dragX: Float = 0.toFloat()
    internal var dragY: Float = 0.toFloat()
    internal var dragDistance: Float = 0.toFloat()
    /**
     * Set once the bar has been placed at targetY, either by the layout listener or by
     * onTextResult; onTextResult repositions the bar only while this is false and a keyboard
     * height is known.
     */
    var layoutAdjusted: Boolean = false
    private var textFragment: TextEditFragment? = null
    var extraState: Int = 0
    internal var editing: Boolean = false
    internal var animating: Boolean = false
    private var textFragmentListener: TextFragmentListener? = null
    private var editContentListener: EditContentListener? = null
    /**
     * When true the effects button stays hidden even while editing; the flag is also passed to the
     * fragment.
     */
    var mainPage: Boolean = false
    var layoutHeight: Int = 0
    var containerId: Int = R.id.fl_frag_decorate_text

    /** 0：编辑态，1：非编辑态，2：无文字 */

    internal var editState = STATE_EMPTY

    /* last state: 0 while editing, 1 otherwise, -1 before any change */
    private var lastState = -1
    /**
     * Only the first sticker shown by onTextResult is centered; toggleEditState clears this too
     * after it places a bitmap itself.
     */
    private var firstShow = true
    /**
     * Last committed text; it is passed to the fragment and returned by getDecorateEditTextValue
     * while the read-only view is hidden.
     */
    private var textContent: String = ""
    private var textColor: Int = 0xFFFFFFFF.toInt()

    /**
     * The back key inside the input ends editing the same way as a tap outside it.
     */
    private val keyDownListener = object : KeyDownEditText.KeyDownListener {
        override fun onBackPressed() {
            onTapEvent()
        }
    }

    /**
     * Commits the input on the IME done action or an Enter key press. Non-empty text moves into
     * the read-only view and the bar slides back up. Empty text hides the bar and sets the empty
     * state. Either way updateEffectsVisibility(false) makes lastState not-editing, so later taps
     * no longer end editing. Returns true only for these events, so other keys keep their default
     * handling.
     */
    private val editorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                KeyboardUtils.hideSoftInput(context, inputEdit)
                if (!TextUtils.isEmpty(inputEdit?.text.toString())) {
                    displayText?.text = inputEdit?.text.toString()
                    displayText?.visibility = View.VISIBLE
                    inputEdit?.visibility = View.INVISIBLE
                    animateLayoutUp()
                    editState = STATE_EDITING
                    SettingsStore.getInstance().setInt(20004, STATE_HAS_TEXT)
                } else {
                    moveLayout?.visibility = View.INVISIBLE
                    editState = STATE_EMPTY
                    editing = false
                }
                updateEffectsVisibility(false)
                return true
            }
            return false
        }
    }

    /**
     * Tapping the sticker reopens it in the text fragment.
     */
    var textTouchListener: TouchImageView.OnTouchClickListener =
        object : TouchImageView.OnTouchClickListener {
            override fun onTouchClick(position: Int) {
                openTextFragment()
            }
        }


    /**
     * Each branch that shows one of inputEdit and displayText hides the other.
     */
    var moveLayout: MoveRelativeLayout? = null
    internal var inputEdit: KeyDownEditText? = null
    internal var displayText: TextView? = null
    var textTouchView: TextTouchView? = null
    private var effectsButton: EffectsButton? = null
    /**
     * Copy of the 20004 flag. toggleEditState re-reads it before deciding whether an empty layout
     * opens the fragment or the inline bar.
     */
    private var pendingState: Int = 0
    /**
     * 0 means the keyboard has not been measured yet; toggleEditState then registers
     * globalLayoutListener.
     */
    var keyboardHeight: Int = 0
    internal var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null


    /**
     * Wires the child views and listeners, caps input length with a TextLimitUtil watcher, and
     * restores the persisted flag and keyboard height.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_edit_text, this)
        moveLayout = findViewById(R.id.rl_edit_text_move)
        inputEdit = findViewById(R.id.et_edit_text_move)
        displayText = findViewById(R.id.tv_edit_text_move)
        textTouchView = findViewById(R.id.iv_edit_text_text)
        effectsButton = findViewById(R.id.btn_edit_text_text)
        inputEdit?.setKeyDownLsn(keyDownListener)
        val keyWatcher = TextLimitUtil.limitInputLength(inputEdit, 34)
        inputEdit?.addTextChangedListener(keyWatcher)
        moveLayout?.setOnEditContent(object : MoveRelativeLayout.EditContentListener {
            override fun onEditClick() {
                enterEditMode()
            }
        })
        pendingState = SettingsStore.getInstance().getInt(20004, 0)
        keyboardHeight = SettingsStore.getInstance().getInt(20003, 0)
        inputEdit?.setOnEditorActionListener(editorActionListener)
        effectsButton?.setOnClickEffectButtonListener(object : EffectsButton.EffectButtonClickListener {
            override fun onClick2() {
                toggleEditState()
            }
        })
        // Measures the soft keyboard. The gap between the screen height and the visible window
        // frame counts as the keyboard only when it is more than a quarter of the screen; smaller
        // gaps are ignored. Example: a 2000 px screen with a 1200 px visible frame gives a gap of
        // 800 > 500. keyboardHeight becomes 800 and the bar's top becomes 2000 - 800 -
        // EDIT_BAR_HEIGHT - bottomMargin.
        globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                parentLayout?.getWindowVisibleDisplayFrame(r)
                val screenHeight = ScreenInfo.getScreenHeight()
                val heightDifference = screenHeight - (r.bottom - r.top)
                if (heightDifference > screenHeight / 4) {
                    // Removed before acting, so later layout passes do not move the bar again.
                    parentLayout?.viewTreeObserver?.removeGlobalOnLayoutListener(
                        globalLayoutListener
                    )
                    keyboardHeight = heightDifference
                    targetY =
                        ScreenInfo.getScreenHeight() - keyboardHeight - EDIT_BAR_HEIGHT - bottomMargin
                    moveLayout?.let {
                        val moveParam =
                            RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(40f))
                        moveParam.setMargins(0, targetY, 0, 0)
                        it.setYLocation(targetY)
                        it.layoutParams = moveParam
                        it.invalidate()
                    }
                    layoutAdjusted = true
                    // Persisted so a later instance starts with a non-zero keyboardHeight and
                    // skips this measurement. ADJUST_NOTHING then stops the window from resizing,
                    // since the bar is now placed by its margin.
                    SettingsStore.getInstance().setInt(20003, heightDifference)
                    val activity = ScreenInfo.findActivityFromContext(context)
                    activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                }
            }
        }
    }

    companion object {
        /**
         * Bar height, used both for targetY and for keeping the bar inside this layout in
         * toggleEditState.
         */
        @JvmField
        val EDIT_BAR_HEIGHT = 40.roundToInt().toInt()

        /** 编辑态 */
        private const val STATE_EDITING = 0
        /** 非编辑态 */
        private const val STATE_NO_EDIT = 1
        /** 无文字 */
        private const val STATE_EMPTY = 2

        /**
         * The two values stored under key 20004; the literals 1 and 0 written elsewhere in this
         * class are the same two values.
         */
        private const val STATE_HAS_TEXT = 1

        private const val STATE_NO_TEXT = 0
    }

    fun setTextFragmentLsn(textFragmentLsn: TextFragmentListener) {
        this.textFragmentListener = textFragmentLsn
    }

    fun setEditContentLsn(editContentLsn: EditContentListener) {
        this.editContentListener = editContentLsn
    }

    /** 当编辑状态切换时，需要修改的都写在这里面  */
    internal fun updateEffectsVisibility(isEditing: Boolean) {
        // lastState becomes editing only when the caller passes true and editState is
        // STATE_EDITING. openTextFragment passes true with STATE_NO_EDIT, which still records
        // not-editing and hides the button. editorPanel receives the flag as passed, not
        // lastState.
        if (isEditing && editState == STATE_EDITING) {
            lastState = STATE_EDITING
            if (!mainPage) {
                effectsButton?.visibility = View.VISIBLE
            }
        } else {
            lastState = STATE_NO_EDIT
            effectsButton?.visibility = View.GONE
        }
        editorPanel?.onEditingStopped(isEditing)
    }

    /**
     * While lastState is editing, any touch down on this layout is consumed and ends editing;
     * other events get the default handling.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (lastState == STATE_EDITING && ev?.action == MotionEvent.ACTION_DOWN) {
            onTapEvent()
            return true
        }

        return super.onTouchEvent(ev)
    }

    /**
     * Slides the bar from targetY back to originY over 300 ms with touch disabled. The top margin
     * is targetY - v * (targetY - originY); for example targetY 1100, originY 300 and v 0.5 give
     * 700.
     */
    internal fun animateLayoutUp() {
        animating = true
        KeyboardUtils.hideSoftInput(context, inputEdit)
        moveLayout?.setTouchAble(false)

        val animator = ValueAnimator.ofFloat(0f, 1F)
        animator.setTarget(moveLayout)
        animator.addUpdateListener { valueAnimator ->
            moveLayout?.let {
                val moveParam = it.layoutParams as LayoutParams
                moveParam.setMargins(
                    0,
                    (targetY - (valueAnimator.animatedValue as Float) * (targetY - originY)).toInt(),
                    0,
                    0
                )
                it.layoutParams = moveParam
                it.setYLocation(originY)
            }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (context == null) {
                    return
                }
                // animating and the bar's touch are restored only when the animation ends, so
                // onTapEvent ignores taps until then.
                animating = false
                editing = false
                moveLayout?.setTouchAble(true)
            }
        })
        animator.setDuration(300).start()
    }

    override fun onDetachedFromWindow() {
        // Unregisters the keyboard listener so it is not called after this view leaves the window.
        parentLayout?.viewTreeObserver?.removeGlobalOnLayoutListener(globalLayoutListener)
        super.onDetachedFromWindow()
    }

    /**
     * Returns the bar's text while the read-only view is visible, otherwise the text stored by the
     * last fragment result or toggle.
     */
    fun getDecorateEditTextValue(): String? {
        return if (displayText?.visibility == View.VISIBLE) {
            displayText?.text.toString()
        } else {
            textContent
        }
    }

    /**
     * Callback from TextEditFragment. It first recomputes targetY from the persisted keyboard
     * height. If the bar was never placed and that height is known, it moves the bar there. It
     * then removes the fragment and stores the text before choosing a branch by isEdited.
     */
    override fun onTextResult(
        isEdited: Boolean,
        text: String,
        colorStr: Int,
        bitmap: Bitmap?
    ) {
        keyboardHeight = SettingsStore.getInstance().getInt(20003, 0)
        targetY = ScreenInfo.getScreenHeight() - keyboardHeight - EDIT_BAR_HEIGHT - bottomMargin
        if (!layoutAdjusted && keyboardHeight != 0) {
            moveLayout?.let {
                val moveParam =
                    RelativeLayout.LayoutParams(it.width, it.height)
                moveParam.setMargins(0, targetY, 0, 0)
                it.setYLocation(targetY)
                it.layoutParams = moveParam
                it.invalidate()
            }
            layoutAdjusted = true
        }

        // Clearing textFragment lets addTextFragment create a new one; when it is already null,
        // the result is only logged.
        if (textFragment == null) {
            Logger.i("EditTextLayout", "TextFragment is null")
        } else {
            editing = false
            fragmentManager?.let {
                val beginTransaction = it.beginTransaction()
                beginTransaction.remove(textFragment!!)
                beginTransaction.commitAllowingStateLoss()
            }
            textFragment = null
        }

        this.textContent = text

        if (isEdited) {   // 编辑完成，不论其为添加还是修改
            // A sticker needs both text and a bitmap; text without a bitmap falls into the empty
            // branch.
            if (!TextUtils.isEmpty(text) && null != bitmap) {
                // 有文字贴纸
                moveLayout?.visibility = View.INVISIBLE
                this.textColor = colorStr
                textTouchView?.setBitmap(bitmap)
                // Only the first sticker is centered; later ones keep the position the sticker
                // view already holds.
                if (firstShow) {
                    textTouchView?.centerBitmap()
                    firstShow = false
                }

                // animating blocks onTapEvent while the sticker animates from the start location
                // set from bottomMargin. TextShowUpdateListener receives the distances the view
                // reports before the animation starts.
                animating = true
                textTouchView?.setStartLocation(bottomMargin)
                textTouchView?.visibility = View.VISIBLE

                val distanceX = textTouchView?.distanceX ?: 0f
                val distanceY = textTouchView?.distanceY ?: 0f
                val showAnimator = ValueAnimator.ofFloat(0f, 1F)
                showAnimator.setTarget(textTouchView)
                showAnimator.interpolator = LinearInterpolator()
                showAnimator.addUpdateListener(TextShowUpdateListener(this, distanceX, distanceY))
                showAnimator.addListener(TextShowListener(this))
                showAnimator.setDuration(300).start()

                // The sticker now holds the text, so 20004 gets the no-text value and editState
                // becomes not-editing.
                SettingsStore.getInstance().setInt(20004, STATE_NO_TEXT)
                editState = STATE_NO_EDIT
                updateEffectsVisibility(false)

            } else {
                // 无文字贴纸
                textTouchView?.visibility = View.GONE
                moveLayout?.visibility = View.INVISIBLE
                editState = STATE_EMPTY
                updateEffectsVisibility(false)

            }

        } else {    // 未编辑完成
            // Result without completion: the previous text returns to the inline input at targetY
            // and the keyboard opens again. updateEffectsVisibility(true) with STATE_EDITING makes
            // lastState editing, so a later tap or back key commits the text.
            this.inputEdit?.setText(this.textContent)

            moveLayout?.let {
                val moveParam =
                    RelativeLayout.LayoutParams(it.width, it.height)
                moveParam.setMargins(0, targetY, 0, 0)
                it.layoutParams = moveParam
            }

            KeyboardUtils.showSoftInputDefault(inputEdit)
            textTouchView?.visibility = View.GONE
            moveLayout?.visibility = View.VISIBLE
            displayText?.visibility = View.INVISIBLE
            inputEdit?.visibility = View.VISIBLE
            this.textColor = colorStr
            SettingsStore.getInstance().setInt(20004, STATE_HAS_TEXT)
            editState = STATE_EDITING
            updateEffectsVisibility(true)

        }
    }

    /**
     * @param color 文字颜色，取值范围为[0-0xFFFFFFFF]
     */
    private fun createTextBitmap(text: String, color: Int): Bitmap? {
        // Returns null for empty text and sets textColor otherwise. Text of at most 18 by
        // getChineseAwareLength is drawn on one line with its baseline at textSize. Longer text is
        // split at getCutIndex into two lines. The bitmap is then twice the line height and as
        // wide as the first line.
        var bitmap: Bitmap? = null
        if (!TextUtils.isEmpty(text)) {
            this.textColor = color
            val textSize = TextLimitUtil.getTextSizeForLength(text).toFloat()

            val textPaint = Paint()
            textPaint.apply {
                this.color = color
                this.textSize = textSize
                this.isAntiAlias = true
                setShadowLayer(5f, 0f, 0f, 0x26000000)
            }

            val textFontMetrics = textPaint.fontMetrics

            if (TextLimitUtil.getChineseAwareLength(text) <= 18) {
                bitmap = Bitmap.createBitmap(TextLimitUtil.getTextWidth(textPaint, text),
                    (textFontMetrics.bottom - textFontMetrics.top).toInt(), Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawFilter = PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                canvas.drawText(text, 0f, textSize, textPaint)

            } else {   // 混合长度大于18为两排
                val cutPosition = TextLimitUtil.getCutIndex(text)
                var subString = text.substring(0, cutPosition)
                var x = 0f

                bitmap = Bitmap.createBitmap(TextLimitUtil.getTextWidth(textPaint, subString),
                    (textFontMetrics.bottom - textFontMetrics.top).toInt() * 2,
                    Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawFilter = PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                canvas.drawText(subString, x, TextLimitUtil.getTextHeight(textPaint).toFloat(),
                    textPaint)

                subString = text.substring(cutPosition)
                // The second line is centered under the first: x is half the width difference, so
                // widths 300 and 200 give x = 50. y puts its baseline one ascent-to-descent height
                // below the first line's.
                x = ((TextLimitUtil.getTextWidth(textPaint,
                    text.substring(0, cutPosition)) - TextLimitUtil.getTextWidth(textPaint,
                    subString))/2).toFloat()
                val y = TextLimitUtil.getTextHeight(textPaint) + (textFontMetrics.descent - textFontMetrics.ascent).toInt().toFloat()
                canvas.drawText(subString, x, y, textPaint)
            }
        }
        return bitmap
    }

    /**
     * Opens TextEditFragment with the current text, color and start point. editing becomes true
     * even when a fragment already exists, but a second call adds no other fragment. A (0, 0)
     * location stays (0, 0); any other locationY is shifted by bottomMargin, so y 500 with
     * bottomMargin 120 becomes 620.
     */
    private fun addTextFragment(
        locationX: Float,
        locationY: Float, animate: Boolean
    ) {
        editing = true
        if (textFragment != null) {
            return
        }
        textFragment = TextEditFragment()
        textFragment?.setListener(this)

        val bundle = Bundle()
        bundle.putString("textContent", textContent)
        bundle.putInt("colorStr", textColor)
        bundle.putFloat("locationX", locationX)
        bundle.putFloat("locationY",
            if (locationY == 0f && locationX == 0f) 0f else locationY + bottomMargin)
        bundle.putBoolean("anim", animate)
        bundle.putBoolean("mainPage", mainPage)
        textFragment?.arguments = bundle

        fragmentManager?.let {
            val beginTransaction = it.beginTransaction()
            beginTransaction.replace(containerId, textFragment!!)
            // commitAllowingStateLoss lets the transaction run even after the activity has saved
            // its state.
            beginTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * Called from a click on the bar and from switchByState. It records the bar's current y as
     * originY, which animateLayoutUp reads later. It starts a 300 ms animation driven by
     * MoveUpdateListener and MoveListener with the bar's touch disabled, and loads the read-only
     * text into the input with the cursor at its end.
     */
    internal fun enterEditMode() {
        animating = true
        originY = moveLayout?.y?.toInt() ?: 0
        moveLayout?.setTouchAble(false)
        val animator = ValueAnimator.ofFloat(0f, 1F)
        animator.setTarget(moveLayout)
        animator.addUpdateListener(MoveUpdateListener(this))
        animator.addListener(MoveListener(this))
        animator.setDuration(300).start()
        val text = displayText?.text.toString()

        inputEdit?.let {
            it.setText(text)
            it.setSelection(it.text.toString().length)
            it.visibility = View.VISIBLE
        }

        displayText?.visibility = View.INVISIBLE
        SettingsStore.getInstance().setInt(20004, 1)
        editState = STATE_EDITING
        // editState is set to editing before this call, so lastState becomes editing and the
        // button shows unless mainPage.
        updateEffectsVisibility(true)
    }

    /**
     * Ends inline editing from the back key or a touch outside. It is ignored while an animation
     * runs or when ClickGuard.isFastClick(500) returns true, and does nothing unless lastState is
     * editing. Empty input hides the bar and sets the empty state. Otherwise the text moves to the
     * read-only view and the bar slides back to originY.
     */
    fun onTapEvent() {
        if (animating || ClickGuard.isFastClick(500)) {
            return
        }
        if (lastState == STATE_EDITING) {
            if (TextUtils.isEmpty(inputEdit?.text.toString())) {
                moveLayout?.visibility = View.INVISIBLE
                editState = STATE_EMPTY
                updateEffectsVisibility(false)
            } else {
                animateLayoutUp()
                displayText?.text = inputEdit?.text.toString()
                displayText?.visibility = View.VISIBLE
                inputEdit?.visibility = View.INVISIBLE
                SettingsStore.getInstance().setInt(20004, 1)
                editState = STATE_EDITING
                updateEffectsVisibility(false)
            }
            KeyboardUtils.hideSoftInput(context, inputEdit)
            editing = false
        }
    }

    /**
     * Hides the sticker and opens the fragment, animated, with the sticker's leftPoint as its
     * location; 0 stands in for a missing point.
     */
    internal fun openTextFragment() {
        textTouchView?.visibility = View.GONE
        val locationX = textTouchView?.leftPoint?.x ?: 0f
        val locationY = textTouchView?.leftPoint?.y ?: 0f
        addTextFragment(locationX, locationY, true)
        SettingsStore.getInstance().setInt(20004, 0)
        editState = STATE_NO_EDIT
        updateEffectsVisibility(true)
    }

    /**
     * 根据当前状态切换
     */
    fun switchByState() {
        // Empty goes through toggleEditState, which reads the 20004 flag; any other value does
        // nothing.
        when (editState) {
            STATE_EDITING -> enterEditMode()
            STATE_NO_EDIT -> openTextFragment()
            STATE_EMPTY -> toggleEditState()
            else -> {
            }
        }
    }

    /**
     * 切换到编辑状态 / 非编辑状态
     */
    fun toggleEditState() {
        // Switches between the inline bar and the sticker or fragment. From empty, the 20004 flag
        // decides: the no-text value opens the fragment at (0, 0) without animation; any other
        // value shows an empty inline input and the keyboard.
        moveLayout?.setTouchAble(true)
        if (editState == STATE_EMPTY) {
            pendingState = SettingsStore.getInstance().getInt(20004, 0)
            if (pendingState == STATE_NO_TEXT) {
                addTextFragment(0f, 0f, false)
                SettingsStore.getInstance().setInt(20004, 0)
                editState = STATE_NO_EDIT
                updateEffectsVisibility(true)
            } else {    // 在白板上，等待编辑
                moveLayout?.visibility = View.VISIBLE
                inputEdit?.visibility = View.VISIBLE
                displayText?.visibility = View.GONE
                SettingsStore.getInstance().setInt(20004, STATE_HAS_TEXT)
                editState = STATE_EDITING
                updateEffectsVisibility(true)
                val activity = ScreenInfo.findActivityFromContext(context)
                // With no keyboard height yet, the window is allowed to resize so
                // globalLayoutListener can measure the keyboard when it appears.
                if (keyboardHeight == 0) {
                    activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    parentLayout?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
                }
                KeyboardUtils.showSoftInputDefault(inputEdit)
            }
        } else if (editState == STATE_EDITING) {
            moveLayout?.visibility = View.INVISIBLE
            // lastState tells which of the bar's views is active. Live input goes to the fragment.
            // Read-only text becomes a sticker bitmap placed at the bar's y.
            if (lastState == STATE_EDITING) {   // 正在编辑
                textContent = inputEdit?.text.toString()
                addTextFragment(0f, 0f, false)
                SettingsStore.getInstance().setInt(20004, 0)
                editState = STATE_NO_EDIT
                updateEffectsVisibility(true)
            } else if (lastState == STATE_NO_EDIT) {
                textContent = displayText?.text.toString()
                val bitmap = createTextBitmap(textContent, textColor)
                textTouchView?.visibility = View.VISIBLE
                textTouchView?.setBitmap(bitmap)
                firstShow = false
                textTouchView?.setLocation(moveLayout?.y ?: 0f)
                textTouchView?.setTouchAble(true)
                moveLayout?.visibility = View.INVISIBLE
                SettingsStore.getInstance().setInt(20004, 0)
                // Both states end as not-editing, which is the pair the last branch of this method
                // expects.
                editState = STATE_NO_EDIT
                updateEffectsVisibility(false)
            }
        } else if (editState == STATE_NO_EDIT && lastState == STATE_NO_EDIT) {
            textTouchView?.visibility = View.GONE

            moveLayout?.let {
                it.visibility = View.VISIBLE
                val layoutParams = RelativeLayout.LayoutParams(it.width, it.height)
                var leftY = textTouchView?.leftPoint?.y?.toInt() ?: 0
                if (leftY >= height - EDIT_BAR_HEIGHT) {
                    leftY = height - EDIT_BAR_HEIGHT
                }
                val top = min(height - EDIT_BAR_HEIGHT, leftY)
                layoutParams.setMargins(0, max(0, top), 0, 0)
                it.setYLocation((textTouchView?.leftPoint?.y ?: 0f).toInt())
                it.layoutParams = layoutParams
            }

            displayText?.text = textContent
            inputEdit?.visibility = View.INVISIBLE
            displayText?.visibility = View.VISIBLE
            SettingsStore.getInstance().setInt(20004, 1)
            editState = STATE_EDITING
            // lastState stays not-editing, so the next toggle turns this read-only text back into
            // a sticker.
            updateEffectsVisibility(false)
        }
    }

    /**
     * Applies to both the sticker and the bar.
     */
    fun setTouchAble(able: Boolean) {
        textTouchView?.setTouchAble(able)
        moveLayout?.setTouchAble(able)
    }

    /**
     * True while either the bar or the sticker is visible, whatever editState holds.
     */
    fun isEditing(): Boolean {
        return moveLayout?.visibility == View.VISIBLE || textTouchView?.visibility == View.VISIBLE
    }


    interface EditContentListener

    interface TextFragmentListener
}
