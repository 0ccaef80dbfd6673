/*
 * A dialog fragment without a title that shows the share guide layout. onCreateView inflates the
 * layout and hides the dialog title. onDestroyView empties the view cache if one exists.
 */
package com.lm.share.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.lm.share.R

class ShareGuideDialog : DialogFragment {
    private var viewCache: HashMap<*, *>? = null

    @JvmField
    var listener: ShareDialogCallback? = null

    constructor()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null parent, the root view's layout_ attributes are not applied.
        val view = inflater.inflate(R.layout.dialog_share_guide, null)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }


}
