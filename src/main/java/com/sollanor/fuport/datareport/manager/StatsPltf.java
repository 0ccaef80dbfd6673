/*
 * Two constants naming reporting platforms: UM and TOUTIAO.
 */
package com.sollanor.fuport.datareport.manager;

public enum StatsPltf {
    UM,
    /**
     * Toutiao
     */
    TOUTIAO
}
