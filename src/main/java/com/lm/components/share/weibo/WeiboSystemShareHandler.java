/*
 * Gives BaseShareHandler the Weibo app's package name and no explicit component, and returns the
 * intent passed to createChooser unchanged.
 */
package com.lm.components.share.weibo;

import android.content.ComponentName;
import android.content.Intent;

import com.lm.components.share.a.BaseShareHandler;

public final class WeiboSystemShareHandler
  extends BaseShareHandler
{
  @Override
  public final ComponentName getComponentName()
  {
    return null;
  }
  
  @Override
  public final Intent createChooser(Intent intent)
  {
    return intent;
  }
  
  @Override
  public final String getPackageName()
  {
    return "com.sina.weibo";
  }
}
