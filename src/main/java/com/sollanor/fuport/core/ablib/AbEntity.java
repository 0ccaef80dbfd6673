/*
 * Common type for AB entities, each naming the key it is stored under.
 */
package com.sollanor.fuport.core.ablib;

public interface AbEntity {

    /**
     * 必须定义获取参数的方法
     */
    String getKey();

}
