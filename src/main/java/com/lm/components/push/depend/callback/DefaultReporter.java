/*
 * Empty EventCallback implementation that ReporterProvider uses as its starting reporter.
 */
package com.lm.components.push.depend.callback;

public final class DefaultReporter implements EventCallback  {
}
