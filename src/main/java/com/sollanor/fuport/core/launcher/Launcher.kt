/*
 * Marker interface with no members; LauncherHolder keeps an instance.
 */
package com.sollanor.fuport.core.launcher

interface Launcher
