/*
 * Turns a file path or File into a Uri that can be handed to other apps. The static block picks
 * one implementation by platform level when the class loads. Below Android N it gives a plain
 * file-scheme Uri. From N on it gives a FileProvider content Uri, which is also granted for
 * reading to each package in PACKAGE_WHITE_LIST. The public methods delegate to that choice, and
 * the String overloads reuse the File ones.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class UriParser {

    private static final String TAG = "UriParser";

    private static final String AUTHORITY_KEY = "com.ss.android.uri.key";

    static IUriParse IMPL;

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            IMPL = new BaseUriParser();
        } else {
            IMPL = new NougatUriParser();
        }
    }

    interface IUriParse {
        Uri getFileUri(Context context, String filePath);

        Uri getFileUri(Context context, File file);
    }

    static class BaseUriParser implements IUriParse {

        @Override
        public Uri getFileUri(Context context, String filePath) {
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }

            return getFileUri(context, new File(filePath));
        }

        @Override
        public Uri getFileUri(Context context, File file) {
            if(file == null) {
                return null;
            }

            final Uri uri;
            uri = Uri.fromFile(file);

            return uri;
        }
    }

    static class NougatUriParser implements IUriParse {

        @Override
        public Uri getFileUri(Context context, String filePath) {
            if(context == null || TextUtils.isEmpty(filePath)) {
                return null;
            }
            return getFileUri(context, new File(filePath));
        }

        @Override
        public Uri getFileUri(Context context, File file) {
            if(context == null || file == null) {
                return null;
            }

            // A missing file is first created empty; if that fails, the call throws
            // IllegalStateException instead of returning null.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new IllegalStateException("UriParser parse error, the file can't create" + file
                            .toString());
                }
            }

            Uri uri = null;
            try {
                String pkg = context.getPackageName();
                // One package uses its own name plus .key as the authority; every other package
                // uses AUTHORITY_KEY. The authority must match a FileProvider declared for the
                // app.
                if ("com.ss.android.article.local".equals(pkg)) {
                    uri = FileProvider.getUriForFile(context, pkg + ".key", file);
                } else {
                    uri = FileProvider.getUriForFile(context, AUTHORITY_KEY, file);
                }
                // The grant runs after uri is assigned, so the Uri is still returned if granting
                // throws. If getUriForFile fails, for example for a file outside the provider's
                // configured paths, the result stays null.
                grantWhitePackage(context, uri);
            } catch (Throwable e) {

            }

            return uri;
        }

        private static void grantWhitePackage(Context context, Uri uri) {
            if(context == null || uri == null) {
                return;
            }

            for(String pkg : PACKAGE_WHITE_LIST) {
                context.getApplicationContext().grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    /**
     * Read only when grantWhitePackage runs, and by then class initialisation has set it, even
     * though it is declared below the static block.
     */
    private static String[] PACKAGE_WHITE_LIST = new String[] { "com.google.android.packageinstaller" };

    public static Uri getFileUri(Context context, String filePath) {
        return IMPL.getFileUri(context, filePath);
    }

    public static Uri getFileUri(Context context, File file) {
        return IMPL.getFileUri(context, file);
    }
}
