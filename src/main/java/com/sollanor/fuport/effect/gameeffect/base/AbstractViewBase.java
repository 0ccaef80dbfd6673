/*
 * Abstract base joining the no-op effect lifecycle with the view-provider contract.
 */
package com.sollanor.fuport.effect.gameeffect.base;

public abstract class AbstractViewBase extends DefaultEffect implements ViewProvider {
}
