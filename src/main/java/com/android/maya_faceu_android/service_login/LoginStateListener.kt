/*
 * Marker interface for login-state changes with nothing to implement.
 */
package com.android.maya_faceu_android.service_login

interface LoginStateListener
