/*
 * Authorization states, each with a fixed integer code from 0 to 2.
 */
package com.sollanor.fuport.common.events.auth

enum class AuthStatus(val value: Int) {
    OFFLINE(0),
    LOGIN_SUCCESS(1),
    LOGIN_FAIL(2)
}
