package com.sollanor.fuport.common.effectstg.room.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectPlayGuideInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps rows of the effect and effect_play_guide tables onto EffectInfo and EffectPlayGuideInfo
 * objects. Columns are read by name, and NULL columns stay null on the resulting objects.
 */
public final class EffectDaoImpl extends com.sollanor.fuport.common.effectstg.room.dao.EffectDao {
  /**
   * All queries run through this database. Each method opens and closes its own cursor, so no
   * cursor outlives a call.
   */
  private final RoomDatabase __db;

  /**
   * Looks up the play-guide row whose id equals effectId and maps every column onto a new
   * EffectPlayGuideInfo.
   */
  @Override
  public final EffectPlayGuideInfo getEffectPlayGuide(final long effectId) {
    final String _sql = "SELECT * FROM effect_play_guide WHERE id = ?";
    // The argument count of 1 matches the single placeholder in the query. Binding indexes start
    // at 1, not 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, effectId);
    // All column indexes are looked up before the first row is checked. A schema missing any of
    // these columns throws IllegalArgumentException even when no row matches.
    final Cursor _cursor = __db.query(_statement);
    try {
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
      // Only the first matching row is read. If no row has this id, the method returns null
      // instead of throwing, so callers must handle a missing guide.
      if (_cursor.moveToFirst()) {
        _result = new EffectPlayGuideInfo();
        final Long _tmp;
        // The id is boxed so that a NULL column reaches the setter as null rather than 0.
        if (_cursor.isNull(_cursorIndexOfEffectId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfEffectId);
        }
        _result.set_effectId(_tmp);
        final String _tmp_1;
        // String columns are passed to the setters without a null check.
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
        final Boolean _tmp_5;
        final Integer _tmp_6;
        // The null check must come before getInt. Without it, a NULL has_shown would read as 0 and
        // become false, losing the difference between "never set" and "not shown".
        if (_cursor.isNull(_cursorIndexOfHasShown)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfHasShown);
        }
        // Any nonzero stored value counts as true, so 1 and 2 both become true, 0 becomes false,
        // and NULL stays null.
        if (_tmp_6 == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _tmp_6 != 0;
        }
        _result.setHasShown(_tmp_5);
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
      return _result;
    } finally {
      // Closing the cursor and releasing the statement both sit in finally, so they also run when
      // a column lookup or row read throws. The released statement goes back to a shared pool and
      // must not be touched after this point.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every row of the effect table into a list, one EffectInfo per row. No row filter or
   * ordering is applied, so rows come back in whatever order SQLite returns them.
   */
  @Override
  public final List<EffectInfo> getAllEffects() {
    final String _sql = "SELECT * FROM effect";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are resolved by column name once, before the loop, rather than once per row.
      // Because of this, the position of a column in SELECT * does not matter, but a renamed or
      // dropped column throws here before any row is read.
      final int _cursorIndexOfEffectId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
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
      // The list is sized from the row count. An empty table therefore yields an empty list, never
      // null.
      final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row, including the
      // first.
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
        // The unzip_url column feeds setUnzipUrl. The separate zip_url column feeds setZipRelUrl
        // further down.
        _tmp_2 = _cursor.getString(_cursorIndexOfZipAbsUrl);
        _item.setUnzipUrl(_tmp_2);
        final Integer _tmp_3;
        // Every numeric column is checked for NULL before it is read, so a NULL stays null on the
        // item instead of turning into 0.
        if (_cursor.isNull(_cursorIndexOfUseStatus)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfUseStatus);
        }
        _item.set_useStatus(_tmp_3);
        final List<Long> _tmp_4;
        // group_list is stored as JSON text and parsed into Long values. Text that is not a valid
        // JSON array makes the parser throw, which ends the whole read with no partial list
        // returned. The finally block still closes the cursor.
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
        // The downloaded column is kept as a nullable Integer, not converted to a Boolean, so
        // values other than 0 and 1 reach the item unchanged.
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
        // update_fail_time is read with getInt, while use_time, update_version, online_time,
        // download_time and collection_time are read with getLong.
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
        // auto_down is stored as an integer but exposed as a Boolean. Null stays null, and any
        // nonzero value becomes true.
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
        // The time and version columns in this part of the row are read as Long, so their full
        // 64-bit values are kept.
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
        // field_forbid_scene holds a JSON array of integers. Malformed text here also aborts the
        // whole list.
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
        // recommend_ids is parsed the same way as group_list, into Long values.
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
        // is_ar uses the same integer-to-Boolean rule: null stays null, and any nonzero value
        // becomes true.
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
        // is_visible uses the same rule. A row with NULL here gets a null visibility flag, not
        // false.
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
        // businessSticker is written to the field directly rather than through a setter, so any
        // logic in a setter does not run for it. The same applies to businessDeeplink,
        // businessIcon, defaultText and isVoiceRecognition below.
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
        // text_sticker uses the same rule, with 0 giving false and NULL giving null.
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
        // isVoiceRecognition is read as plain text and stored unconverted. It does not get the
        // integer-to-Boolean mapping used by the other flag columns.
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
        // Each item is added only after all of its columns have been mapped. An exception partway
        // through a row leaves that row out, and no list is returned at all.
        _result.add(_item);
      }
      // The returned list is a new ArrayList owned by the caller and is not backed by the cursor,
      // which is closed right after this return.
      return _result;
    } finally {
      // Release happens after close, inside finally, so the pooled statement goes back to the pool
      // even if parsing any row fails.
      _cursor.close();
      _statement.release();
    }
  }
}
