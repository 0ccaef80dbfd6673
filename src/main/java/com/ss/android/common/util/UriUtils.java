/*
 * Resolves a Uri to a file system path where possible. File and scheme-less Uris give their path,
 * and http Uris give their full text. Content Uris go through up to three lookups, stopping at the
 * first that yields a non-empty path. These are the Uri's own data column, then the external
 * images table by id, then a path built from the document id for external-storage or downloads
 * documents. The authority checks tell those providers apart, and getDataColumn serves the
 * downloads case.
 */
package com.ss.android.common.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.bytedance.common.utility.StringUtils;

public final class UriUtils {

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Returns the _data column of the first row, or null when there is no cursor or no row. Query
     * exceptions are not caught here, and the cursor is closed on every path.
     */
    static private String getDataColumn(Context context, Uri contentUri, String selection,
            String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @return 返回 Uri 的绝对路径
     */
    public static String convertUriToPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String schema = uri.getScheme();

        if (StringUtils.isEmpty(schema) || ContentResolver.SCHEME_FILE.equals(schema)) {
            return uri.getPath();
        } else if ("http".equals(schema)) {
            return uri.toString();
        } else if (ContentResolver.SCHEME_CONTENT.equals(schema)) {
            String imgPath = "";
            Cursor cursor = null;
            try {
                String[] projection = {MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver().query(uri, projection, null,
                        null, null);
                // Column 0 is the only projected column, DATA.
                if (cursor.moveToFirst()) {
                    int columnIndex = 0;
                    imgPath = cursor.getString(columnIndex);
                }

            } catch (Exception ignore) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                        cursor = null;
                    } catch (Exception ignored2) {

                    }
                }
            }

            // The lookup below searches only the images table. It is skipped for downloads
            // documents, and for media documents whose id is not an image: id, such as video:5.
            if (StringUtils.isEmpty(imgPath) && !isDownloadsDocument(uri) && (!isMediaDocument(uri)
                    || String.valueOf(uri.getLastPathSegment()).startsWith("image:"))) {
                try {
                    ContentResolver cr = context.getContentResolver();
                    String[] projection = {MediaStore.Images.Media.DATA};
                    String uriLastPath = uri.getLastPathSegment();
                    // A document id such as image:42 is cut to 42 to match _ID; a last segment
                    // without a colon is used as it is.
                    String[] selectionArg = new String[]{
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !StringUtils
                                    .isEmpty(uriLastPath) && uriLastPath.contains(":")
                                    ? uri.getLastPathSegment().split(":")[1] : uriLastPath)};
                    cursor =  cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                            MediaStore.Images.Media._ID + "= ?", selectionArg, null);
                    if (cursor.moveToFirst()) {
                        int columnIndex =  0;
                        imgPath = cursor.getString(columnIndex);
                    }
                } catch (Exception ignore) {

                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                            cursor = null;
                        } catch (Exception ignored) {

                        }
                    }
                }
            }

            if (StringUtils.isEmpty(imgPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // ExternalStorageProvider
                if (isExternalStorageDocument(uri)) {
                    try {
                        String docId = DocumentsContract.getDocumentId(uri);
                        String[] split = docId.split(":");
                        String type = split[0];

                        if ("primary".equalsIgnoreCase(type)) {
                            // Only the primary volume is mapped: primary:DCIM/a.jpg becomes the
                            // external storage directory plus /DCIM/a.jpg. Other volumes leave the
                            // path empty.
                            imgPath = Environment.getExternalStorageDirectory() + "/" + split[1];
                        }
                    } catch (Exception ignored) {
                    }
                } else if (isDownloadsDocument(uri)) {
                    try {
                        String id = DocumentsContract.getDocumentId(uri);
                        // Long.valueOf needs a numeric document id; any other id throws, the
                        // exception is swallowed, and the path is left unchanged.
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                        imgPath = getDataColumn(context, contentUri, null, null);
                    } catch (Exception ignored) {
                    }
                }
            }

            // For content Uris the result is an empty string when every lookup fails, while
            // unhandled schemes return null.
            return imgPath;
        }

        return null;
    }

}
