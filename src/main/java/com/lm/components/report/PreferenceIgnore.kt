/*
 * Marker annotation with no members, kept at runtime, for fields.
 */
package com.lm.components.report

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PreferenceIgnore
