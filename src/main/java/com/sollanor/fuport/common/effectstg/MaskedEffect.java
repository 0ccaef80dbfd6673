/*
 * Declares no methods, so implementing it adds only a type tag.
 */
package com.sollanor.fuport.common.effectstg;

public interface MaskedEffect {
}
