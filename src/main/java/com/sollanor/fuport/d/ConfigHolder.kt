/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.sollanor.fuport.d

class ConfigHolder
