package com.lemon.ltcommon.ui

/** The name the main page uses for the activity base in com.lemon.ltcommon.activity. */
typealias BaseActivity = com.lemon.ltcommon.activity.BaseActivity
