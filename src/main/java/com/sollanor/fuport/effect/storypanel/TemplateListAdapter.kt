/*
 * Shows story templates as a list of icons with download-state overlays, loads each icon
 * asynchronously and reports taps and retry taps to a TemplateSelectionListener. The caller fills
 * templates and the two position fields, and onBindViewHolder derives everything else from them on
 * each bind. A bind first shows the placeholder, picks the icon URL, toggles the overlays and
 * stores that URL as the row's tag. It then starts the image load. ImageLoadCallback applies a
 * result only if the row still carries that tag. ItemClickListener moves the selection and rebinds
 * the old and new rows.
 */
package com.sollanor.fuport.effect.storypanel

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.sollanor.fuport.common.templatestg.TemplateInfo
import com.sollanor.fuport.libeffect.R
import com.sollanor.fuport.uimodule.view.TwoFaceIcon
import com.lm.components.imagecache.ImageLoader
import com.lm.components.utils.BitmapUtils

class TemplateListAdapter(
        private val mContext: Context,
        listener: TemplateSelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every call goes through ?., so while this is null, taps still move the selection but nothing
     * is notified.
     */
    var listener: TemplateSelectionListener? = listener
    /**
     * Indexed directly by adapter position, and getItemCount reads its size, so the caller must
     * notify the adapter after changing it.
     */
    var templates: MutableList<TemplateInfo> = mutableListOf()
    /**
     * Starts at 0, so the first row counts as selected and a first tap on it does not reach the
     * listener.
     */
    var selectedPosition: Int = 0
    /**
     * Only the row at this index, once its state is 3, loads the selected icon variant instead of
     * the normal one.
     */
    var downloadingPosition: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_template_item, parent, false)
        return TemplateViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as TemplateViewHolder
        val template = templates[position]


        // Set first so a recycled view does not keep showing the previous row's bitmap while the
        // new one loads.
        showPlaceholder(h)

        // download state 3: downloaded, 2: downloading, 4: download failed
        var url: String?
        if (position == downloadingPosition && template.downloadState == 3) {
            url = template.urlPrefix + template.iconSelected
        } else {
            url = template.urlPrefix + template.icon
        }

        if (template.downloadState == 2) {
            h.downloadingGroup.visibility = View.VISIBLE
            h.progressBar.visibility = View.VISIBLE
        } else {
            h.downloadingGroup.visibility = View.GONE
            h.progressBar.visibility = View.GONE
        }

        if (template.downloadState == 4) {
            h.refreshIcon.visibility = View.VISIBLE
            h.refreshGroup.visibility = View.VISIBLE
            // A new listener is made on every bind, and it forwards only this row's template.
            h.refreshIcon.setOnClickListener(RefreshClickListener(h, template, position))
        } else {
            h.refreshIcon.visibility = View.GONE
            h.refreshGroup.visibility = View.GONE
        }

        // This must be set before the callback is created, because ImageLoadCallback captures the
        // tag in its constructor to tell stale results apart.
        h.itemView.tag = url
        val callback = ImageLoadCallback(h)
        ImageLoader.loadImage(mContext, url, callback)

        h.icon.setOnClickListener(ItemClickListener(position, template))
    }

    private fun showPlaceholder(h: TemplateViewHolder) {
        // Converts the drawable to a bitmap again on every call, so each bind and each failed load
        // pays that cost.
        val bmp = BitmapUtils.drawableToBitmap(mContext.resources.getDrawable(R.drawable.ic_template_place_holder_b))
        h.icon.setImageBitmap(bmp)
    }

    override fun getItemCount(): Int {
        return templates.size
    }

    internal inner class RefreshClickListener(private val holder: TemplateViewHolder, private val template: TemplateInfo?,
                                              private val position: Int) : View.OnClickListener {

        override fun onClick(v: View?) {
            listener?.onItemRefresh(template)
        }
    }

    internal inner class ItemClickListener(private val position: Int, private val template: TemplateInfo?) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Example: with row 0 selected, tapping row 3 sets selectedPosition to 3, calls
            // onItemSelected(template, 3, false) and rebinds rows 0 and 3. Tapping row 3 again
            // changes nothing.
            if (selectedPosition != position) {
                val lastSelectedPosition = selectedPosition
                selectedPosition = position
                listener?.onItemSelected(template, position, false)
                notifyItemChanged(lastSelectedPosition)
                notifyItemChanged(position)
            }
            selectedPosition = position
        }
    }

    internal inner class ImageLoadCallback(private val holder: TemplateViewHolder) : ImageLoader.LoadCallback {

        /**
         * Snapshot of the URL this row was bound to when the load started.
         */
        private val boundUrl = holder.itemView.tag

        override fun onLoadFailed() {
            if (holder.itemView.tag == boundUrl) showPlaceholder(holder)
        }

        override fun onBitmapLoaded(url: String, bitmap: Bitmap) {
            // If the holder was rebound to another URL in the meantime, its tag differs and the
            // late result is dropped. The view then receives a new immutable ARGB_8888 copy, not
            // the loaded instance.
            if (!bitmap.isRecycled && holder.itemView.tag == boundUrl) {

                holder.icon.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false))
            }
        }
    }

    interface TemplateSelectionListener {
        fun onItemSelected(template: TemplateInfo?, position: Int, reload: Boolean)

        fun onItemRefresh(template: TemplateInfo?)
    }

    /**
     * Looks up its views once, when the view is created. The casts throw if a layout id refers to
     * a view of another type.
     */
    class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<View>(R.id.iv_template_item) as TwoFaceIcon
        val progressBar = itemView.findViewById<View>(R.id.ivDownloadingIcon) as ProgressBar
        private val selectedView = itemView.findViewById<View>(R.id.templateItemSelected) as View
        val downloadingGroup = itemView.findViewById<View>(R.id.ivDownloadingIconGroup) as View
        val refreshIcon = itemView.findViewById<View>(R.id.ivTemplatePanelItemRefresh) as View
        val refreshGroup = itemView.findViewById<View>(R.id.ivTemplatePanelItemRefreshGroup) as View
    }
}
