/*
 * Hosts a text-editing panel that takes its starting text, colour and an optional start position
 * from the fragment arguments, then reports the edited text, colour and a bitmap snapshot of the
 * edit field to an OnTextResultListener. With a non-zero locationY, a repeating TimedHandler waits
 * until the field is measured, then a 300 ms ValueAnimator slides it from that spot down to rest
 * above the soft keyboard. Otherwise the field is placed straight above the cached keyboard height
 * and the keyboard opens after a short delay. A SoftInputPopup started in onResume measures the
 * real keyboard height once and caches it under settings key 20003 for later openings.
 */
package com.sollanor.fuport.editor.panel.text;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.editor.R;
import com.sollanor.fuport.editor.panel.keyboard.OnHeightChangedListener;
import com.sollanor.fuport.editor.panel.keyboard.SoftInputPopup;
import com.sollanor.fuport.uimodule.view.EffectsButton;
import com.lm.components.thread.TimedHandler;
import com.lm.components.utils.DisplayUtils;
import com.lm.components.utils.KeyboardUtils;
import com.lm.components.utils.ScreenUtils;
import com.sollanor.fuport.common.bitmap.ScreenInfo;

public final class TextEditFragment extends Fragment {

    String textContent;
    /**
     * Text colour; replaced in onCreate by the int stored under "colorStr", and updated by the
     * colour picker.
     */
    int mColor = -1;
    Boolean animate;
    RelativeLayout rootLayout;
    KeyDownEditText editText;
    ColorPicker colorPicker;
    EffectsButton effectsButton;
    int mScreenHeight;
    int mScreenWidth;
    /**
     * Start position of the edit field in pixels; a locationY of 0 selects the non-animated layout
     * path in onCreateView and onResume.
     */
    float locationX = 0;
    float locationY = 0;
    /**
     * Final top margin of the slide animation, computed in handlerCallback once the field has a
     * height.
     */
    int targetY = 0;
    ValueAnimator animator;
    TimedHandler handler;
    /**
     * Keyboard height in pixels, read from settings key 20003; stays 0 until a height has been
     * measured and stored.
     */
    int keyboardHeight;
    SoftInputPopup keyboardWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments Bundle; every value below is read from
        // it.
        Bundle args = getArguments();
        textContent = args.getString("textContent");
        mColor = args.getInt("colorStr");
        locationY = args.getFloat("locationY");
        locationX = args.getFloat("locationX");
        animate = args.getBoolean("anim");
        isMainPage = args.getBoolean("mainPage");
        alignTop = args.getBoolean("is_align_top");
        // Runs handlerCallback on the main thread; the timer is started only on the start-position
        // path of onCreateView.
        handler = new TimedHandler(Looper.getMainLooper(), handlerCallback);
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_color_bar_show);
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        keyboardHeight = SettingsStore.CameraPrefs.INSTANCE.getInt(20003, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A listener passed to setListener before attach is replaced here: with no parent
            // fragment, the cast of null succeeds and stores null, while a failed cast leaves the
            // earlier value in place.
            listener = (OnTextResultListener) getParentFragment();
        } catch (Exception e) {
            // the parent fragment does not have to be a listener
        }
    }

    public void setListener(OnTextResultListener listener) {
        this.listener = listener;
    }

    public interface OnTextResultListener {
        void onTextResult(boolean confirm, String text, int color, Bitmap bmp);
    }

    OnTextResultListener listener;

    @Override
    public void onDetach() {
        // Clearing the listener here stops a late animation or key callback from reporting to a
        // detached host.
        listener = null;
        if (animator != null) {
            animator.removeUpdateListener(animatorUpdateListener);
            animator.removeListener(animatorListener);
            animator.removeAllListeners();
            animator.cancel();
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_text, container, false);
        editText = (KeyDownEditText) view.findViewById(R.id.et_frag_text);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_frag_text);
        effectsButton = (EffectsButton) view.findViewById(R.id.btn_frag_text_dialog);
        colorPicker = (ColorPicker) view
                .findViewById(R.id.iv_frag_text_paint_colorview);
        colorPicker.setColorPickerCallBack(colorPickerListener);
        effectsButton.setOnClickEffectButtonListener(effectButtonListener);

        rootLayout.setOnClickListener(rootClickListener);
        editText.addTextChangedListener(mTextWatcher);
        editText.setOnEditorActionListener(editorActionListener);

        // The text watcher is already registered, so this also applies the length-based font size
        // and the 30-unit limit to the initial text.
        editText.setText(textContent);
        editText.setTextColor(mColor);
        editText.setKeyDownLsn(keyDownListener);
        // Background taps confirm the edit, so they stay disabled until the keyboard is shown or
        // the slide animation ends.
        rootLayout.setClickable(false);
        // The notch offset is applied only on the main page, where getNavigationBarHeight also
        // returns 0.
        if (getContext() != null && isMainPage) {
            //适配齐刘海
            if (ScreenUtils.instance.hasNotch(getContext())) {
                RelativeLayout effectLayout = (RelativeLayout) view.findViewById(R.id.rl_frag_text_tools);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) effectLayout.getLayoutParams();
                lp.topMargin += ScreenUtils.instance.getNotchStatusBarHeight(getContext());
                effectLayout.setLayoutParams(lp);
            }
        }
        // When animate is false, the colour bar skips its show animation and the effects button's
        // right margin is set to 0 instead.
        if (animate) {
            colorPicker.startAnimation(showAnimation);
        } else {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) effectsButton.getLayoutParams();
            layoutParams.rightMargin = 0;
            effectsButton.setLayoutParams(layoutParams);
            effectsButton.invalidate();
        }
        // Margins keep the field's width equal to the final one: with locationX = 100 px and 16 dp
        // = 48 px, the right margin is 96 - 100 = -4, so the space is parent width minus 96 px;
        // the bottom margin of -locationY likewise keeps the full parent height available.
        if (locationY != 0) {
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin=(int)locationX;
            layoutParams.topMargin=(int)locationY;
            layoutParams.rightMargin=DisplayUtils.dpToPx(16)* 2 -(int)locationX;
            layoutParams.bottomMargin=-(int)locationY;
            editText.setLayoutParams(layoutParams);
            // Starts the timer that calls handlerCallback, which waits for a measured height and
            // then starts the slide.
            handler.startRepeating(0,10);
        } else {
            if (keyboardHeight!=0) {// priority to use cache
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) editText.getLayoutParams();
                layoutParams.bottomMargin = keyboardHeight + getNavigationBarHeight();
                editText.setLayoutParams(layoutParams);
            }
            // Handler bound to the calling (main) thread; after 220 ms it opens the keyboard and
            // only then enables background taps.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showSoftInput2(editText);
                    if (rootLayout!=null){
                        rootLayout.setClickable(true);
                    }
                }
            }, 220);
        }
        return view;
    }

    /**
     * Returns 0 on the main page or when the reported navigation bar height is not positive;
     * otherwise that height, so the field clears the bar.
     */
    int getNavigationBarHeight() {
        return isMainPage || ScreenInfo.getNavigationBarHeight(getContext()) <= 0 ? 0 : ScreenInfo.getNavigationBarHeight(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // One watcher per fragment instance; it is kept across later resumes and closed in
        // onDestroy.
        if (getActivity()!=null && keyboardWatcher==null) {
            keyboardWatcher = new SoftInputPopup(getActivity());
            keyboardWatcher.registerLayoutListener();
            keyboardWatcher.heightListener = new OnHeightChangedListener() {
                @Override
                public void onHeightChanged(int height) {
                    // Only the first positive height is used, because the watcher closes itself
                    // right away. On the start-position path the field is left alone here, since
                    // handlerCallback and onAnimationEnd read keyboardHeight instead.
                    if (height > 0 && editText != null) {
                        keyboardWatcher.close();
                        if (locationY==0){
                            RelativeLayout.LayoutParams layoutParams =
                                    (RelativeLayout.LayoutParams) editText.getLayoutParams();
                            layoutParams.bottomMargin = height + getNavigationBarHeight();
                            editText.setLayoutParams(layoutParams);
                        }
                        KeyboardUtils.mHeight = height;
                        SettingsStore.CameraPrefs.INSTANCE.setInt(20003, height);
                        keyboardHeight = height;
                    }
                }
            };
            keyboardWatcher.start();
        }
    }

    boolean alignTop;

    /**
     * Weighs the text, scales the font to it and cuts anything past a weight of 30.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        String result;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // CJK characters count as two
            String temp = s.toString();
            int tempLen = 0;
            String tempStr;
            for (int i = 0; i < temp.length(); i++) {
                tempStr = temp.substring(i, i + 1);
                if (tempStr.matches("[\\u4E00-\\u9FA5]+")) {
                    tempLen += 2;
                } else {
                    tempLen += 1;
                }
            }

            // Weight 10 or less uses 62 dp; each unit beyond 10 removes 4 dp, with a floor of 36:
            // weight 14 gives 62 - 16 = 46 dp, while weight 17 would give 34 and is raised to 36.
            if (tempLen <= 10) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 62);
            } else if (tempLen > 10) {
                int size = 62 - (tempLen - 10) * 4;
                if (size < 36) {
                    size = 36;
                }
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            }

            // Keeps the longest prefix whose running weight stays within 30, since weights only
            // grow. With 29 units used, a following CJK character (31) is dropped along with
            // everything after it. The setText below re-enters this watcher with a weight of at
            // most 30, so it does not truncate again.
            if (tempLen > 30) {
                String temp1 = temp;
                int tempLen1 = 0;
                String tempStr1;
                result = "";
                for (int i = 0; i < temp1.length(); i++) {
                    tempStr1 = temp1.substring(i, i + 1);
                    if (tempStr1.matches("[\\u4E00-\\u9FA5]+")) {
                        tempLen1 += 2;
                    } else {
                        tempLen1 += 1;
                    }
                    if (tempLen1 <= 30) {
                        result += tempStr1;
                    }
                }
                editText.setText(result);
                editText.setSelection(result.length());
            }

        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done action, or an Enter key-down from a hardware keyboard, confirms the edit;
            // returning true consumes the event.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {

                KeyboardUtils.hideSoftInput(getActivity(), editText);
                String text = editText.getText().toString();
                Bitmap bmp = captureBitmap();
                notifyResult(true, text, mColor, bmp);

                return true;
            }
            return false;
        }
    };

    TimedHandler.TimerListener handlerCallback = () -> {
        // After onDestroyView has cleared editText, the timer stops itself.
        if (editText == null && handler != null) {
            handler.cancel();
        } else {
            // Keeps polling until layout has given the field a height, which targetY depends on.
            if (editText == null || editText.getHeight() <= 0) {
                return;
            }
            if (handler != null) {
                handler.cancel();
            }
            // Puts the field's bottom edge on the keyboard's top: for example, 2000 - 800 - 200 -
            // 0 gives a top of 1000 px.
            targetY = mScreenHeight - keyboardHeight - editText.getHeight() - getNavigationBarHeight();
            animator= ValueAnimator.ofFloat(0,1);
            animator.setTarget(editText);
            animator.setDuration(300).start();
            animator.addUpdateListener(this.animatorUpdateListener);
            animator.addListener(this.animatorListener);

        }
    };

    /**
     * Moves the field by the animated fraction t from 0 to 1: the left margin goes from locationX
     * to 16 dp and the top from locationY to targetY. With locationY = 400 and targetY = 1000, t =
     * 0.5 gives a top of 700. The right and bottom margins use the same offset as onCreateView, so
     * the size does not change.
     */
    ValueAnimator.AnimatorUpdateListener animatorUpdateListener=
            new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) editText.getLayoutParams();
            int newLeft=(int)(locationX-(float)animation.getAnimatedValue()*
                    (locationX-DisplayUtils.dpToPx(16)));
            int newTop=(int)(locationY+(float)animation.getAnimatedValue()*(targetY-locationY));
            layoutParams.setMargins(newLeft, newTop,
                    DisplayUtils.dpToPx(16)* 2 -newLeft,-newTop);
            editText.setLayoutParams(layoutParams);
            editText.invalidate();
        }
    };
    AnimatorListenerAdapter animatorListener =new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            rootLayout.setClickable(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {

            // Swaps the absolute margins for bottom alignment above the keyboard and navigation
            // bar, the same layout the non-animated path uses, and then shows the keyboard and
            // enables background taps.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                    RelativeLayout.TRUE);
            layoutParams.bottomMargin = keyboardHeight + getNavigationBarHeight();
            layoutParams.leftMargin = DisplayUtils.dpToPx(16);
            layoutParams.rightMargin = DisplayUtils.dpToPx(16);
            editText.setLayoutParams(layoutParams);
            editText.invalidate();
            KeyboardUtils.showSoftInput2(editText);
            rootLayout.setClickable(true);
        }
    };

    EffectsButton.EffectButtonClickListener effectButtonListener =
            new EffectsButton.EffectButtonClickListener() {
                @Override
                public void onClick2() {
                    Bitmap bmp = captureBitmap();
                    notifyResult(false, editText.getText().toString(), mColor, bmp);
                }
            };

    View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = editText.getText().toString();
            Bitmap bmp = captureBitmap();
            notifyResult(true, text, mColor, bmp);
            KeyboardUtils.hideSoftInput(getActivity(), editText);
        }
    };

    Animation showAnimation;
    ColorPicker.ColorChangeListener colorPickerListener = new ColorPicker.ColorChangeListener() {

        @Override
        public void onColorChanged(int color) {
            mColor = color;
            editText.setTextColor(color);
        }
    };

    boolean isMainPage = false;

    @Override
    public void onDestroyView() {
        // Unhooks the view listeners and drops the view references. Callbacks that test editText
        // for null, such as handlerCallback and the keyboard watcher, then do nothing further.
        if (rootLayout != null) {
            rootLayout.setOnClickListener(null);
            rootLayout = null;
        }
        if (effectsButton != null) {
            effectsButton.setOnClickEffectButtonListener(null);
            effectsButton = null;
        }
        if (colorPicker != null) {
            colorPicker.setColorPickerCallBack(null);
            colorPicker = null;
        }
        if (editText != null) {
            editText.clearFocus();
            editText.removeTextChangedListener(mTextWatcher);
            editText.setOnEditorActionListener(null);
            editText = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        textContent = null;
        // Stops the timer in case the field was never measured, then drops the callbacks and
        // closes the keyboard watcher.
        if (handler != null) {
            handler.cancel();
        }
        handler = null;
        showAnimation = null;
        mTextWatcher = null;
        handlerCallback = null;
        effectButtonListener = null;
        rootClickListener = null;
        colorPickerListener = null;
        if (keyboardWatcher!=null) {
            keyboardWatcher.close();
        }
        super.onDestroy();
    }

    /**
     * Returns null for empty text. Otherwise it snapshots the field from its drawing cache with
     * the cursor hidden, and the cursor stays hidden afterwards.
     */
    public Bitmap captureBitmap() {

        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            // Setting the same text again runs the text watcher, so size and truncation are up to
            // date before the snapshot.
            editText.setText(text);
            editText.setCursorVisible(false);
            editText.invalidate();
            editText.setDrawingCacheEnabled(true);
            editText.buildDrawingCache();
            Bitmap temp = editText.getDrawingCache();
            Bitmap editTextBitmap = null;
            if (temp != null) {
                // The cache bitmap is copied into a mutable ARGB_8888 bitmap because the cache is
                // destroyed on the next line; if no cache was built, the result is null.
                editTextBitmap = temp.copy(Bitmap.Config.ARGB_8888, true);
            }
            editText.destroyDrawingCache();

            return editTextBitmap;
        }
        return null;
    }

    KeyDownEditText.KeyDownListener keyDownListener = new KeyDownEditText.KeyDownListener() {

        @Override
        public void onBackPressed() {
            String text = editText.getText().toString();
            Bitmap bmp = captureBitmap();
            notifyResult(true, text, mColor, bmp);
            KeyboardUtils.hideSoftInput(getActivity(), editText);
        }
    };

    /**
     * Reports at most once per listener: the reference is cleared after the first call, so later
     * triggers, such as back after Done, deliver nothing unless setListener is called again.
     */
    final void notifyResult(boolean confirm, String str, int mColor, Bitmap bmp) {
        if (listener != null) {
            listener.onTextResult(confirm, str, mColor, bmp);
            listener = null;
        }
    }
}
