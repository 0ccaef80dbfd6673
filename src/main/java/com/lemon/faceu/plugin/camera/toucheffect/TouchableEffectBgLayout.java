/*
 * A background layout with an upper panel, a lower panel and a content area that receives touches.
 * Every event first goes to a GestureDetector, which forwards single taps to the GestureCallback.
 * Pointer changes are then recorded in a TouchPointTracker, and the tracker's arrays are handed to
 * the MultiTouchListener. ACTION_DOWN starts a fresh tracker for each gesture and also reports a
 * stats event about the current sticker. Touches are handled only after onAttachedToWindow has
 * created the detector and registered the listener.
 */
package com.lemon.faceu.plugin.camera.toucheffect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.effectstg.EffectGroupCache;
import com.sollanor.fuport.common.effectstg.EffectGroupInfo;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.libcamera.R;
import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;

public class TouchableEffectBgLayout extends RelativeLayout implements View.OnTouchListener {

    /**
     * Move throttle state. A move arriving within moveIntervalMs of the last processed move is
     * dropped.
     */
    long lastMoveTime = 0;
    int moveIntervalMs = 1;

    long lastEventTime = 0;
    View rootView;
    View contentView;
    View bottomView;
    View upView;
    GestureDetector gestureDetector;
    GestureBgLayout.GestureCallback gestureListener;
    /**
     * Stored by setPanelHeights. upHeight becomes the y offset passed to collectTouchInfo.
     */
    int bottomHeight = 0;
    int upHeight = 0;

    private MultiTouchListener multiTouchListener;

    TouchPointTracker touchTracker;

    public TouchableEffectBgLayout(Context context) {
        super(context);
        init(context);
    }

    public TouchableEffectBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchableEffectBgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this as the parent attaches the layout's views directly to this view.
     */
    private void init(Context context) {
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.layout_touchable_effect_bg, this);
        contentView = rootView.findViewById(R.id.view_bg_content);
        bottomView = rootView.findViewById(R.id.view_bg_bottom);
        upView = rootView.findViewById(R.id.view_bg_up);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guard keeps a re-attach from replacing the detector.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), gestureCallback);
            contentView.setOnTouchListener(this);
        }
    }

    /**
     * Casts the panels' params to LinearLayout.LayoutParams, so in the inflated layout both panels
     * must sit inside a LinearLayout.
     */
    public final void setPanelHeights(int upPanelHeight, int bottomPanelHeight) {
        LinearLayout.LayoutParams upLayoutParams = (LinearLayout.LayoutParams) this.upView.getLayoutParams();
        upLayoutParams.height = upPanelHeight;
        upView.setLayoutParams(upLayoutParams);

        LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) this.bottomView.getLayoutParams();
        bottomLayoutParams.height = bottomPanelHeight;
        bottomView.setLayoutParams(bottomLayoutParams);

        bottomHeight = bottomPanelHeight;
        upHeight = upPanelHeight;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        // Id of the pointer at the action index. For ACTION_MOVE that index is 0, and the move
        // branch does not use the id.
        int id = motionEvent.getPointerId(motionEvent.getActionIndex());
        lastEventTime = System.currentTimeMillis();
        // The mask strips the pointer index bits, the same as getActionMasked.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                long currTime = System.currentTimeMillis();
                if (currTime - lastMoveTime > moveIntervalMs) {
                    touchTracker.updateMove(motionEvent);
                    lastMoveTime = System.currentTimeMillis();
                }else{
                    // A throttled move returns before the listener is called.
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                HashMap<String, Object> valMap = new HashMap();
                EffectGroupInfo groupInfo = EffectGroupCache.getInstance().getGroupInfo(GlobalConfig.timestamp);
                EffectInfo effectInfo = null;
                // inflate with a parent returns that parent, so this compares this layout's own id
                // to pick which delay time selects the effect.
                if (rootView.getId() == R.id.rl_toucheffect_background) {
                    effectInfo = EffectStgManager.getInstance().getEffect(GlobalConfig.delayTime);
                } else {
                    effectInfo = EffectStgManager.getInstance().getEffect(GlobalConfig.lastDelayTime);
                }

                // The event is reported only when both the effect and its group are found.
                if (effectInfo != null && groupInfo != null) {
                    valMap.put("sticker_id", effectInfo.getEffectId());
                    valMap.put("sticker", effectInfo.getName());
                    valMap.put("sticker_category", groupInfo.getGroupName());
                    valMap.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");
                    if (!GlobalConfig.primaryMode) {
                        // Outside primary mode, code 1001 is reported as "pic" and any other value
                        // as "video".
                        valMap.put("type", GlobalConfig.code == 1001 ? "pic" : "video");
                    } else {
                        valMap.put("type", "unknown");
                    }

                    StatsReporter.reportEventWithParams("switch_touch_effect_sticker", valMap);
                }

                // Replacing the tracker drops every point left from the previous gesture.
                touchTracker = new TouchPointTracker();
                touchTracker.addTouchPoint(new TouchPoint(id, motionEvent.getX(), motionEvent.getY(),
                        motionEvent.getPressure(), motionEvent.getSize()));
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchTracker.releasePointer(id);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                int pointerIndex = motionEvent.getActionIndex();
                // Coordinates come from the new pointer's index, not from index 0.
                touchTracker.addTouchPoint(new TouchPoint(id, motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex),
                        motionEvent.getPressure(pointerIndex), motionEvent.getSize(pointerIndex)));
                break;

            case MotionEvent.ACTION_POINTER_UP:
                touchTracker.releasePointer(id);
                break;

            default:
                break;
        }
        // Whenever collectTouchInfo returns true, it overwrites this with milliseconds since the
        // tracker was created, and that value is what reaches the listener.
        touchTracker.elapsedTime = motionEvent.getEventTime();

        // pass the collected touch info to the multi-touch listener
        int bottomColumnHeight = ScreenInfo.getRealScreenHeight(FuCore.mContext) - getBottom();
        if (touchTracker != null && touchTracker.collectTouchInfo(upHeight, bottomColumnHeight)) {
            if (multiTouchListener != null) {
                // The tracker's own arrays are passed, and later events refill them, so a listener
                // that keeps them must copy them.
                multiTouchListener.onMultiTouch(touchTracker.getPointerCount(),
                        touchTracker.pointerIds,
                        touchTracker.actionTypes,
                        touchTracker.xs,
                        touchTracker.ys,
                        touchTracker.pressures,
                        touchTracker.sizes,
                        touchTracker.elapsedTime);
                Logger.i("TouchableEffectBgLayout", "transferTouchInfo OnMultiTouch()");
            }
        }
        // Every event is consumed, so the content view receives the rest of the gesture.
        return true;
    }


    /**
     * Only single-tap-up does any work. Returning false from onDown does not stop the detector
     * from seeing later events, because onTouch feeds it every event.
     */
    GestureDetector.OnGestureListener gestureCallback = new GestureDetector.OnGestureListener() {
        public final boolean onDown(MotionEvent event) {
            return false;
        }

        public final void onShowPress(MotionEvent event) {
        }

        public final boolean onSingleTapUp(MotionEvent event) {
            if (gestureListener != null) {
                gestureListener.onSingleTap(event);
            }

            return false;
        }

        public final boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
            return false;
        }

        public final void onLongPress(MotionEvent event) {
        }

        public final boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
            return false;
        }
    };

    public void setGestureLsn(GestureBgLayout.GestureCallback gestureLsn) {
        this.gestureListener = gestureLsn;
    }


    public void setOnMultiTouchListener(MultiTouchListener multiTouchListener) {
        this.multiTouchListener = multiTouchListener;
    }


    /**
     * Each array holds pointerCount entries in the same order, with ys already shifted into the
     * render view's space.
     */
    public interface MultiTouchListener {
        void onMultiTouch(int pointerCount, int[] pointerIds, int[] actionTypes, float[] xs, float[] ys, float[] pressures, float[] sizes, long elapsedTime);
    }
}
