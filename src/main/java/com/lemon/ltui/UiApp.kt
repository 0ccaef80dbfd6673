/*
 * Holds the ltui module's application configuration as a single internal object.
 */
package com.lemon.ltui

import com.lemon.ltcommon.AppConfig

internal object UiApp : AppConfig()
