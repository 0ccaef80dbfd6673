/*
 * Command contract whose execute performs the work and hands back a result of type T.
 */
package com.sollanor.fuport.filter.data.data.command;

public interface DataTask<T> {
   T execute();
}
