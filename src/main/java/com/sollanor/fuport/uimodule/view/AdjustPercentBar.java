/*
 * Draws a horizontal slider track with a round thumb, an optional marker dot at a special value,
 * and a value label that floats in a bubble above the thumb or sits centered. It also turns touch
 * input into integer values between a configurable minimum and maximum. Values map to x through
 * pixelsPerStep, which updateGeometry derives once both the size and the range are known; onDraw
 * draws nothing until then. Touch values are snapped to the step size and to the special value
 * before they reach a wrapped LevelChangeListener, and that wrapper also decides when the override
 * text expands in. The label fades in on touch or animateLevel and fades out 1800 ms after
 * scheduleHide, all through handlers and animators on the main thread.
 */
package com.sollanor.fuport.uimodule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.uimodule.R;
import com.sollanor.fuport.uimodule.anim.EaseInterpolators;
import com.lm.components.utils.DisplayUtils;

/**
 * Touch input keeps percent as an absolute value between minValue and maxValue, while the touch
 * math works with offsets from minValue; snapToValue turns an offset back into an absolute value.
 */
public class AdjustPercentBar extends View {
	// 画笔宽度
	int defaultLineWidth = DisplayUtils.dpToPx(1.5f);
	// 圆形滑块半径
	int CIRCLE_RADIUS = DisplayUtils.dpToPx(9f);
	// 纯白/纯黑小园点半径
	int specialDotRadius = DisplayUtils.dpToPx(2f);
	// 两侧留白
	int paddingX = DisplayUtils.dpToPx(68);
	// 滑动误差
	int touchSlop = DisplayUtils.dpToPx(10);
	// 步长
	int defaultStep = 1;

	// 当前值
	int percent;
	// 特殊值，在此处显示小圆点并自动吸附
	int specialValue;


	// 滑动线的Y位置
	int lineY;
	// 整个view宽度
	int viewWidth;
	// viewWidth/2
	int centerX;
	// 整个view高度
	int viewHeight;
	// 是否已经初始化画布尺寸
	boolean geometryReady = false;
	// 每个单位对应的像素宽度
	float pixelsPerStep;
	// 有多少个单位
	private int valueRange;
	// 背景线画笔
	Paint trackPaint;
	// 进度线画笔
	Paint progressPaint;
	// 滑块填充画笔
	Paint sliderPaint;
	// 特殊值小园点填充画笔
	Paint specialDotPaint;
	// 气泡文字画笔
	Paint textPaint;
	/**
	 * Reused by onDraw for text measurement, so no Rect is allocated on each frame.
	 */
	Rect textBounds = new Rect();

	// 点击的是否是band外部
	boolean touchOutsideSlider;
	// 是否从起点开始填充进度线
	boolean fillFromStart = true;
	// 当第一次点击的时候band的数值
	int touchStartPercent;
	// 第一次触摸的点
	float touchDownX;

	// 滑动开关
	boolean touchEnabled = true;
	// 标题文字、当前显示的文字
	String titleText, mText;
	/**
	 * 文字颜色颜色
	 */
	private int textColor = 0;
	/** 文字大小 */
	private float textSize = 0;
	/** 圆形滑块半径 */
	private float sliderRadius = 0;
	/** 画笔宽度 */
	private float lineWidth = 0;

	/**
	 * 文字是否居中显示（居中时不跟随滑块，也不显示气泡）
	 */
	boolean textInCenter = false;

	Context mContext;

	//文字和线的颜色初始化
	int colorWhite;
	int colorWhiteFifty;
	int colorBlack;
	int colorBlackFifty;
	int shadowColor;
	int colorTransparent;

	/**
	 * Chooses the bubble drawable, and showTextNow and animateLevel read it to decide whether to
	 * draw shadows.
	 */
	boolean darkMode;
	/**
	 * Static, so each bubble drawable is loaded at most once and shared by every instance;
	 * setUpUiColor loads each one only when its mode is first used.
	 */
	static Drawable bubbleBlackDrawable;
	static Drawable bubbleWhiteDrawable;

	/**
	 * Integer.MIN_VALUE means nothing is pending; while animateLevel sweeps percent, onDraw labels
	 * the target level held here instead of the intermediate value.
	 */
	int pendingPercent = Integer.MIN_VALUE;

	private boolean twoWayMode;

	/**
	 * Posted by scheduleHide and removed by showTextNow and animateLevel, so only the last
	 * scheduled hide can fire.
	 */
	private Runnable mHideRunnable = new HideTextRunnable();
	/**
	 * Kept so that a new animateLevel call can cancel the previous sequence before it starts its
	 * own.
	 */
	private AnimatorSet showAnimatorSet;
	/**
	 * Mirrors the alpha last passed to setTextAlpha, so setUpUiColor can reapply it and onDraw can
	 * use it for the bubble.
	 */
	private int textAlpha = 0;
	/**
	 * The running fade-out; showTextNow, HideTextRunnable and animateLevel remove its listeners
	 * before they cancel it.
	 */
	ValueAnimator hideAnimator;
	// 文字是否显示
	boolean textShown;

	/**
	 * Values larger than 1 make snapToStep round touch offsets to multiples of this.
	 */
	private int stepSize;

	// 最小最大值域
	private int maxValue;
	private int minValue;
	// 替代文本展开动画的进度
	float animFraction = 0;
	// 数值变化监听
	private LevelChangeListener levelChangeListener;
	// 覆盖默认显示的值
	String overrideText;

	/**
	 * Main-looper handler that carries the delayed start of progressRunnable.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Expands the override text: animFraction runs linearly from 0 to 1 over 250 ms with a redraw
	 * on each frame, and is pinned to exactly 1 at the end so onDraw reaches its fully expanded
	 * branch. The wrapped listener posts it through mHandler after 100 ms, and animateLevel runs
	 * it directly when it ends on the special value.
	 */
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			progressAnimator = ValueAnimator.ofFloat(0F, 1F);
			progressAnimator.setDuration(250);
			progressAnimator.setInterpolator(new LinearInterpolator());
			progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					animFraction = animation.getAnimatedFraction();

					invalidate();
				}
			});
			progressAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);

					animFraction = 1F;
				}
			});
			progressAnimator.start();
		}
	};

	/**
	 * Null until an expansion has been started; it is cancelled and cleared whenever the value
	 * leaves the special value or the range changes.
	 */
	ValueAnimator progressAnimator;
	/**
	 * ARGB color used as the shadow of the track, thumb and centered text in light mode.
	 */
	private static final int MASK_COLOR = 0x40000000;

	public AdjustPercentBar(Context mContext) {
		this(mContext, null);
	}

	public AdjustPercentBar(Context mContext, AttributeSet attrs) {
		this(mContext, attrs, 0);
	}

	/**
	 * Builds the five paints from the radius, line width and text size resolved here. The range
	 * stays 0 until setValueRange or setValueRangeWithText is called.
	 */
	public AdjustPercentBar(Context mContext, AttributeSet attrs, int defStyle) {
		super(mContext, attrs, defStyle);
		this.mContext = mContext;
		// Styled attributes are read only when given; otherwise defaults are used. Colors and
		// paints are always set up.
		if (null != attrs) {
			TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
					R.styleable.AdjustPercentBar);
			titleText = typedArray.getString(R.styleable.AdjustPercentBar_text);
			titleText = (titleText == null ? "" : titleText);
			textColor = typedArray.getColor(R.styleable.AdjustPercentBar_textColor,
					Color.BLACK);
			textSize = typedArray.getDimension(
					R.styleable.AdjustPercentBar_textSize,
					DisplayUtils.dpToPx(14));
			sliderRadius = typedArray.getDimension(
					R.styleable.AdjustPercentBar_sliderRadius,
					CIRCLE_RADIUS);
			lineWidth = typedArray.getDimension(
					R.styleable.AdjustPercentBar_lineWidth,
					defaultLineWidth);
			stepSize = typedArray.getInt(R.styleable.AdjustPercentBar_step, defaultStep);
			typedArray.recycle();
		} else {
			titleText = "";
			textColor = Color.BLACK;
			textSize = DisplayUtils.dpToPx(14);
			sliderRadius = CIRCLE_RADIUS;
			lineWidth = defaultLineWidth;
			stepSize = defaultStep;
		}

			// Shadow layers on lines and circles need software rendering on older API levels, so
			// the view draws on a software layer.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			//	初始化画笔
			colorWhite = ContextCompat.getColor(mContext, R.color.white);// 白色
			colorWhiteFifty = ContextCompat.getColor(mContext, R.color.white_fifty_percent);// 半透明白色
			colorBlack = ContextCompat.getColor(mContext, R.color.black);// 黑色
			colorBlackFifty = ContextCompat.getColor(mContext, R.color.black_fifty_percent);// 半透明黑色
			shadowColor = MASK_COLOR;//阴影颜色
			colorTransparent = ContextCompat.getColor(mContext, R.color.transparent);// 透明色
			progressPaint = new Paint();//白色填充画笔
			progressPaint.setStyle(Paint.Style.FILL);
			progressPaint.setStrokeWidth(lineWidth);//线条的宽度
			progressPaint.setStrokeCap(Paint.Cap.ROUND);//半圆形
			progressPaint.setAntiAlias(true);//除锯齿
			//背景线画笔
			trackPaint = new Paint();
			trackPaint.setStyle(Paint.Style.FILL);
			trackPaint.setStrokeWidth(lineWidth);
			trackPaint.setStrokeCap(Paint.Cap.ROUND);
			trackPaint.setAntiAlias(true);
			//滑块画笔
			sliderPaint = new Paint();
			sliderPaint.setStyle(Paint.Style.FILL);
			sliderPaint.setAntiAlias(true);
			//纯白/纯黑小园点填充画笔
			specialDotPaint = new Paint();
			specialDotPaint.setStyle(Paint.Style.FILL);
			specialDotPaint.setAntiAlias(true);

			textPaint = new Paint();
			textPaint.setTextSize(textSize);
			textPaint.setAntiAlias(true);

			centerTextPaint = new Paint();
			centerTextPaint.setTextSize(textSize);
			centerTextPaint.setAntiAlias(true);

			// Light mode is the default; this call needs every paint above, centerTextPaint
			// included, so it runs last.
			setUpUiColor(false);
	}

	/**
	 * Dark mode draws the track, thumb and dot in black without shadows; light mode uses white
	 * with shadows. Bubble text takes the opposite color to the track, while centered text takes
	 * the same color.
	 */
	public void setUpUiColor(boolean dark){
		progressPaint.setColor(dark ? colorBlack : colorWhite);
		progressPaint.setShadowLayer(DisplayUtils.dpToPx(dark ? 0 : 1), 0, 0, dark ? colorTransparent : shadowColor);

		trackPaint.setColor(dark ? colorBlackFifty : colorWhiteFifty);
		trackPaint.setShadowLayer(DisplayUtils.dpToPx(dark ? 0 : 1), 0, 0, dark ? colorTransparent : shadowColor);

		sliderPaint.setColor(dark ? colorBlack : colorWhite);
		sliderPaint.setShadowLayer(DisplayUtils.dpToPx(dark ? 0 : 3), 0, 0, dark ? colorTransparent : shadowColor);

		specialDotPaint.setColor(dark ? colorBlack : colorWhite);

		textPaint.setColor(dark ? colorWhite : colorBlack);
		centerTextPaint.setColor(dark ? colorBlack : colorWhite);

		// setColor replaces the paint alpha with the color's own alpha, so the current fade level
		// is applied again after recoloring.
		setTextAlpha(textAlpha);

		darkMode = dark;
		//	按风格懒加载气泡背景
		if(darkMode && bubbleBlackDrawable == null){
			bubbleBlackDrawable = getResources().getDrawable(R.drawable.panel_bg_airbubbles_b_n);
		}
		if(!darkMode && bubbleWhiteDrawable == null){
			bubbleWhiteDrawable = getResources().getDrawable(R.drawable.panel_bg_airbubbles_w_n);
		}

		invalidate();
	}

	public void setTextInCenter(boolean textInCenter) {
		this.textInCenter = textInCenter;
	}

	/**
	 * 设置滑块可滑动范围，及特殊值
	 *
	 * @param max 最大值
	 * @param min 最小值
	 * @param specialValue 特殊值
	 * @param isSideToMiddle 是否从起点开始填充进度线
	 */
	public final void setValueRange(int max, int min, int specialValue, boolean isSideToMiddle) {
		// Without override text, the special value only places the dot and drives the snapping.
		setValueRangeWithText(max, min, specialValue, null, isSideToMiddle);
	}

	/**
	 * 替代滑动范围
	 *
	 * @param max 最大值
	 * @param min 最小值
	 * @param specialValue 特殊值
	 * @param overrideText 替代文本，数值等于特殊值时显示此文本而不显示具体数字。传null则不替代
	 * @param isSideToMiddle 是否从起点开始填充进度线
	 */
	public final void setValueRangeWithText(int max, int min, int specialValue,
											String overrideText, boolean isSideToMiddle) {
		// Can be called before layout: geometry is recomputed here only when a size is already
		// known, and otherwise onSizeChanged computes it.
		this.maxValue = max;
		this.minValue = min;

		// Example: a range of 0..100 with special value 150 stores 100 as the special value.
		if (specialValue > this.maxValue || specialValue < this.minValue) {
			// 超出范围时使用最大值
			this.specialValue = this.maxValue;
		} else {
			this.specialValue = specialValue;
		}

		// Counts the values between the two ends; for example, -50..50 gives 100.
		valueRange = this.maxValue - this.minValue;
		this.fillFromStart = isSideToMiddle;

		if (viewWidth > 0 && viewHeight > 0) {
			updateGeometry();
		}

		invalidate();

		this.overrideText = overrideText;

		// Cancel first and reset afterwards: cancel fires onAnimationEnd, which sets animFraction
		// to 1, so the reset to 0 must come after it.
		if (null != progressAnimator) {
			progressAnimator.cancel();
			progressAnimator = null;
		}
		animFraction = 0;
	}

	/**
	 * @dw 计算绘制信息
	 */
	private void updateGeometry() {
		// 水平中心位置
		centerX = viewWidth / 2;
		//第一根线中心Y位置
		lineY = DisplayUtils.dpToPx(63);
		//每个单位的像素宽度
		pixelsPerStep = (viewWidth - paddingX * 2) / (float) valueRange;
		//初始化完成
		geometryReady = true;
		// Example: a width of 1000 px with 180 px of padding on each side and a range of 100 gives
		// 640 / 100 = 6.4 px per value.
		invalidate();
	}

	/**
	 * Draws the track, the progress line, the thumb, the special dot, the optional bubble and then
	 * the label, in that order, so later items sit on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!geometryReady) {
			return;
		}
		//第一根线的X终点位置(滑块的所在的X位置）
		float sliderX = paddingX + (percent - minValue) * pixelsPerStep;
		//第二根线的X终点位置(纯白/纯黑小园点所在的X位置)
		float specialValueX = paddingX + (specialValue - minValue) * pixelsPerStep;
		//绘制背景线
		canvas.drawLine(paddingX, lineY, viewWidth - paddingX, lineY, trackPaint);
		//绘制进度线
		if(fillFromStart){
			// Fills from the left end up to the thumb.
			canvas.drawLine(paddingX, lineY, sliderX, lineY, progressPaint);
		}else{
			// Otherwise fills between the thumb and the special value, on whichever side of it the
			// thumb is.
			canvas.drawLine(sliderX, lineY, specialValueX, lineY, progressPaint);
		}

		//绘制滑块
		canvas.drawCircle(sliderX, lineY, sliderRadius, sliderPaint);

		//绘制特殊值小圆点
		if(specialValue >= minValue && specialValue <= maxValue && hasSpecialValue()){
			// Through hasSpecialValue, the dot is hidden for 0-based ranges whose special value is
			// 0 or 100.
			canvas.drawCircle(specialValueX, lineY, specialDotRadius, specialDotPaint);
		}

		// During animateLevel the label shows the target level while the thumb is still sweeping
		// toward it.
		int percentValue = pendingPercent == Integer.MIN_VALUE ? percent : pendingPercent;
		String valueText;
		// Shows the number while animFraction is 0 and the override text once the expansion has
		// started; with no override text the value is empty, so nothing below this point is drawn.
		if(animFraction == 0){
			valueText = String.valueOf(percentValue);
		}else if(overrideText == null){
			valueText = "";
		}else{
			valueText = overrideText;
		}

		// Title and value are joined with a space only when both are present; an empty value
		// leaves mText empty even when a title is set.
		if(!TextUtils.isEmpty(titleText) && !TextUtils.isEmpty(valueText)){
			mText = titleText + " " + valueText;
		}else{
			mText = valueText;
		}
		// mText is also read by showTextNow, which will not show the label while it is empty.
		if(TextUtils.isEmpty(mText)){
			return;
		}
		Paint usingPaint = textInCenter ? centerTextPaint : textPaint;
		// Measured with textPaint even when the text is centered; both paints have the same text
		// size, so the width still matches.
		textPaint.getTextBounds(mText, 0, mText.length(), textBounds);
		//当前文字宽度
		int tWidth = textBounds.width();

		//y轴文字的距离
		int height = DisplayUtils.dpToPx(textInCenter ? 26.5f : 34.5f);//气泡字体上移的

		//	居中文字，文本X位置
		int tX = (textInCenter ? centerX : (int) sliderX) - tWidth / 2
				- DisplayUtils.dpToPx(1);

		// The baseline sits 34.5dp above the track under the bubble and 26.5dp above it when
		// centered; x centers the text on the thumb or on the view center, moved 1dp to the left.
		int tY = lineY - height;

		// 是否使用气泡
		Drawable bubble = darkMode
				? bubbleBlackDrawable : bubbleWhiteDrawable;

		// The bubble only follows the thumb; centered text, or a drawable that is not loaded, gets
		// no bubble.
		if (!textInCenter && bubble != null) {
			// 气泡宽度需要保持居中
			int bubbleWidth = Math.max(tWidth, bubble.getIntrinsicWidth());
			float bubbleStartX;

			int bubbleAlpha;

			// 如果存在文字替换，显示时应有展开动画
			if(animFraction == 1){
				// At full expansion the bubble is one intrinsic width wider than the larger of the
				// text width and the intrinsic width, and it follows the text fade.
				bubbleAlpha = textAlpha;
				bubbleWidth += bubble.getIntrinsicWidth();
			}else if(animFraction > 0){
				// During the expansion the bubble is opaque and its width grows linearly.
				bubbleAlpha = 255;
				// Example: intrinsic width 40 and text width 60 give 40 + 10 + 20 = 70 at fraction
				// 0.5 and 100 at fraction 1, which matches the branch above.
				int widthDiff = bubbleWidth - bubble.getIntrinsicWidth();
				bubbleWidth = (int) ((int) (bubble.getIntrinsicWidth() + widthDiff * animFraction)
						+ bubble.getIntrinsicWidth() * animFraction);
			}else{
				// Before any expansion the bubble is as wide as the larger of the text and
				// intrinsic widths, and it fades with the text.
				bubbleAlpha = textAlpha;
			}
			// Centered horizontally on the thumb.
			bubbleStartX = (int) sliderX - bubbleWidth / 2f;

			// 气泡距离进度线固定距离
			float bubbleStartY = (float) lineY - DisplayUtils.dpToPx(25 + 32);

			bubble.setAlpha(bubbleAlpha);
			// Bounds start at 0,0 and the canvas is translated instead; the restore below keeps
			// the translation from shifting the text.
			bubble.setBounds(0, 0, bubbleWidth, bubble.getIntrinsicHeight());
			canvas.save();
			canvas.translate(bubbleStartX, bubbleStartY);
			bubble.draw(canvas);
			canvas.restore();
		}

		// 文字展开效果
		if(animFraction > 0 && animFraction < 1){
			// The text fades in with the expansion; the paint alpha is restored afterwards because
			// setTextAlpha owns the resting alpha.
			int originAlpha = usingPaint.getAlpha();
			usingPaint.setAlpha((int) (animFraction * 255));
			canvas.drawText(mText, tX, tY, usingPaint);
			usingPaint.setAlpha(originAlpha);
		}else{
			canvas.drawText(mText, tX, tY, usingPaint);
		}
	}

	/**
	 * 是否显示特殊值小圆点，并在其附近自动吸附
	 */
	private boolean hasSpecialValue() {
		// For example, 0..100 with special value 50 gives true, 0..100 with special value 100
		// gives false, and -50..50 with special value 0 gives true.
		return minValue != 0 || (specialValue != 0 && specialValue != 100);
	}

	/**
	 * 触控事件
	 *
	 * 根据触摸事件更新滑动条值
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a tap animation runs, events are consumed but ignored, and onTouchHandled is not
		// called.
		if (!touchEnabled) {
			return true;
		}
		// On DOWN, x must lie within the display width minus the padding, widened by touchSlop on
		// each side; the right limit uses the display width, not the view width. y must lie within
		// viewHeight - lineY of the track, the same distance above the track as below it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 横向点击范围内才算有效点击
			if (event.getX() < (paddingX - touchSlop)
					|| event.getX() > ScreenInfo.getDisplayMetrics().widthPixels
							- (paddingX - touchSlop)) {
				// 返回false，不处理此事件
				return false;
			}
		}
		//触摸点距离第二根线的纵向距离是否在指定范围内
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& Math.abs(event.getY() - lineY) > viewHeight - lineY) {
			// Returning false on DOWN means the rest of this gesture is not delivered to this
			// view.
			return false;
		}
		// 目标值
		final int toValue;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showTextNow();
			// Start value for dragging; it is reset below if the press moves the thumb.
			touchStartPercent = percent;
			//获取按下时的X触摸点
			float touchX = event.getX();
			//获取按下时的Y触摸点
			float touchY = event.getY();
			//当前滑块的X点
			float sliderX = paddingX + (percent - minValue) * pixelsPerStep;

			// 触控点有效区域为“当前点+-（2.5）倍半径”
			touchOutsideSlider = !(
					//如果按下时的X触摸点 到滑块距离〈( CIRCLE_RADIUS * 2.5)
					Math.abs(touchX - sliderX) <= (CIRCLE_RADIUS * 2.5)
							// 如果按下时y轴触摸点到lineY的距离 <(CIRCLE_RADIUS * 2.5)
							&& Math.abs(touchY - lineY) <= (CIRCLE_RADIUS * 2.5));
			// The press counts as on the thumb inside a square of 2.5 CIRCLE_RADIUS on each side
			// of its center; touchDownX anchors the later drag offsets.
			touchDownX = event.getX();

			//按下的百分比
			int newDownPercent = snapToValue((int) ((touchDownX - paddingX) / pixelsPerStep));

			// The thumb jumps to the pressed value at once, whether or not the press was on the
			// thumb. Example: padding 180 px, 6.4 px per value and min 0 give (500 - 180) / 6.4 =
			// 50 for a press at x 500.
			if (percent != newDownPercent) {
				percent = newDownPercent;
				// 以按下后的值作为拖动起点
				touchStartPercent = percent;
				if (null != levelChangeListener) {
					levelChangeListener.onLevelChanged(percent);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// 抬起手指后，如果当前点在外部点击区域，直接将滑块移动到指定点，如果在band上，移动到空白点则滑块不动
			float touchUpX = event.getX();
			// A short tap of up to 3dp of travel, away from the thumb, sets the tapped value and
			// commits it; anything else commits the current value.
			if (touchOutsideSlider
					&& Math.abs(touchUpX - touchDownX) <= DisplayUtils.dpToPx(3)) {
				toValue = snapToValue((int) ((touchUpX - paddingX) / pixelsPerStep));

				if (null != levelChangeListener) {
					// percent and both callbacks change only when a listener is attached.
					percent = toValue;
					levelChangeListener.onLevelChanged(toValue);
					levelChangeListener.onLevelCommitted(toValue);
				}

				// The animator interpolates percent from fromValue to toValue over 50 ms, and
				// touch stays disabled until the animator ends.
				final int fromValue = percent;
				touchEnabled = false;
				ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
				animator.setTarget(this);// 这个target可以更容易清理动画对象
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float step = (float) animation.getAnimatedValue();

						percent = (int) (fromValue + (toValue - fromValue) * step);
						invalidate();
					}
				});
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						touchEnabled = true;

						super.onAnimationEnd(animation);
					}
				});
				animator.setDuration(50);
				animator.setInterpolator(new AccelerateDecelerateInterpolator());
				animator.start();
			}else{
				// 拖动结束或点击滑块后，提交当前值
				if (null != levelChangeListener) {
					levelChangeListener.onLevelCommitted(percent);
				}
			}
			// In every case the label fades out 1800 ms after the finger lifts.
			scheduleHide();
			break;
		case MotionEvent.ACTION_MOVE:
			showTextNow();
			float moveX = event.getX();
			// The drag offset is added to the start value in whole values, and the cast truncates
			// toward zero. Example: start 30, min 0, 6.4 px per value and 23 px to the right give
			// 30 + 3 = 33, which is then snapped.
			int byValue = touchStartPercent - minValue + (int) ((moveX - touchDownX) / pixelsPerStep);

			toValue = snapToValue(byValue);
			// As with a tap, percent follows the finger only when a listener is attached.
			if (null != levelChangeListener) {
				if (percent != toValue) {
					percent = toValue;
					levelChangeListener.onLevelChanged(percent);
				}
			}
			invalidate();
			break;
		// Cancel commits the current value like a lift, but without the tap logic.
		case MotionEvent.ACTION_CANCEL:
			scheduleHide();

			if (null != levelChangeListener) {
				levelChangeListener.onLevelCommitted(percent);
			}
			break;
		}
		// Called after every event that gets past the gates above.
		if(null != levelChangeListener){
			levelChangeListener.onTouchHandled();
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Uses the measured size and recomputes geometry only when that size has actually changed.
		if (viewHeight != getMeasuredHeight() || viewWidth != getMeasuredWidth()) {
			viewWidth = getMeasuredWidth();
			viewHeight = getMeasuredHeight();

			updateGeometry();
		}
	}

	/**
	 * Sets the value directly, with no clamping, no snapping and no listener callbacks.
	 */
	public void setPercent(int percent) {
		this.percent = percent;
		invalidate();
	}

	public int getPercent() {
		return percent;
	}

	/**
	 * 确定step，不能任意移动
	 */
	private int snapToValue(int value) {
		// Takes an offset from minValue and rounds it to the step. It then clamps: above
		// valueRange gives maxValue, zero or less gives minValue, and otherwise minValue is added
		// back. Example: -50..50 with special value 0: offset 52 gives 2, which snaps to 0, while
		// offset 53 stays 3.
		if (stepSize > 1) {
			value = snapToStep(value);
		}
		if (value > valueRange) {
			// 点击范围不在正常范围内
			value = maxValue;
		} else if (value <= 0) {
			value = minValue;
		} else {
			value += minValue;
		}

		// 当移动到特殊值附近时，自动吸附
		if (hasSpecialValue()
				&& (value >= (specialValue - 2) && value <= (specialValue + 2))) {
			return specialValue;
		} else {
			return value;
		}
	}

	/**
	 * 按步长取整 如步长为2，则有效平移量为0，2，4，6……
	 */
	private int snapToStep(int fromPx) {
		// Rounds half up to a multiple of stepSize; with a step of 5, 7 gives 5 and 8 gives 10.
		// The rounding applies to the offset from minValue, not to the absolute value.
		return fromPx % stepSize >= stepSize / 2f ? (fromPx / stepSize + 1)
				* stepSize
				: (fromPx / stepSize) * stepSize;
	}

	/**
	 * onLevelChanged fires for each new value during touch, onLevelCommitted once on lift or
	 * cancel, and onTouchHandled after each handled event.
	 */
	public interface LevelChangeListener {
		// 滑动方块数值改变
		void onLevelChanged(int level);

		// 滑动松开后的数值
		void onLevelCommitted(int level);

		// 触摸事件处理完毕
		void onTouchHandled();
	}

	/**
	 * Wraps the given listener so that value changes also drive the override text: resting on the
	 * special value for 100 ms starts the expansion, and any other value collapses it. Each call
	 * replaces the previous wrapper.
	 */
	public void setOnLevelChangeListener(final LevelChangeListener listener) {
		levelChangeListener = new LevelChangeListener() {
			@Override
			public void onLevelChanged(int level) {
				// Removing the pending post first means only the latest change can start the
				// expansion, so a quick drag past the special value does not trigger it.
				mHandler.removeCallbacks(progressRunnable);
				if(overrideText != null && level == specialValue){
					mHandler.postDelayed(progressRunnable, 100);
				}else{
					if(progressAnimator != null){
						progressAnimator.cancel();
						progressAnimator = null;
					}
					// Reset after the cancel, because cancelling ends the animator and its end
					// listener sets animFraction to 1.
					animFraction = 0;
				}
				listener.onLevelChanged(level);
			}

			@Override
			public void onLevelCommitted(int level) {
				listener.onLevelCommitted(level);
			}

			@Override
			public void onTouchHandled() {
				listener.onTouchHandled();
			}
		};
	}


	@SuppressWarnings("deprecation")
	@Override
	public void buildDrawingCache(boolean autoScale) {
		// Below Android M the drawing cache is skipped when width * height * 4 bytes would reach
		// 800 MiB; the long cast keeps the product from overflowing int.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
				|| (getWidth() * (long) getHeight() * 4L < 800 * 1024 * 1024)) {
			super.buildDrawingCache(autoScale);
		}
	}


	@Override
	public void buildDrawingCache() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
				|| (getWidth() * (long) getHeight() * 4L < 800 * 1024 * 1024)) {
			super.buildDrawingCache();
		}
	}

	/**
	 * Takes effect on the next redraw, since nothing is invalidated here.
	 */
	public void setLevelAdjustBarTitle(String title) {
		titleText = title;
	}

	/**
	 * Cancels a pending hide, then makes the label fully opaque unless it is already shown or has
	 * no text yet. mText is set only in onDraw, so before the first draw this has no visible
	 * effect.
	 */
	private void showTextNow(){
		removeCallbacks(mHideRunnable);
		if(textShown || TextUtils.isEmpty(mText)){
			return;
		}
		if(hideAnimator != null){
			hideAnimator.removeAllListeners();
			hideAnimator.cancel();
		}
		// Centered text gets a shadow only in light mode while it is shown; HideTextRunnable
		// removes it again.
		centerTextPaint.setShadowLayer(DisplayUtils.dpToPx(darkMode ? 0 : 3),
				0, 0, shadowColor);

		setTextAlpha(255);

		textShown = true;
		invalidate();
	}

	final void scheduleHide(){
		removeCallbacks(mHideRunnable);
		// Restarting the delay means the label hides 1800 ms after the last call.
		postDelayed(mHideRunnable, 1800);
	}

	final class HideTextRunnable implements Runnable {


		@Override
		public void run() {
			// Nothing to do if the label is already hidden or already fading out.
			if(!textShown){
				return;
			}

			// hide text
			if(hideAnimator != null){
				hideAnimator.removeAllListeners();
				hideAnimator.cancel();
			}
			centerTextPaint.setShadowLayer(0, 0, 0, shadowColor);

			// With a single value the animator runs toward 1, and 1 minus its value fades the
			// alpha from 255 to 0 over 300 ms.
			hideAnimator = ValueAnimator.ofFloat(1);
			hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					float value = 1 - (float) animator.getAnimatedValue();
					int animAlpha = (int) (value * 255);
					setTextAlpha(animAlpha);
					invalidate();
				}
			});
			hideAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					super.onAnimationEnd(animator);
				}
			});
			hideAnimator.setDuration(300);
			hideAnimator.start();
			// Marked hidden as soon as the fade starts, so a showTextNow call during the fade
			// cancels it and restores full alpha.
			textShown = false;
		}
	};

	//	Centerline數值文字
	Paint centerTextPaint ;

	/**
	 * Animates to level with the given title, fading the thumb and text out and back in, with no
	 * completion callback.
	 */
	public final void showLevelWithText(int level, String text){
		animateLevel(level, text, true, null);
	}

	/**
	 * 以动画方式切换到指定数值，并更新标题文字
	 */
	public final void animateLevel(final int level, final String text, final boolean autoCancelCover, final Runnable runnable){
		// hide text
		removeCallbacks(mHideRunnable);
		// Cancelling runs the previous set's end listener, so its pending percent and title are
		// applied before this run starts.
		if(showAnimatorSet != null){
			showAnimatorSet.cancel();
		}
		// In light mode the thumb shadow is removed while the thumb fades; restoreAfterAnimation
		// puts it back.
		if(!darkMode){
			sliderPaint.setShadowLayer(DisplayUtils.dpToPx(0), 0, 0, colorTransparent);
		}

		// hide slider, if covered then restore visibility
		setAlpha(1f);
		// The sweep covers the last 20 values before level, or starts at 0 when level is below 20;
		// for example, level 50 sweeps from 30 to 50 and level 12 from 0 to 12.
		final int toValue2 = level >= 20 ? level - 20 : 0;
		final int byValue2 = level >= 20 ? 20 : level;

		// First 100 ms: the thumb, and the text if it is shown, fade out when autoCancelCover is
		// set and stay opaque otherwise.
		ValueAnimator hideAnim = ValueAnimator.ofFloat(1, 0);
		hideAnim.setDuration(100);
		hideAnim.setInterpolator(EaseInterpolators.easeInStrong());
		hideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				if (autoCancelCover) {
					int alpha = (int) (value * 255);
					sliderPaint.setAlpha(alpha);
					if (textShown) {
						setTextAlpha(alpha);
					}
				} else {
					sliderPaint.setAlpha(255);
					if (textShown) {
						setTextAlpha(255);
					}
				}
				invalidate();
			}
		});

		// Next 320 ms: they fade back in while percent sweeps toward the level.
		ValueAnimator progressAnim = ValueAnimator
				.ofFloat(0, 1);
		progressAnim.setDuration(320);
		progressAnim.setInterpolator(EaseInterpolators.easeOutSoft());
		progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				if (autoCancelCover) {
					int alpha = (int) (value * 255);
					sliderPaint.setAlpha(alpha);
					setTextAlpha(alpha);
				} else {
					sliderPaint.setAlpha(255);
					setTextAlpha(255);
				}
				// 动画过程中滑块数值逐步增加到目标值
				percent = (int)(value * byValue2) + toValue2;
				invalidate();
			}
		});
		progressAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// At the start of the sweep the label is marked shown, any fade-out is stopped and
				// its alpha is reset to 0 so it fades in with the thumb; pendingPercent makes it
				// show the target level at once.
				if(!textShown){
					textShown = true;
					if(hideAnimator != null){
						hideAnimator.removeAllListeners();
						hideAnimator.cancel();
					}
				}
				setTextAlpha(0);
				titleText = text;
				pendingPercent = level;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		showAnimatorSet = new AnimatorSet();
		// hideAnim must finish before progressAnim starts.
		showAnimatorSet.playSequentially(hideAnim, progressAnim);
		showAnimatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				restoreAfterAnimation();
				// Landing on the special value starts the override expansion at once, instead of
				// after the wrapped listener's 100 ms delay.
				if (percent == specialValue) {
					progressRunnable.run();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			// Runs on end, which also follows a cancel, so the slider shadow, alpha and final
			// percent are always put back and the hide is scheduled.
			private void restoreAfterAnimation() {
				if(!darkMode){
					sliderPaint.setShadowLayer(DisplayUtils.dpToPx(3), 0, 0, shadowColor);
				}
				sliderPaint.setAlpha(255);

				// pendingPercent is cleared so that onDraw goes back to labelling percent.
				if (pendingPercent != Integer.MIN_VALUE) {
					percent = pendingPercent;
					pendingPercent = Integer.MIN_VALUE;
				}
				titleText = text;
				invalidate();
				scheduleHide();
				// runnable is called last, after all state has been restored and the hide
				// scheduled.
				if (runnable != null) {
					runnable.run();
				}
			}
		});
		showAnimatorSet.start();
	}

	/**
	 * Sets both text paints so that switching textInCenter keeps the same fade; textAlpha also
	 * drives the bubble alpha in onDraw.
	 */
	void setTextAlpha(int alpha){
		textAlpha = alpha;
		centerTextPaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
	}

	public void setIsTwoWayMode(boolean twoWayMode) {
		this.twoWayMode = twoWayMode;
	}
}
