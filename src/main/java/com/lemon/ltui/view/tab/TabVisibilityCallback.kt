/*
 * Declares the hooks a listener registered through TabAdapter.addCallback implements.
 */
package com.lemon.ltui.view.tab

interface TabVisibilityCallback {
  fun handleTab(tab: TabAdapter): Boolean
  fun isIdEnabled(index: Long): Boolean

}
