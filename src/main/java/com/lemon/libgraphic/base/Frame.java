package com.lemon.libgraphic.base;

/**
 * A frame buffer of a Picture, as the native library hands it out (idle or occupied).
 */
public class Frame {
}
