/*
 * Reports the experiment vid that comes with each AB response.
 */
package com.sollanor.fuport.core.ablib;

public interface AbReporter {
    void reportClientAbVid(String vid);
}
