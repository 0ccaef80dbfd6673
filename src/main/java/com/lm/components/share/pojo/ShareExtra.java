/*
 * Marker interface with no members; ShareManager holds one as its callback.
 */
package com.lm.components.share.pojo;

public interface ShareExtra {
}
