/*
 * Hosts the main recording screen: onCreate gets an IRecorder from the RecorderFactory service,
 * adds its edit fragment to fragment_container and reports the launch intent. After that, the
 * activity forwards lifecycle calls, key events and new intents to the recorder and its fragment,
 * and shows ads on Back. onCreate must run first, because mEditor, multiFragment and
 * mMainActReportor are lateinit and every later callback reads them.
 */
package com.sollanor.fuport

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.android.maya_faceu_android.record.model.BusinessSource
import com.android.maya_faceu_android.record.record.FrontOrBackCamera
import com.android.maya_faceu_android.record.record.IRecordDelegate
import com.android.maya_faceu_android.record.record.IRecorder
import com.android.maya_faceu_android.record.record.RecorderFactory
import com.android.maya_faceu_android.record.record.RecordParams
import com.sollanor.fuport.common.events.MainActivityCreatedEvent
import com.sollanor.fuport.uimodule.activity.UiFragment
import com.lm.components.thread.event.EventBus
import com.termino.oversea.generifys.AdsHelper
import my.maya.android.sdk.service_seek.ServiceLocator

typealias IEditor = IRecorder

typealias EditDelegate = IRecordDelegate


class MainActivity : AppCompatActivity() {
    private lateinit var multiFragment: Fragment
    private lateinit var mEditor: IEditor
    private lateinit var mMainActReportor: MainActivityReporter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        AdsHelper.loadNativeAdsExit(this)
        mMainActReportor = MainActivityReporter()
        val i = intent
        mMainActReportor.report(this, i, true)
        // The recorder must exist before the fragment transaction below, which asks it for its
        // fragment. The main-record source and back camera set its starting state.
        mEditor = ServiceLocator.getService(RecorderFactory::class.java).create(MainRecordDelegate(),
            RecordParams(BusinessSource.MAIN_RECORD, FrontOrBackCamera.BACK_CAMERA)
        )
        with(supportFragmentManager.beginTransaction()) {
            // This cast throws ClassCastException if the recorder's LifecycleOwner is not a
            // Fragment.
            multiFragment = mEditor.getEditFragment() as Fragment
            add(R.id.fragment_container, multiFragment)
            commit()
        }
        EventBus.instance.dispatch(MainActivityCreatedEvent())
    }

    override fun onBackPressed() {
        // super is not called, so Back does not finish the activity here and only
        // AdsHelper.showAds runs.
        AdsHelper.showAds(this);
    }
    /**
     * IRecordDelegate declares no abstract members, so an empty body satisfies it.
     */
    class MainRecordDelegate : EditDelegate

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Later intents are reported with isNewIntent false. A null intent skips the report but
        // still reaches handleIntent, and the UiFragment cast throws if the fragment is some other
        // type.
        intent?.let { mMainActReportor.report(this, it, false) }
        (multiFragment as UiFragment?)?.handleIntent(intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The recorder sees each key first, and a true result means it consumed the key, so the
        // activity's default handling is skipped.
        if (mEditor.onKeyDown(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (mEditor.onKeyUp(keyCode, event)) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Forwarded after super, so the recorder resumes only once the activity itself has.
        mEditor.onResume()
    }

    override fun onPause() {
        super.onPause()
        mEditor.onPause()
    }
}
