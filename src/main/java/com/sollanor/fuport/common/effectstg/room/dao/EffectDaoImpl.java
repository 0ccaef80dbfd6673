/*
 * Stores and loads visual-effect records through Room: EffectInfo objects are written as
 * sixty-column rows of the effect table, DirtyEffectEntity objects as id and unzip_url pairs in
 * dirty_effect, and both tables are read back with fixed or argument-built SELECT queries, plus
 * one lookup in effect_play_guide. The constructor builds all write adapters and reusable
 * statements once against a single database, and the methods later reuse them. The three write
 * methods wrap their statement in a transaction that commits only after the statement succeeds.
 * Every read acquires a pooled query, walks a cursor into new objects, and closes the cursor and
 * releases the query in a finally block. Write statements bind by position, while most readers
 * find columns by name.
 */
package com.sollanor.fuport.common.effectstg.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectPlayGuideInfo;
import com.sollanor.fuport.common.effectstg.room.entity.DirtyEffectEntity;
import com.sollanor.fuport.common.room.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method below runs either one fixed SQL text or one text built from its arguments, and
 * nothing keeps results between calls, so each read goes back to the database and returns newly
 * built objects. The effect readers all share one column-to-field mapping. A column added to or
 * changed in the insert and update adapters has to be mirrored in every reader's
 * getColumnIndexOrThrow lookups and setter calls. Otherwise the value is written but never read
 * back, or a lookup throws because the name no longer exists.
 */
public final class EffectDaoImpl extends EffectDao {
    /**
     * The one database handle passed to the constructor. Every adapter and shared statement is
     * created against it, the read methods call its query method directly, and the write methods
     * use its beginTransaction, setTransactionSuccessful and endTransaction calls to make each
     * statement an atomic unit. The field is final and set once, so all work this object does goes
     * to that single database.
     */
    private final RoomDatabase __db;
    /**
     * Inserts a complete EffectInfo as one sixty-column row of effect. The SQL is INSERT OR
     * REPLACE, so if the new row conflicts with an existing one on a unique or primary key
     * constraint, SQLite deletes the old row and stores the new one instead of raising an error.
     * An insert can therefore silently overwrite an earlier row in full, including fields the
     * caller did not mean to change.
     */
    private final EntityInsertionAdapter __insertionAdapterOfEffectInfo;
    /**
     * Inserts a DirtyEffectEntity into dirty_effect as an id and unzip_url pair, using the same OR
     * REPLACE conflict handling. insertEffect is the method here that drives it. getDirtyUnzipUrls
     * reads the table it fills, and deleteDirtyEffects empties it.
     */
    private final EntityInsertionAdapter __insertionAdapterOfDirtyEffectEntity;
    /**
     * Deletes the effect row whose id equals the id of the EffectInfo it receives. Only the id
     * takes part in the statement, so the object's other fields can hold anything without changing
     * which row is removed.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEffectInfo;
    /**
     * Rewrites an existing effect row from an EffectInfo. All sixty columns are set from the
     * object, and the row is chosen by the object's id. It uses the same column order as the
     * insert adapter, so the two column lists and bind sequences have to change together.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfEffectInfo;
    /**
     * Reusable compiled statement that deletes every row of dirty_effect. A SharedSQLiteStatement
     * hands out its statement through acquire, and release makes it available to the next caller.
     * This is why deleteDirtyEffects releases it in a finally block rather than only on success.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteDirty;
    /**
     * Reusable statement that removes effect rows whose use_status is 2. deleteUnusedEffects
     * executes it. It matches exactly the rows getUnusedEffects returns, because both use the
     * identical predicate use_status = 2.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByUseStatus;
    /**
     * Reusable statement that removes every row from effect. It has no WHERE clause, so status,
     * download state and collection time play no part.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllEffects;
    /**
     * Reusable statement that sets downloaded to 0 on rows where it currently equals 1. Rows
     * holding 3, the value getDownloadedEffects filters on, or NULL or any other value keep what
     * they have.
     */
    private final SharedSQLiteStatement __preparedStmtOfResetDownloaded;

    /**
     * Creates each adapter and shared statement as an anonymous subclass holding its SQL text and,
     * for the adapters, the code that binds an entity's fields. Nothing runs against the database
     * here; SQL runs only when a method later calls insert, acquire or query. All eight objects
     * receive the same database, so they share its connection handling and take part in its
     * transactions.
     */
    public EffectDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Binds an EffectInfo into the sixty placeholders of the insert. Bind position N must
        // match column N of the list in createQuery, from id at position 1 to biz_ad_monitor at
        // position 60. Adding, dropping or moving a column therefore means editing the column
        // list, the placeholder count and every later bind index together. A single slip shifts
        // every following value into the wrong column without any error.
        this.__insertionAdapterOfEffectInfo = new EntityInsertionAdapter<EffectInfo>(__db) {
            // Several column names differ from the EffectInfo members that fill them. zip_url
            // comes from getZipRelUrl, icon from getIconUrl, click_icon from getSelIconUrl,
            // auto_down from isAutoLoad, and downloaded from get_downloadStatus. online_time comes
            // from getOnlineTs, icon_type from get_smallIconType, and business_resource_path from
            // the businessIcon field. The readers use the same pairs in reverse, so any rename on
            // either side has to be applied to the insert, the update and every reader.
            public String createQuery() {
                return "INSERT OR REPLACE INTO `effect`(`id`,`name`,`unzip_url`,`use_status`,`group_list`,`display_name`,`version`,`type`,`zip_url`,`md5`,`downloaded`,`auto_update`,`update_fail_time`,`icon`,`click_icon`,`meta`,`auto_down`,`use_time`,`update_version`,`online_time`,`is_new`,`download_time`,`effect_type`,`tag_type`,`tag_link`,`tag_extra`,`panel_tips`,`volume_control`,`is_mix`,`is_touchable`,`field_is_user_front_camera`,`field_face_mode_icon`,`field_is_game`,`field_forbid_scene`,`is_filterable`,`is_voice_change`,`node_type`,`recommend_ids`,`collection_time`,`cyclic_count`,`share_text`,`is_ar`,`filter_subtitle`,`ratio_limited`,`is_visible`,`icon_type`,`is_location_sticker`,`is_need_show_play_guidance`,`adjust_bar_config`,`business_sticker`,`business_deeplink`,`business_resource_path`,`text_sticker`,`default_text`,`text_limited`,`isVoiceRecognition`,`business_schema`,`business_text`,`ad_monitor`,`biz_ad_monitor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Each value is tested for null before binding, because bindLong takes a primitive
            // long and bindString a non-null String; a null from a getter is stored as SQL NULL. A
            // present integer value is cast to long for bindLong, so an id of 42 is stored as the
            // integer 42. The tests are repeated for every column because the EffectInfo accessors
            // return boxed or reference types that may each be absent on their own.
            public void bind(SupportSQLiteStatement stmt, EffectInfo value) {
                if (value.get_effectId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, (long)value.get_effectId());
                }

                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }

                if (value.getUnzipUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUnzipUrl());
                }

                if (value.get_useStatus() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, (long)value.get_useStatus());
                }

                // group_list is stored as JSON text produced by fastjson from getGroupList, so a
                // list holding 3 and 8 is written as the string [3,8]. The readers turn it back
                // into a List of Long with JSON.parseArray. The null test here applies to the
                // string toJSONString returns, not to the list itself, so it decides between
                // binding that string and binding NULL.
                String _tmp = JSON.toJSONString(value.getGroupList());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }

                if (value.getDisplayName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDisplayName());
                }

                if (value.get_version() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, (long)value.get_version());
                }

                if (value.get_type() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, (long)value.get_type());
                }

                if (value.getZipRelUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getZipRelUrl());
                }

                if (value.getMd5() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getMd5());
                }

                // downloaded takes its value from get_downloadStatus. getDownloadedEffects selects
                // rows where this column is 3, and the reset statement built below moves 1 to 0.
                // The number bound here therefore decides whether those two operations touch this
                // row.
                if (value.get_downloadStatus() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, (long)value.get_downloadStatus());
                }

                // auto_update takes get_isAutoUpdate. getAutoUpdateEffects and
                // getAutoUpdatePendingEffects select rows where this column equals 3 or 2. A row
                // bound with NULL or any other value appears in neither of their results.
                if (value.get_isAutoUpdate() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, (long)value.get_isAutoUpdate());
                }

                // update_fail_time comes from an Integer widened to long. Because the source is an
                // Integer, the stored number stays inside int range, which is what lets the
                // readers fetch it back with getInt and rebuild an Integer of the same value.
                if (value.get_updateFailTime() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, (long)value.get_updateFailTime());
                }

                if (value.getIconUrl() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getIconUrl());
                }

                if (value.getSelIconUrl() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getSelIconUrl());
                }

                if (value.getMeta() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getMeta());
                }

                // auto_down stores a Boolean as an integer: true becomes 1, false becomes 0, and
                // null stays NULL, so the column keeps three states. The intermediate Integer
                // exists so that the null case reaches bindNull instead of being unboxed. The
                // readers map the integer back, with any non-zero value becoming true.
                Integer _tmp_1 = value.isAutoLoad() == null ? null : (value.isAutoLoad() ? 1 : 0);
                if (_tmp_1 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, (long)_tmp_1);
                }

                // use_time is a Long, so it goes to bindLong without the cast the Integer columns
                // need. update_version, online_time, download_time and collection_time are bound
                // the same way. A present value is passed through at full 64-bit width.
                if (value.get_useTime() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindLong(18, value.get_useTime());
                }

                if (value.get_updateVersion() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.get_updateVersion());
                }

                if (value.getOnlineTs() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindLong(20, value.getOnlineTs());
                }

                // is_new is stored as a plain number from get_isNew, not as one of the
                // Boolean-encoded columns. Whatever integer the getter returns is kept as is,
                // rather than being narrowed to 1 or 0.
                if (value.get_isNew() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindLong(21, (long)value.get_isNew());
                }

                if (value.get_downloadTime() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindLong(22, value.get_downloadTime());
                }

                if (value.get_effectType() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindLong(23, (long)value.get_effectType());
                }

                if (value.get_tagType() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindLong(24, (long)value.get_tagType());
                }

                if (value.getTagLink() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.getTagLink());
                }

                if (value.getTagExtra() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getTagExtra());
                }

                if (value.getPanelTips() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getPanelTips());
                }

                if (value.get_volumeControl() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindLong(28, (long)value.get_volumeControl());
                }

                if (value.get_isMix() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindLong(29, (long)value.get_isMix());
                }

                if (value.get_isTouchable() == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindLong(30, (long)value.get_isTouchable());
                }

                if (value.get_userFrontFacingCamera() == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindLong(31, (long)value.get_userFrontFacingCamera());
                }

                if (value.get_faceModeIcon() == null) {
                    stmt.bindNull(32);
                } else {
                    stmt.bindLong(32, (long)value.get_faceModeIcon());
                }

                if (value.get_isGame() == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindLong(33, (long)value.get_isGame());
                }

                // field_forbid_scene is another JSON text column filled from a list. Unlike
                // group_list and recommend_ids, which the readers parse with Long elements, this
                // list is parsed back with Integer elements.
                String _tmp_2 = JSON.toJSONString(value.get_forbidSceneList());
                if (_tmp_2 == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindString(34, _tmp_2);
                }

                if (value.get_isFilterable() == null) {
                    stmt.bindNull(35);
                } else {
                    stmt.bindLong(35, (long)value.get_isFilterable());
                }

                if (value.get_isVoiceChange() == null) {
                    stmt.bindNull(36);
                } else {
                    stmt.bindLong(36, (long)value.get_isVoiceChange());
                }

                if (value.get_nodeType() == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindLong(37, (long)value.get_nodeType());
                }

                // recommend_ids is serialized the same way as group_list. A list holding 5 and 6
                // is stored as the text [5,6] and parsed back by the readers into a List of Long.
                String _tmp_3 = JSON.toJSONString(value.getRecommendIds());
                if (_tmp_3 == null) {
                    stmt.bindNull(38);
                } else {
                    stmt.bindString(38, _tmp_3);
                }

                // collection_time is a Long. getCollectedEffects only returns rows whose value is
                // above 0, so binding NULL or 0 here keeps the row out of that list.
                if (value.get_collectionTime() == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindLong(39, value.get_collectionTime());
                }

                if (value.get_cyclicCount() == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindLong(40, (long)value.get_cyclicCount());
                }

                if (value.getShareText() == null) {
                    stmt.bindNull(41);
                } else {
                    stmt.bindString(41, value.getShareText());
                }

                // is_ar uses the same 1, 0 or NULL encoding as auto_down. is_visible and
                // text_sticker below follow it too, and these four are the only columns in this
                // statement converted from Boolean. All other flag-like columns are bound as the
                // integers their getters return.
                Integer _tmp_4 = value.isAr() == null ? null : (value.isAr() ? 1 : 0);
                if (_tmp_4 == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindLong(42, (long)_tmp_4);
                }

                if (value.getFilterSubtitle() == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindString(43, value.getFilterSubtitle());
                }

                if (value.get_ratioLimited() == null) {
                    stmt.bindNull(44);
                } else {
                    stmt.bindLong(44, (long)value.get_ratioLimited());
                }

                Integer _tmp_5 = value.isVisible() == null ? null : (value.isVisible() ? 1 : 0);
                if (_tmp_5 == null) {
                    stmt.bindNull(45);
                } else {
                    stmt.bindLong(45, (long)_tmp_5);
                }

                if (value.get_smallIconType() == null) {
                    stmt.bindNull(46);
                } else {
                    stmt.bindLong(46, (long)value.get_smallIconType());
                }

                if (value.get_isLocationSticker() == null) {
                    stmt.bindNull(47);
                } else {
                    stmt.bindLong(47, (long)value.get_isLocationSticker());
                }

                if (value.get_isNeedShowPlayGuidance() == null) {
                    stmt.bindNull(48);
                } else {
                    stmt.bindLong(48, (long)value.get_isNeedShowPlayGuidance());
                }

                if (value.getAdjustBarConfig() == null) {
                    stmt.bindNull(49);
                } else {
                    stmt.bindString(49, value.getAdjustBarConfig());
                }

                // From here the bind sequence mixes direct reads of public fields
                // (businessSticker, businessDeeplink, businessIcon, defaultText,
                // isVoiceRecognition) with getter calls. Either way the value goes to its fixed
                // slot, and the readers assign those same fields directly. Turning one of them
                // into a getter means changing both sides.
                if (value.businessSticker == null) {
                    stmt.bindNull(50);
                } else {
                    stmt.bindLong(50, (long)value.businessSticker);
                }

                if (value.businessDeeplink == null) {
                    stmt.bindNull(51);
                } else {
                    stmt.bindString(51, value.businessDeeplink);
                }

                if (value.businessIcon == null) {
                    stmt.bindNull(52);
                } else {
                    stmt.bindString(52, value.businessIcon);
                }

                Integer _tmp_6 = value.getTextSticker() == null ? null : (value.getTextSticker() ? 1 : 0);
                if (_tmp_6 == null) {
                    stmt.bindNull(53);
                } else {
                    stmt.bindLong(53, (long)_tmp_6);
                }

                if (value.defaultText == null) {
                    stmt.bindNull(54);
                } else {
                    stmt.bindString(54, value.defaultText);
                }

                if (value.getTextLimited() == null) {
                    stmt.bindNull(55);
                } else {
                    stmt.bindLong(55, (long)value.getTextLimited());
                }

                // isVoiceRecognition is bound with bindString, and the readers fill it with
                // getString. The column is handled as text and does not use the 1 or 0 encoding
                // applied to the Boolean columns.
                if (value.isVoiceRecognition == null) {
                    stmt.bindNull(56);
                } else {
                    stmt.bindString(56, value.isVoiceRecognition);
                }

                if (value.getBusinessSchema() == null) {
                    stmt.bindNull(57);
                } else {
                    stmt.bindString(57, value.getBusinessSchema());
                }

                if (value.getBusinessText() == null) {
                    stmt.bindNull(58);
                } else {
                    stmt.bindString(58, value.getBusinessText());
                }

                if (value.getAdMonitor() == null) {
                    stmt.bindNull(59);
                } else {
                    stmt.bindString(59, value.getAdMonitor());
                }

                // Position 60 is the last placeholder. The insert has no WHERE clause, so these
                // sixty values make up the whole stored row.
                if (value.get_bizAdMonitor() == null) {
                    stmt.bindNull(60);
                } else {
                    stmt.bindString(60, value.get_bizAdMonitor());
                }

            }
        };
        // Maps a DirtyEffectEntity onto two positions: id at 1 and unzip_url at 2. The entity's
        // public fields dirtyEffectId and unzipUrl are read directly rather than through getters.
        this.__insertionAdapterOfDirtyEffectEntity = new EntityInsertionAdapter<DirtyEffectEntity>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `dirty_effect`(`id`,`unzip_url`) VALUES (?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, DirtyEffectEntity value) {
                // Each field passes through a ListUtils helper for the null test and again for the
                // bind, so the helper runs twice per field. Whatever it returns, not the raw
                // field, is what reaches the table.
                if (ListUtils.orZero(value.dirtyEffectId) == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, (long)ListUtils.orZero(value.dirtyEffectId));
                }

                if (ListUtils.orEmpty(value.unzipUrl) == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, ListUtils.orEmpty(value.unzipUrl));
                }

            }
        };
        // Binds only the id. When that id is null, NULL is bound, and id = NULL is never true in
        // SQL, so the delete removes nothing. For example, an object with id 42 removes row 42 and
        // leaves every other row.
        this.__deletionAdapterOfEffectInfo = new EntityDeletionOrUpdateAdapter<EffectInfo>(__db) {
            public String createQuery() {
                return "DELETE FROM `effect` WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, EffectInfo value) {
                if (value.get_effectId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, (long)value.get_effectId());
                }

            }
        };
        // Binds sixty SET values in the insert adapter's column order, plus a sixty-first value
        // for the WHERE clause, so the statement takes 61 arguments. A change to the column list
        // must be made here and in the insert adapter together, and the WHERE index moves with the
        // count.
        this.__updateAdapterOfEffectInfo = new EntityDeletionOrUpdateAdapter<EffectInfo>(__db) {
            public String createQuery() {
                // OR REPLACE here means that if rewriting the row would break a unique or primary
                // key constraint, SQLite deletes the row already holding the clashing value so
                // that the update can go ahead, instead of failing.
                return "UPDATE OR REPLACE `effect` SET `id` = ?,`name` = ?,`unzip_url` = ?,`use_status` = ?,`group_list` = ?,`display_name` = ?,`version` = ?,`type` = ?,`zip_url` = ?,`md5` = ?,`downloaded` = ?,`auto_update` = ?,`update_fail_time` = ?,`icon` = ?,`click_icon` = ?,`meta` = ?,`auto_down` = ?,`use_time` = ?,`update_version` = ?,`online_time` = ?,`is_new` = ?,`download_time` = ?,`effect_type` = ?,`tag_type` = ?,`tag_link` = ?,`tag_extra` = ?,`panel_tips` = ?,`volume_control` = ?,`is_mix` = ?,`is_touchable` = ?,`field_is_user_front_camera` = ?,`field_face_mode_icon` = ?,`field_is_game` = ?,`field_forbid_scene` = ?,`is_filterable` = ?,`is_voice_change` = ?,`node_type` = ?,`recommend_ids` = ?,`collection_time` = ?,`cyclic_count` = ?,`share_text` = ?,`is_ar` = ?,`filter_subtitle` = ?,`ratio_limited` = ?,`is_visible` = ?,`icon_type` = ?,`is_location_sticker` = ?,`is_need_show_play_guidance` = ?,`adjust_bar_config` = ?,`business_sticker` = ?,`business_deeplink` = ?,`business_resource_path` = ?,`text_sticker` = ?,`default_text` = ?,`text_limited` = ?,`isVoiceRecognition` = ?,`business_schema` = ?,`business_text` = ?,`ad_monitor` = ?,`biz_ad_monitor` = ? WHERE `id` = ?";
            }

            // The body repeats the insert adapter's bind sequence position by position for
            // positions 1 to 60. Both bind methods have to stay identical across those positions,
            // so that an update writes a row of the same shape an insert does.
            public void bind(SupportSQLiteStatement stmt, EffectInfo value) {
                if (value.get_effectId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, (long)value.get_effectId());
                }

                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }

                if (value.getUnzipUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUnzipUrl());
                }

                if (value.get_useStatus() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, (long)value.get_useStatus());
                }

                // group_list is serialized again from the object's current list on every update. A
                // list changed in memory therefore replaces the stored JSON text as a whole rather
                // than being merged with it.
                String _tmp = JSON.toJSONString(value.getGroupList());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }

                if (value.getDisplayName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDisplayName());
                }

                if (value.get_version() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, (long)value.get_version());
                }

                if (value.get_type() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, (long)value.get_type());
                }

                if (value.getZipRelUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getZipRelUrl());
                }

                if (value.getMd5() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getMd5());
                }

                if (value.get_downloadStatus() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, (long)value.get_downloadStatus());
                }

                if (value.get_isAutoUpdate() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, (long)value.get_isAutoUpdate());
                }

                if (value.get_updateFailTime() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, (long)value.get_updateFailTime());
                }

                if (value.getIconUrl() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getIconUrl());
                }

                if (value.getSelIconUrl() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getSelIconUrl());
                }

                if (value.getMeta() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getMeta());
                }

                // The four Boolean fields keep their three-state encoding on update as well.
                // Setting one to null before updating writes NULL, not 0. Readers then return null
                // for it rather than false.
                Integer _tmp_1 = value.isAutoLoad() == null ? null : (value.isAutoLoad() ? 1 : 0);
                if (_tmp_1 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, (long)_tmp_1);
                }

                if (value.get_useTime() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindLong(18, value.get_useTime());
                }

                if (value.get_updateVersion() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.get_updateVersion());
                }

                if (value.getOnlineTs() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindLong(20, value.getOnlineTs());
                }

                if (value.get_isNew() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindLong(21, (long)value.get_isNew());
                }

                if (value.get_downloadTime() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindLong(22, value.get_downloadTime());
                }

                if (value.get_effectType() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindLong(23, (long)value.get_effectType());
                }

                if (value.get_tagType() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindLong(24, (long)value.get_tagType());
                }

                if (value.getTagLink() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.getTagLink());
                }

                if (value.getTagExtra() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getTagExtra());
                }

                if (value.getPanelTips() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getPanelTips());
                }

                if (value.get_volumeControl() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindLong(28, (long)value.get_volumeControl());
                }

                if (value.get_isMix() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindLong(29, (long)value.get_isMix());
                }

                if (value.get_isTouchable() == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindLong(30, (long)value.get_isTouchable());
                }

                if (value.get_userFrontFacingCamera() == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindLong(31, (long)value.get_userFrontFacingCamera());
                }

                if (value.get_faceModeIcon() == null) {
                    stmt.bindNull(32);
                } else {
                    stmt.bindLong(32, (long)value.get_faceModeIcon());
                }

                if (value.get_isGame() == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindLong(33, (long)value.get_isGame());
                }

                String _tmp_2 = JSON.toJSONString(value.get_forbidSceneList());
                if (_tmp_2 == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindString(34, _tmp_2);
                }

                if (value.get_isFilterable() == null) {
                    stmt.bindNull(35);
                } else {
                    stmt.bindLong(35, (long)value.get_isFilterable());
                }

                if (value.get_isVoiceChange() == null) {
                    stmt.bindNull(36);
                } else {
                    stmt.bindLong(36, (long)value.get_isVoiceChange());
                }

                if (value.get_nodeType() == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindLong(37, (long)value.get_nodeType());
                }

                String _tmp_3 = JSON.toJSONString(value.getRecommendIds());
                if (_tmp_3 == null) {
                    stmt.bindNull(38);
                } else {
                    stmt.bindString(38, _tmp_3);
                }

                if (value.get_collectionTime() == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindLong(39, value.get_collectionTime());
                }

                if (value.get_cyclicCount() == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindLong(40, (long)value.get_cyclicCount());
                }

                if (value.getShareText() == null) {
                    stmt.bindNull(41);
                } else {
                    stmt.bindString(41, value.getShareText());
                }

                Integer _tmp_4 = value.isAr() == null ? null : (value.isAr() ? 1 : 0);
                if (_tmp_4 == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindLong(42, (long)_tmp_4);
                }

                if (value.getFilterSubtitle() == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindString(43, value.getFilterSubtitle());
                }

                if (value.get_ratioLimited() == null) {
                    stmt.bindNull(44);
                } else {
                    stmt.bindLong(44, (long)value.get_ratioLimited());
                }

                Integer _tmp_5 = value.isVisible() == null ? null : (value.isVisible() ? 1 : 0);
                if (_tmp_5 == null) {
                    stmt.bindNull(45);
                } else {
                    stmt.bindLong(45, (long)_tmp_5);
                }

                if (value.get_smallIconType() == null) {
                    stmt.bindNull(46);
                } else {
                    stmt.bindLong(46, (long)value.get_smallIconType());
                }

                if (value.get_isLocationSticker() == null) {
                    stmt.bindNull(47);
                } else {
                    stmt.bindLong(47, (long)value.get_isLocationSticker());
                }

                if (value.get_isNeedShowPlayGuidance() == null) {
                    stmt.bindNull(48);
                } else {
                    stmt.bindLong(48, (long)value.get_isNeedShowPlayGuidance());
                }

                if (value.getAdjustBarConfig() == null) {
                    stmt.bindNull(49);
                } else {
                    stmt.bindString(49, value.getAdjustBarConfig());
                }

                if (value.businessSticker == null) {
                    stmt.bindNull(50);
                } else {
                    stmt.bindLong(50, (long)value.businessSticker);
                }

                if (value.businessDeeplink == null) {
                    stmt.bindNull(51);
                } else {
                    stmt.bindString(51, value.businessDeeplink);
                }

                if (value.businessIcon == null) {
                    stmt.bindNull(52);
                } else {
                    stmt.bindString(52, value.businessIcon);
                }

                Integer _tmp_6 = value.getTextSticker() == null ? null : (value.getTextSticker() ? 1 : 0);
                if (_tmp_6 == null) {
                    stmt.bindNull(53);
                } else {
                    stmt.bindLong(53, (long)_tmp_6);
                }

                if (value.defaultText == null) {
                    stmt.bindNull(54);
                } else {
                    stmt.bindString(54, value.defaultText);
                }

                if (value.getTextLimited() == null) {
                    stmt.bindNull(55);
                } else {
                    stmt.bindLong(55, (long)value.getTextLimited());
                }

                if (value.isVoiceRecognition == null) {
                    stmt.bindNull(56);
                } else {
                    stmt.bindString(56, value.isVoiceRecognition);
                }

                if (value.getBusinessSchema() == null) {
                    stmt.bindNull(57);
                } else {
                    stmt.bindString(57, value.getBusinessSchema());
                }

                if (value.getBusinessText() == null) {
                    stmt.bindNull(58);
                } else {
                    stmt.bindString(58, value.getBusinessText());
                }

                if (value.getAdMonitor() == null) {
                    stmt.bindNull(59);
                } else {
                    stmt.bindString(59, value.getAdMonitor());
                }

                if (value.get_bizAdMonitor() == null) {
                    stmt.bindNull(60);
                } else {
                    stmt.bindString(60, value.get_bizAdMonitor());
                }

                // WHERE `id` = ?
                if (value.get_effectId() == null) {
                    // Position 61 feeds WHERE id = ? with the same id already bound at position 1,
                    // so the matched row keeps its id. For example, an object with id 42 rewrites
                    // row 42 in place. A null id binds NULL here, which matches no row, so the
                    // update then changes nothing.
                    stmt.bindNull(61);
                } else {
                    stmt.bindLong(61, (long)value.get_effectId());
                }

            }
        };
        this.__preparedStmtOfDeleteDirty = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM dirty_effect";
            }
        };
        this.__preparedStmtOfDeleteByUseStatus = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM effect WHERE use_status = 2";
            }
        };
        this.__preparedStmtOfDeleteAllEffects = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM effect";
            }
        };
        this.__preparedStmtOfResetDownloaded = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // Only rows with downloaded exactly 1 are changed. For three rows holding 1, 3 and
                // NULL, the first becomes 0 and the other two stay as they are.
                return "UPDATE effect SET downloaded = 0 WHERE downloaded = 1";
            }
        };
    }

    /**
     * Inserts or replaces one dirty_effect row inside its own transaction. The adapter binds the
     * entity's id and unzip_url. endTransaction commits only if setTransactionSuccessful has been
     * reached first.
     */
    @Override
    public final void insertEffect(final DirtyEffectEntity dirtyEffectEntity) {
        __db.beginTransaction();
        try {
            // If insert throws, the success mark on the next line is skipped. endTransaction in
            // the finally block then rolls back the insert, and the exception goes on to the
            // caller.
            __insertionAdapterOfDirtyEffectEntity.insert(dirtyEffectEntity);
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction has to run on every path, or the transaction opened above would stay
            // open on this database.
            __db.endTransaction();
        }
    }

    /**
     * Empties dirty_effect in one transaction. The shared statement is acquired before the
     * transaction starts and released only after the transaction has ended. Both happen in the
     * finally block, so a failure during the delete still hands the statement back for the next
     * caller.
     */
    @Override
    public final void deleteDirtyEffects() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDirty.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed, but that count is dropped
            // here. Callers cannot tell an empty table from one that was just cleared.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release comes after endTransaction, so the statement is not handed to another caller
            // while this transaction is still open.
            __preparedStmtOfDeleteDirty.release(_stmt);
        }
    }

    /**
     * Removes every effect row with use_status 2 in one transaction. This is the same row set
     * getUnusedEffects reads, so reading those rows and then calling this method clears what was
     * read, as long as no other write changes use_status in between.
     */
    @Override
    public final void deleteUnusedEffects() {
        // This follows the same acquire, transaction and release order as deleteDirtyEffects, but runs
        // __preparedStmtOfDeleteByUseStatus.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUseStatus.acquire();
        __db.beginTransaction();
        try {
            // As in deleteDirtyEffects, the count of deleted rows is dropped. If nothing matches,
            // the transaction still commits with no change.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByUseStatus.release(_stmt);
        }
    }

    /**
     * Returns effect rows where downloaded is 3 and use_status is 1, sorted by download_time from
     * smallest to largest. The query runs without a transaction of its own. The cursor is closed
     * and the pooled query released in finally, even if mapping a row throws.
     */
    @Override
    public final List<EffectInfo> getDownloadedEffects() {
        // In SQLite's ascending order, rows whose download_time is NULL come before all others.
        // Rows with equal download_time have no guaranteed order among themselves. For example,
        // times 50, NULL and 20 come back as NULL, 20, 50.
        final String _sql = "SELECT * FROM effect WHERE downloaded = 3 AND use_status = 1 ORDER BY download_time ASC";
        // Zero arguments are declared because both filter values and the sort column are written
        // into the SQL as literals.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The query runs at this point. Nothing before the try block needs cleaning up if it
        // throws, apart from the acquired RoomSQLiteQuery, which is only released in the finally
        // block.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop. SELECT * may therefore
            // return columns in any order. If a named column is missing from the table,
            // getColumnIndexOrThrow throws before any row is read.
            final int _cursorIndexOfEffectId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            final int _cursorIndexOfGroupList = _cursor.getColumnIndexOrThrow("group_list");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("downloaded");
            final int _cursorIndexOfIsAutoUpdate = _cursor.getColumnIndexOrThrow("auto_update");
            final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfSelIconUrl = _cursor.getColumnIndexOrThrow("click_icon");
            final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
            final int _cursorIndexOfIsAutoLoad = _cursor.getColumnIndexOrThrow("auto_down");
            final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            final int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            final int _cursorIndexOfOnlineTs = _cursor.getColumnIndexOrThrow("online_time");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            final int _cursorIndexOfEffectType = _cursor.getColumnIndexOrThrow("effect_type");
            final int _cursorIndexOfTagType = _cursor.getColumnIndexOrThrow("tag_type");
            final int _cursorIndexOfTagLink = _cursor.getColumnIndexOrThrow("tag_link");
            final int _cursorIndexOfTagExtra = _cursor.getColumnIndexOrThrow("tag_extra");
            final int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
            final int _cursorIndexOfVolumeControl = _cursor.getColumnIndexOrThrow("volume_control");
            final int _cursorIndexOfIsMixedModel = _cursor.getColumnIndexOrThrow("is_mix");
            final int _cursorIndexOfIsTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
            final int _cursorIndexOfStickerIsUserFrontFacingCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            final int _cursorIndexOfStickerFaceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
            final int _cursorIndexOfIsGame = _cursor.getColumnIndexOrThrow("field_is_game");
            final int _cursorIndexOfStickerForbidSceneList = _cursor.getColumnIndexOrThrow("field_forbid_scene");
            final int _cursorIndexOfIsFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
            final int _cursorIndexOfIsVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
            final int _cursorIndexOfNodeType = _cursor.getColumnIndexOrThrow("node_type");
            final int _cursorIndexOfRecommendIds = _cursor.getColumnIndexOrThrow("recommend_ids");
            final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            final int _cursorIndexOfCyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
            final int _cursorIndexOfShareText = _cursor.getColumnIndexOrThrow("share_text");
            final int _cursorIndexOfIsAr = _cursor.getColumnIndexOrThrow("is_ar");
            final int _cursorIndexOfFilterSubtitle = _cursor.getColumnIndexOrThrow("filter_subtitle");
            final int _cursorIndexOfRatioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
            final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            final int _cursorIndexOfSmallIconType = _cursor.getColumnIndexOrThrow("icon_type");
            final int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            final int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            final int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            final int _cursorIndexOfAdMonitor = _cursor.getColumnIndexOrThrow("ad_monitor");
            final int _cursorIndexOfBizAdMonitor = _cursor.getColumnIndexOrThrow("biz_ad_monitor");
            // The list is sized to the cursor's row count up front. When no row matches, the loop
            // body never runs and an empty list, not null, is returned.
            final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                // A new EffectInfo is built for each row and filled field by field through setters
                // and public fields.
                final EffectInfo _item = new EffectInfo();
                // Numeric columns are checked with isNull before getLong or getInt is called,
                // because those methods return primitives and cannot express SQL NULL. A NULL id
                // therefore reaches set_effectId as null rather than as 0.
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfEffectId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfEffectId);
                }
                _item.set_effectId(_tmp);
                final String _tmpName;
                // Text columns skip the isNull test and hand getString's result straight to the
                // setter.
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpUnzipUrl;
                _tmpUnzipUrl = _cursor.getString(_cursorIndexOfUnzipUrl);
                _item.setUnzipUrl(_tmpUnzipUrl);
                final Integer _tmpUseStatus;
                if (_cursor.isNull(_cursorIndexOfUseStatus)) {
                    _tmpUseStatus = null;
                } else {
                    _tmpUseStatus = _cursor.getInt(_cursorIndexOfUseStatus);
                }
                _item.set_useStatus(_tmpUseStatus);
                final List<Long> _tmpGroupList;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfGroupList);
                // group_list text is parsed back with Long elements. Stored text [3,8] becomes a
                // two-element List of Long holding 3 and 8.
                _tmpGroupList = JSON.parseArray(_tmp_1, Long.class);
                _item.setGroupList(_tmpGroupList);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                _item.setDisplayName(_tmpDisplayName);
                final Integer _tmpVersion;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                    _tmpVersion = null;
                } else {
                    _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                }
                _item.set_version(_tmpVersion);
                final Integer _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                }
                _item.set_type(_tmpType);
                final String _tmpZipRelUrl;
                _tmpZipRelUrl = _cursor.getString(_cursorIndexOfZipUrl);
                _item.setZipRelUrl(_tmpZipRelUrl);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                _item.setMd5(_tmpMd5);
                final Integer _tmpDownloadStatus;
                if (_cursor.isNull(_cursorIndexOfDownloadStatus)) {
                    _tmpDownloadStatus = null;
                } else {
                    _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
                }
                _item.set_downloadStatus(_tmpDownloadStatus);
                final Integer _tmpIsAutoUpdate;
                if (_cursor.isNull(_cursorIndexOfIsAutoUpdate)) {
                    _tmpIsAutoUpdate = null;
                } else {
                    _tmpIsAutoUpdate = _cursor.getInt(_cursorIndexOfIsAutoUpdate);
                }
                _item.set_isAutoUpdate(_tmpIsAutoUpdate);
                final Integer _tmpUpdateFailTime;
                if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
                    _tmpUpdateFailTime = null;
                } else {
                    _tmpUpdateFailTime = _cursor.getInt(_cursorIndexOfUpdateFailTime);
                }
                _item.set_updateFailTime(_tmpUpdateFailTime);
                final String _tmpIconUrl;
                _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                _item.setIconUrl(_tmpIconUrl);
                final String _tmpSelIconUrl;
                _tmpSelIconUrl = _cursor.getString(_cursorIndexOfSelIconUrl);
                _item.setSelIconUrl(_tmpSelIconUrl);
                final String _tmpMeta;
                _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
                _item.setMeta(_tmpMeta);
                final Boolean _tmpIsAutoLoad;
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfIsAutoLoad)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsAutoLoad);
                }
                // Booleans come back in two steps. First the integer is read with its null check.
                // Then NULL gives null, 0 gives false, and any other value, such as 1 or 2, gives
                // true. Only the 1 and 0 written by the adapters round-trip exactly; other stored
                // numbers collapse to true.
                if (_tmp_2 == null) {
                    _tmpIsAutoLoad = null;
                } else {
                    _tmpIsAutoLoad = _tmp_2 != 0;
                }
                _item.setAutoLoad(_tmpIsAutoLoad);
                final Long _tmpUseTime;
                if (_cursor.isNull(_cursorIndexOfUseTime)) {
                    _tmpUseTime = null;
                } else {
                    _tmpUseTime = _cursor.getLong(_cursorIndexOfUseTime);
                }
                _item.set_useTime(_tmpUseTime);
                final Long _tmpUpdateVersion;
                if (_cursor.isNull(_cursorIndexOfUpdateVersion)) {
                    _tmpUpdateVersion = null;
                } else {
                    _tmpUpdateVersion = _cursor.getLong(_cursorIndexOfUpdateVersion);
                }
                _item.set_updateVersion(_tmpUpdateVersion);
                final Long _tmpOnlineTs;
                if (_cursor.isNull(_cursorIndexOfOnlineTs)) {
                    _tmpOnlineTs = null;
                } else {
                    _tmpOnlineTs = _cursor.getLong(_cursorIndexOfOnlineTs);
                }
                _item.setOnlineTs(_tmpOnlineTs);
                final Integer _tmpIsNew;
                if (_cursor.isNull(_cursorIndexOfIsNew)) {
                    _tmpIsNew = null;
                } else {
                    _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew);
                }
                _item.set_isNew(_tmpIsNew);
                final Long _tmpDownloadTime;
                if (_cursor.isNull(_cursorIndexOfDownloadTime)) {
                    _tmpDownloadTime = null;
                } else {
                    _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
                }
                _item.set_downloadTime(_tmpDownloadTime);
                final Integer _tmpEffectType;
                if (_cursor.isNull(_cursorIndexOfEffectType)) {
                    _tmpEffectType = null;
                } else {
                    _tmpEffectType = _cursor.getInt(_cursorIndexOfEffectType);
                }
                _item.set_effectType(_tmpEffectType);
                final Integer _tmpTagType;
                if (_cursor.isNull(_cursorIndexOfTagType)) {
                    _tmpTagType = null;
                } else {
                    _tmpTagType = _cursor.getInt(_cursorIndexOfTagType);
                }
                _item.set_tagType(_tmpTagType);
                final String _tmpTagLink;
                _tmpTagLink = _cursor.getString(_cursorIndexOfTagLink);
                _item.setTagLink(_tmpTagLink);
                final String _tmpTagExtra;
                _tmpTagExtra = _cursor.getString(_cursorIndexOfTagExtra);
                _item.setTagExtra(_tmpTagExtra);
                final String _tmpPanelTips;
                _tmpPanelTips = _cursor.getString(_cursorIndexOfPanelTips);
                _item.setPanelTips(_tmpPanelTips);
                final Integer _tmpVolumeControl;
                if (_cursor.isNull(_cursorIndexOfVolumeControl)) {
                    _tmpVolumeControl = null;
                } else {
                    _tmpVolumeControl = _cursor.getInt(_cursorIndexOfVolumeControl);
                }
                _item.set_volumeControl(_tmpVolumeControl);
                final Integer _tmpIsMixedModel;
                if (_cursor.isNull(_cursorIndexOfIsMixedModel)) {
                    _tmpIsMixedModel = null;
                } else {
                    _tmpIsMixedModel = _cursor.getInt(_cursorIndexOfIsMixedModel);
                }
                _item.set_isMix(_tmpIsMixedModel);
                final Integer _tmpIsTouchable;
                if (_cursor.isNull(_cursorIndexOfIsTouchable)) {
                    _tmpIsTouchable = null;
                } else {
                    _tmpIsTouchable = _cursor.getInt(_cursorIndexOfIsTouchable);
                }
                _item.set_isTouchable(_tmpIsTouchable);
                final Integer _tmpStickerIsUserFrontFacingCamera;
                if (_cursor.isNull(_cursorIndexOfStickerIsUserFrontFacingCamera)) {
                    _tmpStickerIsUserFrontFacingCamera = null;
                } else {
                    _tmpStickerIsUserFrontFacingCamera = _cursor.getInt(_cursorIndexOfStickerIsUserFrontFacingCamera);
                }
                _item.set_userFrontFacingCamera(_tmpStickerIsUserFrontFacingCamera);
                final Integer _tmpStickerFaceModeIcon;
                if (_cursor.isNull(_cursorIndexOfStickerFaceModeIcon)) {
                    _tmpStickerFaceModeIcon = null;
                } else {
                    _tmpStickerFaceModeIcon = _cursor.getInt(_cursorIndexOfStickerFaceModeIcon);
                }
                _item.set_faceModeIcon(_tmpStickerFaceModeIcon);
                final Integer _tmpIsGame;
                if (_cursor.isNull(_cursorIndexOfIsGame)) {
                    _tmpIsGame = null;
                } else {
                    _tmpIsGame = _cursor.getInt(_cursorIndexOfIsGame);
                }
                _item.set_isGame(_tmpIsGame);
                final List<Integer> _tmpStickerForbidSceneList;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfStickerForbidSceneList);
                // field_forbid_scene is parsed with Integer elements, matching the list type
                // set_forbidSceneList takes, whereas group_list and recommend_ids use Long.
                _tmpStickerForbidSceneList = JSON.parseArray(_tmp_3, Integer.class);
                _item.set_forbidSceneList(_tmpStickerForbidSceneList);
                final Integer _tmpIsFilterable;
                if (_cursor.isNull(_cursorIndexOfIsFilterable)) {
                    _tmpIsFilterable = null;
                } else {
                    _tmpIsFilterable = _cursor.getInt(_cursorIndexOfIsFilterable);
                }
                _item.set_isFilterable(_tmpIsFilterable);
                final Integer _tmpIsVoiceChange;
                if (_cursor.isNull(_cursorIndexOfIsVoiceChange)) {
                    _tmpIsVoiceChange = null;
                } else {
                    _tmpIsVoiceChange = _cursor.getInt(_cursorIndexOfIsVoiceChange);
                }
                _item.set_isVoiceChange(_tmpIsVoiceChange);
                final Integer _tmpNodeType;
                if (_cursor.isNull(_cursorIndexOfNodeType)) {
                    _tmpNodeType = null;
                } else {
                    _tmpNodeType = _cursor.getInt(_cursorIndexOfNodeType);
                }
                _item.set_nodeType(_tmpNodeType);
                final List<Long> _tmpRecommendIds;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfRecommendIds);
                _tmpRecommendIds = JSON.parseArray(_tmp_4, Long.class);
                _item.setRecommendIds(_tmpRecommendIds);
                final Long _tmpCollectionTime;
                if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
                    _tmpCollectionTime = null;
                } else {
                    _tmpCollectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
                }
                _item.set_collectionTime(_tmpCollectionTime);
                final Integer _tmpCyclicCount;
                if (_cursor.isNull(_cursorIndexOfCyclicCount)) {
                    _tmpCyclicCount = null;
                } else {
                    _tmpCyclicCount = _cursor.getInt(_cursorIndexOfCyclicCount);
                }
                _item.set_cyclicCount(_tmpCyclicCount);
                final String _tmpShareText;
                _tmpShareText = _cursor.getString(_cursorIndexOfShareText);
                _item.setShareText(_tmpShareText);
                final Boolean _tmpIsAr;
                final Integer _tmp_5;
                if (_cursor.isNull(_cursorIndexOfIsAr)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getInt(_cursorIndexOfIsAr);
                }
                if (_tmp_5 == null) {
                    _tmpIsAr = null;
                } else {
                    _tmpIsAr = _tmp_5 != 0;
                }
                _item.setAr(_tmpIsAr);
                final String _tmpFilterSubtitle;
                _tmpFilterSubtitle = _cursor.getString(_cursorIndexOfFilterSubtitle);
                _item.setFilterSubtitle(_tmpFilterSubtitle);
                final Integer _tmpRatioLimited;
                if (_cursor.isNull(_cursorIndexOfRatioLimited)) {
                    _tmpRatioLimited = null;
                } else {
                    _tmpRatioLimited = _cursor.getInt(_cursorIndexOfRatioLimited);
                }
                _item.set_ratioLimited(_tmpRatioLimited);
                final Boolean _tmpIsVisible;
                final Integer _tmp_6;
                if (_cursor.isNull(_cursorIndexOfIsVisible)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getInt(_cursorIndexOfIsVisible);
                }
                if (_tmp_6 == null) {
                    _tmpIsVisible = null;
                } else {
                    _tmpIsVisible = _tmp_6 != 0;
                }
                _item.setVisible(_tmpIsVisible);
                final Integer _tmpSmallIconType;
                if (_cursor.isNull(_cursorIndexOfSmallIconType)) {
                    _tmpSmallIconType = null;
                } else {
                    _tmpSmallIconType = _cursor.getInt(_cursorIndexOfSmallIconType);
                }
                _item.set_smallIconType(_tmpSmallIconType);
                final Integer _tmpIsLocationSticker;
                if (_cursor.isNull(_cursorIndexOfIsLocationSticker)) {
                    _tmpIsLocationSticker = null;
                } else {
                    _tmpIsLocationSticker = _cursor.getInt(_cursorIndexOfIsLocationSticker);
                }
                _item.set_isLocationSticker(_tmpIsLocationSticker);
                final Integer _tmpIsNeedShowPlayGuidance;
                if (_cursor.isNull(_cursorIndexOfIsNeedShowPlayGuidance)) {
                    _tmpIsNeedShowPlayGuidance = null;
                } else {
                    _tmpIsNeedShowPlayGuidance = _cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance);
                }
                _item.set_isNeedShowPlayGuidance(_tmpIsNeedShowPlayGuidance);
                final String _tmpAdjustBarConfig;
                _tmpAdjustBarConfig = _cursor.getString(_cursorIndexOfAdjustBarConfig);
                _item.setAdjustBarConfig(_tmpAdjustBarConfig);
                // businessSticker is assigned as a public field rather than through a setter, as
                // are businessDeeplink, businessIcon, defaultText and isVoiceRecognition below.
                // Its NULL check keeps an absent value as null in the same way the setter-based
                // columns do.
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _item.businessSticker = null;
                } else {
                    _item.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
                }
                _item.businessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
                _item.businessIcon = _cursor.getString(_cursorIndexOfBusinessIcon);
                final Boolean _tmpTextSticker;
                final Integer _tmp_7;
                if (_cursor.isNull(_cursorIndexOfTextSticker)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getInt(_cursorIndexOfTextSticker);
                }
                if (_tmp_7 == null) {
                    _tmpTextSticker = null;
                } else {
                    _tmpTextSticker = _tmp_7 != 0;
                }
                _item.setTextSticker(_tmpTextSticker);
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
                _tmpBusinessSchema = _cursor.getString(_cursorIndexOfBusinessSchema);
                _item.setBusinessSchema(_tmpBusinessSchema);
                final String _tmpBusinessText;
                _tmpBusinessText = _cursor.getString(_cursorIndexOfBusinessText);
                _item.setBusinessText(_tmpBusinessText);
                final String _tmpAdMonitor;
                _tmpAdMonitor = _cursor.getString(_cursorIndexOfAdMonitor);
                _item.setAdMonitor(_tmpAdMonitor);
                final String _tmpBizAdMonitor;
                _tmpBizAdMonitor = _cursor.getString(_cursorIndexOfBizAdMonitor);
                _item.set_bizAdMonitor(_tmpBizAdMonitor);
                // Rows are appended in cursor order, so the list keeps the download_time order
                // given by the ORDER BY clause.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and then the query released, which returns the RoomSQLiteQuery
            // to Room's shared pool. The query must not be used after release, because another
            // call may reuse it.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Collects the unzip_url of every dirty_effect row into one list. The SQL has no ORDER BY, so
     * the list is in whatever order SQLite returns the rows.
     */
    @Override
    public final List<String> getDirtyUnzipUrls() {
        final String _sql = "SELECT unzip_url FROM dirty_effect";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // As in the effect readers, the list is sized to the row count. An empty dirty_effect
            // table gives an empty list.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                // Index 0 is used directly because the SELECT names exactly one column. Selecting
                // another column ahead of unzip_url would change what index 0 reads.
                _item = _cursor.getString(0);
                // A NULL unzip_url becomes a null entry in the list rather than being skipped. A
                // URL held by several rows appears once per row.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Reads the collected effects from the database and maps each row to an EffectInfo.
    @Override
    public final List<EffectInfo> getCollectedEffects() {
        // collection_time > 0 excludes both NULL and 0, and use_status in(0, 1) excludes every
        // other status, such as 2. Results come with the largest collection_time first, so rows
        // with times 300, 100 and 200 are returned as 300, 200, 100.
        final String _sql = "SELECT * FROM effect WHERE collection_time > 0 AND use_status in(0, 1) ORDER BY collection_time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Some local names here differ from those in getDownloadedEffects, for example
            // _cursorIndexOfIsInDB for is_new and _cursorIndexOfTagtype for tag_type. The
            // column-to-setter mapping is the same: is_new still goes to set_isNew, and tag_type
            // to set_tagType.
            final int _cursorIndexOfEffectId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            final int _cursorIndexOfGroupList = _cursor.getColumnIndexOrThrow("group_list");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("downloaded");
            final int _cursorIndexOfAutoUpdate = _cursor.getColumnIndexOrThrow("auto_update");
            final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfSelIconUrl = _cursor.getColumnIndexOrThrow("click_icon");
            final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
            final int _cursorIndexOfAutoLoad = _cursor.getColumnIndexOrThrow("auto_down");
            final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            final int _cursorIndexOfUpdateVer = _cursor.getColumnIndexOrThrow("update_version");
            final int _cursorIndexOfOnlineTs = _cursor.getColumnIndexOrThrow("online_time");
            final int _cursorIndexOfIsInDB = _cursor.getColumnIndexOrThrow("is_new");
            final int _cursorIndexOfDownloadTs = _cursor.getColumnIndexOrThrow("download_time");
            final int _cursorIndexOfEffectType = _cursor.getColumnIndexOrThrow("effect_type");
            final int _cursorIndexOfTagtype = _cursor.getColumnIndexOrThrow("tag_type");
            final int _cursorIndexOfTagLink = _cursor.getColumnIndexOrThrow("tag_link");
            final int _cursorIndexOfTagExtra = _cursor.getColumnIndexOrThrow("tag_extra");
            final int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
            final int _cursorIndexOfVolumeControl = _cursor.getColumnIndexOrThrow("volume_control");
            final int _cursorIndexOfIsMix = _cursor.getColumnIndexOrThrow("is_mix");
            final int _cursorIndexOfIsTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
            final int _cursorIndexOfUserFrontFacingCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            final int _cursorIndexOfFaceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
            final int _cursorIndexOfIsGame = _cursor.getColumnIndexOrThrow("field_is_game");
            final int _cursorIndexOfForbidSceneList = _cursor.getColumnIndexOrThrow("field_forbid_scene");
            final int _cursorIndexOfIsFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
            final int _cursorIndexOfIsVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
            final int _cursorIndexOfNodeType = _cursor.getColumnIndexOrThrow("node_type");
            final int _cursorIndexOfRecommendedIds = _cursor.getColumnIndexOrThrow("recommend_ids");
            final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            final int _cursorIndexOfCyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
            final int _cursorIndexOfShareText = _cursor.getColumnIndexOrThrow("share_text");
            final int _cursorIndexOfIsAr = _cursor.getColumnIndexOrThrow("is_ar");
            final int _cursorIndexOfFilterSubtitle = _cursor.getColumnIndexOrThrow("filter_subtitle");
            final int _cursorIndexOfRatioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
            final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            final int _cursorIndexOfIconType = _cursor.getColumnIndexOrThrow("icon_type");
            final int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            final int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            final int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            final int _cursorIndexOfAdMonitorInfo = _cursor.getColumnIndexOrThrow("ad_monitor");
            final int _cursorIndexOfBizAdMonitorInfo = _cursor.getColumnIndexOrThrow("biz_ad_monitor");
            final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final EffectInfo _item;
                _item = new EffectInfo();
                final Long _tmpEffectId;
                if (_cursor.isNull(_cursorIndexOfEffectId)) {
                    _tmpEffectId = null;
                } else {
                    _tmpEffectId = _cursor.getLong(_cursorIndexOfEffectId);
                }
                _item.set_effectId(_tmpEffectId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpUnzipUrl;
                _tmpUnzipUrl = _cursor.getString(_cursorIndexOfUnzipUrl);
                _item.setUnzipUrl(_tmpUnzipUrl);
                // Because of the in(0, 1) filter, use_status is 0 or 1 for each returned row
                // whenever it is not NULL, since a NULL never satisfies IN.
                final Integer _tmpUseStatus;
                if (_cursor.isNull(_cursorIndexOfUseStatus)) {
                    _tmpUseStatus = null;
                } else {
                    _tmpUseStatus = _cursor.getInt(_cursorIndexOfUseStatus);
                }
                _item.set_useStatus(_tmpUseStatus);
                final List<Long> _tmpGroupList;
                final String _tmpGroupListJson;
                _tmpGroupListJson = _cursor.getString(_cursorIndexOfGroupList);
                // The JSON text is held in a named local before parsing. The result is the same as
                // the direct nested call some other readers use.
                _tmpGroupList = JSON.parseArray(_tmpGroupListJson, Long.class);
                _item.setGroupList(_tmpGroupList);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                _item.setDisplayName(_tmpDisplayName);
                final Integer _tmpVersion;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                    _tmpVersion = null;
                } else {
                    _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                }
                _item.set_version(_tmpVersion);
                final Integer _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                }
                _item.set_type(_tmpType);
                final String _tmpZipUrl;
                _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
                _item.setZipRelUrl(_tmpZipUrl);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                _item.setMd5(_tmpMd5);
                final Integer _tmpDownloadStatus;
                if (_cursor.isNull(_cursorIndexOfDownloadStatus)) {
                    _tmpDownloadStatus = null;
                } else {
                    _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
                }
                _item.set_downloadStatus(_tmpDownloadStatus);
                final Integer _tmpAutoUpdate;
                if (_cursor.isNull(_cursorIndexOfAutoUpdate)) {
                    _tmpAutoUpdate = null;
                } else {
                    _tmpAutoUpdate = _cursor.getInt(_cursorIndexOfAutoUpdate);
                }
                _item.set_isAutoUpdate(_tmpAutoUpdate);
                final Integer _tmpUpdateFailTime;
                if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
                    _tmpUpdateFailTime = null;
                } else {
                    _tmpUpdateFailTime = _cursor.getInt(_cursorIndexOfUpdateFailTime);
                }
                _item.set_updateFailTime(_tmpUpdateFailTime);
                final String _tmpIconUrl;
                _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                _item.setIconUrl(_tmpIconUrl);
                final String _tmpSelIconUrl;
                _tmpSelIconUrl = _cursor.getString(_cursorIndexOfSelIconUrl);
                _item.setSelIconUrl(_tmpSelIconUrl);
                final String _tmpMeta;
                _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
                _item.setMeta(_tmpMeta);
                final Boolean _tmpAutoLoad;
                final Integer _tmpAutoLoadValue;
                if (_cursor.isNull(_cursorIndexOfAutoLoad)) {
                    _tmpAutoLoadValue = null;
                } else {
                    _tmpAutoLoadValue = _cursor.getInt(_cursorIndexOfAutoLoad);
                }
                if (_tmpAutoLoadValue == null) {
                    _tmpAutoLoad = null;
                } else {
                    _tmpAutoLoad = _tmpAutoLoadValue != 0;
                }
                _item.setAutoLoad(_tmpAutoLoad);
                final Long _tmpUseTime;
                if (_cursor.isNull(_cursorIndexOfUseTime)) {
                    _tmpUseTime = null;
                } else {
                    _tmpUseTime = _cursor.getLong(_cursorIndexOfUseTime);
                }
                _item.set_useTime(_tmpUseTime);
                final Long _tmpUpdateVer;
                if (_cursor.isNull(_cursorIndexOfUpdateVer)) {
                    _tmpUpdateVer = null;
                } else {
                    _tmpUpdateVer = _cursor.getLong(_cursorIndexOfUpdateVer);
                }
                _item.set_updateVersion(_tmpUpdateVer);
                final Long _tmpOnlineTs;
                if (_cursor.isNull(_cursorIndexOfOnlineTs)) {
                    _tmpOnlineTs = null;
                } else {
                    _tmpOnlineTs = _cursor.getLong(_cursorIndexOfOnlineTs);
                }
                _item.setOnlineTs(_tmpOnlineTs);
                final Integer _tmpIsInDB;
                if (_cursor.isNull(_cursorIndexOfIsInDB)) {
                    _tmpIsInDB = null;
                } else {
                    _tmpIsInDB = _cursor.getInt(_cursorIndexOfIsInDB);
                }
                _item.set_isNew(_tmpIsInDB);
                final Long _tmpDownloadTs;
                if (_cursor.isNull(_cursorIndexOfDownloadTs)) {
                    _tmpDownloadTs = null;
                } else {
                    _tmpDownloadTs = _cursor.getLong(_cursorIndexOfDownloadTs);
                }
                _item.set_downloadTime(_tmpDownloadTs);
                final Integer _tmpEffectType;
                if (_cursor.isNull(_cursorIndexOfEffectType)) {
                    _tmpEffectType = null;
                } else {
                    _tmpEffectType = _cursor.getInt(_cursorIndexOfEffectType);
                }
                _item.set_effectType(_tmpEffectType);
                final Integer _tmpTagtype;
                if (_cursor.isNull(_cursorIndexOfTagtype)) {
                    _tmpTagtype = null;
                } else {
                    _tmpTagtype = _cursor.getInt(_cursorIndexOfTagtype);
                }
                _item.set_tagType(_tmpTagtype);
                final String _tmpTagLink;
                _tmpTagLink = _cursor.getString(_cursorIndexOfTagLink);
                _item.setTagLink(_tmpTagLink);
                final String _tmpTagExtra;
                _tmpTagExtra = _cursor.getString(_cursorIndexOfTagExtra);
                _item.setTagExtra(_tmpTagExtra);
                final String _tmpPanelTips;
                _tmpPanelTips = _cursor.getString(_cursorIndexOfPanelTips);
                _item.setPanelTips(_tmpPanelTips);
                final Integer _tmpVolumeControl;
                if (_cursor.isNull(_cursorIndexOfVolumeControl)) {
                    _tmpVolumeControl = null;
                } else {
                    _tmpVolumeControl = _cursor.getInt(_cursorIndexOfVolumeControl);
                }
                _item.set_volumeControl(_tmpVolumeControl);
                final Integer _tmpIsMix;
                if (_cursor.isNull(_cursorIndexOfIsMix)) {
                    _tmpIsMix = null;
                } else {
                    _tmpIsMix = _cursor.getInt(_cursorIndexOfIsMix);
                }
                _item.set_isMix(_tmpIsMix);
                final Integer _tmpIsTouchable;
                if (_cursor.isNull(_cursorIndexOfIsTouchable)) {
                    _tmpIsTouchable = null;
                } else {
                    _tmpIsTouchable = _cursor.getInt(_cursorIndexOfIsTouchable);
                }
                _item.set_isTouchable(_tmpIsTouchable);
                final Integer _tmpUserFrontFacingCamera;
                if (_cursor.isNull(_cursorIndexOfUserFrontFacingCamera)) {
                    _tmpUserFrontFacingCamera = null;
                } else {
                    _tmpUserFrontFacingCamera = _cursor.getInt(_cursorIndexOfUserFrontFacingCamera);
                }
                _item.set_userFrontFacingCamera(_tmpUserFrontFacingCamera);
                final Integer _tmpFaceModeIcon;
                if (_cursor.isNull(_cursorIndexOfFaceModeIcon)) {
                    _tmpFaceModeIcon = null;
                } else {
                    _tmpFaceModeIcon = _cursor.getInt(_cursorIndexOfFaceModeIcon);
                }
                _item.set_faceModeIcon(_tmpFaceModeIcon);
                final Integer _tmpIsGame;
                if (_cursor.isNull(_cursorIndexOfIsGame)) {
                    _tmpIsGame = null;
                } else {
                    _tmpIsGame = _cursor.getInt(_cursorIndexOfIsGame);
                }
                _item.set_isGame(_tmpIsGame);
                final List<Integer> _tmpForbidSceneList;
                final String _tmpForbidSceneJson;
                _tmpForbidSceneJson = _cursor.getString(_cursorIndexOfForbidSceneList);
                _tmpForbidSceneList = JSON.parseArray(_tmpForbidSceneJson, Integer.class);
                _item.set_forbidSceneList(_tmpForbidSceneList);
                final Integer _tmpIsFilterable;
                if (_cursor.isNull(_cursorIndexOfIsFilterable)) {
                    _tmpIsFilterable = null;
                } else {
                    _tmpIsFilterable = _cursor.getInt(_cursorIndexOfIsFilterable);
                }
                _item.set_isFilterable(_tmpIsFilterable);
                final Integer _tmpIsVoiceChange;
                if (_cursor.isNull(_cursorIndexOfIsVoiceChange)) {
                    _tmpIsVoiceChange = null;
                } else {
                    _tmpIsVoiceChange = _cursor.getInt(_cursorIndexOfIsVoiceChange);
                }
                _item.set_isVoiceChange(_tmpIsVoiceChange);
                final Integer _tmpNodeType;
                if (_cursor.isNull(_cursorIndexOfNodeType)) {
                    _tmpNodeType = null;
                } else {
                    _tmpNodeType = _cursor.getInt(_cursorIndexOfNodeType);
                }
                _item.set_nodeType(_tmpNodeType);
                final List<Long> _tmpRecommendedIds;
                final String _tmpRecommendedIdsJson;
                _tmpRecommendedIdsJson = _cursor.getString(_cursorIndexOfRecommendedIds);
                _tmpRecommendedIds = JSON.parseArray(_tmpRecommendedIdsJson, Long.class);
                _item.setRecommendIds(_tmpRecommendedIds);
                // The WHERE clause requires collection_time > 0, so a returned row never has NULL
                // here, and set_collectionTime receives a positive value for each item.
                final Long _tmpCollectionTime;
                if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
                    _tmpCollectionTime = null;
                } else {
                    _tmpCollectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
                }
                _item.set_collectionTime(_tmpCollectionTime);
                final Integer _tmpCyclicCount;
                if (_cursor.isNull(_cursorIndexOfCyclicCount)) {
                    _tmpCyclicCount = null;
                } else {
                    _tmpCyclicCount = _cursor.getInt(_cursorIndexOfCyclicCount);
                }
                _item.set_cyclicCount(_tmpCyclicCount);
                final String _tmpShareText;
                _tmpShareText = _cursor.getString(_cursorIndexOfShareText);
                _item.setShareText(_tmpShareText);
                final Boolean _tmpIsAr;
                final Integer _tmpIsArValue;
                if (_cursor.isNull(_cursorIndexOfIsAr)) {
                    _tmpIsArValue = null;
                } else {
                    _tmpIsArValue = _cursor.getInt(_cursorIndexOfIsAr);
                }
                if (_tmpIsArValue == null) {
                    _tmpIsAr = null;
                } else {
                    _tmpIsAr = _tmpIsArValue != 0;
                }
                _item.setAr(_tmpIsAr);
                final String _tmpFilterSubtitle;
                _tmpFilterSubtitle = _cursor.getString(_cursorIndexOfFilterSubtitle);
                _item.setFilterSubtitle(_tmpFilterSubtitle);
                final Integer _tmpRatioLimited;
                if (_cursor.isNull(_cursorIndexOfRatioLimited)) {
                    _tmpRatioLimited = null;
                } else {
                    _tmpRatioLimited = _cursor.getInt(_cursorIndexOfRatioLimited);
                }
                _item.set_ratioLimited(_tmpRatioLimited);
                final Boolean _tmpIsVisible;
                final Integer _tmpIsVisibleValue;
                if (_cursor.isNull(_cursorIndexOfIsVisible)) {
                    _tmpIsVisibleValue = null;
                } else {
                    _tmpIsVisibleValue = _cursor.getInt(_cursorIndexOfIsVisible);
                }
                if (_tmpIsVisibleValue == null) {
                    _tmpIsVisible = null;
                } else {
                    _tmpIsVisible = _tmpIsVisibleValue != 0;
                }
                _item.setVisible(_tmpIsVisible);
                final Integer _tmpIconType;
                if (_cursor.isNull(_cursorIndexOfIconType)) {
                    _tmpIconType = null;
                } else {
                    _tmpIconType = _cursor.getInt(_cursorIndexOfIconType);
                }
                _item.set_smallIconType(_tmpIconType);
                final Integer _tmpIsLocationSticker;
                if (_cursor.isNull(_cursorIndexOfIsLocationSticker)) {
                    _tmpIsLocationSticker = null;
                } else {
                    _tmpIsLocationSticker = _cursor.getInt(_cursorIndexOfIsLocationSticker);
                }
                _item.set_isLocationSticker(_tmpIsLocationSticker);
                final Integer _tmpIsNeedShowPlayGuidance;
                if (_cursor.isNull(_cursorIndexOfIsNeedShowPlayGuidance)) {
                    _tmpIsNeedShowPlayGuidance = null;
                } else {
                    _tmpIsNeedShowPlayGuidance = _cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance);
                }
                _item.set_isNeedShowPlayGuidance(_tmpIsNeedShowPlayGuidance);
                final String _tmpAdjustBarConfig;
                _tmpAdjustBarConfig = _cursor.getString(_cursorIndexOfAdjustBarConfig);
                _item.setAdjustBarConfig(_tmpAdjustBarConfig);
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _item.businessSticker = null;
                } else {
                    _item.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
                }
                final String _tmpBusinessDeeplink;
                _tmpBusinessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
                _item.businessDeeplink = _tmpBusinessDeeplink;
                final String _tmpBusinessIcon;
                _tmpBusinessIcon = _cursor.getString(_cursorIndexOfBusinessIcon);
                _item.businessIcon = _tmpBusinessIcon;
                final Boolean _tmpTextSticker;
                final Integer _tmpTextStickerValue;
                if (_cursor.isNull(_cursorIndexOfTextSticker)) {
                    _tmpTextStickerValue = null;
                } else {
                    _tmpTextStickerValue = _cursor.getInt(_cursorIndexOfTextSticker);
                }
                if (_tmpTextStickerValue == null) {
                    _tmpTextSticker = null;
                } else {
                    _tmpTextSticker = _tmpTextStickerValue != 0;
                }
                _item.setTextSticker(_tmpTextSticker);
                final String _tmpDefaultText;
                _tmpDefaultText = _cursor.getString(_cursorIndexOfDefaultText);
                _item.defaultText = _tmpDefaultText;
                final Integer _tmpTextLimited;
                if (_cursor.isNull(_cursorIndexOfTextLimited)) {
                    _tmpTextLimited = null;
                } else {
                    _tmpTextLimited = _cursor.getInt(_cursorIndexOfTextLimited);
                }
                _item.setTextLimited(_tmpTextLimited);
                final String _tmpIsVoiceRecognition;
                _tmpIsVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _item.isVoiceRecognition = _tmpIsVoiceRecognition;
                final String _tmpBusinessSchema;
                _tmpBusinessSchema = _cursor.getString(_cursorIndexOfBusinessSchema);
                _item.setBusinessSchema(_tmpBusinessSchema);
                final String _tmpBusinessText;
                _tmpBusinessText = _cursor.getString(_cursorIndexOfBusinessText);
                _item.setBusinessText(_tmpBusinessText);
                final String _tmpAdMonitorInfo;
                _tmpAdMonitorInfo = _cursor.getString(_cursorIndexOfAdMonitorInfo);
                _item.setAdMonitor(_tmpAdMonitorInfo);
                final String _tmpBizAdMonitorInfo;
                _tmpBizAdMonitorInfo = _cursor.getString(_cursorIndexOfBizAdMonitorInfo);
                _item.set_bizAdMonitor(_tmpBizAdMonitorInfo);
                _result.add(_item);
            }
            // The list follows the cursor's order, which is collection_time from largest to
            // smallest.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up the play-guide row for one effect id in effect_play_guide and maps its nine columns
     * into an EffectPlayGuideInfo, or returns null when no row has that id. It reads a different
     * table from the other methods but uses the same acquire, query, close and release sequence.
     */
    @Override
    public final EffectPlayGuideInfo getEffectPlayGuide(final long effectId) {
        final String _sql = "SELECT * FROM effect_play_guide WHERE id = ?";
        // One argument slot is declared to match the single ? in the SQL. Binding is 1-based, so
        // effectId goes to index 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, effectId);
        final Cursor _cursor = __db.query(_statement);
        try {
            // The nine lookups are by name, so a column missing from effect_play_guide throws here
            // before any value is read.
            final int _cursorIndexOfEffectId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfBtnTitle = _cursor.getColumnIndexOrThrow("btn_title");
            final int _cursorIndexOfBtnTitleColor = _cursor.getColumnIndexOrThrow("btn_title_color");
            final int _cursorIndexOfBtnBgColor = _cursor.getColumnIndexOrThrow("btn_bg_color");
            final int _cursorIndexOfMaterialFile = _cursor.getColumnIndexOrThrow("material_file");
            final int _cursorIndexOfHasShown = _cursor.getColumnIndexOrThrow("has_shown");
            final int _cursorIndexOfEffectVer = _cursor.getColumnIndexOrThrow("effect_version");
            final int _cursorIndexOfFilmColor = _cursor.getColumnIndexOrThrow("film_btn_film_color");
            final int _cursorIndexOfFilmText = _cursor.getColumnIndexOrThrow("film_btn_film_text");
            final EffectPlayGuideInfo _result;
            // moveToFirst reads the first row only. If several rows shared an id, the rest would
            // be ignored. With no rows, the else branch sets the result to null.
            if (_cursor.moveToFirst()) {
                _result = new EffectPlayGuideInfo();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfEffectId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfEffectId);
                }
                _result.set_effectId(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfBtnTitle);
                _result.setBtnTitle(_tmp_1);
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfBtnTitleColor);
                _result.setBtnTitleColor(_tmp_2);
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfBtnBgColor);
                _result.setBtnBgColor(_tmp_3);
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfMaterialFile);
                _result.setMaterialFile(_tmp_4);
                // has_shown uses the same integer-to-Boolean conversion as the effect flags: NULL
                // stays null, 0 becomes false, and any other value becomes true.
                final Boolean _tmp_5;
                final Integer _tmp_6;
                if (_cursor.isNull(_cursorIndexOfHasShown)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getInt(_cursorIndexOfHasShown);
                }
                if (_tmp_6 == null) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _tmp_6 != 0;
                }
                _result.setHasShown(_tmp_5);
                // effect_version is kept as an Integer with its own null check. It comes from
                // effect_play_guide, and nothing here compares it with the effect table's version
                // column.
                final Integer _tmp_7;
                if (_cursor.isNull(_cursorIndexOfEffectVer)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getInt(_cursorIndexOfEffectVer);
                }
                _result.setEffectVersion(_tmp_7);
                final String _tmp_8;
                _tmp_8 = _cursor.getString(_cursorIndexOfFilmColor);
                _result.setFilmBtnFilmColor(_tmp_8);
                final String _tmp_9;
                _tmp_9 = _cursor.getString(_cursorIndexOfFilmText);
                _result.setFilmBtnFilmText(_tmp_9);
            } else {
                _result = null;
            }
            // The result is either a fully populated object or null. A row that exists but has
            // NULL columns still produces an object whose fields are null.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads every row of effect with no filter and no ORDER BY. The result size equals the table's
     * row count, and the order is whatever SQLite produces.
     */
    @Override
    public final List<EffectInfo> getAllEffects() {
        final String _sql = "SELECT * FROM effect";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfEffectId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            // The local for unzip_url is named _cursorIndexOfZipAbsUrl, and the one for zip_url is
            // _cursorIndexOfZipRelUrl. Only the string passed to getColumnIndexOrThrow counts:
            // unzip_url feeds setUnzipUrl and zip_url feeds setZipRelUrl.
            final int _cursorIndexOfZipAbsUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            final int _cursorIndexOfGroupList = _cursor.getColumnIndexOrThrow("group_list");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfZipRelUrl = _cursor.getColumnIndexOrThrow("zip_url");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("downloaded");
            final int _cursorIndexOfIsAutoUpdate = _cursor.getColumnIndexOrThrow("auto_update");
            final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfSelIconUrl = _cursor.getColumnIndexOrThrow("click_icon");
            final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
            final int _cursorIndexOfAutoLoad = _cursor.getColumnIndexOrThrow("auto_down");
            final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            final int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            final int _cursorIndexOfOnlineTs = _cursor.getColumnIndexOrThrow("online_time");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            final int _cursorIndexOfEffectType = _cursor.getColumnIndexOrThrow("effect_type");
            final int _cursorIndexOfTagType = _cursor.getColumnIndexOrThrow("tag_type");
            final int _cursorIndexOfTagLink = _cursor.getColumnIndexOrThrow("tag_link");
            final int _cursorIndexOfTagExtra = _cursor.getColumnIndexOrThrow("tag_extra");
            final int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
            final int _cursorIndexOfVolumeControl = _cursor.getColumnIndexOrThrow("volume_control");
            final int _cursorIndexOfIsMix = _cursor.getColumnIndexOrThrow("is_mix");
            final int _cursorIndexOfIsTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
            final int _cursorIndexOfIsFrontCam = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            final int _cursorIndexOfFaceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
            final int _cursorIndexOfIsGame = _cursor.getColumnIndexOrThrow("field_is_game");
            final int _cursorIndexOfForbidSceneList = _cursor.getColumnIndexOrThrow("field_forbid_scene");
            final int _cursorIndexOfIsFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
            final int _cursorIndexOfIsVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
            final int _cursorIndexOfNodeType = _cursor.getColumnIndexOrThrow("node_type");
            final int _cursorIndexOfRecommendIds = _cursor.getColumnIndexOrThrow("recommend_ids");
            final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            final int _cursorIndexOfCyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
            final int _cursorIndexOfShareText = _cursor.getColumnIndexOrThrow("share_text");
            final int _cursorIndexOfIsAr = _cursor.getColumnIndexOrThrow("is_ar");
            final int _cursorIndexOfFilterSubtitle = _cursor.getColumnIndexOrThrow("filter_subtitle");
            final int _cursorIndexOfRatioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
            final int _cursorIndexOfVisible = _cursor.getColumnIndexOrThrow("is_visible");
            final int _cursorIndexOfSmallIconType = _cursor.getColumnIndexOrThrow("icon_type");
            final int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            final int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            final int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfIsTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            final int _cursorIndexOfAdMonitor = _cursor.getColumnIndexOrThrow("ad_monitor");
            final int _cursorIndexOfBizAdMonitor = _cursor.getColumnIndexOrThrow("biz_ad_monitor");
            // This builds the whole list in memory at once, one EffectInfo per row, with every
            // JSON column parsed. The work grows with the size of the table.
            final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EffectInfo _item;
                _item = new EffectInfo();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfEffectId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfEffectId);
                }
                _item.set_effectId(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmp_1);
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfZipAbsUrl);
                _item.setUnzipUrl(_tmp_2);
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfUseStatus)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfUseStatus);
                }
                _item.set_useStatus(_tmp_3);
                final List<Long> _tmp_4;
                // Here the JSON text is fetched and parsed in one expression, with the same result
                // as the two-step form in getDownloadedEffects.
                _tmp_4 = JSON.parseArray(_cursor.getString(_cursorIndexOfGroupList), Long.class);
                _item.setGroupList(_tmp_4);
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfDisplayName);
                _item.setDisplayName(_tmp_5);
                final Integer _tmp_6;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getInt(_cursorIndexOfVersion);
                }
                _item.set_version(_tmp_6);
                final Integer _tmp_7;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getInt(_cursorIndexOfType);
                }
                _item.set_type(_tmp_7);
                final String _tmp_8;
                _tmp_8 = _cursor.getString(_cursorIndexOfZipRelUrl);
                _item.setZipRelUrl(_tmp_8);
                final String _tmp_9;
                _tmp_9 = _cursor.getString(_cursorIndexOfMd5);
                _item.setMd5(_tmp_9);
                final Integer _tmp_10;
                if (_cursor.isNull(_cursorIndexOfDownloadStatus)) {
                    _tmp_10 = null;
                } else {
                    _tmp_10 = _cursor.getInt(_cursorIndexOfDownloadStatus);
                }
                _item.set_downloadStatus(_tmp_10);
                final Integer _tmp_11;
                if (_cursor.isNull(_cursorIndexOfIsAutoUpdate)) {
                    _tmp_11 = null;
                } else {
                    _tmp_11 = _cursor.getInt(_cursorIndexOfIsAutoUpdate);
                }
                _item.set_isAutoUpdate(_tmp_11);
                final Integer _tmp_12;
                if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
                    _tmp_12 = null;
                } else {
                    _tmp_12 = _cursor.getInt(_cursorIndexOfUpdateFailTime);
                }
                _item.set_updateFailTime(_tmp_12);
                final String _tmp_13;
                _tmp_13 = _cursor.getString(_cursorIndexOfIconUrl);
                _item.setIconUrl(_tmp_13);
                final String _tmp_14;
                _tmp_14 = _cursor.getString(_cursorIndexOfSelIconUrl);
                _item.setSelIconUrl(_tmp_14);
                final String _tmp_15;
                _tmp_15 = _cursor.getString(_cursorIndexOfMeta);
                _item.setMeta(_tmp_15);
                final Boolean _tmp_16;
                final Integer _tmp_17;
                if (_cursor.isNull(_cursorIndexOfAutoLoad)) {
                    _tmp_17 = null;
                } else {
                    _tmp_17 = _cursor.getInt(_cursorIndexOfAutoLoad);
                }
                if (_tmp_17 == null) {
                    _tmp_16 = null;
                } else {
                    _tmp_16 = _tmp_17 != 0;
                }
                _item.setAutoLoad(_tmp_16);
                final Long _tmp_18;
                if (_cursor.isNull(_cursorIndexOfUseTime)) {
                    _tmp_18 = null;
                } else {
                    _tmp_18 = _cursor.getLong(_cursorIndexOfUseTime);
                }
                _item.set_useTime(_tmp_18);
                final Long _tmp_19;
                if (_cursor.isNull(_cursorIndexOfUpdateVersion)) {
                    _tmp_19 = null;
                } else {
                    _tmp_19 = _cursor.getLong(_cursorIndexOfUpdateVersion);
                }
                _item.set_updateVersion(_tmp_19);
                final Long _tmp_20;
                if (_cursor.isNull(_cursorIndexOfOnlineTs)) {
                    _tmp_20 = null;
                } else {
                    _tmp_20 = _cursor.getLong(_cursorIndexOfOnlineTs);
                }
                _item.setOnlineTs(_tmp_20);
                final Integer _tmp_21;
                if (_cursor.isNull(_cursorIndexOfIsNew)) {
                    _tmp_21 = null;
                } else {
                    _tmp_21 = _cursor.getInt(_cursorIndexOfIsNew);
                }
                _item.set_isNew(_tmp_21);
                final Long _tmp_22;
                if (_cursor.isNull(_cursorIndexOfDownloadTime)) {
                    _tmp_22 = null;
                } else {
                    _tmp_22 = _cursor.getLong(_cursorIndexOfDownloadTime);
                }
                _item.set_downloadTime(_tmp_22);
                final Integer _tmp_23;
                if (_cursor.isNull(_cursorIndexOfEffectType)) {
                    _tmp_23 = null;
                } else {
                    _tmp_23 = _cursor.getInt(_cursorIndexOfEffectType);
                }
                _item.set_effectType(_tmp_23);
                final Integer _tmp_24;
                if (_cursor.isNull(_cursorIndexOfTagType)) {
                    _tmp_24 = null;
                } else {
                    _tmp_24 = _cursor.getInt(_cursorIndexOfTagType);
                }
                _item.set_tagType(_tmp_24);
                final String _tmp_25;
                _tmp_25 = _cursor.getString(_cursorIndexOfTagLink);
                _item.setTagLink(_tmp_25);
                final String _tmp_26;
                _tmp_26 = _cursor.getString(_cursorIndexOfTagExtra);
                _item.setTagExtra(_tmp_26);
                final String _tmp_27;
                _tmp_27 = _cursor.getString(_cursorIndexOfPanelTips);
                _item.setPanelTips(_tmp_27);
                final Integer _tmp_28;
                if (_cursor.isNull(_cursorIndexOfVolumeControl)) {
                    _tmp_28 = null;
                } else {
                    _tmp_28 = _cursor.getInt(_cursorIndexOfVolumeControl);
                }
                _item.set_volumeControl(_tmp_28);
                final Integer _tmp_29;
                if (_cursor.isNull(_cursorIndexOfIsMix)) {
                    _tmp_29 = null;
                } else {
                    _tmp_29 = _cursor.getInt(_cursorIndexOfIsMix);
                }
                _item.set_isMix(_tmp_29);
                final Integer _tmp_30;
                if (_cursor.isNull(_cursorIndexOfIsTouchable)) {
                    _tmp_30 = null;
                } else {
                    _tmp_30 = _cursor.getInt(_cursorIndexOfIsTouchable);
                }
                _item.set_isTouchable(_tmp_30);
                final Integer _tmp_31;
                if (_cursor.isNull(_cursorIndexOfIsFrontCam)) {
                    _tmp_31 = null;
                } else {
                    _tmp_31 = _cursor.getInt(_cursorIndexOfIsFrontCam);
                }
                _item.set_userFrontFacingCamera(_tmp_31);
                final Integer _tmp_32;
                if (_cursor.isNull(_cursorIndexOfFaceModeIcon)) {
                    _tmp_32 = null;
                } else {
                    _tmp_32 = _cursor.getInt(_cursorIndexOfFaceModeIcon);
                }
                _item.set_faceModeIcon(_tmp_32);
                final Integer _tmp_33;
                if (_cursor.isNull(_cursorIndexOfIsGame)) {
                    _tmp_33 = null;
                } else {
                    _tmp_33 = _cursor.getInt(_cursorIndexOfIsGame);
                }
                _item.set_isGame(_tmp_33);
                final List<Integer> _tmp_34;
                _tmp_34 = JSON.parseArray(_cursor.getString(_cursorIndexOfForbidSceneList), Integer.class);
                _item.set_forbidSceneList(_tmp_34);
                final Integer _tmp_35;
                if (_cursor.isNull(_cursorIndexOfIsFilterable)) {
                    _tmp_35 = null;
                } else {
                    _tmp_35 = _cursor.getInt(_cursorIndexOfIsFilterable);
                }
                _item.set_isFilterable(_tmp_35);
                final Integer _tmp_36;
                if (_cursor.isNull(_cursorIndexOfIsVoiceChange)) {
                    _tmp_36 = null;
                } else {
                    _tmp_36 = _cursor.getInt(_cursorIndexOfIsVoiceChange);
                }
                _item.set_isVoiceChange(_tmp_36);
                final Integer _tmp_37;
                if (_cursor.isNull(_cursorIndexOfNodeType)) {
                    _tmp_37 = null;
                } else {
                    _tmp_37 = _cursor.getInt(_cursorIndexOfNodeType);
                }
                _item.set_nodeType(_tmp_37);
                final List<Long> _tmp_38;
                _tmp_38 = JSON.parseArray(_cursor.getString(_cursorIndexOfRecommendIds), Long.class);
                _item.setRecommendIds(_tmp_38);
                final Long _tmp_39;
                if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
                    _tmp_39 = null;
                } else {
                    _tmp_39 = _cursor.getLong(_cursorIndexOfCollectionTime);
                }
                _item.set_collectionTime(_tmp_39);
                final Integer _tmp_40;
                if (_cursor.isNull(_cursorIndexOfCyclicCount)) {
                    _tmp_40 = null;
                } else {
                    _tmp_40 = _cursor.getInt(_cursorIndexOfCyclicCount);
                }
                _item.set_cyclicCount(_tmp_40);
                final String _tmp_41;
                _tmp_41 = _cursor.getString(_cursorIndexOfShareText);
                _item.setShareText(_tmp_41);
                final Boolean _tmp_42;
                final Integer _tmp_43;
                if (_cursor.isNull(_cursorIndexOfIsAr)) {
                    _tmp_43 = null;
                } else {
                    _tmp_43 = _cursor.getInt(_cursorIndexOfIsAr);
                }
                if (_tmp_43 == null) {
                    _tmp_42 = null;
                } else {
                    _tmp_42 = _tmp_43 != 0;
                }
                _item.setAr(_tmp_42);
                final String _tmp_44;
                _tmp_44 = _cursor.getString(_cursorIndexOfFilterSubtitle);
                _item.setFilterSubtitle(_tmp_44);
                final Integer _tmp_45;
                if (_cursor.isNull(_cursorIndexOfRatioLimited)) {
                    _tmp_45 = null;
                } else {
                    _tmp_45 = _cursor.getInt(_cursorIndexOfRatioLimited);
                }
                _item.set_ratioLimited(_tmp_45);
                final Boolean _tmp_46;
                final Integer _tmp_47;
                if (_cursor.isNull(_cursorIndexOfVisible)) {
                    _tmp_47 = null;
                } else {
                    _tmp_47 = _cursor.getInt(_cursorIndexOfVisible);
                }
                if (_tmp_47 == null) {
                    _tmp_46 = null;
                } else {
                    _tmp_46 = _tmp_47 != 0;
                }
                _item.setVisible(_tmp_46);
                final Integer _tmp_48;
                if (_cursor.isNull(_cursorIndexOfSmallIconType)) {
                    _tmp_48 = null;
                } else {
                    _tmp_48 = _cursor.getInt(_cursorIndexOfSmallIconType);
                }
                _item.set_smallIconType(_tmp_48);
                final Integer _tmp_49;
                if (_cursor.isNull(_cursorIndexOfIsLocationSticker)) {
                    _tmp_49 = null;
                } else {
                    _tmp_49 = _cursor.getInt(_cursorIndexOfIsLocationSticker);
                }
                _item.set_isLocationSticker(_tmp_49);
                final Integer _tmp_50;
                if (_cursor.isNull(_cursorIndexOfIsNeedShowPlayGuidance)) {
                    _tmp_50 = null;
                } else {
                    _tmp_50 = _cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance);
                }
                _item.set_isNeedShowPlayGuidance(_tmp_50);
                final String _tmp_51;
                _tmp_51 = _cursor.getString(_cursorIndexOfAdjustBarConfig);
                _item.setAdjustBarConfig(_tmp_51);
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _item.businessSticker = null;
                } else {
                    _item.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
                }
                final String _tmp_52;
                _tmp_52 = _cursor.getString(_cursorIndexOfBusinessDeeplink);
                _item.businessDeeplink = _tmp_52;
                final String _tmp_53;
                _tmp_53 = _cursor.getString(_cursorIndexOfBusinessIcon);
                _item.businessIcon = _tmp_53;
                final Boolean _tmp_54;
                final Integer _tmp_55;
                if (_cursor.isNull(_cursorIndexOfIsTextSticker)) {
                    _tmp_55 = null;
                } else {
                    _tmp_55 = _cursor.getInt(_cursorIndexOfIsTextSticker);
                }
                if (_tmp_55 == null) {
                    _tmp_54 = null;
                } else {
                    _tmp_54 = _tmp_55 != 0;
                }
                _item.setTextSticker(_tmp_54);
                final String _tmp_56;
                _tmp_56 = _cursor.getString(_cursorIndexOfDefaultText);
                _item.defaultText = _tmp_56;
                final Integer _tmp_57;
                if (_cursor.isNull(_cursorIndexOfTextLimited)) {
                    _tmp_57 = null;
                } else {
                    _tmp_57 = _cursor.getInt(_cursorIndexOfTextLimited);
                }
                _item.setTextLimited(_tmp_57);
                final String _tmp_58;
                _tmp_58 = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _item.isVoiceRecognition = _tmp_58;
                final String _tmp_59;
                _tmp_59 = _cursor.getString(_cursorIndexOfBusinessSchema);
                _item.setBusinessSchema(_tmp_59);
                final String _tmp_60;
                _tmp_60 = _cursor.getString(_cursorIndexOfBusinessText);
                _item.setBusinessText(_tmp_60);
                final String _tmp_61;
                _tmp_61 = _cursor.getString(_cursorIndexOfAdMonitor);
                _item.setAdMonitor(_tmp_61);
                final String _tmp_62;
                _tmp_62 = _cursor.getString(_cursorIndexOfBizAdMonitor);
                _item.set_bizAdMonitor(_tmp_62);
                _result.add(_item);
            }
            // Rows are returned in cursor order. Callers that need a stable order must sort the
            // list themselves, since the SQL gives none.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Reads the effects whose auto_update column is 3 and maps each row onto an EffectInfo.
    @Override
    public final List<EffectInfo> getAutoUpdateEffects() {
        // auto_update is compared with the literal 3, so rows with NULL there never match. There
        // is no ORDER BY, so the result order is not defined by the query.
        final String _sql = "SELECT * FROM effect WHERE auto_update = 3";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // This method names its index locals after the column names (_cursorIndexOfIcon,
            // _cursorIndexOfClickIcon, _cursorIndexOfAutoDown), but the setters fed from them are
            // the same as in the other readers.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            final int _cursorIndexOfGroupList = _cursor.getColumnIndexOrThrow("group_list");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
            final int _cursorIndexOfAutoUpdate = _cursor.getColumnIndexOrThrow("auto_update");
            final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfClickIcon = _cursor.getColumnIndexOrThrow("click_icon");
            final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
            final int _cursorIndexOfAutoDown = _cursor.getColumnIndexOrThrow("auto_down");
            final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            final int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            final int _cursorIndexOfOnlineTime = _cursor.getColumnIndexOrThrow("online_time");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            final int _cursorIndexOfEffectType = _cursor.getColumnIndexOrThrow("effect_type");
            final int _cursorIndexOfTagType = _cursor.getColumnIndexOrThrow("tag_type");
            final int _cursorIndexOfTagLink = _cursor.getColumnIndexOrThrow("tag_link");
            final int _cursorIndexOfTagExtra = _cursor.getColumnIndexOrThrow("tag_extra");
            final int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
            final int _cursorIndexOfVolumeControl = _cursor.getColumnIndexOrThrow("volume_control");
            final int _cursorIndexOfIsMix = _cursor.getColumnIndexOrThrow("is_mix");
            final int _cursorIndexOfIsTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
            final int _cursorIndexOfUserFrontFacingCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            final int _cursorIndexOfFaceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
            final int _cursorIndexOfIsGame = _cursor.getColumnIndexOrThrow("field_is_game");
            final int _cursorIndexOfForbidSceneList = _cursor.getColumnIndexOrThrow("field_forbid_scene");
            final int _cursorIndexOfIsFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
            final int _cursorIndexOfIsVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
            final int _cursorIndexOfNodeType = _cursor.getColumnIndexOrThrow("node_type");
            final int _cursorIndexOfRecommendIds = _cursor.getColumnIndexOrThrow("recommend_ids");
            final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            final int _cursorIndexOfCyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
            final int _cursorIndexOfShareText = _cursor.getColumnIndexOrThrow("share_text");
            final int _cursorIndexOfIsAr = _cursor.getColumnIndexOrThrow("is_ar");
            final int _cursorIndexOfFilterSubtitle = _cursor.getColumnIndexOrThrow("filter_subtitle");
            final int _cursorIndexOfRatioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
            final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            final int _cursorIndexOfIconType = _cursor.getColumnIndexOrThrow("icon_type");
            final int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            final int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            final int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            final int _cursorIndexOfAdMonitor = _cursor.getColumnIndexOrThrow("ad_monitor");
            final int _cursorIndexOfBizAdMonitor = _cursor.getColumnIndexOrThrow("biz_ad_monitor");
            final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EffectInfo _item;
                _item = new EffectInfo();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfId);
                }
                _item.set_effectId(_tmp);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpUnzipUrl;
                _tmpUnzipUrl = _cursor.getString(_cursorIndexOfUnzipUrl);
                _item.setUnzipUrl(_tmpUnzipUrl);
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUseStatus)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfUseStatus);
                }
                _item.set_useStatus(_tmp_1);
                final List<Long> _tmpGroupList;
                _tmpGroupList = JSON.parseArray(_cursor.getString(_cursorIndexOfGroupList), Long.class);
                _item.setGroupList(_tmpGroupList);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                _item.setDisplayName(_tmpDisplayName);
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfVersion);
                }
                _item.set_version(_tmp_2);
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfType);
                }
                _item.set_type(_tmp_3);
                final String _tmpZipRelUrl;
                _tmpZipRelUrl = _cursor.getString(_cursorIndexOfZipUrl);
                _item.setZipRelUrl(_tmpZipRelUrl);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                _item.setMd5(_tmpMd5);
                final Integer _tmp_4;
                if (_cursor.isNull(_cursorIndexOfDownloaded)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getInt(_cursorIndexOfDownloaded);
                }
                _item.set_downloadStatus(_tmp_4);
                // Because of the filter, set_isAutoUpdate receives 3 for each row returned here.
                final Integer _tmp_5;
                if (_cursor.isNull(_cursorIndexOfAutoUpdate)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getInt(_cursorIndexOfAutoUpdate);
                }
                _item.set_isAutoUpdate(_tmp_5);
                final Integer _tmp_6;
                if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getInt(_cursorIndexOfUpdateFailTime);
                }
                _item.set_updateFailTime(_tmp_6);
                final String _tmpIconUrl;
                _tmpIconUrl = _cursor.getString(_cursorIndexOfIcon);
                _item.setIconUrl(_tmpIconUrl);
                final String _tmpSelIconUrl;
                _tmpSelIconUrl = _cursor.getString(_cursorIndexOfClickIcon);
                _item.setSelIconUrl(_tmpSelIconUrl);
                final String _tmpMeta;
                _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
                _item.setMeta(_tmpMeta);
                final Integer _tmp_7;
                if (_cursor.isNull(_cursorIndexOfAutoDown)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getInt(_cursorIndexOfAutoDown);
                }
                // The Boolean local is declared after the integer read rather than before it, but
                // the conversion is the same: NULL to null, 0 to false, anything else to true.
                final Boolean _tmp_8;
                if (_tmp_7 == null) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _tmp_7 != 0;
                }
                _item.setAutoLoad(_tmp_8);
                final Long _tmp_9;
                if (_cursor.isNull(_cursorIndexOfUseTime)) {
                    _tmp_9 = null;
                } else {
                    _tmp_9 = _cursor.getLong(_cursorIndexOfUseTime);
                }
                _item.set_useTime(_tmp_9);
                final Long _tmp_10;
                if (_cursor.isNull(_cursorIndexOfUpdateVersion)) {
                    _tmp_10 = null;
                } else {
                    _tmp_10 = _cursor.getLong(_cursorIndexOfUpdateVersion);
                }
                _item.set_updateVersion(_tmp_10);
                final Long _tmp_11;
                if (_cursor.isNull(_cursorIndexOfOnlineTime)) {
                    _tmp_11 = null;
                } else {
                    _tmp_11 = _cursor.getLong(_cursorIndexOfOnlineTime);
                }
                _item.setOnlineTs(_tmp_11);
                final Integer _tmp_12;
                if (_cursor.isNull(_cursorIndexOfIsNew)) {
                    _tmp_12 = null;
                } else {
                    _tmp_12 = _cursor.getInt(_cursorIndexOfIsNew);
                }
                _item.set_isNew(_tmp_12);
                final Long _tmp_13;
                if (_cursor.isNull(_cursorIndexOfDownloadTime)) {
                    _tmp_13 = null;
                } else {
                    _tmp_13 = _cursor.getLong(_cursorIndexOfDownloadTime);
                }
                _item.set_downloadTime(_tmp_13);
                final Integer _tmp_14;
                if (_cursor.isNull(_cursorIndexOfEffectType)) {
                    _tmp_14 = null;
                } else {
                    _tmp_14 = _cursor.getInt(_cursorIndexOfEffectType);
                }
                _item.set_effectType(_tmp_14);
                final Integer _tmp_15;
                if (_cursor.isNull(_cursorIndexOfTagType)) {
                    _tmp_15 = null;
                } else {
                    _tmp_15 = _cursor.getInt(_cursorIndexOfTagType);
                }
                _item.set_tagType(_tmp_15);
                final String _tmpTagLink;
                _tmpTagLink = _cursor.getString(_cursorIndexOfTagLink);
                _item.setTagLink(_tmpTagLink);
                final String _tmpTagExtra;
                _tmpTagExtra = _cursor.getString(_cursorIndexOfTagExtra);
                _item.setTagExtra(_tmpTagExtra);
                final String _tmpPanelTips;
                _tmpPanelTips = _cursor.getString(_cursorIndexOfPanelTips);
                _item.setPanelTips(_tmpPanelTips);
                final Integer _tmp_16;
                if (_cursor.isNull(_cursorIndexOfVolumeControl)) {
                    _tmp_16 = null;
                } else {
                    _tmp_16 = _cursor.getInt(_cursorIndexOfVolumeControl);
                }
                _item.set_volumeControl(_tmp_16);
                final Integer _tmp_17;
                if (_cursor.isNull(_cursorIndexOfIsMix)) {
                    _tmp_17 = null;
                } else {
                    _tmp_17 = _cursor.getInt(_cursorIndexOfIsMix);
                }
                _item.set_isMix(_tmp_17);
                final Integer _tmp_18;
                if (_cursor.isNull(_cursorIndexOfIsTouchable)) {
                    _tmp_18 = null;
                } else {
                    _tmp_18 = _cursor.getInt(_cursorIndexOfIsTouchable);
                }
                _item.set_isTouchable(_tmp_18);
                final Integer _tmp_19;
                if (_cursor.isNull(_cursorIndexOfUserFrontFacingCamera)) {
                    _tmp_19 = null;
                } else {
                    _tmp_19 = _cursor.getInt(_cursorIndexOfUserFrontFacingCamera);
                }
                _item.set_userFrontFacingCamera(_tmp_19);
                final Integer _tmp_20;
                if (_cursor.isNull(_cursorIndexOfFaceModeIcon)) {
                    _tmp_20 = null;
                } else {
                    _tmp_20 = _cursor.getInt(_cursorIndexOfFaceModeIcon);
                }
                _item.set_faceModeIcon(_tmp_20);
                final Integer _tmp_21;
                if (_cursor.isNull(_cursorIndexOfIsGame)) {
                    _tmp_21 = null;
                } else {
                    _tmp_21 = _cursor.getInt(_cursorIndexOfIsGame);
                }
                _item.set_isGame(_tmp_21);
                final List<Integer> _tmpForbidSceneList;
                _tmpForbidSceneList = JSON.parseArray(_cursor.getString(_cursorIndexOfForbidSceneList), Integer.class);
                _item.set_forbidSceneList(_tmpForbidSceneList);
                final Integer _tmp_22;
                if (_cursor.isNull(_cursorIndexOfIsFilterable)) {
                    _tmp_22 = null;
                } else {
                    _tmp_22 = _cursor.getInt(_cursorIndexOfIsFilterable);
                }
                _item.set_isFilterable(_tmp_22);
                final Integer _tmp_23;
                if (_cursor.isNull(_cursorIndexOfIsVoiceChange)) {
                    _tmp_23 = null;
                } else {
                    _tmp_23 = _cursor.getInt(_cursorIndexOfIsVoiceChange);
                }
                _item.set_isVoiceChange(_tmp_23);
                final Integer _tmp_24;
                if (_cursor.isNull(_cursorIndexOfNodeType)) {
                    _tmp_24 = null;
                } else {
                    _tmp_24 = _cursor.getInt(_cursorIndexOfNodeType);
                }
                _item.set_nodeType(_tmp_24);
                final List<Long> _tmpRecommendIds;
                _tmpRecommendIds = JSON.parseArray(_cursor.getString(_cursorIndexOfRecommendIds), Long.class);
                _item.setRecommendIds(_tmpRecommendIds);
                final Long _tmp_25;
                if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
                    _tmp_25 = null;
                } else {
                    _tmp_25 = _cursor.getLong(_cursorIndexOfCollectionTime);
                }
                _item.set_collectionTime(_tmp_25);
                final Integer _tmp_26;
                if (_cursor.isNull(_cursorIndexOfCyclicCount)) {
                    _tmp_26 = null;
                } else {
                    _tmp_26 = _cursor.getInt(_cursorIndexOfCyclicCount);
                }
                _item.set_cyclicCount(_tmp_26);
                final String _tmpShareText;
                _tmpShareText = _cursor.getString(_cursorIndexOfShareText);
                _item.setShareText(_tmpShareText);
                final Integer _tmp_27;
                if (_cursor.isNull(_cursorIndexOfIsAr)) {
                    _tmp_27 = null;
                } else {
                    _tmp_27 = _cursor.getInt(_cursorIndexOfIsAr);
                }
                final Boolean _tmp_28;
                if (_tmp_27 == null) {
                    _tmp_28 = null;
                } else {
                    _tmp_28 = _tmp_27 != 0;
                }
                _item.setAr(_tmp_28);
                final String _tmpFilterSubtitle;
                _tmpFilterSubtitle = _cursor.getString(_cursorIndexOfFilterSubtitle);
                _item.setFilterSubtitle(_tmpFilterSubtitle);
                final Integer _tmp_29;
                if (_cursor.isNull(_cursorIndexOfRatioLimited)) {
                    _tmp_29 = null;
                } else {
                    _tmp_29 = _cursor.getInt(_cursorIndexOfRatioLimited);
                }
                _item.set_ratioLimited(_tmp_29);
                final Integer _tmp_30;
                if (_cursor.isNull(_cursorIndexOfIsVisible)) {
                    _tmp_30 = null;
                } else {
                    _tmp_30 = _cursor.getInt(_cursorIndexOfIsVisible);
                }
                final Boolean _tmp_31;
                if (_tmp_30 == null) {
                    _tmp_31 = null;
                } else {
                    _tmp_31 = _tmp_30 != 0;
                }
                _item.setVisible(_tmp_31);
                final Integer _tmp_32;
                if (_cursor.isNull(_cursorIndexOfIconType)) {
                    _tmp_32 = null;
                } else {
                    _tmp_32 = _cursor.getInt(_cursorIndexOfIconType);
                }
                _item.set_smallIconType(_tmp_32);
                final Integer _tmp_33;
                if (_cursor.isNull(_cursorIndexOfIsLocationSticker)) {
                    _tmp_33 = null;
                } else {
                    _tmp_33 = _cursor.getInt(_cursorIndexOfIsLocationSticker);
                }
                _item.set_isLocationSticker(_tmp_33);
                final Integer _tmp_34;
                if (_cursor.isNull(_cursorIndexOfIsNeedShowPlayGuidance)) {
                    _tmp_34 = null;
                } else {
                    _tmp_34 = _cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance);
                }
                _item.set_isNeedShowPlayGuidance(_tmp_34);
                final String _tmpAdjustBarConfig;
                _tmpAdjustBarConfig = _cursor.getString(_cursorIndexOfAdjustBarConfig);
                _item.setAdjustBarConfig(_tmpAdjustBarConfig);
                // businessSticker goes through a named temporary before the field is assigned. The
                // stored value is the same as with the direct assignment used in the other
                // readers.
                final Integer _tmpBusinessSticker;
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _tmpBusinessSticker = null;
                } else {
                    _tmpBusinessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
                }
                _item.businessSticker = _tmpBusinessSticker;
                final String _tmpBusinessDeeplink;
                _tmpBusinessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
                _item.businessDeeplink = _tmpBusinessDeeplink;
                final String _tmpBusinessIcon;
                _tmpBusinessIcon = _cursor.getString(_cursorIndexOfBusinessIcon);
                _item.businessIcon = _tmpBusinessIcon;
                final Integer _tmp_35;
                if (_cursor.isNull(_cursorIndexOfTextSticker)) {
                    _tmp_35 = null;
                } else {
                    _tmp_35 = _cursor.getInt(_cursorIndexOfTextSticker);
                }
                final Boolean _tmp_36;
                if (_tmp_35 == null) {
                    _tmp_36 = null;
                } else {
                    _tmp_36 = _tmp_35 != 0;
                }
                _item.setTextSticker(_tmp_36);
                final String _tmpDefaultText;
                _tmpDefaultText = _cursor.getString(_cursorIndexOfDefaultText);
                _item.defaultText = _tmpDefaultText;
                final Integer _tmp_37;
                if (_cursor.isNull(_cursorIndexOfTextLimited)) {
                    _tmp_37 = null;
                } else {
                    _tmp_37 = _cursor.getInt(_cursorIndexOfTextLimited);
                }
                _item.setTextLimited(_tmp_37);
                final String _tmpIsVoiceRecognition;
                _tmpIsVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _item.isVoiceRecognition = _tmpIsVoiceRecognition;
                final String _tmpBusinessSchema;
                _tmpBusinessSchema = _cursor.getString(_cursorIndexOfBusinessSchema);
                _item.setBusinessSchema(_tmpBusinessSchema);
                final String _tmpBusinessText;
                _tmpBusinessText = _cursor.getString(_cursorIndexOfBusinessText);
                _item.setBusinessText(_tmpBusinessText);
                final String _tmpAdMonitor;
                _tmpAdMonitor = _cursor.getString(_cursorIndexOfAdMonitor);
                _item.setAdMonitor(_tmpAdMonitor);
                final String _tmpBizAdMonitor;
                _tmpBizAdMonitor = _cursor.getString(_cursorIndexOfBizAdMonitor);
                _item.set_bizAdMonitor(_tmpBizAdMonitor);
                _result.add(_item);
            }
            // The list is complete once the cursor is exhausted. The finally block then closes the
            // cursor and releases the query whether the loop finished normally or threw.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Reads the effects whose auto_update column is 2 and maps each row to an EffectInfo.
    @Override
    public final List<EffectInfo> getAutoUpdatePendingEffects() {
        // The filter differs from getAutoUpdateEffects only in comparing auto_update with 2. At
        // any moment a row can appear in at most one of the two results, because a column holds a
        // single value.
        final String _sql = "SELECT * FROM effect WHERE auto_update = 2";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            final int _cursorIndexOfGroupList = _cursor.getColumnIndexOrThrow("group_list");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
            final int _cursorIndexOfAutoUpdate = _cursor.getColumnIndexOrThrow("auto_update");
            final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfClickIcon = _cursor.getColumnIndexOrThrow("click_icon");
            final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
            final int _cursorIndexOfAutoDown = _cursor.getColumnIndexOrThrow("auto_down");
            final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            final int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            final int _cursorIndexOfOnlineTime = _cursor.getColumnIndexOrThrow("online_time");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            final int _cursorIndexOfEffectType = _cursor.getColumnIndexOrThrow("effect_type");
            final int _cursorIndexOfTagType = _cursor.getColumnIndexOrThrow("tag_type");
            final int _cursorIndexOfTagLink = _cursor.getColumnIndexOrThrow("tag_link");
            final int _cursorIndexOfTagExtra = _cursor.getColumnIndexOrThrow("tag_extra");
            final int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
            final int _cursorIndexOfVolumeControl = _cursor.getColumnIndexOrThrow("volume_control");
            final int _cursorIndexOfIsMix = _cursor.getColumnIndexOrThrow("is_mix");
            final int _cursorIndexOfIsTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
            final int _cursorIndexOfFieldIsUserFrontCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            final int _cursorIndexOfFieldFaceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
            final int _cursorIndexOfFieldIsGame = _cursor.getColumnIndexOrThrow("field_is_game");
            final int _cursorIndexOfFieldForbidScene = _cursor.getColumnIndexOrThrow("field_forbid_scene");
            final int _cursorIndexOfIsFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
            final int _cursorIndexOfIsVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
            final int _cursorIndexOfNodeType = _cursor.getColumnIndexOrThrow("node_type");
            final int _cursorIndexOfRecommendIds = _cursor.getColumnIndexOrThrow("recommend_ids");
            final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            final int _cursorIndexOfCyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
            final int _cursorIndexOfShareText = _cursor.getColumnIndexOrThrow("share_text");
            final int _cursorIndexOfIsAr = _cursor.getColumnIndexOrThrow("is_ar");
            final int _cursorIndexOfFilterSubtitle = _cursor.getColumnIndexOrThrow("filter_subtitle");
            final int _cursorIndexOfRatioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
            final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            final int _cursorIndexOfIconType = _cursor.getColumnIndexOrThrow("icon_type");
            final int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            final int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            final int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            final int _cursorIndexOfAdMonitor = _cursor.getColumnIndexOrThrow("ad_monitor");
            final int _cursorIndexOfBizAdMonitor = _cursor.getColumnIndexOrThrow("biz_ad_monitor");
            // As in the other list readers, an empty match gives an empty list.
            final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EffectInfo _item;
                _item = new EffectInfo();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfId);
                }
                _item.set_effectId(_tmp);
                // In this method, string columns go straight from getString into their setters
                // without temporaries. The null-guarded temporaries are kept only for numeric and
                // Boolean columns.
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setUnzipUrl(_cursor.getString(_cursorIndexOfUnzipUrl));
                final Integer _tmp_0;
                if (_cursor.isNull(_cursorIndexOfUseStatus)) {
                    _tmp_0 = null;
                } else {
                    _tmp_0 = _cursor.getInt(_cursorIndexOfUseStatus);
                }
                _item.set_useStatus(_tmp_0);
                // The fully qualified java.lang.Long.class is the same class that the other
                // readers write as Long.class. The parsed list has the same element type.
                List<Long> _tmpIGroupList = JSON.parseArray(_cursor.getString(_cursorIndexOfGroupList),
                        java.lang.Long.class);
                _item.setGroupList(_tmpIGroupList);
                _item.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfVersion);
                }
                _item.set_version(_tmp_1);
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfType);
                }
                _item.set_type(_tmp_2);
                _item.setZipRelUrl(_cursor.getString(_cursorIndexOfZipUrl));
                _item.setMd5(_cursor.getString(_cursorIndexOfMd5));
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfDownloaded)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfDownloaded);
                }
                _item.set_downloadStatus(_tmp_3);
                final Integer _tmp_4;
                if (_cursor.isNull(_cursorIndexOfAutoUpdate)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getInt(_cursorIndexOfAutoUpdate);
                }
                _item.set_isAutoUpdate(_tmp_4);
                final Integer _tmp_5;
                if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getInt(_cursorIndexOfUpdateFailTime);
                }
                _item.set_updateFailTime(_tmp_5);
                _item.setIconUrl(_cursor.getString(_cursorIndexOfIcon));
                _item.setSelIconUrl(_cursor.getString(_cursorIndexOfClickIcon));
                _item.setMeta(_cursor.getString(_cursorIndexOfMeta));
                final Boolean _tmp_6;
                final Integer _tmp_7;
                if (_cursor.isNull(_cursorIndexOfAutoDown)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getInt(_cursorIndexOfAutoDown);
                }
                if (_tmp_7 == null) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _tmp_7 != 0;
                }
                _item.setAutoLoad(_tmp_6);
                final Long _tmp_8;
                if (_cursor.isNull(_cursorIndexOfUseTime)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getLong(_cursorIndexOfUseTime);
                }
                _item.set_useTime(_tmp_8);
                final Long _tmp_9;
                if (_cursor.isNull(_cursorIndexOfUpdateVersion)) {
                    _tmp_9 = null;
                } else {
                    _tmp_9 = _cursor.getLong(_cursorIndexOfUpdateVersion);
                }
                _item.set_updateVersion(_tmp_9);
                final Long _tmp_10;
                if (_cursor.isNull(_cursorIndexOfOnlineTime)) {
                    _tmp_10 = null;
                } else {
                    _tmp_10 = _cursor.getLong(_cursorIndexOfOnlineTime);
                }
                _item.setOnlineTs(_tmp_10);
                final Integer _tmp_11;
                if (_cursor.isNull(_cursorIndexOfIsNew)) {
                    _tmp_11 = null;
                } else {
                    _tmp_11 = _cursor.getInt(_cursorIndexOfIsNew);
                }
                _item.set_isNew(_tmp_11);
                final Long _tmp_12;
                if (_cursor.isNull(_cursorIndexOfDownloadTime)) {
                    _tmp_12 = null;
                } else {
                    _tmp_12 = _cursor.getLong(_cursorIndexOfDownloadTime);
                }
                _item.set_downloadTime(_tmp_12);
                final Integer _tmp_13;
                if (_cursor.isNull(_cursorIndexOfEffectType)) {
                    _tmp_13 = null;
                } else {
                    _tmp_13 = _cursor.getInt(_cursorIndexOfEffectType);
                }
                _item.set_effectType(_tmp_13);
                final Integer _tmp_14;
                if (_cursor.isNull(_cursorIndexOfTagType)) {
                    _tmp_14 = null;
                } else {
                    _tmp_14 = _cursor.getInt(_cursorIndexOfTagType);
                }
                _item.set_tagType(_tmp_14);
                _item.setTagLink(_cursor.getString(_cursorIndexOfTagLink));
                _item.setTagExtra(_cursor.getString(_cursorIndexOfTagExtra));
                _item.setPanelTips(_cursor.getString(_cursorIndexOfPanelTips));
                final Integer _tmp_15;
                if (_cursor.isNull(_cursorIndexOfVolumeControl)) {
                    _tmp_15 = null;
                } else {
                    _tmp_15 = _cursor.getInt(_cursorIndexOfVolumeControl);
                }
                _item.set_volumeControl(_tmp_15);
                final Integer _tmp_16;
                if (_cursor.isNull(_cursorIndexOfIsMix)) {
                    _tmp_16 = null;
                } else {
                    _tmp_16 = _cursor.getInt(_cursorIndexOfIsMix);
                }
                _item.set_isMix(_tmp_16);
                final Integer _tmp_17;
                if (_cursor.isNull(_cursorIndexOfIsTouchable)) {
                    _tmp_17 = null;
                } else {
                    _tmp_17 = _cursor.getInt(_cursorIndexOfIsTouchable);
                }
                _item.set_isTouchable(_tmp_17);
                final Integer _tmp_18;
                if (_cursor.isNull(_cursorIndexOfFieldIsUserFrontCamera)) {
                    _tmp_18 = null;
                } else {
                    _tmp_18 = _cursor.getInt(_cursorIndexOfFieldIsUserFrontCamera);
                }
                _item.set_userFrontFacingCamera(_tmp_18);
                final Integer _tmp_19;
                if (_cursor.isNull(_cursorIndexOfFieldFaceModeIcon)) {
                    _tmp_19 = null;
                } else {
                    _tmp_19 = _cursor.getInt(_cursorIndexOfFieldFaceModeIcon);
                }
                _item.set_faceModeIcon(_tmp_19);
                final Integer _tmp_20;
                if (_cursor.isNull(_cursorIndexOfFieldIsGame)) {
                    _tmp_20 = null;
                } else {
                    _tmp_20 = _cursor.getInt(_cursorIndexOfFieldIsGame);
                }
                _item.set_isGame(_tmp_20);
                List<Integer> _tmpIForbidSceneList = JSON.parseArray(_cursor.getString(_cursorIndexOfFieldForbidScene),
                        java.lang.Integer.class);
                _item.set_forbidSceneList(_tmpIForbidSceneList);
                final Integer _tmp_21;
                if (_cursor.isNull(_cursorIndexOfIsFilterable)) {
                    _tmp_21 = null;
                } else {
                    _tmp_21 = _cursor.getInt(_cursorIndexOfIsFilterable);
                }
                _item.set_isFilterable(_tmp_21);
                final Integer _tmp_22;
                if (_cursor.isNull(_cursorIndexOfIsVoiceChange)) {
                    _tmp_22 = null;
                } else {
                    _tmp_22 = _cursor.getInt(_cursorIndexOfIsVoiceChange);
                }
                _item.set_isVoiceChange(_tmp_22);
                final Integer _tmp_23;
                if (_cursor.isNull(_cursorIndexOfNodeType)) {
                    _tmp_23 = null;
                } else {
                    _tmp_23 = _cursor.getInt(_cursorIndexOfNodeType);
                }
                _item.set_nodeType(_tmp_23);
                List<Long> _tmpIRecommendIds = JSON.parseArray(_cursor.getString(_cursorIndexOfRecommendIds),
                        java.lang.Long.class);
                _item.setRecommendIds(_tmpIRecommendIds);
                final Long _tmp_24;
                if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
                    _tmp_24 = null;
                } else {
                    _tmp_24 = _cursor.getLong(_cursorIndexOfCollectionTime);
                }
                _item.set_collectionTime(_tmp_24);
                final Integer _tmp_25;
                if (_cursor.isNull(_cursorIndexOfCyclicCount)) {
                    _tmp_25 = null;
                } else {
                    _tmp_25 = _cursor.getInt(_cursorIndexOfCyclicCount);
                }
                _item.set_cyclicCount(_tmp_25);
                _item.setShareText(_cursor.getString(_cursorIndexOfShareText));
                // The temporaries here are numbered out of sequence, with _tmp_34 and _tmp_35
                // coming before _tmp_26. Each pair is used only within its own block, so the
                // numbering has no effect on which value goes where.
                final Boolean _tmp_34;
                final Integer _tmp_35;
                if (_cursor.isNull(_cursorIndexOfIsAr)) {
                    _tmp_35 = null;
                } else {
                    _tmp_35 = _cursor.getInt(_cursorIndexOfIsAr);
                }
                if (_tmp_35 == null) {
                    _tmp_34 = null;
                } else {
                    _tmp_34 = _tmp_35 != 0;
                }
                _item.setAr(_tmp_34);
                _item.setFilterSubtitle(_cursor.getString(_cursorIndexOfFilterSubtitle));
                final Integer _tmp_36;
                if (_cursor.isNull(_cursorIndexOfRatioLimited)) {
                    _tmp_36 = null;
                } else {
                    _tmp_36 = _cursor.getInt(_cursorIndexOfRatioLimited);
                }
                _item.set_ratioLimited(_tmp_36);
                final Boolean _tmp_26;
                final Integer _tmp_27;
                if (_cursor.isNull(_cursorIndexOfIsVisible)) {
                    _tmp_27 = null;
                } else {
                    _tmp_27 = _cursor.getInt(_cursorIndexOfIsVisible);
                }
                if (_tmp_27 == null) {
                    _tmp_26 = null;
                } else {
                    _tmp_26 = _tmp_27 != 0;
                }
                _item.setVisible(_tmp_26);
                final Integer _tmp_28;
                if (_cursor.isNull(_cursorIndexOfIconType)) {
                    _tmp_28 = null;
                } else {
                    _tmp_28 = _cursor.getInt(_cursorIndexOfIconType);
                }
                _item.set_smallIconType(_tmp_28);
                final Integer _tmp_29;
                if (_cursor.isNull(_cursorIndexOfIsLocationSticker)) {
                    _tmp_29 = null;
                } else {
                    _tmp_29 = _cursor.getInt(_cursorIndexOfIsLocationSticker);
                }
                _item.set_isLocationSticker(_tmp_29);
                final Integer _tmp_30;
                if (_cursor.isNull(_cursorIndexOfIsNeedShowPlayGuidance)) {
                    _tmp_30 = null;
                } else {
                    _tmp_30 = _cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance);
                }
                _item.set_isNeedShowPlayGuidance(_tmp_30);
                _item.setAdjustBarConfig(_cursor.getString(_cursorIndexOfAdjustBarConfig));
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _item.businessSticker = null;
                } else {
                    _item.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
                }
                _item.businessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
                _item.businessIcon = _cursor.getString(_cursorIndexOfBusinessIcon);
                final Boolean _tmp_31;
                final Integer _tmp_32;
                if (_cursor.isNull(_cursorIndexOfTextSticker)) {
                    _tmp_32 = null;
                } else {
                    _tmp_32 = _cursor.getInt(_cursorIndexOfTextSticker);
                }
                if (_tmp_32 == null) {
                    _tmp_31 = null;
                } else {
                    _tmp_31 = _tmp_32 != 0;
                }
                _item.setTextSticker(_tmp_31);
                _item.defaultText = _cursor.getString(_cursorIndexOfDefaultText);
                final Integer _tmp_33;
                if (_cursor.isNull(_cursorIndexOfTextLimited)) {
                    _tmp_33 = null;
                } else {
                    _tmp_33 = _cursor.getInt(_cursorIndexOfTextLimited);
                }
                _item.setTextLimited(_tmp_33);
                _item.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _item.setBusinessSchema(_cursor.getString(_cursorIndexOfBusinessSchema));
                _item.setBusinessText(_cursor.getString(_cursorIndexOfBusinessText));
                _item.setAdMonitor(_cursor.getString(_cursorIndexOfAdMonitor));
                _item.set_bizAdMonitor(_cursor.getString(_cursorIndexOfBizAdMonitor));
                _result.add(_item);
            }
            // Results are returned in cursor order. For a row to appear here, its auto_update must
            // have been 2 when the query ran.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Reads every effect row whose use_status is 2 and maps it onto an EffectInfo.
    @Override
    public final List<EffectInfo> getUnusedEffects() {
        // There is no ORDER BY. deleteUnusedEffects removes this same row set, because both use
        // use_status = 2.
        final String _sql = "SELECT * FROM effect WHERE use_status = 2";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfEffectId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            final int _cursorIndexOfGroupList = _cursor.getColumnIndexOrThrow("group_list");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("downloaded");
            final int _cursorIndexOfIsAutoUpdate = _cursor.getColumnIndexOrThrow("auto_update");
            final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfSelIconUrl = _cursor.getColumnIndexOrThrow("click_icon");
            final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
            final int _cursorIndexOfAutoLoad = _cursor.getColumnIndexOrThrow("auto_down");
            final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            final int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            final int _cursorIndexOfOnlineTs = _cursor.getColumnIndexOrThrow("online_time");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            final int _cursorIndexOfEffectType = _cursor.getColumnIndexOrThrow("effect_type");
            final int _cursorIndexOfTagType = _cursor.getColumnIndexOrThrow("tag_type");
            final int _cursorIndexOfTagLink = _cursor.getColumnIndexOrThrow("tag_link");
            final int _cursorIndexOfTagExtra = _cursor.getColumnIndexOrThrow("tag_extra");
            final int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
            final int _cursorIndexOfVolumeControl = _cursor.getColumnIndexOrThrow("volume_control");
            final int _cursorIndexOfIsMix = _cursor.getColumnIndexOrThrow("is_mix");
            final int _cursorIndexOfIsTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
            final int _cursorIndexOfUserFrontFacingCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            final int _cursorIndexOfFaceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
            final int _cursorIndexOfIsGame = _cursor.getColumnIndexOrThrow("field_is_game");
            final int _cursorIndexOfForbidSceneList = _cursor.getColumnIndexOrThrow("field_forbid_scene");
            final int _cursorIndexOfIsFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
            final int _cursorIndexOfIsVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
            final int _cursorIndexOfNodeType = _cursor.getColumnIndexOrThrow("node_type");
            final int _cursorIndexOfRecommendIds = _cursor.getColumnIndexOrThrow("recommend_ids");
            final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            final int _cursorIndexOfCyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
            final int _cursorIndexOfShareText = _cursor.getColumnIndexOrThrow("share_text");
            final int _cursorIndexOfAr = _cursor.getColumnIndexOrThrow("is_ar");
            final int _cursorIndexOfFilterSubtitle = _cursor.getColumnIndexOrThrow("filter_subtitle");
            final int _cursorIndexOfRatioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
            final int _cursorIndexOfVisible = _cursor.getColumnIndexOrThrow("is_visible");
            final int _cursorIndexOfSmallIconType = _cursor.getColumnIndexOrThrow("icon_type");
            final int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            final int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            // _cursorIndexOfAdsColumn holds the index of adjust_bar_config and is used by
            // setAdjustBarConfig further down.
            final int _cursorIndexOfAdsColumn = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            final int _cursorIndexOfAdMonitor = _cursor.getColumnIndexOrThrow("ad_monitor");
            final int _cursorIndexOfBizAdMonitor = _cursor.getColumnIndexOrThrow("biz_ad_monitor");
            final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EffectInfo _item;
                _item = new EffectInfo();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfEffectId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfEffectId);
                }
                _item.set_effectId(_tmp);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpUnzipUrl;
                _tmpUnzipUrl = _cursor.getString(_cursorIndexOfUnzipUrl);
                _item.setUnzipUrl(_tmpUnzipUrl);
                // Because of the filter, set_useStatus receives 2 for each item in this list.
                final Integer _tmpUseStatus;
                if (_cursor.isNull(_cursorIndexOfUseStatus)) {
                    _tmpUseStatus = null;
                } else {
                    _tmpUseStatus = _cursor.getInt(_cursorIndexOfUseStatus);
                }
                _item.set_useStatus(_tmpUseStatus);
                final List<Long> _tmpGroupList;
                _tmpGroupList = JSON.parseArray(_cursor.getString(_cursorIndexOfGroupList), Long.class);
                _item.setGroupList(_tmpGroupList);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                _item.setDisplayName(_tmpDisplayName);
                final Integer _tmpVersion;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                    _tmpVersion = null;
                } else {
                    _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                }
                _item.set_version(_tmpVersion);
                final Integer _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                }
                _item.set_type(_tmpType);
                final String _tmpZipRelUrl;
                _tmpZipRelUrl = _cursor.getString(_cursorIndexOfZipUrl);
                _item.setZipRelUrl(_tmpZipRelUrl);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                _item.setMd5(_tmpMd5);
                final Integer _tmpDownloadStatus;
                if (_cursor.isNull(_cursorIndexOfDownloadStatus)) {
                    _tmpDownloadStatus = null;
                } else {
                    _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
                }
                _item.set_downloadStatus(_tmpDownloadStatus);
                final Integer _tmpIsAutoUpdate;
                if (_cursor.isNull(_cursorIndexOfIsAutoUpdate)) {
                    _tmpIsAutoUpdate = null;
                } else {
                    _tmpIsAutoUpdate = _cursor.getInt(_cursorIndexOfIsAutoUpdate);
                }
                _item.set_isAutoUpdate(_tmpIsAutoUpdate);
                final Integer _tmpUpdateFailTime;
                if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
                    _tmpUpdateFailTime = null;
                } else {
                    _tmpUpdateFailTime = _cursor.getInt(_cursorIndexOfUpdateFailTime);
                }
                _item.set_updateFailTime(_tmpUpdateFailTime);
                final String _tmpIconUrl;
                _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                _item.setIconUrl(_tmpIconUrl);
                final String _tmpSelIconUrl;
                _tmpSelIconUrl = _cursor.getString(_cursorIndexOfSelIconUrl);
                _item.setSelIconUrl(_tmpSelIconUrl);
                final String _tmpMeta;
                _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
                _item.setMeta(_tmpMeta);
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfAutoLoad)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfAutoLoad);
                }
                // The Boolean local is again declared after the integer read. NULL maps to null, 0
                // to false and other values to true, as in the other readers.
                final Boolean _tmpAutoLoad;
                if(_tmp_1 == null) {
                    _tmpAutoLoad = null;
                } else {
                    _tmpAutoLoad = _tmp_1 != 0;
                }
                _item.setAutoLoad(_tmpAutoLoad);
                final Long _tmpUseTime;
                if (_cursor.isNull(_cursorIndexOfUseTime)) {
                    _tmpUseTime = null;
                } else {
                    _tmpUseTime = _cursor.getLong(_cursorIndexOfUseTime);
                }
                _item.set_useTime(_tmpUseTime);
                final Long _tmpUpdateVersion;
                if (_cursor.isNull(_cursorIndexOfUpdateVersion)) {
                    _tmpUpdateVersion = null;
                } else {
                    _tmpUpdateVersion = _cursor.getLong(_cursorIndexOfUpdateVersion);
                }
                _item.set_updateVersion(_tmpUpdateVersion);
                final Long _tmpOnlineTs;
                if (_cursor.isNull(_cursorIndexOfOnlineTs)) {
                    _tmpOnlineTs = null;
                } else {
                    _tmpOnlineTs = _cursor.getLong(_cursorIndexOfOnlineTs);
                }
                _item.setOnlineTs(_tmpOnlineTs);
                final Integer _tmpIsNew;
                if (_cursor.isNull(_cursorIndexOfIsNew)) {
                    _tmpIsNew = null;
                } else {
                    _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew);
                }
                _item.set_isNew(_tmpIsNew);
                final Long _tmpDownloadTime;
                if (_cursor.isNull(_cursorIndexOfDownloadTime)) {
                    _tmpDownloadTime = null;
                } else {
                    _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
                }
                _item.set_downloadTime(_tmpDownloadTime);
                final Integer _tmpEffectType;
                if (_cursor.isNull(_cursorIndexOfEffectType)) {
                    _tmpEffectType = null;
                } else {
                    _tmpEffectType = _cursor.getInt(_cursorIndexOfEffectType);
                }
                _item.set_effectType(_tmpEffectType);
                final Integer _tmpTagType;
                if (_cursor.isNull(_cursorIndexOfTagType)) {
                    _tmpTagType = null;
                } else {
                    _tmpTagType = _cursor.getInt(_cursorIndexOfTagType);
                }
                _item.set_tagType(_tmpTagType);
                final String _tmpTagLink;
                _tmpTagLink = _cursor.getString(_cursorIndexOfTagLink);
                _item.setTagLink(_tmpTagLink);
                final String _tmpTagExtra;
                _tmpTagExtra = _cursor.getString(_cursorIndexOfTagExtra);
                _item.setTagExtra(_tmpTagExtra);
                final String _tmpPanelTips;
                _tmpPanelTips = _cursor.getString(_cursorIndexOfPanelTips);
                _item.setPanelTips(_tmpPanelTips);
                final Integer _tmpVolumeControl;
                if (_cursor.isNull(_cursorIndexOfVolumeControl)) {
                    _tmpVolumeControl = null;
                } else {
                    _tmpVolumeControl = _cursor.getInt(_cursorIndexOfVolumeControl);
                }
                _item.set_volumeControl(_tmpVolumeControl);
                final Integer _tmpIsMix;
                if (_cursor.isNull(_cursorIndexOfIsMix)) {
                    _tmpIsMix = null;
                } else {
                    _tmpIsMix = _cursor.getInt(_cursorIndexOfIsMix);
                }
                _item.set_isMix(_tmpIsMix);
                final Integer _tmpIsTouchable;
                if (_cursor.isNull(_cursorIndexOfIsTouchable)) {
                    _tmpIsTouchable = null;
                } else {
                    _tmpIsTouchable = _cursor.getInt(_cursorIndexOfIsTouchable);
                }
                _item.set_isTouchable(_tmpIsTouchable);
                final Integer _tmpUserFrontFacingCamera;
                if (_cursor.isNull(_cursorIndexOfUserFrontFacingCamera)) {
                    _tmpUserFrontFacingCamera = null;
                } else {
                    _tmpUserFrontFacingCamera = _cursor.getInt(_cursorIndexOfUserFrontFacingCamera);
                }
                _item.set_userFrontFacingCamera(_tmpUserFrontFacingCamera);
                final Integer _tmpFaceModeIcon;
                if (_cursor.isNull(_cursorIndexOfFaceModeIcon)) {
                    _tmpFaceModeIcon = null;
                } else {
                    _tmpFaceModeIcon = _cursor.getInt(_cursorIndexOfFaceModeIcon);
                }
                _item.set_faceModeIcon(_tmpFaceModeIcon);
                final Integer _tmpIsGame;
                if (_cursor.isNull(_cursorIndexOfIsGame)) {
                    _tmpIsGame = null;
                } else {
                    _tmpIsGame = _cursor.getInt(_cursorIndexOfIsGame);
                }
                _item.set_isGame(_tmpIsGame);
                final List<Integer> _tmpForbidSceneList;
                _tmpForbidSceneList = JSON.parseArray(_cursor.getString(_cursorIndexOfForbidSceneList), Integer.class);
                _item.set_forbidSceneList(_tmpForbidSceneList);
                final Integer _tmpIsFilterable;
                if (_cursor.isNull(_cursorIndexOfIsFilterable)) {
                    _tmpIsFilterable = null;
                } else {
                    _tmpIsFilterable = _cursor.getInt(_cursorIndexOfIsFilterable);
                }
                _item.set_isFilterable(_tmpIsFilterable);
                final Integer _tmpIsVoiceChange;
                if (_cursor.isNull(_cursorIndexOfIsVoiceChange)) {
                    _tmpIsVoiceChange = null;
                } else {
                    _tmpIsVoiceChange = _cursor.getInt(_cursorIndexOfIsVoiceChange);
                }
                _item.set_isVoiceChange(_tmpIsVoiceChange);
                final Integer _tmpNodeType;
                if (_cursor.isNull(_cursorIndexOfNodeType)) {
                    _tmpNodeType = null;
                } else {
                    _tmpNodeType = _cursor.getInt(_cursorIndexOfNodeType);
                }
                _item.set_nodeType(_tmpNodeType);
                final List<Long> _tmpRecommendIds;
                _tmpRecommendIds = JSON.parseArray(_cursor.getString(_cursorIndexOfRecommendIds), Long.class);
                _item.setRecommendIds(_tmpRecommendIds);
                final Long _tmpCollectionTime;
                if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
                    _tmpCollectionTime = null;
                } else {
                    _tmpCollectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
                }
                _item.set_collectionTime(_tmpCollectionTime);
                final Integer _tmpCyclicCount;
                if (_cursor.isNull(_cursorIndexOfCyclicCount)) {
                    _tmpCyclicCount = null;
                } else {
                    _tmpCyclicCount = _cursor.getInt(_cursorIndexOfCyclicCount);
                }
                _item.set_cyclicCount(_tmpCyclicCount);
                final String _tmpShareText;
                _tmpShareText = _cursor.getString(_cursorIndexOfShareText);
                _item.setShareText(_tmpShareText);
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfAr)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfAr);
                }
                final Boolean _tmpAr;
                if(_tmp_2 == null) {
                    _tmpAr = null;
                } else {
                    _tmpAr = _tmp_2 != 0;
                }
                _item.setAr(_tmpAr);
                final String _tmpFilterSubtitle;
                _tmpFilterSubtitle = _cursor.getString(_cursorIndexOfFilterSubtitle);
                _item.setFilterSubtitle(_tmpFilterSubtitle);
                final Integer _tmpRatioLimited;
                if (_cursor.isNull(_cursorIndexOfRatioLimited)) {
                    _tmpRatioLimited = null;
                } else {
                    _tmpRatioLimited = _cursor.getInt(_cursorIndexOfRatioLimited);
                }
                _item.set_ratioLimited(_tmpRatioLimited);
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfVisible)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfVisible);
                }
                final Boolean _tmpVisible;
                if(_tmp_3 == null) {
                    _tmpVisible = null;
                } else {
                    _tmpVisible = _tmp_3 != 0;
                }
                _item.setVisible(_tmpVisible);
                final Integer _tmpSmallIconType;
                if (_cursor.isNull(_cursorIndexOfSmallIconType)) {
                    _tmpSmallIconType = null;
                } else {
                    _tmpSmallIconType = _cursor.getInt(_cursorIndexOfSmallIconType);
                }
                _item.set_smallIconType(_tmpSmallIconType);
                final Integer _tmpIsLocationSticker;
                if (_cursor.isNull(_cursorIndexOfIsLocationSticker)) {
                    _tmpIsLocationSticker = null;
                } else {
                    _tmpIsLocationSticker = _cursor.getInt(_cursorIndexOfIsLocationSticker);
                }
                _item.set_isLocationSticker(_tmpIsLocationSticker);
                final Integer _tmpIsNeedShowPlayGuidance;
                if (_cursor.isNull(_cursorIndexOfIsNeedShowPlayGuidance)) {
                    _tmpIsNeedShowPlayGuidance = null;
                } else {
                    _tmpIsNeedShowPlayGuidance = _cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance);
                }
                _item.set_isNeedShowPlayGuidance(_tmpIsNeedShowPlayGuidance);
                final String _tmpAdjustBarConfig;
                _tmpAdjustBarConfig = _cursor.getString(_cursorIndexOfAdsColumn);
                _item.setAdjustBarConfig(_tmpAdjustBarConfig);
                final Integer _tmpBusinessSticker;
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _tmpBusinessSticker = null;
                } else {
                    _tmpBusinessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
                }
                _item.businessSticker = _tmpBusinessSticker;
                final String _tmpBusinessDeeplink;
                _tmpBusinessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
                _item.businessDeeplink = _tmpBusinessDeeplink;
                final String _tmpBusinessIcon;
                _tmpBusinessIcon = _cursor.getString(_cursorIndexOfBusinessIcon);
                _item.businessIcon = _tmpBusinessIcon;
                final Integer _tmp_4;
                if (_cursor.isNull(_cursorIndexOfTextSticker)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getInt(_cursorIndexOfTextSticker);
                }
                final Boolean _tmpTextSticker;
                if(_tmp_4 == null) {
                    _tmpTextSticker = null;
                } else {
                    _tmpTextSticker = _tmp_4 != 0;
                }
                _item.setTextSticker(_tmpTextSticker);
                final String _tmpDefaultText;
                _tmpDefaultText = _cursor.getString(_cursorIndexOfDefaultText);
                _item.defaultText = _tmpDefaultText;
                final Integer _tmpTextLimited;
                if (_cursor.isNull(_cursorIndexOfTextLimited)) {
                    _tmpTextLimited = null;
                } else {
                    _tmpTextLimited = _cursor.getInt(_cursorIndexOfTextLimited);
                }
                _item.setTextLimited(_tmpTextLimited);
                final String _tmpIsVoiceRecognition;
                _tmpIsVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _item.isVoiceRecognition = _tmpIsVoiceRecognition;
                final String _tmpBusinessSchema;
                _tmpBusinessSchema = _cursor.getString(_cursorIndexOfBusinessSchema);
                _item.setBusinessSchema(_tmpBusinessSchema);
                final String _tmpBusinessText;
                _tmpBusinessText = _cursor.getString(_cursorIndexOfBusinessText);
                _item.setBusinessText(_tmpBusinessText);
                final String _tmpAdMonitor;
                _tmpAdMonitor = _cursor.getString(_cursorIndexOfAdMonitor);
                _item.setAdMonitor(_tmpAdMonitor);
                final String _tmpBizAdMonitor;
                _tmpBizAdMonitor = _cursor.getString(_cursorIndexOfBizAdMonitor);
                _item.set_bizAdMonitor(_tmpBizAdMonitor);
                _result.add(_item);
            }
            // The list holds exactly the rows that deleteUnusedEffects would remove at this
            // moment.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
      * Reads the effect row with the given id and maps every column onto an EffectInfo,
      * or returns null when no such row exists.
      */
    @Override
    public final EffectInfo getEffectById(long id) {
        // The id is bound as a parameter rather than written into the SQL text, so one SQL string
        // covers every id and the value cannot change the query's structure.
        final String _sql = "SELECT * FROM effect WHERE id = ?";
        // The argument count 1 matches the single placeholder, and bindLong below fills index 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Index locals here use their own names, such as _cursorIndexOfIsAR for is_ar. Each
            // still points to the column named in its string, and the setters match the other
            // readers.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            final int _cursorIndexOfGroupList = _cursor.getColumnIndexOrThrow("group_list");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfZipRelUrl = _cursor.getColumnIndexOrThrow("zip_url");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("downloaded");
            final int _cursorIndexOfIsAutoUpdate = _cursor.getColumnIndexOrThrow("auto_update");
            final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfSelIconUrl = _cursor.getColumnIndexOrThrow("click_icon");
            final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
            final int _cursorIndexOfIsAutoLoad = _cursor.getColumnIndexOrThrow("auto_down");
            final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            final int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            final int _cursorIndexOfOnlineTs = _cursor.getColumnIndexOrThrow("online_time");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            final int _cursorIndexOfEffectType = _cursor.getColumnIndexOrThrow("effect_type");
            final int _cursorIndexOfTagType = _cursor.getColumnIndexOrThrow("tag_type");
            final int _cursorIndexOfTagLink = _cursor.getColumnIndexOrThrow("tag_link");
            final int _cursorIndexOfTagExtra = _cursor.getColumnIndexOrThrow("tag_extra");
            final int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
            final int _cursorIndexOfVolumeControl = _cursor.getColumnIndexOrThrow("volume_control");
            final int _cursorIndexOfIsMix = _cursor.getColumnIndexOrThrow("is_mix");
            final int _cursorIndexOfIsTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
            final int _cursorIndexOfIsUserFrontCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            final int _cursorIndexOfFaceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
            final int _cursorIndexOfIsGame = _cursor.getColumnIndexOrThrow("field_is_game");
            final int _cursorIndexOfForbidSceneList = _cursor.getColumnIndexOrThrow("field_forbid_scene");
            final int _cursorIndexOfIsFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
            final int _cursorIndexOfIsVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
            final int _cursorIndexOfNodeType = _cursor.getColumnIndexOrThrow("node_type");
            final int _cursorIndexOfRecommendIds = _cursor.getColumnIndexOrThrow("recommend_ids");
            final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            final int _cursorIndexOfCyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
            final int _cursorIndexOfShareText = _cursor.getColumnIndexOrThrow("share_text");
            final int _cursorIndexOfIsAR = _cursor.getColumnIndexOrThrow("is_ar");
            final int _cursorIndexOfFilterSubtitle = _cursor.getColumnIndexOrThrow("filter_subtitle");
            final int _cursorIndexOfRatioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
            final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            final int _cursorIndexOfSmallIconType = _cursor.getColumnIndexOrThrow("icon_type");
            final int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            final int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            final int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfIsTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            final int _cursorIndexOfAdMonitor = _cursor.getColumnIndexOrThrow("ad_monitor");
            final int _cursorIndexOfBizAdMonitor = _cursor.getColumnIndexOrThrow("biz_ad_monitor");
            final EffectInfo _result;
            // Only the first matching row is mapped. If several rows shared an id, the others
            // would be ignored.
            if(_cursor.moveToFirst()) {
                _result = new EffectInfo();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _result.set_effectId(_tmpId);
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setUnzipUrl(_cursor.getString(_cursorIndexOfUnzipUrl));
                final Integer _tmpUseStatus;
                if (_cursor.isNull(_cursorIndexOfUseStatus)) {
                    _tmpUseStatus = null;
                } else {
                    _tmpUseStatus = _cursor.getInt(_cursorIndexOfUseStatus);
                }
                _result.set_useStatus(_tmpUseStatus);
                // In this method most text and JSON columns go straight into setters, while
                // numeric columns keep the isNull guard so that NULL stays null.
                _result.setGroupList(JSON.parseArray(_cursor.getString(_cursorIndexOfGroupList), Long.class));
                _result.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
                final Integer _tmpVersion;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                    _tmpVersion = null;
                } else {
                    _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                }
                _result.set_version(_tmpVersion);
                final Integer _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                }
                _result.set_type(_tmpType);
                _result.setZipRelUrl(_cursor.getString(_cursorIndexOfZipRelUrl));
                _result.setMd5(_cursor.getString(_cursorIndexOfMd5));
                final Integer _tmpDownloadStatus;
                if (_cursor.isNull(_cursorIndexOfDownloadStatus)) {
                    _tmpDownloadStatus = null;
                } else {
                    _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
                }
                _result.set_downloadStatus(_tmpDownloadStatus);
                final Integer _tmpIsAutoUpdate;
                if (_cursor.isNull(_cursorIndexOfIsAutoUpdate)) {
                    _tmpIsAutoUpdate = null;
                } else {
                    _tmpIsAutoUpdate = _cursor.getInt(_cursorIndexOfIsAutoUpdate);
                }
                _result.set_isAutoUpdate(_tmpIsAutoUpdate);
                final Integer _tmpUpdateFailTime;
                if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
                    _tmpUpdateFailTime = null;
                } else {
                    _tmpUpdateFailTime = _cursor.getInt(_cursorIndexOfUpdateFailTime);
                }
                _result.set_updateFailTime(_tmpUpdateFailTime);
                _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _result.setSelIconUrl(_cursor.getString(_cursorIndexOfSelIconUrl));
                _result.setMeta(_cursor.getString(_cursorIndexOfMeta));
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfIsAutoLoad)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfIsAutoLoad);
                }
                final Boolean _tmpIsAutoLoad;
                if(_tmp == null) {
                    _tmpIsAutoLoad = null;
                } else {
                    _tmpIsAutoLoad = _tmp != 0;
                }
                _result.setAutoLoad(_tmpIsAutoLoad);
                final Long _tmpUseTime;
                if (_cursor.isNull(_cursorIndexOfUseTime)) {
                    _tmpUseTime = null;
                } else {
                    _tmpUseTime = _cursor.getLong(_cursorIndexOfUseTime);
                }
                _result.set_useTime(_tmpUseTime);
                final Long _tmpUpdateVersion;
                if (_cursor.isNull(_cursorIndexOfUpdateVersion)) {
                    _tmpUpdateVersion = null;
                } else {
                    _tmpUpdateVersion = _cursor.getLong(_cursorIndexOfUpdateVersion);
                }
                _result.set_updateVersion(_tmpUpdateVersion);
                final Long _tmpOnlineTs;
                if (_cursor.isNull(_cursorIndexOfOnlineTs)) {
                    _tmpOnlineTs = null;
                } else {
                    _tmpOnlineTs = _cursor.getLong(_cursorIndexOfOnlineTs);
                }
                _result.setOnlineTs(_tmpOnlineTs);
                final Integer _tmpIsNew;
                if (_cursor.isNull(_cursorIndexOfIsNew)) {
                    _tmpIsNew = null;
                } else {
                    _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew);
                }
                _result.set_isNew(_tmpIsNew);
                final Long _tmpDownloadTime;
                if (_cursor.isNull(_cursorIndexOfDownloadTime)) {
                    _tmpDownloadTime = null;
                } else {
                    _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
                }
                _result.set_downloadTime(_tmpDownloadTime);
                final Integer _tmpEffectType;
                if (_cursor.isNull(_cursorIndexOfEffectType)) {
                    _tmpEffectType = null;
                } else {
                    _tmpEffectType = _cursor.getInt(_cursorIndexOfEffectType);
                }
                _result.set_effectType(_tmpEffectType);
                final Integer _tmpTagType;
                if (_cursor.isNull(_cursorIndexOfTagType)) {
                    _tmpTagType = null;
                } else {
                    _tmpTagType = _cursor.getInt(_cursorIndexOfTagType);
                }
                _result.set_tagType(_tmpTagType);
                _result.setTagLink(_cursor.getString(_cursorIndexOfTagLink));
                _result.setTagExtra(_cursor.getString(_cursorIndexOfTagExtra));
                _result.setPanelTips(_cursor.getString(_cursorIndexOfPanelTips));
                final Integer _tmpVolumeControl;
                if (_cursor.isNull(_cursorIndexOfVolumeControl)) {
                    _tmpVolumeControl = null;
                } else {
                    _tmpVolumeControl = _cursor.getInt(_cursorIndexOfVolumeControl);
                }
                _result.set_volumeControl(_tmpVolumeControl);
                final Integer _tmpIsMix;
                if (_cursor.isNull(_cursorIndexOfIsMix)) {
                    _tmpIsMix = null;
                } else {
                    _tmpIsMix = _cursor.getInt(_cursorIndexOfIsMix);
                }
                _result.set_isMix(_tmpIsMix);
                final Integer _tmpIsTouchable;
                if (_cursor.isNull(_cursorIndexOfIsTouchable)) {
                    _tmpIsTouchable = null;
                } else {
                    _tmpIsTouchable = _cursor.getInt(_cursorIndexOfIsTouchable);
                }
                _result.set_isTouchable(_tmpIsTouchable);
                final Integer _tmpUserFrontFacingCamera;
                if (_cursor.isNull(_cursorIndexOfIsUserFrontCamera)) {
                    _tmpUserFrontFacingCamera = null;
                } else {
                    _tmpUserFrontFacingCamera = _cursor.getInt(_cursorIndexOfIsUserFrontCamera);
                }
                _result.set_userFrontFacingCamera(_tmpUserFrontFacingCamera);
                final Integer _tmpFaceModeIcon;
                if (_cursor.isNull(_cursorIndexOfFaceModeIcon)) {
                    _tmpFaceModeIcon = null;
                } else {
                    _tmpFaceModeIcon = _cursor.getInt(_cursorIndexOfFaceModeIcon);
                }
                _result.set_faceModeIcon(_tmpFaceModeIcon);
                final Integer _tmpIsGame;
                if (_cursor.isNull(_cursorIndexOfIsGame)) {
                    _tmpIsGame = null;
                } else {
                    _tmpIsGame = _cursor.getInt(_cursorIndexOfIsGame);
                }
                _result.set_isGame(_tmpIsGame);
                _result.set_forbidSceneList(JSON.parseArray(_cursor.getString(_cursorIndexOfForbidSceneList), Integer.class));
                final Integer _tmpIsFilterable;
                if (_cursor.isNull(_cursorIndexOfIsFilterable)) {
                    _tmpIsFilterable = null;
                } else {
                    _tmpIsFilterable = _cursor.getInt(_cursorIndexOfIsFilterable);
                }
                _result.set_isFilterable(_tmpIsFilterable);
                final Integer _tmpIsVoiceChange;
                if (_cursor.isNull(_cursorIndexOfIsVoiceChange)) {
                    _tmpIsVoiceChange = null;
                } else {
                    _tmpIsVoiceChange = _cursor.getInt(_cursorIndexOfIsVoiceChange);
                }
                _result.set_isVoiceChange(_tmpIsVoiceChange);
                final Integer _tmpNodeType;
                if (_cursor.isNull(_cursorIndexOfNodeType)) {
                    _tmpNodeType = null;
                } else {
                    _tmpNodeType = _cursor.getInt(_cursorIndexOfNodeType);
                }
                _result.set_nodeType(_tmpNodeType);
                _result.setRecommendIds(JSON.parseArray(_cursor.getString(_cursorIndexOfRecommendIds), Long.class));
                final Long _tmpCollectionTime;
                if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
                    _tmpCollectionTime = null;
                } else {
                    _tmpCollectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
                }
                _result.set_collectionTime(_tmpCollectionTime);
                final Integer _tmpCyclicCount;
                if (_cursor.isNull(_cursorIndexOfCyclicCount)) {
                    _tmpCyclicCount = null;
                } else {
                    _tmpCyclicCount = _cursor.getInt(_cursorIndexOfCyclicCount);
                }
                _result.set_cyclicCount(_tmpCyclicCount);
                _result.setShareText(_cursor.getString(_cursorIndexOfShareText));
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfIsAR)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsAR);
                }
                final Boolean _tmpIsAR;
                if(_tmp_1 == null) {
                    _tmpIsAR = null;
                } else {
                    _tmpIsAR = _tmp_1 != 0;
                }
                _result.setAr(_tmpIsAR);
                _result.setFilterSubtitle(_cursor.getString(_cursorIndexOfFilterSubtitle));
                final Integer _tmpRatioLimited;
                if (_cursor.isNull(_cursorIndexOfRatioLimited)) {
                    _tmpRatioLimited = null;
                } else {
                    _tmpRatioLimited = _cursor.getInt(_cursorIndexOfRatioLimited);
                }
                _result.set_ratioLimited(_tmpRatioLimited);
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfIsVisible)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsVisible);
                }
                final Boolean _tmpIsVisible;
                if(_tmp_2 == null) {
                    _tmpIsVisible = null;
                } else {
                    _tmpIsVisible = _tmp_2 != 0;
                }
                _result.setVisible(_tmpIsVisible);
                final Integer _tmpSmallIconType;
                if (_cursor.isNull(_cursorIndexOfSmallIconType)) {
                    _tmpSmallIconType = null;
                } else {
                    _tmpSmallIconType = _cursor.getInt(_cursorIndexOfSmallIconType);
                }
                _result.set_smallIconType(_tmpSmallIconType);
                final Integer _tmpIsLocationSticker;
                if (_cursor.isNull(_cursorIndexOfIsLocationSticker)) {
                    _tmpIsLocationSticker = null;
                } else {
                    _tmpIsLocationSticker = _cursor.getInt(_cursorIndexOfIsLocationSticker);
                }
                _result.set_isLocationSticker(_tmpIsLocationSticker);
                final Integer _tmpIsNeedShowPlayGuidance;
                if (_cursor.isNull(_cursorIndexOfIsNeedShowPlayGuidance)) {
                    _tmpIsNeedShowPlayGuidance = null;
                } else {
                    _tmpIsNeedShowPlayGuidance = _cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance);
                }
                _result.set_isNeedShowPlayGuidance(_tmpIsNeedShowPlayGuidance);
                _result.setAdjustBarConfig(_cursor.getString(_cursorIndexOfAdjustBarConfig));
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _result.businessSticker = null;
                } else {
                    _result.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
                }
                _result.businessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
                _result.businessIcon = _cursor.getString(_cursorIndexOfBusinessIcon);
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfIsTextSticker)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsTextSticker);
                }
                final Boolean _tmpIsTextSticker;
                if(_tmp_3 == null) {
                    _tmpIsTextSticker = null;
                } else {
                    _tmpIsTextSticker = _tmp_3 != 0;
                }
                _result.setTextSticker(_tmpIsTextSticker);
                _result.defaultText = _cursor.getString(_cursorIndexOfDefaultText);
                final Integer _tmpTextLimited;
                if (_cursor.isNull(_cursorIndexOfTextLimited)) {
                    _tmpTextLimited = null;
                } else {
                    _tmpTextLimited = _cursor.getInt(_cursorIndexOfTextLimited);
                }
                _result.setTextLimited(_tmpTextLimited);
                _result.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _result.setBusinessSchema(_cursor.getString(_cursorIndexOfBusinessSchema));
                _result.setBusinessText(_cursor.getString(_cursorIndexOfBusinessText));
                _result.setAdMonitor(_cursor.getString(_cursorIndexOfAdMonitor));
                _result.set_bizAdMonitor(_cursor.getString(_cursorIndexOfBizAdMonitor));
            } else {
                _result = null;
            }
            // A non-null result always carries every column of the row, parsed and converted the
            // same way as in the list readers.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Fetches the effect rows whose id appears in the given list, building the IN clause at call
     * time because the number of placeholders depends on the list size. ids must not be null,
     * since size() and iteration are called on it. The result follows SQLite's order, not the
     * order of ids, and an id repeated in the list still yields its row only once.
     */
    @Override
    public final List<EffectInfo> getEffectsByIds(final List<Long> ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The SQL is assembled in a StringBuilder from a fixed prefix, one placeholder per id, and
        // a closing parenthesis. No id value is ever written into the text itself.
        _stringBuilder.append("SELECT * FROM effect WHERE id in (");
        final int _inputSize = ids.size();
        // appendPlaceholders writes one ? per id, separated by commas. For ids 7, 9 and 12 the
        // finished SQL is SELECT * FROM effect WHERE id in (?,?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count is exactly the list size, 3 in that example, because the SQL has no
        // other parameters. The 0 + term stands for having no fixed arguments before the list.
        final int _argCount = 0 + _inputSize;
        // Acquiring with the exact count lets the pooled query hold one slot for each placeholder
        // written above.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Bind indices start at 1 and advance once per element, so in the example 7 binds to 1, 9
        // to 2 and 12 to 3.
        for (Long _item : ids) {
            // A null element binds NULL. id IN containing NULL is never true for that element, so
            // it adds no row.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            // The increment sits outside the if and else, so a null element still uses up its slot
            // and the indices stay in step with the placeholders.
            _argIndex ++;
        }
        // Binding is complete before query runs, so each placeholder holds its value when the
        // cursor opens.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            final int _cursorIndexOfGroupList = _cursor.getColumnIndexOrThrow("group_list");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
            final int _cursorIndexOfAutoUpdate = _cursor.getColumnIndexOrThrow("auto_update");
            final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfClickIcon = _cursor.getColumnIndexOrThrow("click_icon");
            final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
            final int _cursorIndexOfAutoLoad = _cursor.getColumnIndexOrThrow("auto_down");
            final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            final int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            final int _cursorIndexOfOnlineTs = _cursor.getColumnIndexOrThrow("online_time");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            final int _cursorIndexOfEffectType = _cursor.getColumnIndexOrThrow("effect_type");
            final int _cursorIndexOfTagType = _cursor.getColumnIndexOrThrow("tag_type");
            final int _cursorIndexOfTagLink = _cursor.getColumnIndexOrThrow("tag_link");
            final int _cursorIndexOfTagExtra = _cursor.getColumnIndexOrThrow("tag_extra");
            final int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
            final int _cursorIndexOfVolumeControl = _cursor.getColumnIndexOrThrow("volume_control");
            final int _cursorIndexOfIsMix = _cursor.getColumnIndexOrThrow("is_mix");
            final int _cursorIndexOfIsTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
            final int _cursorIndexOfUserFrontFacingCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            final int _cursorIndexOfFaceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
            final int _cursorIndexOfIsGame = _cursor.getColumnIndexOrThrow("field_is_game");
            final int _cursorIndexOfForbidSceneList = _cursor.getColumnIndexOrThrow("field_forbid_scene");
            final int _cursorIndexOfIsFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
            final int _cursorIndexOfIsVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
            final int _cursorIndexOfNodeType = _cursor.getColumnIndexOrThrow("node_type");
            final int _cursorIndexOfRecommendIds = _cursor.getColumnIndexOrThrow("recommend_ids");
            final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            final int _cursorIndexOfCyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
            final int _cursorIndexOfShareText = _cursor.getColumnIndexOrThrow("share_text");
            final int _cursorIndexOfAr = _cursor.getColumnIndexOrThrow("is_ar");
            final int _cursorIndexOfFilterSubtitle = _cursor.getColumnIndexOrThrow("filter_subtitle");
            final int _cursorIndexOfRatioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
            final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            final int _cursorIndexOfSmallIconType = _cursor.getColumnIndexOrThrow("icon_type");
            final int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            final int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            final int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfIsTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            final int _cursorIndexOfAdMonitor = _cursor.getColumnIndexOrThrow("ad_monitor");
            final int _cursorIndexOfBizAdMonitor = _cursor.getColumnIndexOrThrow("biz_ad_monitor");
            // The list is sized from the rows actually found. That can be fewer than ids.size()
            // when some ids have no row, are null or repeat.
            final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final EffectInfo _item_1;
                _item_1 = new EffectInfo();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfId);
                }
                _item_1.set_effectId(_tmp);
                _item_1.setName(_cursor.getString(_cursorIndexOfName));
                _item_1.setUnzipUrl(_cursor.getString(_cursorIndexOfUnzipUrl));
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUseStatus)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfUseStatus);
                }
                _item_1.set_useStatus(_tmp_1);
                final List<Long> _tmp_2;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfGroupList);
                _tmp_2 = JSON.parseArray(_tmp_3, Long.class);
                _item_1.setGroupList(_tmp_2);
                _item_1.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
                final Integer _tmp_4;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getInt(_cursorIndexOfVersion);
                }
                _item_1.set_version(_tmp_4);
                final Integer _tmp_5;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getInt(_cursorIndexOfType);
                }
                _item_1.set_type(_tmp_5);
                _item_1.setZipRelUrl(_cursor.getString(_cursorIndexOfZipUrl));
                _item_1.setMd5(_cursor.getString(_cursorIndexOfMd5));
                final Integer _tmp_6;
                if (_cursor.isNull(_cursorIndexOfDownloaded)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getInt(_cursorIndexOfDownloaded);
                }
                _item_1.set_downloadStatus(_tmp_6);
                final Integer _tmp_7;
                if (_cursor.isNull(_cursorIndexOfAutoUpdate)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getInt(_cursorIndexOfAutoUpdate);
                }
                _item_1.set_isAutoUpdate(_tmp_7);
                final Integer _tmp_8;
                if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getInt(_cursorIndexOfUpdateFailTime);
                }
                _item_1.set_updateFailTime(_tmp_8);
                _item_1.setIconUrl(_cursor.getString(_cursorIndexOfIcon));
                _item_1.setSelIconUrl(_cursor.getString(_cursorIndexOfClickIcon));
                _item_1.setMeta(_cursor.getString(_cursorIndexOfMeta));
                final Boolean _tmp_9;
                final Integer _tmp_10;
                if (_cursor.isNull(_cursorIndexOfAutoLoad)) {
                    _tmp_10 = null;
                } else {
                    _tmp_10 = _cursor.getInt(_cursorIndexOfAutoLoad);
                }
                // The ternary gives the same three outcomes as the if and else form in the other
                // readers: null from null, false from 0, and true from any other value.
                _tmp_9 = _tmp_10 == null ? null : _tmp_10 != 0;
                _item_1.setAutoLoad(_tmp_9);
                final Long _tmp_11;
                if (_cursor.isNull(_cursorIndexOfUseTime)) {
                    _tmp_11 = null;
                } else {
                    _tmp_11 = _cursor.getLong(_cursorIndexOfUseTime);
                }
                _item_1.set_useTime(_tmp_11);
                final Long _tmp_12;
                if (_cursor.isNull(_cursorIndexOfUpdateVersion)) {
                    _tmp_12 = null;
                } else {
                    _tmp_12 = _cursor.getLong(_cursorIndexOfUpdateVersion);
                }
                _item_1.set_updateVersion(_tmp_12);
                final Long _tmp_13;
                if (_cursor.isNull(_cursorIndexOfOnlineTs)) {
                    _tmp_13 = null;
                } else {
                    _tmp_13 = _cursor.getLong(_cursorIndexOfOnlineTs);
                }
                _item_1.setOnlineTs(_tmp_13);
                final Integer _tmp_14;
                if (_cursor.isNull(_cursorIndexOfIsNew)) {
                    _tmp_14 = null;
                } else {
                    _tmp_14 = _cursor.getInt(_cursorIndexOfIsNew);
                }
                _item_1.set_isNew(_tmp_14);
                final Long _tmp_15;
                if (_cursor.isNull(_cursorIndexOfDownloadTime)) {
                    _tmp_15 = null;
                } else {
                    _tmp_15 = _cursor.getLong(_cursorIndexOfDownloadTime);
                }
                _item_1.set_downloadTime(_tmp_15);
                final Integer _tmp_16;
                if (_cursor.isNull(_cursorIndexOfEffectType)) {
                    _tmp_16 = null;
                } else {
                    _tmp_16 = _cursor.getInt(_cursorIndexOfEffectType);
                }
                _item_1.set_effectType(_tmp_16);
                final Integer _tmp_17;
                if (_cursor.isNull(_cursorIndexOfTagType)) {
                    _tmp_17 = null;
                } else {
                    _tmp_17 = _cursor.getInt(_cursorIndexOfTagType);
                }
                _item_1.set_tagType(_tmp_17);
                _item_1.setTagLink(_cursor.getString(_cursorIndexOfTagLink));
                _item_1.setTagExtra(_cursor.getString(_cursorIndexOfTagExtra));
                _item_1.setPanelTips(_cursor.getString(_cursorIndexOfPanelTips));
                final Integer _tmp_18;
                if (_cursor.isNull(_cursorIndexOfVolumeControl)) {
                    _tmp_18 = null;
                } else {
                    _tmp_18 = _cursor.getInt(_cursorIndexOfVolumeControl);
                }
                _item_1.set_volumeControl(_tmp_18);
                final Integer _tmp_19;
                if (_cursor.isNull(_cursorIndexOfIsMix)) {
                    _tmp_19 = null;
                } else {
                    _tmp_19 = _cursor.getInt(_cursorIndexOfIsMix);
                }
                _item_1.set_isMix(_tmp_19);
                final Integer _tmp_20;
                if (_cursor.isNull(_cursorIndexOfIsTouchable)) {
                    _tmp_20 = null;
                } else {
                    _tmp_20 = _cursor.getInt(_cursorIndexOfIsTouchable);
                }
                _item_1.set_isTouchable(_tmp_20);
                final Integer _tmp_21;
                if (_cursor.isNull(_cursorIndexOfUserFrontFacingCamera)) {
                    _tmp_21 = null;
                } else {
                    _tmp_21 = _cursor.getInt(_cursorIndexOfUserFrontFacingCamera);
                }
                _item_1.set_userFrontFacingCamera(_tmp_21);
                final Integer _tmp_22;
                if (_cursor.isNull(_cursorIndexOfFaceModeIcon)) {
                    _tmp_22 = null;
                } else {
                    _tmp_22 = _cursor.getInt(_cursorIndexOfFaceModeIcon);
                }
                _item_1.set_faceModeIcon(_tmp_22);
                final Integer _tmp_23;
                if (_cursor.isNull(_cursorIndexOfIsGame)) {
                    _tmp_23 = null;
                } else {
                    _tmp_23 = _cursor.getInt(_cursorIndexOfIsGame);
                }
                _item_1.set_isGame(_tmp_23);
                final List<Integer> _tmp_24;
                final String _tmp_25;
                _tmp_25 = _cursor.getString(_cursorIndexOfForbidSceneList);
                _tmp_24 = JSON.parseArray(_tmp_25, Integer.class);
                _item_1.set_forbidSceneList(_tmp_24);
                final Integer _tmp_26;
                if (_cursor.isNull(_cursorIndexOfIsFilterable)) {
                    _tmp_26 = null;
                } else {
                    _tmp_26 = _cursor.getInt(_cursorIndexOfIsFilterable);
                }
                _item_1.set_isFilterable(_tmp_26);
                final Integer _tmp_27;
                if (_cursor.isNull(_cursorIndexOfIsVoiceChange)) {
                    _tmp_27 = null;
                } else {
                    _tmp_27 = _cursor.getInt(_cursorIndexOfIsVoiceChange);
                }
                _item_1.set_isVoiceChange(_tmp_27);
                final Integer _tmp_28;
                if (_cursor.isNull(_cursorIndexOfNodeType)) {
                    _tmp_28 = null;
                } else {
                    _tmp_28 = _cursor.getInt(_cursorIndexOfNodeType);
                }
                _item_1.set_nodeType(_tmp_28);
                final List<Long> _tmp_29;
                final String _tmp_30;
                _tmp_30 = _cursor.getString(_cursorIndexOfRecommendIds);
                _tmp_29 = JSON.parseArray(_tmp_30, Long.class);
                _item_1.setRecommendIds(_tmp_29);
                final Long _tmp_31;
                if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
                    _tmp_31 = null;
                } else {
                    _tmp_31 = _cursor.getLong(_cursorIndexOfCollectionTime);
                }
                _item_1.set_collectionTime(_tmp_31);
                final Integer _tmp_32;
                if (_cursor.isNull(_cursorIndexOfCyclicCount)) {
                    _tmp_32 = null;
                } else {
                    _tmp_32 = _cursor.getInt(_cursorIndexOfCyclicCount);
                }
                _item_1.set_cyclicCount(_tmp_32);
                _item_1.setShareText(_cursor.getString(_cursorIndexOfShareText));
                final Boolean _tmp_33;
                final Integer _tmp_34;
                if (_cursor.isNull(_cursorIndexOfAr)) {
                    _tmp_34 = null;
                } else {
                    _tmp_34 = _cursor.getInt(_cursorIndexOfAr);
                }
                // is_ar uses the same ternary conversion, so a stored 1 becomes true and a stored
                // 0 becomes false.
                _tmp_33 = _tmp_34 == null ? null : _tmp_34 != 0;
                _item_1.setAr(_tmp_33);
                _item_1.setFilterSubtitle(_cursor.getString(_cursorIndexOfFilterSubtitle));
                final Integer _tmp_35;
                if (_cursor.isNull(_cursorIndexOfRatioLimited)) {
                    _tmp_35 = null;
                } else {
                    _tmp_35 = _cursor.getInt(_cursorIndexOfRatioLimited);
                }
                _item_1.set_ratioLimited(_tmp_35);
                final Boolean _tmp_36;
                final Integer _tmp_37;
                if (_cursor.isNull(_cursorIndexOfIsVisible)) {
                    _tmp_37 = null;
                } else {
                    _tmp_37 = _cursor.getInt(_cursorIndexOfIsVisible);
                }
                _tmp_36 = _tmp_37 == null ? null : _tmp_37 != 0;
                _item_1.setVisible(_tmp_36);
                final Integer _tmp_38;
                if (_cursor.isNull(_cursorIndexOfSmallIconType)) {
                    _tmp_38 = null;
                } else {
                    _tmp_38 = _cursor.getInt(_cursorIndexOfSmallIconType);
                }
                _item_1.set_smallIconType(_tmp_38);
                final Integer _tmp_39;
                if (_cursor.isNull(_cursorIndexOfIsLocationSticker)) {
                    _tmp_39 = null;
                } else {
                    _tmp_39 = _cursor.getInt(_cursorIndexOfIsLocationSticker);
                }
                _item_1.set_isLocationSticker(_tmp_39);
                final Integer _tmp_40;
                if (_cursor.isNull(_cursorIndexOfIsNeedShowPlayGuidance)) {
                    _tmp_40 = null;
                } else {
                    _tmp_40 = _cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance);
                }
                _item_1.set_isNeedShowPlayGuidance(_tmp_40);
                _item_1.setAdjustBarConfig(_cursor.getString(_cursorIndexOfAdjustBarConfig));
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _item_1.businessSticker = null;
                } else {
                    _item_1.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
                }
                _item_1.businessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
                _item_1.businessIcon = _cursor.getString(_cursorIndexOfBusinessIcon);
                final Boolean _tmp_41;
                final Integer _tmp_42;
                if (_cursor.isNull(_cursorIndexOfIsTextSticker)) {
                    _tmp_42 = null;
                } else {
                    _tmp_42 = _cursor.getInt(_cursorIndexOfIsTextSticker);
                }
                _tmp_41 = _tmp_42 == null ? null : _tmp_42 != 0;
                _item_1.setTextSticker(_tmp_41);
                _item_1.defaultText = _cursor.getString(_cursorIndexOfDefaultText);
                final Integer _tmp_43;
                if (_cursor.isNull(_cursorIndexOfTextLimited)) {
                    _tmp_43 = null;
                } else {
                    _tmp_43 = _cursor.getInt(_cursorIndexOfTextLimited);
                }
                _item_1.setTextLimited(_tmp_43);
                _item_1.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _item_1.setBusinessSchema(_cursor.getString(_cursorIndexOfBusinessSchema));
                _item_1.setBusinessText(_cursor.getString(_cursorIndexOfBusinessText));
                _item_1.setAdMonitor(_cursor.getString(_cursorIndexOfAdMonitor));
                _item_1.set_bizAdMonitor(_cursor.getString(_cursorIndexOfBizAdMonitor));
                _result.add(_item_1);
            }
            // Each row found for the requested ids appears once, in cursor order. Callers that
            // need the order of ids must reorder the list themselves.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
