/*
 * Points BaseClipboardShareHandler at the Weibo app's package; its one override is the package
 * name.
 */
package com.lm.components.share.weibo;

import com.lm.components.share.a.BaseClipboardShareHandler;

public final class WeiboTokenShareHandler
  extends BaseClipboardShareHandler
{
  @Override
  public final String getPackageName()
  {
    return "com.sina.weibo";
  }
}
