/*
 * Maps TemplateInfo objects to and from rows of the story_template_effect SQLite table through
 * Room's runtime classes. The constructor builds four statement holders: an insert-or-replace
 * adapter, a delete-by-_id adapter, an update adapter and a shared delete-by-resource_id
 * statement. The insert and update adapters bind TemplateInfo fields to positional parameters in
 * the same 37-column order. The read methods run SELECT * queries, look up every column index by
 * name, and copy each row into a fresh TemplateInfo, returning one object or an ordered list. Each
 * method that runs SQL releases its statement or query, and closes any cursor, in a finally block,
 * so pooled objects return even when binding or reading throws. Adding or renaming a column means
 * changing the insert and update SQL, both bind methods and both row readers together.
 */
package com.sollanor.fuport.common.templatestg.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollanor.fuport.common.templatestg.TemplateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO implementation for the story_template_effect table.
 */

public final class StoryTemplateEffectDaoImpl extends StoryTemplateEffectDao {
    /**
     * The Room database every statement and query runs against; deleteByResourceId also uses it to
     * open and close its own transaction.
     */
    private final RoomDatabase database;

    /**
     * Binds a TemplateInfo to the INSERT OR REPLACE statement; Room compiles the SQL from
     * createQuery and reuses the compiled statement across calls.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * Deletes one TemplateInfo row, matched only on its _id.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * Rewrites every column of the row whose _id equals the item's id.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Compiled DELETE keyed on resource_id, shared so repeated deletes need not recompile the SQL;
     * each user must acquire it and then release it.
     */
    private final SharedSQLiteStatement deleteByResourceIdStatement;

    /**
     * Builds all four statement holders against the given database; nothing is compiled here,
     * because Room calls each createQuery only when that statement is first needed.
     */
    public StoryTemplateEffectDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter =
                new EntityInsertionAdapter(database) {
                    @Override
                    public String createQuery() {
                        // Thirty-seven columns in a fixed order; the bind method below must fill
                        // placeholders 1 to 37 in exactly this order. With OR REPLACE, a new row
                        // that clashes with an existing one on a uniqueness constraint replaces it
                        // instead of failing. The _id slot is wrapped in nullif(?, 0), so an id of
                        // 0 is written as NULL. If _id is the table's INTEGER PRIMARY KEY, SQLite
                        // then picks a fresh key, so a new TemplateInfo with id 0 gets the next
                        // rowid.
                        return "INSERT OR REPLACE INTO `story_template_effect`(`config_version`,`version`,`url_prefix`,`resource_id`,`report_name`,`icon`,`icon_selected`,`feature_pack`,`download_state`,`download_local`,`effect_type`,`download_time`,`update_fail_time`,`cyclic_count`,`volume_control`,`panel_tips`,`is_touchable`,`is_voice_change`,`is_filterable`,`field_is_user_front_camera`,`field_face_mode_icon`,`field_is_game`,`is_location_sticker`,`is_need_show_play_guidance`,`adjust_bar_config`,`is_mix`,`business_sticker`,`business_deeplink`,`business_resource_path`,`text_sticker`,`default_text`,`text_limited`,`isVoiceRecognition`,`business_schema`,`business_text`,`_id`,`order_index`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?)"; }

                    // Room calls this for each entity before executing; placeholder indices are
                    // 1-based and follow the column list in createQuery.
                    @Override
                    public void bind(SupportSQLiteStatement stmt,
                                     Object obj) {
                        // Room hands the entity over as Object; anything other than a TemplateInfo
                        // throws ClassCastException here.
                        TemplateInfo item = (TemplateInfo) obj;
                        // Primitive getters are bound directly with bindLong; nullable getters are
                        // checked first, because a null must go in as SQL NULL through bindNull
                        // rather than be unboxed.
                        stmt.bindLong(1, item.getConfigVersion());
                        stmt.bindLong(2, item.getVersion());
                        if (item.getUrlPrefix() == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindString(3, item.getUrlPrefix());
                        }
                        // resource_id is nullable on the object side; a null is stored as NULL,
                        // which the '=' lookups in deleteByResourceId and getByResourceId can
                        // never match.
                        if (item.getResourceId() == null) {
                            stmt.bindNull(4);
                        } else {
                            stmt.bindLong(4, item.getResourceId());
                        }
                        if (item.getReportName() == null) {
                            stmt.bindNull(5);
                        } else {
                            stmt.bindString(5, item.getReportName());
                        }
                        if (item.getIcon() == null) {
                            stmt.bindNull(6);
                        } else {
                            stmt.bindString(6, item.getIcon());
                        }
                        if (item.getIconSelected() == null) {
                            stmt.bindNull(7);
                        } else {
                            stmt.bindString(7, item.getIconSelected());
                        }
                        // The feature_pack column is filled from getZipUrl, and the readers map it
                        // back through setZipUrl, so the column and the field carry different
                        // names.
                        if (item.getZipUrl() == null) {
                            stmt.bindNull(8);
                        } else {
                            stmt.bindString(8, item.getZipUrl());
                        }
                        // Slots 9 and 11 to 15 come from primitive getters and are never bound as
                        // NULL.
                        stmt.bindLong(9, item.getDownloadState());
                        if (item.getDownloadLocal() == null) {
                            stmt.bindNull(10);
                        } else {
                            stmt.bindString(10, item.getDownloadLocal());
                        }
                        stmt.bindLong(11, item.getEffectType());
                        stmt.bindLong(12, item.getDownloadTime());
                        stmt.bindLong(13, item.getUpdateFailTime());
                        stmt.bindLong(14, item.getCyclicCount());
                        stmt.bindLong(15, item.getVolumeControl());
                        if (item.getPanelTips() == null) {
                            stmt.bindNull(16);
                        } else {
                            stmt.bindString(16, item.getPanelTips());
                        }
                        // Slots 17 to 24 are int values stored as integers and read back with
                        // getInt, with no conversion either way.
                        stmt.bindLong(17, item.getIsTouchable());
                        stmt.bindLong(18, item.getIsVoiceChange());
                        stmt.bindLong(19, item.getIsFilterable());
                        stmt.bindLong(20, item.getUserFrontFacingCamera());
                        stmt.bindLong(21, item.getFaceModeIcon());
                        stmt.bindLong(22, item.getIsGame());
                        stmt.bindLong(23, item.getIsLocationSticker());
                        stmt.bindLong(24, item.getIsNeedShowPlayGuidance());
                        if (item.getAdjustBarConfig() == null) {
                            stmt.bindNull(25);
                        } else {
                            stmt.bindString(25, item.getAdjustBarConfig());
                        }

                        // From slot 27 on, several values come from public fields rather than
                        // getters; the readers assign the same fields directly.
                        stmt.bindLong(26, item.getIsMix());

                        if(item.businessSticker == null) {
                            stmt.bindNull(27);
                        } else {
                            stmt.bindLong(27, item.businessSticker);
                        }

                        if(item.businessDeeplink == null) {
                            stmt.bindNull(28);
                        } else {
                            stmt.bindString(28, item.businessDeeplink);
                        }

                        // business_resource_path holds the businessIcon field, and the readers use
                        // the same pairing.
                        if(item.businessIcon == null) {
                            stmt.bindNull(29);
                        } else {
                            stmt.bindString(29, item.businessIcon);
                        }

                        // SQLite has no boolean type, so the tri-state Boolean becomes 1 for true,
                        // 0 for false and NULL for null. The readers reverse this and treat any
                        // nonzero value as true.
                        final Integer _tmpTextSticker = item.getTextSticker() == null ? null : (item.getTextSticker() ? 1 : 0);

                        if (_tmpTextSticker == null) {

                            stmt.bindNull(30);

                        } else {

                            stmt.bindLong(30, _tmpTextSticker);

                        }

                        if(item.defaultText == null) {
                            stmt.bindNull(31);
                        } else {
                            stmt.bindString(31, item.defaultText);
                        }

                        // text_limited is a nullable Integer and is kept as NULL rather than
                        // defaulted to 0.
                        if (item.getTextLimited() == null) {

                            stmt.bindNull(32);

                        } else {

                            stmt.bindLong(32, item.getTextLimited());

                        }
                        // isVoiceRecognition is a String field and is bound as text.
                        if(item.isVoiceRecognition == null) {
                            stmt.bindNull(33);
                        } else {
                            stmt.bindString(33, item.isVoiceRecognition);
                        }

                        if (item.getBusinessSchema() == null) {

                            stmt.bindNull(34);

                        } else {

                            stmt.bindString(34, item.getBusinessSchema());

                        }

                        if (item.getBusinessText() == null) {

                            stmt.bindNull(35);

                        } else {

                            stmt.bindString(35, item.getBusinessText());

                        }

                        // Slot 36 feeds the nullif(?, 0) in the SQL, so an id of 0 is stored as
                        // NULL.
                        stmt.bindLong(36, item.id);
                        // order_index is the value getAllTemplates sorts by.
                        stmt.bindLong(37, item.getOrderIndex());
                    }
                };
        // Delete adapter: only the id identifies the row, and every other field of the item is
        // ignored.
        this.deletionAdapter =
                new EntityDeletionOrUpdateAdapter(database) {
                    @Override
                    public String createQuery() {
                        // Single placeholder bound from item.id; if no row has that _id, nothing
                        // is deleted.
                        return "DELETE FROM `story_template_effect` WHERE `_id` = ?"; }

                    @Override
                    public void bind(SupportSQLiteStatement stmt,
                                     Object obj) {
                        TemplateInfo item = (TemplateInfo) obj;

                        // item.id fills the only placeholder; no other field of the item is read.
                        stmt.bindLong(1, item.id);

                    }
                };
        // Update adapter: binds the same 37 columns as the insert, plus a 38th placeholder for the
        // WHERE clause.
        this.updateAdapter =
                new EntityDeletionOrUpdateAdapter(database) {
                    @Override
                    public String createQuery() {
                        // Unlike the insert, the _id slot here has no nullif, so the id is written
                        // exactly as given. With OR REPLACE, if the new values clash with another
                        // row on a uniqueness constraint, that other row is deleted instead of the
                        // update failing.
                        return "UPDATE OR REPLACE `story_template_effect` SET `config_version` = ?,`version` = ?,`url_prefix` = ?,`resource_id` = ?,`report_name` = ?,`icon` = ?,`icon_selected` = ?,`feature_pack` = ?,`download_state` = ?,`download_local` = ?,`effect_type` = ?,`download_time` = ?,`update_fail_time` = ?,`cyclic_count` = ?,`volume_control` = ?,`panel_tips` = ?,`is_touchable` = ?,`is_voice_change` = ?,`is_filterable` = ?,`field_is_user_front_camera` = ?,`field_face_mode_icon` = ?,`field_is_game` = ?,`is_location_sticker` = ?,`is_need_show_play_guidance` = ?,`adjust_bar_config` = ?,`is_mix` = ?,`business_sticker` = ?,`business_deeplink` = ?,`business_resource_path` = ?,`text_sticker` = ?,`default_text` = ?,`text_limited` = ?,`isVoiceRecognition` = ?,`business_schema` = ?,`business_text` = ?,`_id` = ?,`order_index` = ? WHERE `_id` = ?"; }

                    @Override
                    public void bind(SupportSQLiteStatement stmt,
                                     Object obj) {
                        // Slots 1 to 37 mirror the insertion bind step for step, with the same
                        // null handling and field pairings; a change to one bind method must be
                        // repeated in the other.
                        TemplateInfo item = (TemplateInfo) obj;

                        stmt.bindLong(1, item.getConfigVersion());

                        stmt.bindLong(2, item.getVersion());

                        if (item.getUrlPrefix() == null) {

                            stmt.bindNull(3);

                        } else {

                            stmt.bindString(3, item.getUrlPrefix());

                        }

                        if (item.getResourceId() == null) {

                            stmt.bindNull(4);

                        } else {

                            stmt.bindLong(4, item.getResourceId());

                        }

                        if (item.getReportName() == null) {

                            stmt.bindNull(5);

                        } else {

                            stmt.bindString(5, item.getReportName());

                        }

                        if (item.getIcon() == null) {

                            stmt.bindNull(6);

                        } else {

                            stmt.bindString(6, item.getIcon());

                        }

                        if (item.getIconSelected() == null) {

                            stmt.bindNull(7);

                        } else {

                            stmt.bindString(7, item.getIconSelected());

                        }

                        if (item.getZipUrl() == null) {

                            stmt.bindNull(8);

                        } else {

                            stmt.bindString(8, item.getZipUrl());

                        }

                        stmt.bindLong(9, item.getDownloadState());

                        if (item.getDownloadLocal() == null) {

                            stmt.bindNull(10);

                        } else {

                            stmt.bindString(10, item.getDownloadLocal());

                        }

                        stmt.bindLong(11, item.getEffectType());

                        stmt.bindLong(12, item.getDownloadTime());

                        stmt.bindLong(13, item.getUpdateFailTime());

                        stmt.bindLong(14, item.getCyclicCount());

                        stmt.bindLong(15, item.getVolumeControl());

                        if (item.getPanelTips() == null) {

                            stmt.bindNull(16);

                        } else {

                            stmt.bindString(16, item.getPanelTips());

                        }

                        stmt.bindLong(17, item.getIsTouchable());

                        stmt.bindLong(18, item.getIsVoiceChange());

                        stmt.bindLong(19, item.getIsFilterable());

                        stmt.bindLong(20, item.getUserFrontFacingCamera());

                        stmt.bindLong(21, item.getFaceModeIcon());

                        stmt.bindLong(22, item.getIsGame());

                        stmt.bindLong(23, item.getIsLocationSticker());

                        stmt.bindLong(24, item.getIsNeedShowPlayGuidance());

                        if (item.getAdjustBarConfig() == null) {

                            stmt.bindNull(25);

                        } else {

                            stmt.bindString(25, item.getAdjustBarConfig());

                        }

                        stmt.bindLong(26, item.getIsMix());

                        if(item.businessSticker == null) {
                            stmt.bindNull(27);
                        } else {
                            stmt.bindLong(27, item.businessSticker);
                        }

                        if(item.businessDeeplink == null) {
                            stmt.bindNull(28);
                        } else {
                            stmt.bindString(28, item.businessDeeplink);
                        }

                        if(item.businessIcon == null) {
                            stmt.bindNull(29);
                        } else {
                            stmt.bindString(29, item.businessIcon);
                        }

                        // Uses the same 1/0/NULL encoding as the insert, so both paths store
                        // identical values.
                        final Integer _tmpTextSticker = item.getTextSticker() == null ? null : (item.getTextSticker() ? 1 : 0);

                        if (_tmpTextSticker == null) {

                            stmt.bindNull(30);

                        } else {

                            stmt.bindLong(30, _tmpTextSticker);

                        }

                        if(item.defaultText == null) {
                            stmt.bindNull(31);
                        } else {
                            stmt.bindString(31, item.defaultText);
                        }

                        if (item.getTextLimited() == null) {

                            stmt.bindNull(32);

                        } else {

                            stmt.bindLong(32, item.getTextLimited());

                        }

                        if(item.isVoiceRecognition == null) {
                            stmt.bindNull(33);
                        } else {
                            stmt.bindString(33, item.isVoiceRecognition);
                        }

                        if (item.getBusinessSchema() == null) {

                            stmt.bindNull(34);

                        } else {

                            stmt.bindString(34, item.getBusinessSchema());

                        }

                        if (item.getBusinessText() == null) {

                            stmt.bindNull(35);

                        } else {

                            stmt.bindString(35, item.getBusinessText());

                        }

                        // Slot 36 sets _id to the item's own id, so the key is unchanged when the
                        // row is found.
                        stmt.bindLong(36, item.id);
                        stmt.bindLong(37, item.getOrderIndex());

                        // Slot 38 is the WHERE _id = ? placeholder and uses the same id as slot
                        // 36, so the update targets and keeps that row; for example, id 7 rewrites
                        // the row whose _id is 7.
                        stmt.bindLong(38, item.id);

                    }
                };
        // Shared delete statement, used only by deleteByResourceId.
        this.deleteByResourceIdStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        // Matches every row with the given resource_id, so all rows sharing that
                        // id are removed in one call.
                        final String _query = "DELETE FROM story_template_effect WHERE resource_id = ?";
                        return _query;
                    }
                };
    }

    /**
     * Deletes all rows with the given resource_id and returns how many were removed, or zero when
     * none match.
     */
    @Override
    public int deleteByResourceId(final Long resourceId) {
        int _result = 0;
        // acquire hands out the shared compiled statement; the finally block below must release it
        // so the next caller can reuse it.
        SupportSQLiteStatement _stmt = deleteByResourceIdStatement.acquire();
        // The delete runs inside its own transaction so that it commits as one unit.
        database.beginTransaction();
        try {
            // A null id is bound as SQL NULL; since resource_id = NULL is never true in SQL, this
            // deletes nothing and returns 0.
            if (resourceId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindLong(1, resourceId);
            }
            // executeUpdateDelete returns the number of rows changed, for example 2 if two rows
            // shared the id.
            _result = _stmt.executeUpdateDelete();
            // The transaction is marked successful only after the delete has run; if the delete
            // throws, this step is skipped and endTransaction rolls the change back.
            database.setTransactionSuccessful();
        } finally {
            // endTransaction commits or rolls back depending on whether setTransactionSuccessful
            // was reached; the statement is then handed back even on failure.
            database.endTransaction();
            deleteByResourceIdStatement.release(_stmt);
        }
        return _result;
    }

    /**
     * Returns the row with this resource_id as a new TemplateInfo, or null when no row has it. If
     * several rows match, only the first one the cursor yields is returned, and because the query
     * has no ORDER BY, which row that is isn't fixed.
     */
    @Override
    public TemplateInfo getByResourceId(final long resourceId) {
        final String _sql = "SELECT * FROM story_template_effect WHERE resource_id = ?";

        int _argCount;
        _argCount = 1;

        // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument; the finally
        // block releases it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, resourceId);

        // The finally block closes this cursor whether mapping succeeds or throws.
        final Cursor _cursor = database.query(_statement);
        try {
            // Every column index is looked up by name once, before any row is read.
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so a
            // table missing any of these 37 columns fails here even when the result is empty.
            final int _cursorIndexOfConfigVersion = _cursor.getColumnIndexOrThrow("config_version");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfUrlPrefix = _cursor.getColumnIndexOrThrow("url_prefix");
            final int _cursorIndexOfResourceId = _cursor.getColumnIndexOrThrow("resource_id");
            final int _cursorIndexOfReportName = _cursor.getColumnIndexOrThrow("report_name");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfIconSelected = _cursor.getColumnIndexOrThrow("icon_selected");
            // The feature_pack column feeds setZipUrl, matching how the insert writes it.
            final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("feature_pack");
            final int _cursorIndexOfDownloadState = _cursor.getColumnIndexOrThrow("download_state");
            final int _cursorIndexOfDownloadLocal = _cursor.getColumnIndexOrThrow("download_local");
            final int _cursorIndexOfEffectType = _cursor.getColumnIndexOrThrow("effect_type");
            final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            final int _cursorIndexOfCyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
            final int _cursorIndexOfVolumeControl = _cursor.getColumnIndexOrThrow("volume_control");
            final int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
            final int _cursorIndexOfIsTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
            final int _cursorIndexOfIsVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
            final int _cursorIndexOfIsFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
            final int _cursorIndexOfUserFrontFacingCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            final int _cursorIndexOfFaceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
            final int _cursorIndexOfIsGame = _cursor.getColumnIndexOrThrow("field_is_game");
            final int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            final int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            final int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            final int _cursorIndexOfIsMix = _cursor.getColumnIndexOrThrow("is_mix");
            final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("order_index");
            final TemplateInfo _result;
            // moveToFirst returns false on an empty result, which leads to the null return below.
            if(_cursor.moveToFirst()) {
                _result = new TemplateInfo();

                final long _tmpConfigVersion;
                _tmpConfigVersion = _cursor.getLong(_cursorIndexOfConfigVersion);
                _result.setConfigVersion(_tmpConfigVersion);

                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                _result.setVersion(_tmpVersion);

                // getString returns null for a NULL column, so nullable text fields come back as
                // null without a separate check.
                final String _tmpUrlPrefix;
                _tmpUrlPrefix = _cursor.getString(_cursorIndexOfUrlPrefix);
                _result.setUrlPrefix(_tmpUrlPrefix);

                // Nullable numeric columns need the isNull check, because Android's cursor returns
                // 0 from getLong on NULL, which can't be told apart from a stored 0.
                final Long _tmpResourceId;
                if (_cursor.isNull(_cursorIndexOfResourceId)) {
                    _tmpResourceId = null;
                } else {
                    _tmpResourceId = _cursor.getLong(_cursorIndexOfResourceId);
                }
                _result.setResourceId(_tmpResourceId);

                final String _tmpReportName;
                _tmpReportName = _cursor.getString(_cursorIndexOfReportName);
                _result.setReportName(_tmpReportName);

                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _result.setIcon(_tmpIcon);

                final String _tmpIconSelected;
                _tmpIconSelected = _cursor.getString(_cursorIndexOfIconSelected);
                _result.setIconSelected(_tmpIconSelected);

                final String _tmpZipUrl;
                _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
                _result.setZipUrl(_tmpZipUrl);

                // Primitive columns are read without an isNull check, so a NULL stored there reads
                // as 0.
                final int _tmpDownloadState;
                _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
                _result.setDownloadState(_tmpDownloadState);

                final String _tmpDownloadLocal;
                _tmpDownloadLocal = _cursor.getString(_cursorIndexOfDownloadLocal);
                _result.setDownloadLocal(_tmpDownloadLocal);

                final int _tmpEffectType;
                _tmpEffectType = _cursor.getInt(_cursorIndexOfEffectType);
                _result.setEffectType(_tmpEffectType);

                final long _tmpDownloadTime;
                _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
                _result.setDownloadTime(_tmpDownloadTime);

                final int _tmpUpdateFailTime;
                _tmpUpdateFailTime = _cursor.getInt(_cursorIndexOfUpdateFailTime);
                _result.setUpdateFailTime(_tmpUpdateFailTime);

                final int _tmpCyclicCount;
                _tmpCyclicCount = _cursor.getInt(_cursorIndexOfCyclicCount);
                _result.setCyclicCount(_tmpCyclicCount);

                final int _tmpVolumeControl;
                _tmpVolumeControl = _cursor.getInt(_cursorIndexOfVolumeControl);
                _result.setVolumeControl(_tmpVolumeControl);

                final String _tmpPanelTips;
                _tmpPanelTips = _cursor.getString(_cursorIndexOfPanelTips);
                _result.setPanelTips(_tmpPanelTips);

                final int _tmpIsTouchable;
                _tmpIsTouchable = _cursor.getInt(_cursorIndexOfIsTouchable);
                _result.setIsTouchable(_tmpIsTouchable);

                final int _tmpIsVoiceChange;
                _tmpIsVoiceChange = _cursor.getInt(_cursorIndexOfIsVoiceChange);
                _result.setIsVoiceChange(_tmpIsVoiceChange);

                final int _tmpIsFilterable;
                _tmpIsFilterable = _cursor.getInt(_cursorIndexOfIsFilterable);
                _result.setIsFilterable(_tmpIsFilterable);

                final int _tmpUserFrontFacingCamera;
                _tmpUserFrontFacingCamera = _cursor.getInt(_cursorIndexOfUserFrontFacingCamera);
                _result.setUserFrontFacingCamera(_tmpUserFrontFacingCamera);

                final int _tmpFaceModeIcon;
                _tmpFaceModeIcon = _cursor.getInt(_cursorIndexOfFaceModeIcon);
                _result.setFaceModeIcon(_tmpFaceModeIcon);

                final int _tmpIsGame;
                _tmpIsGame = _cursor.getInt(_cursorIndexOfIsGame);
                _result.setIsGame(_tmpIsGame);

                final int _tmpIsLocationSticker;
                _tmpIsLocationSticker = _cursor.getInt(_cursorIndexOfIsLocationSticker);
                _result.setIsLocationSticker(_tmpIsLocationSticker);

                final int _tmpIsNeedShowPlayGuidance;
                _tmpIsNeedShowPlayGuidance = _cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance);
                _result.setIsNeedShowPlayGuidance(_tmpIsNeedShowPlayGuidance);

                final String _tmpAdjustBarConfig;
                _tmpAdjustBarConfig = _cursor.getString(_cursorIndexOfAdjustBarConfig);
                _result.setAdjustBarConfig(_tmpAdjustBarConfig);

                final int _tmpIsMix;
                _tmpIsMix = _cursor.getInt(_cursorIndexOfIsMix);
                _result.setIsMix(_tmpIsMix);

                // businessSticker is a nullable field, so NULL is kept as null rather than turned
                // into 0.
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _result.businessSticker = null;
                } else {
                    _result.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
                }

                // business_deeplink and business_resource_path go straight into public fields,
                // matching how the bind methods read them.
                _result.businessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);

                _result.businessIcon = _cursor.getString(_cursorIndexOfBusinessIcon);

                // text_sticker is first read as a nullable integer and then turned into a Boolean.
                final Integer _tmpTextStickerValue;
                if (_cursor.isNull(_cursorIndexOfTextSticker)) {
                    _tmpTextStickerValue = null;
                } else {
                    _tmpTextStickerValue = _cursor.getInt(_cursorIndexOfTextSticker);
                }

                // Any nonzero value becomes true, 0 becomes false and NULL becomes null; for
                // example, a stored 1 reads back as true.
                _result.setTextSticker(_tmpTextStickerValue == null ? null : (_tmpTextStickerValue != 0));

                _result.defaultText = _cursor.getString(_cursorIndexOfDefaultText);

                final Integer _tmpTextLimited;
                if (_cursor.isNull(_cursorIndexOfTextLimited)) {
                    _tmpTextLimited = null;
                } else {
                    _tmpTextLimited = _cursor.getInt(_cursorIndexOfTextLimited);
                }

                // setTextLimited receives null for a NULL column, not 0.
                _result.setTextLimited(_tmpTextLimited);

                _result.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);

                final String _tmpBusinessSchema;

                _tmpBusinessSchema  = _cursor.getString(_cursorIndexOfBusinessSchema);

                _result.setBusinessSchema(_tmpBusinessSchema);

                final String _tmpBusinessText;

                _tmpBusinessText  = _cursor.getString(_cursorIndexOfBusinessText);

                _result.setBusinessText(_tmpBusinessText);

                // _id is read with getInt into the public id field.
                _result.id = _cursor.getInt(_cursorIndexOfId);

                final int _tmpOrderIndex;

                _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);

                _result.setOrderIndex(_tmpOrderIndex);
            } else {
                // When no row matches, the caller gets null rather than an empty object.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query object goes back to the pool, and the finally
            // block runs before the return value reaches the caller.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row as a TemplateInfo, sorted by order_index from smallest to largest; an
     * empty table gives an empty list, never null.
     */
    @Override
    public List<TemplateInfo> getAllTemplates() {
        // Only order_index is sorted on, so rows with equal order_index come back in no defined
        // order among themselves.
        final String _sql = "SELECT * FROM story_template_effect  ORDER BY order_index ASC";

        final int _argCount;
        _argCount = 0;

        // No arguments are bound; the finally block releases the pooled query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);

        final Cursor _cursor = database.query(_statement);
        try {
            // Same name lookup as in getByResourceId; the two readers must be changed together
            // when columns change.
            final int _cursorIndexOfConfigVersion = _cursor.getColumnIndexOrThrow("config_version");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfUrlPrefix = _cursor.getColumnIndexOrThrow("url_prefix");
            final int _cursorIndexOfResourceId = _cursor.getColumnIndexOrThrow("resource_id");
            final int _cursorIndexOfReportName = _cursor.getColumnIndexOrThrow("report_name");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfIconSelected = _cursor.getColumnIndexOrThrow("icon_selected");
            final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("feature_pack");
            final int _cursorIndexOfDownloadState = _cursor.getColumnIndexOrThrow("download_state");
            final int _cursorIndexOfDownloadLocal = _cursor.getColumnIndexOrThrow("download_local");
            final int _cursorIndexOfEffectType = _cursor.getColumnIndexOrThrow("effect_type");
            final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            final int _cursorIndexOfCyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
            final int _cursorIndexOfVolumeControl = _cursor.getColumnIndexOrThrow("volume_control");
            final int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
            final int _cursorIndexOfIsTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
            final int _cursorIndexOfIsVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
            final int _cursorIndexOfIsFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
            final int _cursorIndexOfUserFrontFacingCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            final int _cursorIndexOfFaceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
            final int _cursorIndexOfIsGame = _cursor.getColumnIndexOrThrow("field_is_game");
            final int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            final int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            final int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            final int _cursorIndexOfIsMix = _cursor.getColumnIndexOrThrow("is_mix");
            final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("order_index");
            // The list is presized to the cursor's row count, so adding each row does not grow it.
            final List<TemplateInfo> _result = new ArrayList<TemplateInfo>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once: three
            // rows give three iterations and an empty cursor gives none.
            while(_cursor.moveToNext()) {
                final TemplateInfo _item;
                // Each row gets a fresh object, so list entries never share state.
                _item = new TemplateInfo();
                final long _tmpConfigVersion;
                _tmpConfigVersion = _cursor.getLong(_cursorIndexOfConfigVersion);
                _item.setConfigVersion(_tmpConfigVersion);

                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                _item.setVersion(_tmpVersion);

                final String _tmpUrlPrefix;
                _tmpUrlPrefix = _cursor.getString(_cursorIndexOfUrlPrefix);
                _item.setUrlPrefix(_tmpUrlPrefix);

                final Long _tmpResourceId;
                if (_cursor.isNull(_cursorIndexOfResourceId)) {
                    _tmpResourceId = null;
                } else {
                    _tmpResourceId = _cursor.getLong(_cursorIndexOfResourceId);
                }
                _item.setResourceId(_tmpResourceId);

                final String _tmpReportName;
                _tmpReportName = _cursor.getString(_cursorIndexOfReportName);
                _item.setReportName(_tmpReportName);

                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _item.setIcon(_tmpIcon);

                final String _tmpIconSelected;
                _tmpIconSelected = _cursor.getString(_cursorIndexOfIconSelected);
                _item.setIconSelected(_tmpIconSelected);

                final String _tmpZipUrl;
                _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
                _item.setZipUrl(_tmpZipUrl);

                final int _tmpDownloadState;
                _tmpDownloadState = _cursor.getInt(_cursorIndexOfDownloadState);
                _item.setDownloadState(_tmpDownloadState);

                final String _tmpDownloadLocal;
                _tmpDownloadLocal = _cursor.getString(_cursorIndexOfDownloadLocal);
                _item.setDownloadLocal(_tmpDownloadLocal);

                final int _tmpEffectType;
                _tmpEffectType = _cursor.getInt(_cursorIndexOfEffectType);
                _item.setEffectType(_tmpEffectType);

                final long _tmpDownloadTime;
                _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
                _item.setDownloadTime(_tmpDownloadTime);

                final int _tmpUpdateFailTime;
                _tmpUpdateFailTime = _cursor.getInt(_cursorIndexOfUpdateFailTime);
                _item.setUpdateFailTime(_tmpUpdateFailTime);

                final int _tmpCyclicCount;
                _tmpCyclicCount = _cursor.getInt(_cursorIndexOfCyclicCount);
                _item.setCyclicCount(_tmpCyclicCount);

                final int _tmpVolumeControl;
                _tmpVolumeControl = _cursor.getInt(_cursorIndexOfVolumeControl);
                _item.setVolumeControl(_tmpVolumeControl);

                final String _tmpPanelTips;
                _tmpPanelTips = _cursor.getString(_cursorIndexOfPanelTips);
                _item.setPanelTips(_tmpPanelTips);

                final int _tmpIsTouchable;
                _tmpIsTouchable = _cursor.getInt(_cursorIndexOfIsTouchable);
                _item.setIsTouchable(_tmpIsTouchable);

                final int _tmpIsVoiceChange;
                _tmpIsVoiceChange = _cursor.getInt(_cursorIndexOfIsVoiceChange);
                _item.setIsVoiceChange(_tmpIsVoiceChange);

                final int _tmpIsFilterable;
                _tmpIsFilterable = _cursor.getInt(_cursorIndexOfIsFilterable);
                _item.setIsFilterable(_tmpIsFilterable);

                final int _tmpUserFrontFacingCamera;
                _tmpUserFrontFacingCamera = _cursor.getInt(_cursorIndexOfUserFrontFacingCamera);
                _item.setUserFrontFacingCamera(_tmpUserFrontFacingCamera);

                final int _tmpFaceModeIcon;
                _tmpFaceModeIcon = _cursor.getInt(_cursorIndexOfFaceModeIcon);
                _item.setFaceModeIcon(_tmpFaceModeIcon);

                final int _tmpIsGame;
                _tmpIsGame = _cursor.getInt(_cursorIndexOfIsGame);
                _item.setIsGame(_tmpIsGame);

                final int _tmpIsLocationSticker;
                _tmpIsLocationSticker = _cursor.getInt(_cursorIndexOfIsLocationSticker);
                _item.setIsLocationSticker(_tmpIsLocationSticker);

                final int _tmpIsNeedShowPlayGuidance;
                _tmpIsNeedShowPlayGuidance = _cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance);
                _item.setIsNeedShowPlayGuidance(_tmpIsNeedShowPlayGuidance);

                final String _tmpAdjustBarConfig;
                _tmpAdjustBarConfig = _cursor.getString(_cursorIndexOfAdjustBarConfig);
                _item.setAdjustBarConfig(_tmpAdjustBarConfig);

                final int _tmpIsMix;
                _tmpIsMix = _cursor.getInt(_cursorIndexOfIsMix);
                _item.setIsMix(_tmpIsMix);

                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _item.businessSticker = null;
                } else {
                    _item.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
                }

                _item.businessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);

                _item.businessIcon = _cursor.getString(_cursorIndexOfBusinessIcon);

                final Integer _tmpTextStickerValue;
                if (_cursor.isNull(_cursorIndexOfTextSticker)) {
                    _tmpTextStickerValue = null;
                } else {
                    _tmpTextStickerValue = _cursor.getInt(_cursorIndexOfTextSticker);
                }

                final Boolean _tmptextSticker;

                // Same rule as the single-row reader: nonzero is true, 0 is false and NULL is
                // null.
                _tmptextSticker = _tmpTextStickerValue == null ? null : (_tmpTextStickerValue != 0);

                _item.setTextSticker(_tmptextSticker);

                _item.defaultText = _cursor.getString(_cursorIndexOfDefaultText);

                final Integer _tmpTextLimited;
                if (_cursor.isNull(_cursorIndexOfTextLimited)) {
                    _tmpTextLimited = null;
                } else {
                    _tmpTextLimited = _cursor.getInt(_cursorIndexOfTextLimited);
                }

                _item.setTextLimited(_tmpTextLimited);

                _item.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);

                final String _tmpBusinessSchema;

                _tmpBusinessSchema  = _cursor.getString(_cursorIndexOfBusinessSchema);

                _item.setBusinessSchema(_tmpBusinessSchema);

                final String _tmpBusinessText;

                _tmpBusinessText  = _cursor.getString(_cursorIndexOfBusinessText);

                _item.setBusinessText(_tmpBusinessText);

                _item.id = _cursor.getInt(_cursorIndexOfId);

                final int _tmpOrderIndex;

                _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);

                _item.setOrderIndex(_tmpOrderIndex);

                // Rows are appended in cursor order, which follows the ORDER BY.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even if mapping throws, so the cursor is closed and the pooled query is always
            // returned.
            _cursor.close();
            _statement.release();
        }
    }
}
