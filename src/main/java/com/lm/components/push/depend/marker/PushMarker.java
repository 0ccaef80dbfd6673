/*
 * Empty interface that declares no methods, so implementing it adds no behavior.
 */
package com.lm.components.push.depend.marker;

public interface PushMarker {
}
