/*
 * Parses a page's share request into a ShareContent and keeps it, together with the caller's
 * BridgeCallInfo, on a single shared instance reached through Holder.INSTANCE. ShareTask copies
 * shareData from that instance, so parse must run before the task is set up. The count field
 * records the share kind.
 */
package com.sollanor.fuport.business.web.webjs.tasks;

import com.sollanor.fuport.business.web.webjs.bridge.BridgeCallInfo;
import com.lm.share.ShareContent;
import com.lemon.faceu.sdk.utils.Logger;

import java.net.URLDecoder;

import org.json.JSONObject;

public final class ShareParser {
  public BridgeCallInfo callback;
  public ShareContent shareData;

  private ShareParser() {
  }

  /**
   * Optional keys fall back to empty strings. Note the field mapping: pageUrl goes into imagePath,
   * topic into videoPath, ImgPrev into platform, hasEncode into isEnabled and shareFirstTag into
   * shareText.
   */
  public final void parse(final String data, BridgeCallInfo bridgeCallInfo) {
    this.callback = bridgeCallInfo;
    ShareContent info = new ShareContent();
    try {
      JSONObject jsonObj = new JSONObject(data);
      info.fileName = jsonObj.optString("fileName");
      info.imagePath = jsonObj.optString("pageUrl");
      info.videoPath = jsonObj.optString("topic");
      // A missing shareType defaults to "img", which gives count 0. "url" gives count 2. Any other
      // value leaves count unchanged.
      String shareType = jsonObj.optString("shareType", "img");
      if (shareType.equals("img")) {
        info.count = 0;
      } else if (shareType.equals("url")) {
        info.count = 2;
      }
      info.title = jsonObj.optString("title");
      info.desc = jsonObj.optString("desc");
      info.platform = jsonObj.optString("ImgPrev", "");
      info.isEnabled = jsonObj.optString("hasEncode", "false").equals("true");
      info.shareText = jsonObj.optString("shareFirstTag", "");
      // shareData is published before the topic is decoded. If decoding then throws, the catch
      // below sets shareData back to null.
      shareData = info;

      if (info.isEnabled) {
        info.videoPath = URLDecoder.decode(info.videoPath, "Utf-8");
      }
    } catch (Exception e) {
      Logger.e("ClientShareManager", "hold exception", e);
      shareData = null;
    }
  }

  /**
   * Reverses the count mapping: 0 gives "img" and 2 gives "url". Any other value gives an empty
   * string.
   */
  public static String shareTypeName(int shareType) {
    String str = "";
    switch (shareType) {
      case 0:
        str = "img";
        break;
      case 2:
        str = "url";
        break;
    }
    return str;
  }

  public final static class Holder {
    public final static ShareParser INSTANCE = new ShareParser();
  }
}
