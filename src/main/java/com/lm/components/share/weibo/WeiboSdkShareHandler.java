/*
 * Builds an explicit Intent that opens WeiboShareActivity for each share request. The Intent
 * carries an integer "type" extra: 1 for image, 2 for video and 3 for text. Image and video
 * requests also carry the file path, title and subtitle, while text carries one combined string.
 * Each method first reads the context from ShareInfo and does nothing when it is null. Video adds
 * a runtime storage-permission check before launching, and GIFs take the image path.
 */
package com.lm.components.share.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.lm.components.share.a.ShareHandler;
import com.lm.components.share.pojo.ShareInfo;

public final class WeiboSdkShareHandler
  implements ShareHandler
{
  @Override
  public final void shareImage(ShareInfo shareInfo)
  {
    Context activity = shareInfo.getActivity();
    if (activity == null) {
      return;
    }
    Intent intent = new Intent(activity, WeiboShareActivity.class);
    intent.putExtra("type", 1);
    intent.putExtra("filepath", shareInfo.filePath);
    intent.putExtra("title", shareInfo.title);
    intent.putExtra("subTitle", shareInfo.subtitle);
    activity.startActivity(intent);
  }
  
  @Override
  public final void shareVideo(ShareInfo shareInfo)
  {
    Context activity = shareInfo.getActivity();
    if (activity == null) {
      return;
    }
    int granted;
    // Below API 23 (M) permissions are granted at install time, so only newer releases check
    // WRITE_EXTERNAL_STORAGE at runtime; 0 is PackageManager.PERMISSION_GRANTED.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0)) {
      granted = 1;
    } else {
      granted = 0;
    }
    if (granted == 0)
    {
      Toast.makeText(activity, "分享视频到微博需要读写手机存储的权限", Toast.LENGTH_LONG).show();
      return;
    }
    Intent intent = new Intent(activity, WeiboShareActivity.class);
    intent.putExtra("type", 2);
    intent.putExtra("filepath", shareInfo.filePath);
    intent.putExtra("title", shareInfo.title);
    intent.putExtra("subTitle", shareInfo.subtitle);
    activity.startActivity(intent);
  }
  
  @Override
  public final void shareText(ShareInfo shareInfo)
  {
    Context activity = shareInfo.getActivity();
    if (activity == null) {
      return;
    }
    Intent intent = new Intent(activity, WeiboShareActivity.class);
    intent.putExtra("type", 3);
    // Title and jump URL are joined with no separator: title "Hi" and URL "u" give "Hiu".
    intent.putExtra("link_key", shareInfo.title + shareInfo.jumpUrl);
    activity.startActivity(intent);
  }
  
  @Override
  public final void shareGif(ShareInfo shareInfo)
  {
    shareImage(shareInfo);
  }
}
