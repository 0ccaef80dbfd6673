/*
 * Outcome singleton that carries no data; Nothing lets it stand for any Outcome type.
 */
package com.lm.components.imagecache

object EmptyOutcome: Outcome<Nothing>()
