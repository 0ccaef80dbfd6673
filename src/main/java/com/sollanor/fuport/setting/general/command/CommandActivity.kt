/*
 * Builds a debug command screen. Typed text gets a leading "//" and goes to
 * GeneralCommandManager.runCommand, and fixed rows send preset commands. Three address fields pass
 * their text to submitInput, which opens http(s) addresses through the JsBridgeService found by
 * ServiceLocator. A switch mirrors and rewrites the shared mutable flag Constants.FEATURE_ENABLED,
 * and the lifecycle overrides report create, resume and pause after calling super.
 */
package com.sollanor.fuport.setting.general.command

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.sollanor.fuport.contants.Constants
import com.sollanor.fuport.setting.R
import com.bytedance.common.utility.Logger
import com.bytedance.service_jsbridge.JsBridgeService
import com.lemon.ltcommon.activity.BaseActivity
import com.lm.components.report.ReportFacade
import my.maya.android.sdk.service_seek.ServiceLocator

class CommandActivity : BaseActivity() {

    private val TAG = "CommandActivity"
    override val layoutId = R.layout.activity_command

    companion object {
        /**
         * Opens the field's text as a page only when it starts with "http"; null text or any other
         * prefix falls through to the error toast. A failure while finding the service or opening
         * the URL is logged, and the method returns without the toast.
         */
        fun submitInput(activity: CommandActivity, editText: EditText) {
            if (editText.text != null) {
                val input = editText.text.toString()

                if (input.startsWith("http") || input.startsWith("https")) {
                    try {
                        val service = ServiceLocator.getService(JsBridgeService::class.java)
                        service.openUrl(activity, input)
                    } catch (t: Throwable) {
                        Logger.e(activity.TAG, "error", t)
                    }
                    return
                }
            }

            val toast = Toast.makeText(activity,"输入有误，请重新输入",Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun initViews() {
        // Views are looked up with safe casts, so a missing or differently typed view leaves that
        // listener unset instead of throwing.
        val executeButton = findViewById<View>(R.id.btn_execute) as? Button
        val command = findViewById<View>(R.id.edit_command) as? EditText

        executeButton?.setOnClickListener {
            // A null view or null text gives an empty string; for example, "version" becomes
            // "//version" below, and an empty entry becomes just "//".
            var content = command?.text?.toString() ?: ""

            // commands are always sent with a leading "//"
            if (!content.startsWith("//")) {
                content = "//$content"
            }

            // The toast appears before runCommand, whatever the command then does.
            val toast = Toast.makeText(this,"boss，命令已执行！！",Toast.LENGTH_SHORT)
            toast.show()

            GeneralCommandManager.runCommand(this,content)
        }

        val versionInfoLayout = findViewById<View>(R.id.version_info_layout) as? RelativeLayout
        versionInfoLayout?.setOnClickListener {
            GeneralCommandManager.runCommand(this,"//version")
        }

        val didLayout = findViewById<View>(R.id.did_layout) as? RelativeLayout
        didLayout?.setOnClickListener {
            GeneralCommandManager.runCommand(this,"//gettdid")
        }

        val mayaSettingLayout = findViewById<View>(R.id.maya_setting_layout) as? RelativeLayout
        mayaSettingLayout?.setOnClickListener {
            val intent = Intent()
            intent.putExtra("start_only_for_android", true)
            // Starts the activity by package and class name rather than by class reference, with a
            // boolean extra attached.
            intent.setClassName("com.sollanor.fuport", "com.android.maya.business.account.setting.SettingActivity")
            startActivity(intent)
        }

        val effectDirSwitch = findViewById<View>(R.id.effect_dir_switch) as? ImageButton
        // The selected state starts from the shared flag, and each tap flips it and writes it
        // back, so code reading Constants.FEATURE_ENABLED sees the new value.
        effectDirSwitch?.isSelected = Constants.FEATURE_ENABLED

        effectDirSwitch?.setOnClickListener {
            effectDirSwitch.isSelected = !effectDirSwitch.isSelected
            Constants.FEATURE_ENABLED = effectDirSwitch.isSelected
        }

        val btnJsFaceu = findViewById<View>(R.id.btn_FaceuJsGo) as? TextView
        btnJsFaceu?.setOnClickListener {
            // The three Go buttons differ only in which address field they pass to submitInput.
            val edit = findViewById<EditText>(R.id.tv_FaceuJsAddr)
            submitInput(this,edit)
        }

        val btnJsMaya = findViewById<View>(R.id.btn_JsMayaGo) as? TextView
        btnJsMaya?.setOnClickListener {
            val edit = findViewById<EditText>(R.id.tv_JsMayaAddr)
            submitInput(this,edit)
        }

        val btnJsMayaParams = findViewById<View>(R.id.btn_JsMayaParamsGo) as? TextView
        btnJsMayaParams?.setOnClickListener {
            val edit = findViewById<EditText>(R.id.tv_JsMayaParamsAddr)
            submitInput(this,edit)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each reporter call runs after super and is skipped when getReporter returns null.
        ReportFacade.getReporter()?.onActivityCreate(this)
    }

    override fun onResume() {
        super.onResume()
        ReportFacade.getReporter()?.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        ReportFacade.getReporter()?.onPause(this)
    }
}
