/*
 * Marker annotation with no members, kept at runtime, for classes and fields.
 */
package com.lm.components.report

@Target(AnnotationTarget.CLASS,AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PreferenceRename
