package com.sollanor.fuport.filter.filterpanel;

public final class FilterPanelConstants {
    public static long invalidId = -1;
    /**
     * maxIntId equals Integer.MAX_VALUE; secondMaxId and thirdMaxId are one and two below it.
     */
    public static long thirdMaxId = 2147483645;
    public static long secondMaxId = 2147483646;
    public static long maxIntId = 2147483647;
    public static long noGroupId = -216;
    public static int itemViewType = 1;
    public static int headerViewType = 2;
    public static int footerViewType = 3;
    public static int emptyViewType = 4;
}
