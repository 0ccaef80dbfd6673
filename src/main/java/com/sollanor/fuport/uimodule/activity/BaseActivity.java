/*
 * Base for the app's fragment activities. It logs lifecycle transitions with the subclass's simple
 * name and forwards pause and resume to StatsReporter. It also lets any caller block all touch
 * input through a flag that dispatchTouchEvent checks.
 */
package com.sollanor.fuport.uimodule.activity;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.lm.components.log.Logger;
import my.maya.android.sdk.service_background_switcher.BackgroundSwitcherContract;
import my.maya.android.sdk.service_seek.ServiceLocator;

import java.util.HashSet;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Changed through setInterceptTouchEvent; because it is protected, subclasses can also read or
     * write it directly.
     */
    protected boolean interceptTouch = false;
    HashSet<Object> observers = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("BaseActivity", getClass().getSimpleName() + " onCreate " + toString());
        // A non-null bundle means the system is recreating the activity from saved state, for
        // example after a configuration change.
        if (savedInstanceState != null) {
            Logger.info("BaseActivity", "activity(" + getClass().getSimpleName() + ") is restored");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Object o: observers) {
        }
        Logger.info("BaseActivity", getClass().getSimpleName() + " onDestroy");
    }

    @Override
    public void onStop() {
        super.onStop();
        for (Object o: observers) {
        }
        ServiceLocator.getService(BackgroundSwitcherContract.class);
        Logger.info("BaseActivity", getClass().getSimpleName() + " onStop " + toString());

    }

    @Override
    public void onStart() {
        super.onStart();
        for (Object o: observers) {
        }
        ServiceLocator.getService(BackgroundSwitcherContract.class);
        Logger.info("BaseActivity", getClass().getSimpleName() + " onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.info("BaseActivity", getClass().getSimpleName() + " onRestart");
    }

    @Override
    public void onPause() {
        super.onPause();
        for (Object o: observers) {
        }
        // Any Exception from the stats reporter is caught and dropped, so onPause still completes
        // for the subclass.
        try {
            StatsReporter.onPause(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (Object o: observers) {
        }
        try {
            StatsReporter.onResume(this);
        } catch (Exception e) {
        }
    }

    /**
     * obj appears only in the log line, to show which caller changed the flag.
     */
    public final void setInterceptTouchEvent(boolean intercept, Object obj) {
        interceptTouch = intercept;
        Logger.info("BaseActivity",  "setInterceptTouchEvent intercept: " + intercept + ", caller: " + obj);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While interceptTouch is true the event is reported as consumed and super is never
        // called, so no view or fragment receives it; the flag stays set until someone passes
        // false.
        return (interceptTouch) || super.dispatchTouchEvent(ev);
    }
}
