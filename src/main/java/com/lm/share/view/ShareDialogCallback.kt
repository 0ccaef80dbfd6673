/*
 * Empty marker interface, used as the type of ShareGuideDialog's listener.
 */
package com.lm.share.view

interface ShareDialogCallback
