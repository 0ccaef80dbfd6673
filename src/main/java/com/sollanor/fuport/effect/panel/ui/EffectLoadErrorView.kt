/*
 * Four child views built in code switch between three states: loading, load error and hidden.
 * Every public method calls the private show, which moves the spinner with the loading tip and the
 * error tip with the retry button. Retry clicks go to the PanelCallback set last, if there is one.
 */
package com.sollanor.fuport.effect.panel.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.sollanor.fuport.effect.panel.ui.callback.PanelCallback
import com.sollanor.fuport.libeffect.R

/**
 * Stands in a panel's list while it loads: a spinner with a tip, or, when loading failed, an error
 * tip with a retry button that asks the reload listener to load again.
 */
class EffectLoadErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val loadingView = ProgressBar(context)
    val tvLoadingTip = TextView(context).apply { setText(R.string.effect_loading_tip) }
    val tvErrorTip = TextView(context).apply { setText(R.string.effect_load_error_tip) }
    val tvRetry = TextView(context).apply { setText(R.string.effect_retry) }
    private var reloadListener: PanelCallback? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // The order of this list is the order on screen, top to bottom.
        listOf(loadingView, tvLoadingTip, tvErrorTip, tvRetry).forEach { addView(it) }
        // The listener is read at click time, so it can be set after construction; with none set,
        // a click does nothing.
        tvRetry.setOnClickListener { reloadListener?.onRefresh() }
        // The view starts with all four children gone.
        hideLoading()
    }

    fun setReloadListener(listener: PanelCallback?) {
        reloadListener = listener
    }

    fun setTvErrorTipText(text: String) {
        tvErrorTip.text = text
    }

    fun showLoading() = show(loading = true, error = false)

    fun showLoadError() = show(loading = false, error = true)

    fun hideLoading() = show(loading = false, error = false)

    /**
     * Passing both flags true would show the spinner and the error together; the three callers
     * never do that.
     */
    private fun show(loading: Boolean, error: Boolean) {
        val loadingVisibility = if (loading) View.VISIBLE else View.GONE
        val errorVisibility = if (error) View.VISIBLE else View.GONE
        loadingView.visibility = loadingVisibility
        tvLoadingTip.visibility = loadingVisibility
        tvErrorTip.visibility = errorVisibility
        tvRetry.visibility = errorVisibility
    }
}
