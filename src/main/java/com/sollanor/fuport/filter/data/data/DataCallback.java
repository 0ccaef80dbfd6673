/*
 * Single-method callback that receives a result object of a DataSetterBase subtype.
 */
package com.sollanor.fuport.filter.data.data;

public interface DataCallback<T extends DataSetterBase> {

  void onResult(T setter);
}
