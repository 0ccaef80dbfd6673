/*
 * Declares the Room queries over filterV2. Every one filters by the country_code passed in, so
 * rows stored under another location are never returned.
 */
package com.sollanor.fuport.filter.db.room.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.sollanor.fuport.filter.db.room.entity.FilterV2Entity;

import java.util.List;

@Dao
public abstract class FilterDao {

    @Query("SELECT * FROM filterV2 WHERE country_code = :country")
    public abstract List<FilterV2Entity> getAllByCountry(String country);

    /**
     * Uses the same use_status 2 condition as the delete below, so this lists exactly the rows
     * deleteUsedByCountry removes.
     */
    @Query("SELECT * FROM filterV2 WHERE use_status = 2 AND country_code = :country")
    public abstract List<FilterV2Entity> getUsedByCountry(String country);

    @Query("DELETE FROM filterV2 WHERE use_status = 2 AND country_code = :country")
    public abstract int deleteUsedByCountry(String country);

    /**
     * Room returns null when no row matches, and FilterStorage turns that into a null FilterInfo.
     */
    @Query("SELECT * FROM filterV2 WHERE id = :effectId AND country_code = :country")
    public abstract FilterV2Entity getById(long effectId, String country);


    @Query("SELECT * FROM filterV2 WHERE country_code = :country AND id IN (:ids)")
    public abstract List<FilterV2Entity> getFiltersByIds(List<Long> ids, String country);

    @Query("SELECT * FROM filterV2 WHERE collection_time > 0 AND use_status = 1 AND country_code = :country ORDER BY collection_time DESC")
    public abstract List<FilterV2Entity> getRecentlyCollectedByCountry(String country);
}
