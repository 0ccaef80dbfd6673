/*
 * Lets the host confirm deleting one media item through a boolean callback, and be told of
 * cancellation.
 */
package com.sollanor.fuport.gallery

import android.app.Activity

interface MediaActionCallback {
  fun confirmDelete(activity: Activity, media: MediaData, callback: (Boolean) -> Unit)
  fun onCancel()
}
