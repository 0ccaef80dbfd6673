package com.sollanor.fuport.common.effectstg.room.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.effectstg.EffectInfo;

/**
 * This DAO maps one effect row onto EffectInfo column by column. The column strings below must
 * match the effect table's schema.
 */
public final class EffectDaoImpl extends EffectDao {
  private final RoomDatabase __db;

  /**
   * Reads the effect row with the given id and maps every column onto an EffectInfo,
   * or returns null when no such row exists.
   */
  @Override
  public final EffectInfo getEffectById(long id) {
    // SELECT * is safe here because each column is found by name further down, not by its
    // position.
    final String _sql = "SELECT * FROM effect WHERE id = ?";
    // acquire takes a pooled query object sized for one bound argument. This matches the single
    // placeholder in _sql, and the object must be handed back through release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite bind positions start at 1, not 0.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The query runs on the calling thread with no transaction or threading of its own, so callers
    // decide where it executes.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Every column index is resolved before moveToFirst. A renamed or dropped column therefore
      // throws IllegalArgumentException even when no row matches the id. Extra columns are
      // harmless because lookup is by name.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      // Several column names differ from the EffectInfo property they fill: zip_url, downloaded,
      // auto_down, icon, click_icon, online_time, icon_type, business_resource_path and
      // text_sticker. A change on either side needs this mapping updated by hand.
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
      // This column name is camelCase while the others use underscores. The exact string must
      // match the table.
      final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
      final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
      final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
      final int _cursorIndexOfAdMonitor = _cursor.getColumnIndexOrThrow("ad_monitor");
      final int _cursorIndexOfBizAdMonitor = _cursor.getColumnIndexOrThrow("biz_ad_monitor");
      final EffectInfo _result;
      // No matching row gives null rather than an empty EffectInfo. If several rows matched, only
      // the first would be read.
      if(_cursor.moveToFirst()) {
        _result = new EffectInfo();
        final Long _tmpId;
        // The isNull check keeps SQL NULL as a null Long instead of a number, so "unset" stays
        // distinct from a stored 0. The same pattern repeats for every numeric column below.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.set_effectId(_tmpId);
        // String columns need no null check, because getString hands back null for SQL NULL.
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setUnzipUrl(_cursor.getString(_cursorIndexOfUnzipUrl));
        final Integer _tmpUseStatus;
        if (_cursor.isNull(_cursorIndexOfUseStatus)) {
          _tmpUseStatus = null;
        } else {
          _tmpUseStatus = _cursor.getInt(_cursorIndexOfUseStatus);
        }
        _result.set_useStatus(_tmpUseStatus);
        // group_list holds JSON array text parsed into Long elements. A parse failure leaves this
        // method, and the finally block still closes the cursor and releases the statement.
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
        // Flags stored as integers become a three-state Boolean: NULL gives null, 0 gives false,
        // and any other value gives true (for example 2 gives true).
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
        // Unlike group_list and recommend_ids, this list is parsed with Integer elements, so the
        // stored JSON must fit that type.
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
        // is_ar, is_visible and text_sticker take the same NULL/0/nonzero Boolean conversion as
        // auto_down. The other is_ columns are passed on as raw Integer values.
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
        // businessSticker, businessDeeplink, businessIcon, defaultText and isVoiceRecognition are
        // assigned as fields rather than through setters. They must stay accessible fields of
        // EffectInfo for this to compile.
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
        // isVoiceRecognition is read as text and stored unconverted, unlike the integer flags that
        // are turned into Boolean.
        _result.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
        _result.setBusinessSchema(_cursor.getString(_cursorIndexOfBusinessSchema));
        _result.setBusinessText(_cursor.getString(_cursorIndexOfBusinessText));
        _result.setAdMonitor(_cursor.getString(_cursorIndexOfAdMonitor));
        _result.set_bizAdMonitor(_cursor.getString(_cursorIndexOfBizAdMonitor));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
