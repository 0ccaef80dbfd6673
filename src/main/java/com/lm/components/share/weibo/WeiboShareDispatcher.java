/*
 * Routes each share call to a new handler chosen by the request's ShareStrategy: SDK goes to
 * WeiboSdkShareHandler, SYSTEM to WeiboSystemShareHandler and TOKEN to WeiboTokenShareHandler. No
 * handler is cached.
 */
package com.lm.components.share.weibo;

import com.lm.components.share.a.ShareHandler;
import com.lm.components.share.pojo.ShareInfo;
import com.lm.components.share.pojo.ShareStrategy;

public final class WeiboShareDispatcher
  implements ShareHandler
{
  @Override
  public final void shareImage(ShareInfo shareInfo)
  {
    pickDelegate(shareInfo.mShareStrategy).shareImage(shareInfo);
  }
  
  @Override
  public final void shareVideo(ShareInfo shareInfo)
  {
    pickDelegate(shareInfo.mShareStrategy).shareVideo(shareInfo);
  }
  
  @Override
  public final void shareText(ShareInfo shareInfo)
  {
    pickDelegate(shareInfo.mShareStrategy).shareText(shareInfo);
  }
  
  @Override
  public final void shareGif(ShareInfo shareInfo)
  {
    shareImage(shareInfo);
  }
  
  private static ShareHandler pickDelegate(ShareStrategy strategy)
  {
    switch (strategy)
    {
    case SDK: 
      return new WeiboSdkShareHandler();
    case SYSTEM: 
      return new WeiboSystemShareHandler();
    case TOKEN: 
      return new WeiboTokenShareHandler();
    // Any other strategy value falls back to the SDK handler; a null strategy throws
    // NullPointerException at the switch.
    default: 
      return new WeiboSdkShareHandler();
    }
  }
}
