/*
 * Declares the single label query: all rows of filter_label_info, ascending by insert_order.
 */
package com.sollanor.fuport.filter.db.room.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.sollanor.fuport.filter.db.room.entity.FilterLabelInfo;

import java.util.List;

@Dao
public abstract class FilterLabelDao {
    @Query("SELECT * FROM filter_label_info ORDER BY insert_order ASC")
    public abstract List<FilterLabelInfo> getAllLabels();
}
