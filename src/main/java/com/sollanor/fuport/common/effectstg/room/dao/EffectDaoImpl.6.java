package com.sollanor.fuport.common.effectstg.room.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.effectstg.EffectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps rows of the effect table into EffectInfo objects. Each nullable numeric column keeps its
 * NULL as a Java null rather than collapsing it to 0.
 */
public final class EffectDaoImpl extends EffectDao {
    private final RoomDatabase __db;

    // Reads the effects whose auto_update column is 2 and maps each row to an EffectInfo.
    @Override
    public final List<EffectInfo> getAutoUpdatePendingEffects() {
        // The query has no placeholders, so acquire is called with 0 bind arguments. SELECT *
        // means every column below must exist in the table, or the lookup throws.
        final String _sql = "SELECT * FROM effect WHERE auto_update = 2";
        // The statement comes from Room's shared pool and must be released exactly once. That
        // happens in the finally block after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // All column indexes are resolved once, before the row loop. getColumnIndexOrThrow
            // throws IllegalArgumentException if a name is absent, so renaming any of these
            // columns in the table without updating the matching string here breaks the whole
            // query at runtime.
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
            // The column name business_resource_path differs from the field it fills
            // (businessIcon, set below). Renaming either one does not carry over to the other.
            final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            // This column name is camelCase, unlike the snake_case names around it. The string
            // must match the table exactly.
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            final int _cursorIndexOfAdMonitor = _cursor.getColumnIndexOrThrow("ad_monitor");
            final int _cursorIndexOfBizAdMonitor = _cursor.getColumnIndexOrThrow("biz_ad_monitor");
            // The list is presized from the row count. No matching rows gives an empty list, never
            // null.
            final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
            // A fresh cursor sits before the first row, so moveToNext both advances and tests for
            // the end.
            while (_cursor.moveToNext()) {
                final EffectInfo _item;
                _item = new EffectInfo();
                final Long _tmp;
                // isNull has to be checked first because Cursor.getLong returns 0 for a NULL
                // column. Without the check, a missing id would become 0 instead of null.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfId);
                }
                _item.set_effectId(_tmp);
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setUnzipUrl(_cursor.getString(_cursorIndexOfUnzipUrl));
                final Integer _tmp_0;
                if (_cursor.isNull(_cursorIndexOfUseStatus)) {
                    _tmp_0 = null;
                } else {
                    _tmp_0 = _cursor.getInt(_cursorIndexOfUseStatus);
                }
                _item.set_useStatus(_tmp_0);
                // This column is parsed as JSON text with no isNull check, so a NULL column goes
                // straight into parseArray. Malformed JSON throws out of the whole method, which
                // loses every row, not just this one. The finally block still closes the cursor.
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
                // The WHERE clause admits only rows whose auto_update is 2, so every item in this
                // result gets 2 here. Rows where the column is NULL never reach this point.
                _item.set_isAutoUpdate(_tmp_4);
                final Integer _tmp_5;
                if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
                    _tmp_5 = null;
                } else {
                    // update_fail_time is read as a 32-bit int, while use_time, download_time and
                    // similar columns are read with getLong.
                    _tmp_5 = _cursor.getInt(_cursorIndexOfUpdateFailTime);
                }
                _item.set_updateFailTime(_tmp_5);
                _item.setIconUrl(_cursor.getString(_cursorIndexOfIcon));
                _item.setSelIconUrl(_cursor.getString(_cursorIndexOfClickIcon));
                _item.setMeta(_cursor.getString(_cursorIndexOfMeta));
                final Boolean _tmp_6;
                final Integer _tmp_7;
                // auto_down is stored as an integer and exposed as a Boolean. NULL stays null, 0
                // becomes false, and any other value becomes true, so 1, 2 and -1 all give true.
                if (_cursor.isNull(_cursorIndexOfAutoDown)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getInt(_cursorIndexOfAutoDown);
                }
                // This second step only runs the comparison on a non-null Integer. A NULL row
                // therefore keeps its "unknown" state instead of turning into false.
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
                // online_time is kept as a nullable Long. NULL is passed on as null rather than 0.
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
                // Same JSON handling as group_list, but the elements are Integer. A stored number
                // outside int range fails the parse and the whole query with it.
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
                // Parsed as a Long list like group_list. One bad row here aborts the entire
                // result.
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
                final Boolean _tmp_34;
                final Integer _tmp_35;
                // is_ar uses the same three-way mapping as auto_down: null, 0 gives false,
                // anything else gives true.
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
                // is_visible uses the same mapping. A NULL column leaves visibility null, not
                // false.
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
                // businessSticker is assigned directly rather than through a setter. A NULL column
                // must stay null here, because getInt would report 0.
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _item.businessSticker = null;
                } else {
                    _item.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
                }
                // Plain string columns need no isNull check, since getString already returns null
                // for NULL.
                _item.businessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
                _item.businessIcon = _cursor.getString(_cursorIndexOfBusinessIcon);
                final Boolean _tmp_31;
                final Integer _tmp_32;
                // text_sticker uses the same three-way mapping before setTextSticker.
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
                // isVoiceRecognition is read as raw text. Unlike auto_down or is_ar, it is not
                // converted to a Boolean.
                _item.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _item.setBusinessSchema(_cursor.getString(_cursorIndexOfBusinessSchema));
                _item.setBusinessText(_cursor.getString(_cursorIndexOfBusinessText));
                _item.setAdMonitor(_cursor.getString(_cursorIndexOfAdMonitor));
                _item.set_bizAdMonitor(_cursor.getString(_cursorIndexOfBizAdMonitor));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The finally block closes the cursor and returns the pooled statement, even when a
            // parse or column lookup throws partway through. The cursor is closed before the
            // statement is released, so nothing still reading rows depends on a query object that
            // is back in the pool.
            _cursor.close();
            _statement.release();
        }
    }
}
