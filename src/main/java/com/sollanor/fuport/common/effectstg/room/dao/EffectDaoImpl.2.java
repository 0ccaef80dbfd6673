package com.sollanor.fuport.common.effectstg.room.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.room.entity.DirtyEffectEntity;

import java.util.ArrayList;
import java.util.List;

// Room DAO implementation for effect records and dirty effect records.
@SuppressWarnings("all")
public final class EffectDaoImpl extends EffectDao {
  /**
   * This database runs the transactions and queries in every method below.
   */
  private final RoomDatabase __db;

  /**
   * This adapter writes DirtyEffectEntity rows and is only used inside insertEffect's transaction.
   */
  private final EntityInsertionAdapter<DirtyEffectEntity> __insertionAdapterOfDirtyEffectEntity;

  /**
   * This is a shared, reusable statement, so every acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * This follows the same acquire and release rule as __preparedStmtOfDeleteAll.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteDirty;

  @Override
  public final void insertEffect(final DirtyEffectEntity dirtyEffectEntity) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
    // back. endTransaction runs in finally, so the transaction is never left open on this thread.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDirtyEffectEntity.insert(dirtyEffectEntity);
      // This must stay the last step in the try. Anything that threw after it would still let
      // endTransaction commit.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public final void deleteDirtyEffects() {
    // The statement is acquired before the try, so finally only releases a statement that was
    // actually obtained. It is released after endTransaction, even on failure, so the shared
    // instance is free for the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // This must stay the last step in the try, because endTransaction commits once it has been
      // called.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public final void deleteUnusedEffects() {
    // This follows the same acquire, transaction and release order as deleteDirtyEffects, but runs
    // __preparedStmtOfDeleteDirty.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDirty.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDirty.release(_stmt);
    }
  }

  @Override
  public final List<EffectInfo> getDownloadedEffects() {
    // A row comes back only when downloaded equals 3 and use_status equals 1. A NULL in either
    // column never matches, because comparing NULL with a number is not true in SQL. With ORDER BY
    // ... ASC, SQLite puts rows with a NULL download_time first, then the rest from oldest to
    // newest.
    final String _sql = "SELECT * FROM effect WHERE downloaded = 3 AND use_status = 1 ORDER BY download_time ASC";
    // There are no bind arguments, because both filter values are literals in the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name because SELECT * leaves their positions up to the table
      // definition. If a column is renamed or dropped, getColumnIndexOrThrow fails the whole call
      // with IllegalArgumentException before any row is read.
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
      // The list is sized from the row count, which may make the cursor count every row up front.
      // With no matching rows the loop never runs and an empty list, not null, is returned.
      final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EffectInfo _item = new EffectInfo();
        final Long _tmp;
        // Each nullable numeric column is checked with isNull before it is read, because getInt
        // and getLong return 0 for a NULL cell. Without the check, a missing value would reach the
        // item as a real 0.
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
        // The column holds JSON array text, so "[12,34]" yields a list of the Longs 12 and 34. A
        // parse failure throws out of the loop, and the finally block still closes the cursor.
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
        // The flag keeps three states. NULL stays null, 0 becomes false, and any other stored
        // number becomes true, so 1 and 2 both read as true.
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
        // This uses the same JSON array handling as group_list, with Integer elements, so "[1,5]"
        // yields 1 and 5.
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
        // This is the same JSON array parsing into Longs as group_list.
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
        // businessSticker keeps NULL as null in the same way as the other integer columns, but it
        // is written to the field directly rather than through a setter.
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
        // isVoiceRecognition is read as text and stored unchanged, with no Boolean conversion like
        // the one applied to auto_down or is_ar.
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
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released. Both steps run even when a
      // column lookup or JSON parse throws, and neither object may be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public final List<String> getDirtyUnzipUrls() {
    // There is no ORDER BY, so the order of the returned paths is not fixed. Equal unzip_url
    // values appear once per row, and an empty table gives an empty list.
    final String _sql = "SELECT unzip_url FROM dirty_effect";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 works here because the query selects exactly one column.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
