/*
 * Empty final class with no fields, methods or converters.
 */
package com.sollanor.fuport.common.effectstg.room.converters;

public final class EffectConverters {

}
