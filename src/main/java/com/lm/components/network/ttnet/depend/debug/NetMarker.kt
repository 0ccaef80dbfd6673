/*
 * Declares an empty marker interface that has no members to implement.
 */
package com.lm.components.network.ttnet.depend.debug

open interface NetMarker {

}
