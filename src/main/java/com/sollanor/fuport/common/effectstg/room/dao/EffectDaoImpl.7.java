package com.sollanor.fuport.common.effectstg.room.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.effectstg.EffectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the list for EffectDao's unused-effects query by reading each column of the effect table
 * by name and copying it onto a new EffectInfo.
 */
public final class EffectDaoImpl extends EffectDao {
  private final RoomDatabase __db;

  // Reads every effect row whose use_status is 2 and maps it onto an EffectInfo.
  @Override
  public final List<EffectInfo> getUnusedEffects() {
    // SELECT * returns every column of the effect table. Only the names looked up below are read,
    // so extra columns are ignored, but a missing one makes the lookup throw. With no ORDER BY,
    // SQL leaves the row order unspecified.
    final String _sql = "SELECT * FROM effect WHERE use_status = 2";
    // The statement comes from a shared pool and takes no bind arguments. It must be handed back
    // with release() once the cursor is done, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved once, before the loop, instead of per row.
      // getColumnIndexOrThrow throws IllegalArgumentException when a name is absent, so renaming a
      // column in the table without renaming it here breaks this query on every call.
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
      // The variable name differs from the column it reads. The value goes to setAdjustBarConfig.
      final int _cursorIndexOfAdsColumn = _cursor.getColumnIndexOrThrow("adjust_bar_config");
      final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
      final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
      final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
      final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
      final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
      final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
      // Unlike every other column here, this name is camelCase. It must match the table exactly,
      // or the lookup throws.
      final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
      final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
      final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
      final int _cursorIndexOfAdMonitor = _cursor.getColumnIndexOrThrow("ad_monitor");
      final int _cursorIndexOfBizAdMonitor = _cursor.getColumnIndexOrThrow("biz_ad_monitor");
      // The list is sized from the row count. When no row has use_status 2, the result is an empty
      // list, never null.
      final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
      // A new cursor sits before the first row, so moveToNext both advances and ends the loop
      // after the last row.
      while (_cursor.moveToNext()) {
        final EffectInfo _item;
        _item = new EffectInfo();
        final Long _tmp;
        // getLong cannot yield null. NULL is checked first so a missing id stays null instead of
        // turning into 0. Every nullable numeric column below follows the same pattern.
        if (_cursor.isNull(_cursorIndexOfEffectId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfEffectId);
        }
        _item.set_effectId(_tmp);
        final String _tmpName;
        // Text columns skip the isNull check because getString itself returns null for a NULL
        // column.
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
        // The WHERE clause excludes NULL and every value other than 2. This field is therefore
        // always 2 for rows returned here, even though the mapping allows null.
        _item.set_useStatus(_tmpUseStatus);
        final List<Long> _tmpGroupList;
        // group_list holds a JSON array as text. Text that is not an array of numbers makes
        // parseArray throw, which ends the whole query with no partial list. The finally block
        // still closes the cursor and releases the statement.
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
        // auto_down is an integer column but the field is a Boolean. The value is read as a
        // nullable Integer first so NULL can be kept apart from false.
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAutoLoad)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAutoLoad);
        }
        final Boolean _tmpAutoLoad;
        // Any nonzero value maps to true. For example, 1 and 2 give true, 0 gives false, and NULL
        // gives null. The same three-way mapping is used for is_ar, is_visible and text_sticker.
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
        // field_forbid_scene is parsed like group_list, but into Integer elements, so a value that
        // does not fit an int makes the parse throw.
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
        // recommend_ids is another JSON array stored as text, parsed into Long elements under the
        // same failure rule as group_list.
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
        // These values are written straight to public fields, not through setters, so no setter
        // code runs for businessSticker, businessDeeplink, businessIcon, defaultText or
        // isVoiceRecognition.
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
        // Despite the name, this column is read as text and stored without conversion to a number
        // or a boolean.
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
        // Items are appended in the order the cursor returns rows. No de-duplication is done, so
        // each matching row becomes its own EffectInfo.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released. Both run even when a column lookup
      // or a JSON parse throws, so a failed read leaks neither.
      _cursor.close();
      _statement.release();
    }
  }
}
