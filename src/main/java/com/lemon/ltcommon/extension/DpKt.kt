package com.lemon.ltcommon.extension

import android.content.res.Resources

/** This many dp in pixels, by the display density. */
fun Number.dpToPx(): Float = toFloat() * Resources.getSystem().displayMetrics.density
