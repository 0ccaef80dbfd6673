/*
 * Runs a game sticker effect over a wrapped view tree. On start, ViewBackup hides or shows parts
 * of the wrapper's view and records each changed view's original and applied state. On stop, any
 * property still at its applied value is put back. While active, the effect listens for the
 * "GoBackgroundEvent" bus event and for record commands from EffectEngineWrapper, and both drive
 * the main effect's timer. onStart must run before onStop, because onStop reads the state map that
 * onStart builds. The back key is consumed while the main effect is running or its timer state is
 * 0.
 */
package com.sollanor.fuport.effect.gameeffect.engine;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.sollanor.fuport.effect.gameeffect.base.CompositeEffect;
import com.sollanor.fuport.effect.gameeffect.base.CompositeTimedEffect;
import com.sollanor.fuport.effect.gameeffect.base.CurrentEffectHolder;
import com.sollanor.fuport.effect.gameeffect.base.StickerEffect;
import com.sollanor.fuport.effect.gameeffect.base.ViewWrapperEffect;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class EffectEngine extends StickerEffect {

    /**
     * A single listener instance, so the object given to addListener in onStart is the same one
     * handed to removeListener in onStop.
     */
    private final GoBackgroundListener goBackgroundListener = new GoBackgroundListener();
    /**
     * Ids of views to keep shown, views to push aside, and views hidden with GONE instead of
     * INVISIBLE; any of the arrays may be null, and onStart then treats it as empty.
     */
    private Integer[] rootIds;
    private Integer[] childIds;
    private Integer[] zeroAlphaIds;
    /**
     * Filled in onStart with each view ViewBackup changed, mapped to its original and applied
     * state, and read back in onStop.
     */
    private Map<View, ViewBackup.ViewState> backupStates;

    /**
     * With no id arrays, onStart keeps nothing: if the wrapper's view is visible, it is hidden as
     * a whole.
     */
    public EffectEngine() {
        setMainEffect(new CompositeEffect());
        setWrapper(new ViewWrapperEffect());
    }

    /**
     * 用于游戏贴纸
     *
     * @param rootIds 需要保持显示的组件id
     */
    public EffectEngine(Integer[] rootIds, Integer[] childIds, Integer[] zeroAlphaIds) {
        setMainEffect(new CompositeEffect());
        setWrapper(new ViewWrapperEffect());
        this.rootIds = rootIds;
        this.childIds = childIds;
        this.zeroAlphaIds = zeroAlphaIds;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Mode 0 means GONE; ids absent from this map fall back to ViewBackup's default mode 1,
        // which hides with INVISIBLE.
        Map<Integer, Integer> hideModeMap = new HashMap<>();
        if (null != zeroAlphaIds) {
            // 这些组件隐藏时设为GONE
            for (Integer id : zeroAlphaIds) {
                hideModeMap.put(id, 0);
            }
        }
        View view = wrapper.getView();
        Integer[] ids1 = null != rootIds ? rootIds : new Integer[0];

        Integer[] ids2 = null != childIds ? childIds : new Integer[0];
        Map<View, ViewBackup.ViewState> intactMembers = new HashMap<>();
        // The id lists are copied into fresh ArrayLists because backupViews removes matched ids
        // from them, and a list from Arrays.asList alone is fixed-size and throws on remove.
        ViewBackup.backupViews(intactMembers, view, new ArrayList<Integer>(Arrays.asList(ids1)),
                new ArrayList<Integer>(Arrays.asList(ids2)), hideModeMap);
        this.backupStates = intactMembers;

        // From here until onStop, going to the background or receiving a record command can stop,
        // pause or reset the main effect's timer.
        EventBus.Holder.instance.addListener("GoBackgroundEvent", goBackgroundListener);
        EffectEngineWrapper.setOnRecordCommondListener(new RecordCommandHandler());
    }

    @Override
    public final void onStop() {
        // Each property is restored only if it still holds the value ViewBackup applied, so a
        // change made elsewhere during the effect is kept. For example, a view hidden with alpha 0
        // and later set to 0.5 keeps 0.5. All comparisons are exact, floats included.
        Set<Map.Entry<View, ViewBackup.ViewState>> entries = this.backupStates.entrySet();
        for (Map.Entry<View, ViewBackup.ViewState> entry : entries) {
            View view = entry.getKey();
            ViewBackup.ViewState state = entry.getValue();
            if (view.getVisibility() == state.hiddenVisibility) {
                view.setVisibility(state.restoreVisibility);
            }
            if (view.getAlpha() == state.hiddenAlpha) {
                view.setAlpha(state.restoreAlpha);
            }
            if (view.getTranslationY() == state.hiddenTranslationY) {
                view.setTranslationY(state.restoreTranslationY);
            }
            if (view.isEnabled() == state.hiddenEnabled) {
                view.setEnabled(state.restoreEnabled);
            }
        }
        super.onStop();
        // The main effect's timer is stopped after super.onStop, and then both listeners are
        // detached so later events no longer reach this effect.
        mainEffect.stopTimer();
        EventBus.Holder.instance.removeListener("GoBackgroundEvent", goBackgroundListener);
        EffectEngineWrapper.setOnRecordCommondListener(null);
    }

    @Override
    public final boolean handleKey(final int keyCode) {
        // Only the back key is considered; every other key returns false and is passed on.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mainEffect.isRunning()) { //如果主游戏界面正处于播放模式，则返回被消化
                return true;
            }
            // When the timer state is 0, the back key clears the current effect through
            // CurrentEffectHolder and is consumed; any other timer state falls through to false.
            if (mainEffect.getTimerState() == 0) { //计时状态为0时，清除当前特效，返回被消化
                CurrentEffectHolder.setCurrentEffect(null);
                return true;
            }
        }
        return false;
    }

    /**
     * 游戏拍摄按钮回调监听器
     */
    final class RecordCommandHandler implements EffectEngineWrapper.OnRecordCommandListener {
        /**
         * Each command is posted to the main looper, so the timer is only touched on the main
         * thread, whatever thread EffectEngineWrapper calls from.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public final void onStartRecordCommand() {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    mainEffect.startTimer();
                }
            });
        }

        /**
         * Pause and resume commands do nothing; only the start, end and stop commands change the
         * timer.
         */
        @Override
        public final void onPauseRecordCommand() {

        }

        @Override
        public final void onResumeRecordCommand() {

        }

        @Override
        public final void onEndRecordCommand() {
            // The end command pauses the timer without resetting its state, while the stop command
            // below also resets it.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    mainEffect.pauseTimer();
                }
            });
        }

        @Override
        public final void onStopRecordCommand() {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    mainEffect.stopTimer();
                    mainEffect.resetTimerState();
                }
            });
        }
    }

    /**
     * 游戏后台监听器
     */
    final class GoBackgroundListener implements EventListener {
        @Override
        public final void onEvent(Event event) {
            // Only a timer that exists and is running is stopped and reset; otherwise the event
            // changes nothing.
            CompositeTimedEffect timedEffect = mainEffect;
            if (null != timedEffect.getTimer() && timedEffect.isRunning()) {
                timedEffect.stopTimer();
                timedEffect.resetTimerState();
            }
        }
    }
}
