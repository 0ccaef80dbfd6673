package com.android.maya_faceu_android.net

/**
 * Network stack that a host may register with the service locator; NetworkManager sends through
 * it when one is registered. It declares no members.
 */
interface NetworkService {
    /** Answer of a request sent through the host's network stack. */
    interface Callback
}
