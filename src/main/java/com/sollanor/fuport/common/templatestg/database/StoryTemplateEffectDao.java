/*
 * Room queries on story_template_effect: every row in ascending order_index, the row for one
 * resource_id (null when none matches), and deletion of all rows with a resource_id, returning how
 * many went.
 */
package com.sollanor.fuport.common.templatestg.database;

import androidx.room.Dao;
import androidx.room.Query;

import com.sollanor.fuport.common.templatestg.TemplateInfo;

import java.util.List;

/**
 * 模版效果DAO
 */
@Dao
public abstract class StoryTemplateEffectDao {
    @Query("SELECT * FROM story_template_effect  ORDER BY order_index ASC")
    public abstract List<TemplateInfo> getAllTemplates();

    @Query("SELECT * FROM story_template_effect WHERE resource_id = :resourceId")
    public abstract TemplateInfo getByResourceId(long resourceId);

    @Query("DELETE FROM story_template_effect WHERE resource_id = :id")
    public abstract int deleteByResourceId(Long id);
}
