/*
 * Holds the nine makeup category names, returned as a new array on each getNames call.
 */
package com.sollanor.fuport.common.effectstg;

public final class MakeupNames {

    public static final class Categories {

        public static String[] getNames() {
            return new String[]{"skin", "lipstick", "blusher", "eyebrows", "shadow", "contacts", "hair coloring", "eye shadow", "eyeliner"};
        }
    }
}
