/*
 * Room type converter that turns a list of integers into JSON text through fastjson's
 * toJSONString.
 */
package com.sollanor.fuport.common.effectstg.room.converters;

import androidx.room.TypeConverter;

import com.alibaba.fastjson.JSON;

import java.util.List;

public final class IntListConverter {
    @TypeConverter
    public static String toJson(List<Integer> value) {
        return JSON.toJSONString(value);
    }
}
