/*
 * Gates app start on the law dialog: the dialog is shown first when LawDialogPrefs asks for it,
 * otherwise the main screen opens at once.
 */
package com.sollanor.fuport

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.sollanor.fuport.business.lawdialog.LawDialogPrefs
import com.lemon.ltcommon.util.postOnUiThread

class LoadingActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (LawDialogPrefs.shouldShowLaw()){
            LawDialogPrefs.showLawDialog(this) {
                // Runs from the callback given to showLawDialog and posts startMainActivity to the
                // UI thread with a 1000L delay argument.
                postOnUiThread (1000L){ startMainActivity() }
            }
        }else{
            startMainActivity()
        }
    }

    fun startMainActivity(){
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes this screen, so Back from MainActivity does not return here.
        finish()
    }
}
