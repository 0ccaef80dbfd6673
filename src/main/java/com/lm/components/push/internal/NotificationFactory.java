/*
 * Builds the final Notification from a builder that MessageNotifier has already set up.
 * buildNotification chooses a text, big-picture or large-icon layout from data.imageType. It first
 * falls back to text when the bitmap is missing or recycled. Titles fall back to the app label,
 * and text builders add the app icon as the large icon when it can be decoded.
 */
package com.lm.components.push.internal;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.lm.components.push.message.PushReceiveData;

public final class NotificationFactory {
    public static Notification buildNotification(Notification.Builder builder, Context context, PushReceiveData data,
            Bitmap bitmap) {
        // Returns null only for a null context or null data. MessageNotifier always passes both,
        // so its builders get a notification back.
        if (null == context || null == data) return null;
        Notification notification;
        // A null or recycled bitmap resets data.imageType to 0, so the shared data object itself
        // changes, and the text layout is used. For example, a failed download with imageType 1
        // ends as a text notification.
        if (null == bitmap || bitmap.isRecycled()) {
            data.imageType = 0;
        }
        String title = getTitle(context, data);
        String text = getText(data);
        // 1 selects the big-picture layout and 2 the large-icon layout; 0 and every other value
        // produce a text notification.
        switch (data.imageType) {
            case 0:
                notification = buildTextNotification(builder, context, title, text);
                break;
            case 1:
                notification = buildBigPictureNotification(builder, context, title, text, bitmap);
                break;
            case 2:
                notification = buildLargeIconNotification(builder, title, text, bitmap);
                break;
            default:
                notification = buildTextNotification(builder, context, title, text);
                break;
        }
        return notification;
    }

    /**
     * Returns data.title unless it is null or empty. In that case it looks up the app's label
     * resource.
     */
    static String getTitle(Context context, PushReceiveData data) {
        String title = data.title;
        try {
            if (TextUtils.isEmpty(title)) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                title = context.getString(packageInfo.applicationInfo.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return title;
    }

    /**
     * Normal notification including app icon, notification title and text.
     *
     * @param builder Use this to build notification
     * @param title   Notification title
     * @param text    Notification text
     * @return Notification object
     */
    private static Notification buildTextNotification(Notification.Builder builder, Context context, String title, String text) {
        // The app icon is decoded from the package's icon resource; any failure leaves largeIcon
        // null, and the notification is built without it.
        Bitmap largeIcon = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            largeIcon = BitmapFactory.decodeResource(context.getResources(), packageInfo.applicationInfo.icon);
        } catch (Exception e) {
        }

        Notification.Builder tempBuilder = builder.setContentTitle(title).setContentText(text);
        // From JELLY_BEAN on, BigTextStyle shows the full text when the notification is expanded.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            tempBuilder.setStyle(new Notification.BigTextStyle().bigText(text));
        }

        // The decoded icon is skipped if it is null or recycled.
        if (null != largeIcon && !largeIcon.isRecycled()) {
            tempBuilder.setLargeIcon(largeIcon);
        }

        return tempBuilder.build();
    }

    /**
     * Notification including a big picture. It's defined as BigPictureStyle.
     *
     * @param builder Use this to build notification
     * @param title   Notification title
     * @param text    Notification text
     * @param bitmap  Notification big picture bitmap
     * @return Notification object
     */
    private static Notification buildBigPictureNotification(Notification.Builder builder, Context context, String title, String text, Bitmap bitmap) {
        Bitmap largeIcon = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            largeIcon = BitmapFactory.decodeResource(context.getResources(), packageInfo.applicationInfo.icon);
        } catch (Exception e) {
        }

        Notification.Builder tempBuilder = builder.setContentTitle(title).setContentText(text);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // The pushed bitmap is the expanded picture, the text is the summary line, and the
            // title is the expanded title.
            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
            bigPictureStyle.bigPicture(bitmap);
            bigPictureStyle = bigPictureStyle.setSummaryText(text);
            bigPictureStyle = bigPictureStyle.setBigContentTitle(title);

            // When expanded, the decoded app icon replaces the large icon.
            if (null != largeIcon && !largeIcon.isRecycled()) {
                bigPictureStyle.bigLargeIcon(largeIcon);
            }

            // The pushed bitmap is the collapsed large icon. Below JELLY_BEAN this block is
            // skipped, so only the title and text appear and the bitmap is not used.
            tempBuilder.setStyle(bigPictureStyle).setLargeIcon(bitmap);
        }
        return tempBuilder.build();
    }

    /**
     * Notification including a large icon, notification title and text.
     *
     * @param builder Use this to build notification
     * @param title   Notification title
     * @param text    Notification text
     * @param bitmap  Notification large icon bitmap
     * @return Notification object
     */
    private static Notification buildLargeIconNotification(Notification.Builder builder, String title, String text, Bitmap bitmap) {
        // No style is applied; the pushed bitmap is only the large icon beside the title and text.
        Notification.Builder tempBuilder = builder.setContentTitle(title).setContentText(text).setLargeIcon(bitmap);
        return tempBuilder.build();
    }

    private static String getText(PushReceiveData data) {
        // The data null check returns an empty string, but a null data.text is returned as null.
        return null == data ? "" : data.text;
    }
}
