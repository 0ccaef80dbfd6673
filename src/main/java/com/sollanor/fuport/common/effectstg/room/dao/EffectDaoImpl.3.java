package com.sollanor.fuport.common.effectstg.room.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.effectstg.EffectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps rows of the effect table to EffectInfo objects. Each column is looked up by name, so the
 * mapping depends on the SQL column names and not on their order in the table.
 */
public final class EffectDaoImpl extends EffectDao {
  private final RoomDatabase database;

  // Reads the collected effects from the database and maps each row to an EffectInfo.
  @Override
  public final List<EffectInfo> getCollectedEffects() {
    // Only rows with a collection_time above 0 and a use_status of 0 or 1 are returned. In SQL a
    // NULL fails both tests, so rows where either column is NULL are left out. Changing this
    // filter changes which rows later null checks can meet.
    final String _sql = "SELECT * FROM effect WHERE collection_time > 0 AND use_status in(0, 1) ORDER BY collection_time DESC";
    // The statement takes no bind arguments, so the count is 0. It is pooled, so it must be
    // released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      // All column positions are resolved once, before the loop. A column missing from the result
      // makes getColumnIndexOrThrow throw before any row is read. Renaming a column in the table
      // without changing it here fails at this point.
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
      // The column is named "downloaded", but it feeds the download status as an Integer, not a
      // Boolean.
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
      // The "is_new" column is read into this index and later passed to set_isNew.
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
      // getCount sizes the list up front. With zero rows the loop never runs and the empty list is
      // returned.
      final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EffectInfo _item;
        _item = new EffectInfo();
        final Long _tmpEffectId;
        // Android's SQLite cursor reads a NULL column as 0 with getLong or getInt. The isNull
        // check is what keeps a NULL as null rather than 0. The same pattern is used for every
        // numeric column below.
        if (_cursor.isNull(_cursorIndexOfEffectId)) {
          _tmpEffectId = null;
        } else {
          _tmpEffectId = _cursor.getLong(_cursorIndexOfEffectId);
        }
        _item.set_effectId(_tmpEffectId);
        final String _tmpName;
        // getString returns null for a NULL column, so text columns need no isNull check.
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
        // Because of the WHERE clause, this value is always 0 or 1 here.
        _item.set_useStatus(_tmpUseStatus);
        final List<Long> _tmpGroupList;
        final String _tmpGroupListJson;
        // group_list holds a JSON array of numbers. It is parsed with fastjson into a List of
        // Long. Malformed text throws out of the loop, and the finally block still closes the
        // cursor.
        _tmpGroupListJson = _cursor.getString(_cursorIndexOfGroupList);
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
        // The zip_url column is stored through setZipRelUrl.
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
        // Read as a three-state value. NULL stays null, 0 gives false, and any other number gives
        // true. For example, 2 becomes true.
        final Boolean _tmpAutoLoad;
        final Integer _tmpAutoLoadValue;
        if (_cursor.isNull(_cursorIndexOfAutoLoad)) {
          _tmpAutoLoadValue = null;
        } else {
          _tmpAutoLoadValue = _cursor.getInt(_cursorIndexOfAutoLoad);
        }
        // Unboxing a null Integer for the != 0 test would throw, so null is handled first.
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
        // The is_new value is passed through as an Integer and is not turned into a Boolean.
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
        // field_forbid_scene holds a JSON array parsed into Integer values. recommend_ids below is
        // parsed the same way, but into Long values.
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
        // The WHERE clause makes this value always greater than 0. The null check is kept so the
        // mapping works the same as for the other columns.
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
        // is_ar uses the same three-state Boolean mapping as auto_down.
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
        // is_visible uses the same three-state Boolean mapping. NULL gives null rather than false.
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
        // icon_type is stored through set_smallIconType.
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
        // businessSticker is written directly to the field, with no setter. It keeps the same null
        // handling as the other Integer columns.
        if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
          _item.businessSticker = null;
        } else {
          _item.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
        }
        final String _tmpBusinessDeeplink;
        _tmpBusinessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
        // businessDeeplink, businessIcon and defaultText are also assigned as fields. The icon
        // value comes from the business_resource_path column.
        _item.businessDeeplink = _tmpBusinessDeeplink;
        final String _tmpBusinessIcon;
        _tmpBusinessIcon = _cursor.getString(_cursorIndexOfBusinessIcon);
        _item.businessIcon = _tmpBusinessIcon;
        // text_sticker uses the same three-state Boolean mapping.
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
        // isVoiceRecognition is read and stored as text, not as a number or a Boolean. The column
        // name is camel-case, unlike the other columns, and must match exactly.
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
        // Each row adds exactly one item. The list keeps the collection_time DESC order from the
        // query.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is returned to the pool. This happens in
      // finally, so it also runs when reading a column or parsing JSON throws.
      _cursor.close();
      _statement.release();
    }
  }
}
