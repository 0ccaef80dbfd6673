/*
 * Empty callback interface accepted by AnalyticsService.register; it declares no methods.
 */
package com.lm.components.push.depend.callback

interface EventCallback {
}
