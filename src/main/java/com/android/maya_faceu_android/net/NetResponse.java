/*
 * Empty interface; a NetApi.request result exposes no methods through it.
 */
package com.android.maya_faceu_android.net;

public interface NetResponse {
}
