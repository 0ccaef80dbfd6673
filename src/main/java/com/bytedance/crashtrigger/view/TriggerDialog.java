/*
 * Activity that lists crash triggers in three groups: Java crashes, native crashes and ANRs.
 * onCreate builds a two-level map from group key to label-to-class, then hands it to
 * TriggerListAdapter for the ExpandableListView. On a child click, it posts the chosen trigger to
 * the main looper one second later and finishes itself. The trigger class is built through
 * TriggerFactory and run with this activity as its context.
 */
package com.bytedance.crashtrigger.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.collection.ArrayMap;

import com.bytedance.crashtrigger.R;
import com.bytedance.crashtrigger.factory.TriggerFactory;
import com.bytedance.crashtrigger.factory.crash.anr.BroadcastAnr;
import com.bytedance.crashtrigger.factory.crash.anr.ServiceAnr;
import com.bytedance.crashtrigger.factory.crash.anr.SleepAnr;
import com.bytedance.crashtrigger.factory.crash.javacrash.NullPointerCrash;
import com.bytedance.crashtrigger.factory.crash.javacrash.ThreadJavaCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.NativeMapChildCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.NativeMapMainCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.NativeRegisterChildCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.NativeRegisterMainCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.ThreadNativeMapChildCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.ThreadNativeMapMainCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.ThreadNativeRegisterChildCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.ThreadNativeRegisterMainCrash;
import com.bytedance.crashtrigger.view.expandlist.TriggerListAdapter;

/**
 * @desc: Crash自动测试Dialog
 */
public class TriggerDialog extends Activity {

    private ExpandableListView crashList;

    /**
     * ArrayMap keeps keys in hash order, not insertion order. valueAt positions follow that order,
     * so list positions must index these maps the same way.
     */
    ArrayMap<String, ArrayMap<String, Class>> triggerGroups;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        setContentView(R.layout.dialog_trigger_crash);
        crashList = findViewById(R.id.elv_crash_trigger);
//        Map Triggers To Lists
        triggerGroups = new ArrayMap<>();
//        Java Triggers
        ArrayMap<String, Class> javaTriggers = new ArrayMap<>();
        // Inner keys are display labels. Putting an equal label again would replace the earlier
        // class, so each label within a group must be unique.
        javaTriggers.put("主线程-空指针", NullPointerCrash.class);
        javaTriggers.put("子线程-空指针", ThreadJavaCrash.class);
        triggerGroups.put("java_crash", javaTriggers);
//        Native Triggers
        ArrayMap<String, Class> nativeTriggers = new ArrayMap<>();
        nativeTriggers.put("主线程-映射-主线程", NativeMapMainCrash.class);
        nativeTriggers.put("主线程-映射-子线程", NativeMapChildCrash.class);
        nativeTriggers.put("主线程-注册-主线程", NativeRegisterMainCrash.class);
        nativeTriggers.put("主线程-注册-子线程", NativeRegisterChildCrash.class);
        nativeTriggers.put("子线程-映射-主线程", ThreadNativeMapMainCrash.class);
        nativeTriggers.put("子线程-映射-子线程", ThreadNativeMapChildCrash.class);
        nativeTriggers.put("子线程-注册-主线程", ThreadNativeRegisterMainCrash.class);
        nativeTriggers.put("子线程-注册-子线程", ThreadNativeRegisterChildCrash.class);
        triggerGroups.put("native_crash", nativeTriggers);
//        ANR Triggers
        ArrayMap<String, Class> anrTriggers = new ArrayMap<>();
        anrTriggers.put("输入事件", SleepAnr.class);
        anrTriggers.put("广播", BroadcastAnr.class);
        anrTriggers.put("服务", ServiceAnr.class);
        triggerGroups.put("ANR", anrTriggers);

        crashList.setAdapter(new TriggerListAdapter(this, triggerGroups));
        crashList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view,
                                        int groupPosition, int childPosition, long id) {
                // The one-second delay means finish() below is called before the trigger runs, so
                // the crash or ANR comes after the dialog is closed.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resolves the class by group and child position, then instantiates it by
                        // reflection. The finished activity is still passed as the context.
                        TriggerFactory
                                .create(triggerGroups.valueAt(groupPosition).valueAt(childPosition))
                                .trigger(TriggerDialog.this);
                    }
                }, 1000);
                TriggerDialog.this.finish();
                // Returning false reports the click as not handled by this listener.
                return false;
            }
        });
    }

    static {
        // Loads libbreak.so when this class first initializes, before onCreate and so before any
        // native trigger runs.
        System.loadLibrary("break");
    }


}
