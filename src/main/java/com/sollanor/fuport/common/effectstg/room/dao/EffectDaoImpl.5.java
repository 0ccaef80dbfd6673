package com.sollanor.fuport.common.effectstg.room.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.effectstg.EffectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps rows of the effect table onto EffectInfo objects through a hand-written cursor loop. Any
 * column added to EffectInfo has to be read here as well, or it stays at its default.
 */
public final class EffectDaoImpl extends EffectDao {
  /**
   * The database that every query in this class runs against.
   */
  private final RoomDatabase __db;

  // Reads the effects whose auto_update column is 3 and maps each row onto an EffectInfo.
  @Override
  public final List<EffectInfo> getAutoUpdateEffects() {
    final String _sql = "SELECT * FROM effect WHERE auto_update = 3";
    // The filter value is written into the SQL, so the statement has no bind arguments. It is
    // taken from a shared pool and must be released exactly once, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs on the calling thread and returns an open cursor. Nothing may return before
    // the try block is entered, or the cursor would leak.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Every column index is resolved once, before the loop, by name, so SELECT * column order
      // does not matter. A column missing from the table throws IllegalArgumentException here,
      // before any row is read.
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
      // The next four columns carry a "field_" prefix that the matching EffectInfo properties do
      // not have. A rename on either side must keep this mapping.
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
      // The business_resource_path column feeds businessIcon, not a property named after the
      // column.
      final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
      final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
      final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
      final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
      // This column name is camelCase, unlike the snake_case names around it, and must match
      // exactly.
      final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
      final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
      final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
      final int _cursorIndexOfAdMonitor = _cursor.getColumnIndexOrThrow("ad_monitor");
      final int _cursorIndexOfBizAdMonitor = _cursor.getColumnIndexOrThrow("biz_ad_monitor");
      // The list is presized to the row count. When no row matches, the method returns an empty
      // list, never null.
      final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
      // Each iteration builds a fresh EffectInfo, so no state carries over between rows.
      while (_cursor.moveToNext()) {
        final EffectInfo _item;
        _item = new EffectInfo();
        final Long _tmp;
        // Columns are read into boxed types behind an isNull check so that SQL NULL arrives as
        // null. A plain getLong or getInt would turn it into 0, which is indistinguishable from a
        // stored zero.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfId);
        }
        _item.set_effectId(_tmp);
        final String _tmpName;
        // getString returns null for a NULL column, so text properties need no isNull check.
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
        // The column holds a JSON array as text, for example "[12,40]", which becomes a list of
        // 12L and 40L. Text that does not parse throws out of the loop, and rows already read are
        // lost with it.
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
        // The zip_url column fills zipRelUrl.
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
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfAutoUpdate)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfAutoUpdate);
        }
        // For rows from this query the value is 3, because of the WHERE clause. Within this method
        // it is never null.
        _item.set_isAutoUpdate(_tmp_5);
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
          _tmp_6 = null;
        } else {
          // update_fail_time is read as an int, while the other time columns here are read as
          // long.
          _tmp_6 = _cursor.getInt(_cursorIndexOfUpdateFailTime);
        }
        _item.set_updateFailTime(_tmp_6);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIcon);
        _item.setIconUrl(_tmpIconUrl);
        final String _tmpSelIconUrl;
        // The click_icon column fills selIconUrl.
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
        final Boolean _tmp_8;
        // A stored integer becomes a Boolean: 0 maps to false, any other value (1, 2, -1) maps to
        // true, and NULL stays null rather than false.
        if (_tmp_7 == null) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _tmp_7 != 0;
        }
        // The auto_down column fills autoLoad as a Boolean.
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
        // The online_time column fills onlineTs.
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
        // This uses the same JSON array text as group_list, parsed here into Integer elements.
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
        // This uses the same JSON array text as group_list, parsed into Long elements.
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
        // The icon_type column fills smallIconType.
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
        final Integer _tmpBusinessSticker;
        if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
          _tmpBusinessSticker = null;
        } else {
          _tmpBusinessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
        }
        // The business fields here are assigned directly to public fields of EffectInfo, bypassing
        // any setter logic.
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
        // isVoiceRecognition is read as text, not as an integer flag, and is assigned straight to
        // the field without a setter.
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
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
