package com.sollanor.fuport.common.effectstg.room.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.room.entity.DirtyEffectEntity;
import com.sollanor.fuport.common.room.util.ListUtils;

/**
 * Room DAO implementation for the effect and dirty_effect tables. Every statement is built once in
 * the constructor and reused on each call, so each SQL string and the bind indexes that serve it
 * must stay in step.
 */
public final class EffectDaoImpl extends EffectDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfEffectInfo;
    private final EntityInsertionAdapter __insertionAdapterOfDirtyEffectEntity;
    /**
     * Deletion and update share one adapter type and differ only in their SQL and bind methods.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEffectInfo;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfEffectInfo;
    private final SharedSQLiteStatement __preparedStmtOfDeleteDirty;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByUseStatus;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllEffects;
    private final SharedSQLiteStatement __preparedStmtOfResetDownloaded;

    /**
     * Nothing is compiled here. Each adapter supplies its SQL through createQuery when the
     * statement is first needed on this database.
     */
    public EffectDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEffectInfo = new EntityInsertionAdapter<EffectInfo>(__db) {
            public String createQuery() {
                // INSERT OR REPLACE means a row that conflicts on a unique key is deleted and the
                // new row is written in its place. An insert of a known id overwrites every column
                // of that row rather than throwing. The sixty column names fix the meaning of each
                // placeholder index used in bind below.
                return "INSERT OR REPLACE INTO `effect`(`id`,`name`,`unzip_url`,`use_status`,`group_list`,`display_name`,`version`,`type`,`zip_url`,`md5`,`downloaded`,`auto_update`,`update_fail_time`,`icon`,`click_icon`,`meta`,`auto_down`,`use_time`,`update_version`,`online_time`,`is_new`,`download_time`,`effect_type`,`tag_type`,`tag_link`,`tag_extra`,`panel_tips`,`volume_control`,`is_mix`,`is_touchable`,`field_is_user_front_camera`,`field_face_mode_icon`,`field_is_game`,`field_forbid_scene`,`is_filterable`,`is_voice_change`,`node_type`,`recommend_ids`,`collection_time`,`cyclic_count`,`share_text`,`is_ar`,`filter_subtitle`,`ratio_limited`,`is_visible`,`icon_type`,`is_location_sticker`,`is_need_show_play_guidance`,`adjust_bar_config`,`business_sticker`,`business_deeplink`,`business_resource_path`,`text_sticker`,`default_text`,`text_limited`,`isVoiceRecognition`,`business_schema`,`business_text`,`ad_monitor`,`biz_ad_monitor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, EffectInfo value) {
                // A null id is bound as SQL NULL. What the table then stores for the key depends
                // on its schema.
                if (value.get_effectId() == null) {
                    stmt.bindNull(1);
                } else {
                    // Integer values are widened to long for bindLong. SQLite integers are 64-bit,
                    // so no Integer value is truncated.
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

                // List fields are stored as JSON text produced by fastjson, so whatever reads
                // group_list must parse JSON of the same shape. The column is NULL only when the
                // serializer returns null, and what it yields for a null list is decided by the
                // library.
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

                // Column 9 is zip_url but takes getZipRelUrl. Several columns here differ from
                // their getter names: click_icon takes getSelIconUrl, online_time takes
                // getOnlineTs, icon_type takes get_smallIconType and downloaded takes
                // get_downloadStatus. Match columns by placeholder index, not by name.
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

                // Boolean flags are stored as integers: TRUE writes 1, FALSE writes 0 and null
                // writes NULL. All three states survive a round trip only if the reader maps them
                // back the same way. The same rule applies to is_ar, is_visible and text_sticker
                // below.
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

                // The forbidden-scene list is stored as JSON text under the same rule as
                // group_list.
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

                // Recommend ids are stored as JSON text, so readers of recommend_ids must parse
                // JSON.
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

                // The business fields, defaultText and isVoiceRecognition are read as public
                // fields rather than through getters, so a renamed field must be renamed here too.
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

                // Column 52 is business_resource_path and is filled from the businessIcon field.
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

                // isVoiceRecognition is bound with bindString, so this column holds text rather
                // than the 0/1 integers used by the other flag columns. Readers must treat it as a
                // string.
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

            }
        };
        this.__insertionAdapterOfDirtyEffectEntity = new EntityInsertionAdapter<DirtyEffectEntity>(__db) {
            public String createQuery() {
                // Because of the replace, writing a dirty entry for an id already present replaces
                // its unzip_url rather than adding a second row.
                return "INSERT OR REPLACE INTO `dirty_effect`(`id`,`unzip_url`) VALUES (?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, DirtyEffectEntity value) {
                // The null check and the bound value both come from ListUtils, not from the raw
                // field, so the stored row reflects whatever ListUtils returns. Each ListUtils
                // call is made twice per column, once for the check and once for the bind.
                if (ListUtils.orZero(value.id) == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, (long)ListUtils.orZero(value.id));
                }

                if (ListUtils.orEmpty(value.unzipUrl) == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, ListUtils.orEmpty(value.unzipUrl));
                }

            }
        };
        this.__deletionAdapterOfEffectInfo = new EntityDeletionOrUpdateAdapter<EffectInfo>(__db) {
            public String createQuery() {
                return "DELETE FROM `effect` WHERE `id` = ?";
            }

            // Deletion matches on id alone, and every other field of the passed object is ignored.
            // An object with a null id binds NULL, which equals nothing in SQL, so no row is
            // deleted.
            public void bind(SupportSQLiteStatement stmt, EffectInfo value) {
                if (value.get_effectId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, (long)value.get_effectId());
                }

            }
        };
        // UPDATE OR REPLACE means that if the new values collide with a uniqueness constraint held
        // by another row, SQLite deletes that other row instead of failing the update.
        this.__updateAdapterOfEffectInfo = new EntityDeletionOrUpdateAdapter<EffectInfo>(__db) {
            public String createQuery() {
                // The SET list repeats the insert's column order exactly. Placeholders 1 to 60
                // therefore bind the same way in both adapters, and placeholder 61 is the WHERE
                // id. Adding, removing or reordering a column means changing both SQL strings and
                // both bind methods together, or values land in the wrong columns.
                return "UPDATE OR REPLACE `effect` SET `id` = ?,`name` = ?,`unzip_url` = ?,`use_status` = ?,`group_list` = ?,`display_name` = ?,`version` = ?,`type` = ?,`zip_url` = ?,`md5` = ?,`downloaded` = ?,`auto_update` = ?,`update_fail_time` = ?,`icon` = ?,`click_icon` = ?,`meta` = ?,`auto_down` = ?,`use_time` = ?,`update_version` = ?,`online_time` = ?,`is_new` = ?,`download_time` = ?,`effect_type` = ?,`tag_type` = ?,`tag_link` = ?,`tag_extra` = ?,`panel_tips` = ?,`volume_control` = ?,`is_mix` = ?,`is_touchable` = ?,`field_is_user_front_camera` = ?,`field_face_mode_icon` = ?,`field_is_game` = ?,`field_forbid_scene` = ?,`is_filterable` = ?,`is_voice_change` = ?,`node_type` = ?,`recommend_ids` = ?,`collection_time` = ?,`cyclic_count` = ?,`share_text` = ?,`is_ar` = ?,`filter_subtitle` = ?,`ratio_limited` = ?,`is_visible` = ?,`icon_type` = ?,`is_location_sticker` = ?,`is_need_show_play_guidance` = ?,`adjust_bar_config` = ?,`business_sticker` = ?,`business_deeplink` = ?,`business_resource_path` = ?,`text_sticker` = ?,`default_text` = ?,`text_limited` = ?,`isVoiceRecognition` = ?,`business_schema` = ?,`business_text` = ?,`ad_monitor` = ?,`biz_ad_monitor` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, EffectInfo value) {
                // This is the same bind sequence as the insert adapter, index for index. A change
                // to one must be copied to the other.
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
                    // Placeholder 61 gets the same id as placeholder 1, so an update rewrites a
                    // row in place and never moves it to another key. A null id binds NULL here,
                    // and `id = NULL` is never true in SQL, so such an update touches no row.
                    stmt.bindNull(61);
                } else {
                    stmt.bindLong(61, (long)value.get_effectId());
                }

            }
        };
        // Empties dirty_effect with no condition. The effect table is untouched.
        this.__preparedStmtOfDeleteDirty = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM dirty_effect";
            }
        };
        this.__preparedStmtOfDeleteByUseStatus = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // Removes only rows whose use_status is exactly 2. Rows holding NULL or any other
                // value stay. The value is a literal in the SQL, so this statement takes no binds.
                return "DELETE FROM effect WHERE use_status = 2";
            }
        };
        this.__preparedStmtOfDeleteAllEffects = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // Empties the effect table entirely. dirty_effect is left as is, so clearing both
                // tables takes two calls.
                return "DELETE FROM effect";
            }
        };
        this.__preparedStmtOfResetDownloaded = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // Only rows with downloaded equal to 1 are reset to 0. Rows holding any other
                // value, NULL included, are left as they are. Both bind methods fill this column
                // from get_downloadStatus.
                return "UPDATE effect SET downloaded = 0 WHERE downloaded = 1";
            }
        };
    }

}
