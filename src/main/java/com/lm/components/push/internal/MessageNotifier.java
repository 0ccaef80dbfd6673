/*
 * Turns parsed push messages into posted notifications. showNotification stores the
 * NotificationManager in a static field and posts work to the main thread. When no bitmap was
 * given and the message asks for an image, the image is downloaded on PushDependencies.threadPool
 * and the notification is shown from the download callback; otherwise it is shown at once.
 * showWithNotification builds the notification (with a channel on Android O and later), attaches a
 * click intent to the configured activity, posts it and reports a show event. When passThrough is
 * 0 it launches the activity directly instead. showNotification must run first, because the other
 * methods use the stored manager.
 */
package com.lm.components.push.internal;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.bytedance.common.utility.StringUtils;
import com.lm.components.push.R;
import com.lm.components.push.depend.PushDependencies;
import com.lm.components.push.depend.treadpool.NetTaskType;
import com.lm.components.push.image.ImageLoader;
import com.lm.components.push.message.PushReceiveData;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 创建一个通知的各种变体。
 */
public final class MessageNotifier {
    /**
     * Bound to the main looper, so the start of each showNotification runs on the main thread.
     */
    private static Handler sHandler;
    /**
     * Set on each showNotification call and read by buildChannelNotification and
     * showWithNotification, so those two depend on a prior showNotification.
     */
    private static NotificationManager mNm;
    /**
     * Default channel id and name, which setChannelInfo can replace; only the Android O and later
     * path reads them.
     */
    private static String channelId = "ULike_Channel_Id";
    private static String channelName = "ULike_Channel_Name";

    static {
        sHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Affects only notifications built after this call; the values are stored without checks.
     */
    public static void setChannelInfo(String id, String name) {
        channelId = id;
        channelName = name;
    }

    /**
     * Entry point for a parsed message; dyBitmap may be null, and then the message's own image
     * settings decide whether an image is downloaded.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showNotification(final Context context, final PushReceiveData data, final Bitmap dyBitmap) {
        mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        new StringBuilder("MessageShowHandler# pushReceiveData received, pushReceiveData is: ").append(data.toString());
        sHandler.post(new Runnable() {
            public final void run() {
                Bitmap finalBitmap = dyBitmap;
                PushReceiveData pushReceiveData = data;
                // An image is downloaded only when no bitmap was supplied and imageType is
                // nonzero, for example 1 (big picture) or 2 (large icon).
                if (finalBitmap == null && data.imageType != 0) {
                    String imageUrl = pushReceiveData.imageUrl;
                    ImageLoader.BitmapCallback callback = new ImageLoader.BitmapCallback() {
                        @Override
                        public final void onBitmapLoaded(Bitmap bitmap) {
                            showWithNotification(context, data, bitmap);
                        }
                    };
                    // The download runs on the thread pool, and the callback then shows the
                    // notification on that pool thread, not on the main thread.
                    PushDependencies.threadPool.execute(new Runnable() {
                        public final void run() {
                            Bitmap bmp = null;
                            InputStream input = null;
                            HttpURLConnection connection = null;
                            try {
                                connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                                // Connecting may take up to 10000 ms and each read up to 5000 ms
                                // before the attempt fails.
                                connection.setConnectTimeout(10000);
                                connection.setReadTimeout(5000);
                                connection.setDoInput(true);
                                connection.connect();
                                input = connection.getInputStream();
                                bmp = BitmapFactory.decodeStream(input);
                                // decodeStream returns null for data that is not an image, and
                                // that null is passed on like any other result.
                                callback.onBitmapLoaded(bmp);
                            } catch (Throwable tx) {
                                // A failed download still shows the message with a null bitmap,
                                // which NotificationFactory turns into a plain text notification.
                                callback.onBitmapLoaded(bmp);
                            } finally {
                                // Stream and connection are released only when a stream was
                                // opened.
                                if (input != null) {
                                    try {
                                        input.close();
                                        connection.disconnect();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }, "push_loader_image", NetTaskType.BACKGROUND);
                    // Returning here keeps the notification from being shown twice, since the
                    // callback shows it after the download.
                    return;
                }

                // Either a bitmap was supplied or no image is wanted, so the notification is shown
                // right away on the main thread.
                showWithNotification(context, data, dyBitmap);
            }
        });
    }

    /**
     * Builder path used before Android O. It returns null on any exception.
     */
    private static Notification buildLegacyNotification(Context context, PushReceiveData data, Bitmap dyBitmap) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (StringUtils.isEmpty(data.title)) {
                // Writes the app label into data.title, so later readers of the same data see the
                // filled title.
                data.title = context.getString(packageInfo.applicationInfo.labelRes);
            }
            Notification.Builder builder = new Notification.Builder(context);
            long mCurrentTimeMillis = System.currentTimeMillis();
            builder.setTicker(data.title).setAutoCancel(true);
            builder.setWhen(mCurrentTimeMillis);
            // API levels above KITKAT_WATCH, meaning 21 and later, use the status_icon_l small
            // icon.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setSmallIcon(R.drawable.status_icon_l);
            } else {
                builder.setSmallIcon(R.drawable.status_icon);
            }
            // LED lights are set only when useLed is exactly 1. The arguments are an ARGB color,
            // 1000 ms on and 2500 ms off.
            if (data.useLed == 1) {
                builder.setLights(0xFF00FF00, 1000, 2500);
            }

            // High priority and an empty vibration pattern are applied on API 21 and later.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setVibrate(new long[0]);
            }

            Notification notification = NotificationFactory.buildNotification(builder, context, data, dyBitmap);
            // Only the literal value "default" adds the default sound here.
            if ((data.sound).equals("default")) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            // Vibration is added only in normal or vibrate ringer mode, so a silent ringer gets no
            // vibration.
            if (data.useVibrator == 1) {
                try {
                    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_VIBRATE:
                        case AudioManager.RINGER_MODE_NORMAL:
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                            break;
                        default:
                            break;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            return notification;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Path for Android O and later. It creates the channel on every call, using the current
     * channelId and channelName with default importance, and returns null on any exception.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static Notification buildChannelNotification(Context context, PushReceiveData data, Bitmap dyBitmap) {
        try {
            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNm.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setChannelId(channelId);

            long mCurrentTimeMillis = System.currentTimeMillis();
            // Uses getTitle for the ticker, which falls back to the app label without changing
            // data.title.
            builder.setTicker(NotificationFactory.getTitle(context, data)).setAutoCancel(true);
            builder.setWhen(mCurrentTimeMillis);
            // Because this method only runs on Android O and later, this check always passes and
            // status_icon_l is used.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setSmallIcon(R.drawable.status_icon_l);
            } else {
                builder.setSmallIcon(R.drawable.status_icon);
            }
            if (data.useLed == 1) {
                builder.setLights(0xFF00FF00, 1000, 2500);
            }

            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setVibrate(new long[0]);
            }

            Notification notification = NotificationFactory.buildNotification(builder, context, data, dyBitmap);
            if ((data.sound).equals("default")) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (data.useVibrator == 1) {
                try {
                    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_VIBRATE:
                        case AudioManager.RINGER_MODE_NORMAL:
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                            break;
                        default:
                            break;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            return notification;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * pass_through 为 0 时直接启动 intent，返回是否已启动。
     */
    private static boolean handlePassThrough2(int pass_through, Context context, Intent intent) {
        // Any nonzero value, for example 1, leaves the intent to the notification. If the start
        // throws, false is returned and a notification is posted instead.
        if (pass_through == 0) {
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 发通知
     */
    static void showWithNotification(Context context, PushReceiveData data, Bitmap dyBitmap) {
        // Chooses the channel builder or the legacy builder from the running API level; either may
        // return null.
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = buildChannelNotification(context, data, dyBitmap);
        } else {
            notification = buildLegacyNotification(context, data, dyBitmap);
        }

        try {
            // Every click opens the activity class from PushDependencies.config.
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a non-activity
            // context.
            Class launchClass = PushDependencies.config.getActivityClass();
            Intent clickIntent = new Intent(context,launchClass);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            clickIntent.putExtra("from_notification", true);
            if (data != null) {
                clickIntent.putExtra("from_notification", true);
                clickIntent.putExtra("type", data.type);
                clickIntent.putExtra("message_from", data.from);
                clickIntent.putExtra("extra_push_body_source", data.sourceObject);
                clickIntent.putExtra("open_url", data.deepLink);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_notification", true);
            clickIntent.putExtras(bundle);
            // With passThrough 0 the activity is launched now, and nothing is posted or reported.
            if (handlePassThrough2(data.passThrough, context, clickIntent)) {
                return;
            }
            // Any non-empty sound value adds the default sound flag, not only the literal
            // "default" checked in the builders.
            boolean notUseDefaultSound = !TextUtils.isEmpty(data.sound);
            if (notification != null) {
                if (notUseDefaultSound) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                // The message id is folded into the int range. For example, msgId 3000000000 gives
                // 3000000000 - 2147483647 = 852516353.
                int requestCode = (int)(data.msgId % Integer.MAX_VALUE);
                // FLAG_UPDATE_CURRENT means a later message with the same request code replaces
                // the extras of the existing PendingIntent.
                notification.contentIntent = PendingIntent.getActivity(context, requestCode, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Exception e) {
            // Any failure while preparing the intent silently drops the notification and its
            // report.
            return;
        }
        try {
            // The tag plus the id derived from msgId means a repeated msgId replaces the shown
            // notification instead of adding a second one.
            mNm.notify("app_notify", (int)(data.msgId % Integer.MAX_VALUE), notification);
            // 事件统计
            String service = "news_notify_show";
            long value = data.msgId;
            JSONObject json = new JSONObject();
            json.put("is_local_push", data.isLocalPush);
            JSONObject[] extra = new JSONObject[]{json};
            JSONObject categoryJson = extra[0];
            // Reports the message id as the value, -1 as the second value, and a JSON object
            // holding is_local_push.
            PushDependencies.monitorService.reportEvent(context, "umeng", "apn", service, Long.valueOf(value), Long.valueOf(-1L), categoryJson);
        } catch (Exception e)  {
            e.printStackTrace();
            return;
        }
    }
}
