/*
 * Shared sentinel ids and RecyclerView view-type codes for the filter panel adapter and layout.
 */
package com.sollanor.fuport.filter.filterpanel;

public final class FilterPanelConstants {
    public static long invalidId = -1;
    /**
     * secondMaxId and thirdMaxId are one and two below maxIntId.
     */
    public static long thirdMaxId = 2147483645;
    public static long secondMaxId = 2147483646;
    public static long maxIntId = Integer.MAX_VALUE;
    /**
     * Returned by FilterPanelLayout.getFirstCompletelyVisibleItemGroupId for positions in the
     * collected range.
     */
    public static long noGroupId = -216;
    public static int itemViewType = 1;
    public static int headerViewType = 2;
    public static int footerViewType = 3;
    public static int emptyViewType = 4;
}
