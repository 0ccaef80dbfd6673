package com.sollanor.fuport.common.effectstg.room.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.effectstg.EffectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps rows of the effect table to EffectInfo objects through the database held in __db. Each row
 * becomes one new EffectInfo with every column copied in.
 */
public final class EffectDaoImpl extends EffectDao {
    private final RoomDatabase __db;

    /**
     * Returns the stored effects whose id is in ids, with one EffectInfo per matching row.
     * Nullable numeric columns map to null, not to 0.
     */
    @Override
    public final List<EffectInfo> getEffectsByIds(final List<Long> ids) {
        // The IN list has one placeholder per id because its length is only known at call time.
        // For three ids the SQL is "SELECT * FROM effect WHERE id in (?,?,?)". ids must not be
        // null, since size() is called on it straight away.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM effect WHERE id in (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // There are no fixed arguments before the IN list, so the argument count is just the
        // number of ids.
        final int _argCount = 0 + _inputSize;
        // The statement comes from a shared pool, so it has to be released exactly once after the
        // cursor is done with it. The finally block below does that.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        // SQLite bind indexes start at 1, not 0. The last id therefore lands at index _argCount,
        // which must equal the number of placeholders appended above.
        int _argIndex = 1;
        for (Long _item : ids) {
            // A null id is bound as SQL NULL. "id in (NULL)" matches no row, so a null element
            // only ever adds nothing to the result.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        // Everything in the try block, column lookup and JSON parsing included, can throw. The
        // finally block is what still closes the cursor and returns the pooled statement when it
        // does.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once by name rather than once per row. Every name
            // below must exist in the effect table, or getColumnIndexOrThrow throws before any row
            // is read. Several column names differ from the property they fill, for example
            // auto_down feeds autoLoad and business_resource_path feeds businessIcon.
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
            // The downloaded column fills the download status. It is kept as a nullable Integer,
            // not converted to a Boolean.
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
            // business_resource_path fills businessIcon. Renaming either side means updating this
            // lookup.
            final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfIsTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            // Unlike the other columns, this one is named in camelCase. The lookup must use that
            // exact spelling.
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            final int _cursorIndexOfAdMonitor = _cursor.getColumnIndexOrThrow("ad_monitor");
            final int _cursorIndexOfBizAdMonitor = _cursor.getColumnIndexOrThrow("biz_ad_monitor");
            // Rows come back in the order the cursor yields them, not in the order of ids. An id
            // with no row is simply absent. A duplicated id still matches its row only once, so
            // the list can be shorter than ids.
            final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final EffectInfo _item_1;
                _item_1 = new EffectInfo();
                final Long _tmp;
                // The isNull check keeps a NULL column apart from a stored 0. getLong alone would
                // not report NULL, and the nullable setters here rely on seeing null. The same
                // pattern repeats for every numeric column below.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfId);
                }
                _item_1.set_effectId(_tmp);
                // String columns are copied without a null check, so a NULL column reaches the
                // setter as whatever getString returns for it.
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
                // group_list is stored as JSON array text. For example, "[3,7]" becomes a
                // List<Long> of 3 and 7. Text that is not a valid JSON array makes parseArray
                // throw, which aborts the whole query, not just this row.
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
                // The zip_url column is stored through setZipRelUrl.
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
                // click_icon fills the selected-state icon URL.
                _item_1.setSelIconUrl(_cursor.getString(_cursorIndexOfClickIcon));
                _item_1.setMeta(_cursor.getString(_cursorIndexOfMeta));
                final Boolean _tmp_9;
                final Integer _tmp_10;
                if (_cursor.isNull(_cursorIndexOfAutoLoad)) {
                    _tmp_10 = null;
                } else {
                    _tmp_10 = _cursor.getInt(_cursorIndexOfAutoLoad);
                }
                // Booleans are stored as integers. NULL stays null, 0 becomes false, and any other
                // value, such as 2, becomes true. The same rule applies to is_ar, is_visible and
                // text_sticker below.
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
                // online_time fills OnlineTs.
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
                // field_forbid_scene is JSON array text parsed into Integer elements, unlike
                // group_list and recommend_ids, which hold Long elements.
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
                // recommend_ids is parsed the same way as group_list, as a JSON array of Long
                // values.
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
                // businessSticker is written directly to the field rather than through a setter,
                // and NULL is kept as null instead of becoming 0.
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
                // isVoiceRecognition is read as text, not as an integer flag. Whatever string the
                // column holds is copied as is.
                _item_1.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _item_1.setBusinessSchema(_cursor.getString(_cursorIndexOfBusinessSchema));
                _item_1.setBusinessText(_cursor.getString(_cursorIndexOfBusinessText));
                _item_1.setAdMonitor(_cursor.getString(_cursorIndexOfAdMonitor));
                _item_1.set_bizAdMonitor(_cursor.getString(_cursorIndexOfBizAdMonitor));
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, so the pooled statement is
            // not reused while the cursor still depends on it.
            _cursor.close();
            _statement.release();
        }
    }
}
