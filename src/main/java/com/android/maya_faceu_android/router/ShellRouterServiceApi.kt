package com.android.maya_faceu_android.router

/**
 * Key under which the home page looks up the shell's router service (a [ShellRouterService]).
 */
interface ShellRouterServiceApi
