/*
 * One page of the gallery's page router. register attaches the folder list to parent, unregister
 * detaches it, and each attach or activation rebuilds the rows from GalleryModel. The layout and
 * adapter are built on the first register and reused after that. Picking a row writes the folder
 * index into the shared model before routing, so the preview page reads the chosen folder.
 */
package com.sollanor.fuport.gallery.v1

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.sollanor.fuport.gallery.GalleryModel
import com.sollanor.fuport.gallery.R
import com.sollanor.fuport.gallery.Reloadable
import kotlin.reflect.KClass

/**
 * Folder list: one row per folder of the model, a tap opens that folder's grid. With no media at
 * all it shows the empty text instead.
 */
class GridPage(
    private val parent: ViewGroup,
    private val model: GalleryModel,
    private val pageRouter: (KClass<out Reloadable>?, Boolean) -> Unit
) : Reloadable {

    private var folderLayout: View? = null
    private lateinit var adapter: ArrayAdapter<String>

    override fun register(clazz: KClass<out Reloadable>?, callback: () -> Unit) {
        // Inflated only once; later registers re-add the same view with its adapter and click
        // listener already in place.
        if (folderLayout == null) {
            val layout = LayoutInflater.from(parent.context).inflate(R.layout.folder_layout, parent, false)
            adapter = ArrayAdapter(parent.context, android.R.layout.simple_list_item_1)
            val listView = layout.findViewById<ListView>(R.id.lv_folder)
            listView.adapter = adapter
            // position is also the index into the model's folder lists, since reload adds one row
            // per folder in order.
            listView.setOnItemClickListener { _, _, position, _ ->
                model.folderIndex = position
                pageRouter(PreviewPageType::class, true)
            }
            folderLayout = layout
        }
        parent.addView(folderLayout)
        reload()
        callback()
    }

    override fun unregister(clazz: KClass<out Reloadable>?, callback: () -> Unit) {
        parent.removeView(folderLayout)
        callback()
    }

    override fun setActive(active: Boolean) {
        if (active) reload()
    }

    override fun reload() {
        // Before the first register there is no layout and the adapter is not yet set, so this
        // return also keeps the lateinit from being read.
        val layout = folderLayout ?: return
        val names = model.getFolderNames()
        val items = model.getFolderItems()
        adapter.clear()
        for (i in names.indices) {
            // A folder named Camera with 12 items shows as "Camera (12)".
            adapter.add(names[i] + " (" + items[i].size + ")")
        }
        // Folder 0 holds every item, so an empty folder 0 means the device has no media.
        val empty = items.isEmpty() || items[0].isEmpty()
        layout.findViewById<View>(R.id.tv_folder_empty).visibility = if (empty) View.VISIBLE else View.GONE
    }
}
