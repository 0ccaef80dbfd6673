/*
 * Hands tasks the filter data they ask for before running them. dispatch checks whether a task is
 * a DataCallback; if so, injectByType picks groupData, effectData or filterData from the generic
 * type arguments the task's class declares. Only after that does execute run, so the callback's
 * data is already set.
 */
package com.sollanor.fuport.filter.data.data;

import android.os.Handler;

import com.sollanor.fuport.filter.data.data.command.DataTask;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class GenericTypeInjector {

    private FilterDataRepository effectData;
    private FilterNetworkCache filterData;
    private FilterCache groupData;

    private Handler mUiHandler;

    GenericTypeInjector(FilterCache groupData, FilterDataRepository effectData, FilterNetworkCache effectNormalData, Handler uiHandler) {
        this.groupData = groupData;
        this.effectData = effectData;
        this.filterData = effectNormalData;
        mUiHandler = uiHandler;
    }

    @SuppressWarnings("all")
    public final void dispatch(DataTask data) {
        if (data instanceof DataCallback) {
            injectByType((DataCallback) data);
        }
        data.execute();
    }

    // 根据回调声明的泛型参数类型，注入对应的数据
    @SuppressWarnings("unchecked")
    public final void injectByType(DataCallback task) {
        // Only interfaces the concrete class implements directly are read, and each one must be
        // parameterized or the cast below throws ClassCastException.
        Type[] types = task.getClass().getGenericInterfaces();
        Class k = null;
        end:
        for (int i = 0, size = types.length; i < size; i++) {
            Type genType = types[i];
            ParameterizedType pt = (ParameterizedType) genType;
            Type[] params = pt.getActualTypeArguments();
            // The first type argument equal to one of the three data classes wins. For example, a
            // class implementing an interface with FilterCache as its argument receives groupData.
            for (Type type : params) {
                if (type == FilterCache.class) {
                    k = FilterCache.class;
                    break end;
                } else if (type == FilterDataRepository.class) {
                    k = FilterDataRepository.class;
                    break end;
                } else if (type == FilterNetworkCache.class) {
                    k = FilterNetworkCache.class;
                    break end;
                }
            }
        }
        // When no argument matches, onResult is never called and the task runs without data.
        if (k == FilterCache.class) {
            task.onResult(groupData);
        } else if (k == FilterDataRepository.class) {
            task.onResult(effectData);
        } else if (k == FilterNetworkCache.class) {
            task.onResult(filterData);
        }
    }

}
