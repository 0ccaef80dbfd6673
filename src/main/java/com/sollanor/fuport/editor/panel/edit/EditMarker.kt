/*
 * Declares an empty marker interface with no members to implement.
 */
package com.sollanor.fuport.editor.panel.edit

interface EditMarker
