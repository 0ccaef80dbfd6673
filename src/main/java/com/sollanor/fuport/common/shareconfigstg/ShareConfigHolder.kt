/*
 * Lazily creates one process-wide ShareConfigHolder by double-checked locking on the class object;
 * the volatile field makes the created instance visible to other threads.
 */
package com.sollanor.fuport.common.shareconfigstg

class ShareConfigHolder private constructor(){

    companion object {
        @Volatile
        private var instance: ShareConfigHolder? = null

        fun getInstance():ShareConfigHolder?{
            if (instance == null) {
                synchronized(ShareConfigHolder::class.java) {
                    if (instance == null) {
                        instance = ShareConfigHolder()
                    }
                }
            }
            return instance
        }

    }
}
