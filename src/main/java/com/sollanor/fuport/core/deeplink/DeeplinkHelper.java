/*
 * Turns an app deeplink Uri into a target page name and opens that destination. The constructor
 * picks one DeeplinkParser subclass from the Uri host and keeps it with the Uri. getTargetPage
 * asks that parser for a DeepLinkPage and returns its page string, while launch hands the same Uri
 * to the parser's open method. Each parser pairs a classification step with an action: opening a
 * web view, routing to the main page through the FaceuService page router, starting an activity in
 * another installed app, or showing an invalid-link notice. The static helpers check effect
 * metadata and strip fixed link prefixes without needing an instance.
 */
package com.sollanor.fuport.core.deeplink;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.maya_faceu_android.service.FaceuService;
import com.android.maya_faceu_android.service.FaceuServiceImpl;
import com.sollanor.fuport.business.web.webjs.bridge.BridgeBizHelper;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.facade.R;
import com.lm.components.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.maya.android.sdk.service_seek.ServiceLocator;

public final class DeeplinkHelper {

    /**
     * Assigned only in the constructor, so every call on this helper goes through the same parser.
     */
    private DeeplinkParser parser = null;
    private Uri mUri;

    public DeeplinkHelper(Uri deeplinkUri) {
        mUri = deeplinkUri;
        String host = mUri != null ? mUri.getHost() : null;
        // A null Uri or an empty host ends construction here with parser still null, so
        // getTargetPage then returns null and launch returns false.
        if (mUri == null || TextUtils.isEmpty(host)) {
            return;
        }

        com.lemon.faceu.sdk.utils.Logger.d("DeeplinkHelper", "mUri.getHost() = " + host);
        
        DeeplinkParser deeplinkParser;
        switch (host) {

            case "web":
                deeplinkParser = new H5Parser();
                break;

            case "main":
                deeplinkParser = new MainPageParser();
                break;

            case "otherapp":
                deeplinkParser = new OtherAppParser();
                break;

            case "jumptobrowser":
                deeplinkParser = new ToBrowserParser();
                break;

            case "unknown":
            // The explicit unknown host and every unrecognized host share UnknownParser, so any
            // Uri with a non-empty host gets a parser.
            default:
                deeplinkParser = new UnknownParser();
        }
        parser = deeplinkParser;
    }

    /** An effect that carries a business deeplink: its capture goes on without the preview. */
    public static boolean isDeeplinkEffect(@Nullable EffectInfo info) {
        return info != null && !TextUtils.isEmpty(info.getBusinessDeeplink());
    }

    /** An effect that carries a business schema (the template link it hands over to). */
    public static boolean isDeeplinkTemplate(@Nullable EffectInfo info) {
        return info != null && !TextUtils.isEmpty(info.getBusinessSchema());
    }

    /**
     * 返回目标页面，解析失败时返回null
     */
    @Nullable
    public final String getTargetPage() {
        // A parser that cannot classify the Uri also yields null here, after the full link is
        // logged.
        if (parser != null && mUri != null) {
            DeeplinkParser.DeepLinkPage deepLinkPage = parser.parsePage(mUri);
            if (deepLinkPage != null) {
                return deepLinkPage.getPage();
            }
            com.lemon.faceu.sdk.utils.Logger.i("DeeplinkHelper", "getTargetPage: mParser.parseUriPage(mUri) == null, mUri=" + mUri.toString());
        }

        return null;
    }

    /**
     * 进入目标页面
     */

    public final boolean launch(Activity activity) {
        // mUri is never null when parser is set, because the constructor assigns parser only after
        // its null check.
        if (parser != null) {
            return parser.open(activity, mUri);
        }
        return false;
    }

    /**
     * 提取H5url
     */
    public static String extractWebUrl(Uri url) {
        return stripPrefix(url, "faceuoverseas://web?url=");
    }

    /** The link's url parameter after the prefix, decoded as the parsers read it. */
    public static String stripPrefix(Uri uri, String prifix) {
        // Removes every occurrence of the prefix from the whole link string, not just a leading
        // one, then percent-decodes what remains. A link with a different prefix comes back
        // decoded but otherwise whole, and a null Uri gives an empty string.
        return (uri != null) ? Uri.decode(uri.toString().replace(prifix, "")) : "";
    }

    /**
     * 提取Browser url
     */
    public static String extractBrowserUrl(Uri url) {
        return stripPrefix(url, "faceuoverseas://jumptobrowser?url=");
    }

    /**
     * h5解析器
     */
    final class H5Parser extends DeeplinkParser {

        /**
         * Classifies the link as H5 only when it carries a non-empty url query parameter;
         * otherwise the page is null.
         */
        @Override
        public final DeepLinkPage parsePage(Uri uri) {
            if (uri == null) {
                return null;
            }

            String url = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(url)) {
                return DeepLinkPage.H5;
            }

            return null;
        }

        /**
         * The url to open comes from BridgeBizHelper.resolveUrl, not from parsePage. A link can
         * therefore classify as H5 and still fail here if resolution yields an empty string; true
         * is returned once the web view is requested.
         */
        @Override
        public final boolean open(Activity activity, Uri uri) {
            if (uri == null) {
                return false;
            }

            String url = BridgeBizHelper.resolveUrl(uri);
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            BridgeBizHelper.openWebview(activity, url);
            return true;
        }
    }

    /**
     * 主界面解析器
     */
    final class MainPageParser extends DeeplinkParser {

        /**
         * Maps the Uri path to one of three main-page sections; any other path, including an empty
         * or missing one, yields null.
         */
        @Override
        public final DeepLinkPage parsePage(Uri uri) {
            if (uri == null)
                return null;

            String path = uri.getPath();
            if (path == null) {
                return null;
            }
            switch (path) {
                case "/effect":
                    return DeepLinkPage.EFFECT;
                case "/camera":
                    return DeepLinkPage.CAMERA;
                case "/filter":
                    return DeepLinkPage.FILTER;
                default:
                    return null;
            }
        }

        /**
         * Forwards the whole link string under uri_cmd_full, the same key IntentDeeplink reads, so
         * a receiver built on it can rebuild the link.
         */
        @Override
        public final boolean open(Activity activity, Uri uri) {
            Bundle bundle = new Bundle();

            bundle.putString("uri_cmd_full", uri.toString());

            FaceuServiceImpl service = (FaceuServiceImpl) ServiceLocator.getService(FaceuService.class);
            if (service != null && service.pageRouter != null) {
                service.pageRouter.openMainPage(activity, bundle);
            }
            // Returns true even when the service or its page router is unavailable and nothing was
            // opened.
            return true;
        }
    }

    /**
     * 三方kit解析器
     */
    final class OtherAppParser extends DeeplinkParser {

        /**
         * Every non-null link for this host counts as OTHER_APP; whether it can actually be opened
         * is decided only in open.
         */
        @Override
        protected final DeepLinkPage parsePage(Uri uri) {
            if (uri == null) {
                return null;
            }

            return DeepLinkPage.OTHER_APP;
        }

        @Override
        protected final boolean open(Activity activity, Uri uri) {

            if (activity == null || uri == null) {
                return false;
            }

            String appId = uri.getQueryParameter("app_id");

            // 检测目标应用是否安装
            if (!com.lm.components.utils.AppUtils.isPackageInstalled(activity, appId)) {
                // A package that is not installed gets a short toast, and the call fails without
                // starting anything.
                ToastUtils.makeText(activity, activity.getString(R.string.str_pkg_not_installed),
                        Toast.LENGTH_SHORT)
                        .show();
                return false;
            }

            // 根据path启动应用
            String targetClassName = uri.getQueryParameter("path");

            // This intent is used only on the explicit-component branch; the launcher branch
            // builds its own.
            Intent intent = new Intent();

            if (TextUtils.isEmpty(appId)) {
                com.lemon.faceu.sdk.utils.Logger.w("DeeplinkHelper", "launch: otherapp, pkgName empty");
                return false;
            }

            // Without a path, the app is opened at its launcher entry; with one, the named
            // activity in that package is started directly.
            if (TextUtils.isEmpty(targetClassName)) {
                PackageInfo pi = null;
                try {
                    // A NameNotFoundException leaves pi null, which skips the launch but still
                    // reaches the final return true.
                    pi = activity.getPackageManager().getPackageInfo(appId, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (pi != null) {
                    Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
                    intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentToResolve.setPackage(pi.packageName);
                    List<ResolveInfo> ris = activity.getPackageManager().queryIntentActivities(intentToResolve, 0);

                    // Only the first matching launcher activity is used; if the package has none,
                    // nothing is started.
                    ResolveInfo ri = (ris == null || ris.isEmpty()) ? null : ris.get(0);
                    if (ri != null) {
                        String packageName = ri.activityInfo.packageName;
                        String className = ri.activityInfo.name;
                        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        ComponentName cn = new ComponentName(packageName, className);
                        launchIntent.setComponent(cn);
                        activity.startActivity(launchIntent);
                    }
                }

            } else {

                ComponentName target = new ComponentName(appId, targetClassName);
                try {
                    ActivityInfo ai = activity.getPackageManager().getActivityInfo(target, 0);
                    // An activity that is not exported or that requires a permission is refused
                    // with false before startActivity is tried.
                    if (!ai.exported || ai.permission != null) {
                        com.lemon.faceu.sdk.utils.Logger.w("DeeplinkHelper", "launch: otherapp, target not launchable");
                        return false;
                    }
                    intent.setComponent(target);
                    // Extras decoded from the param query value are attached before starting, so
                    // the target activity receives them.
                    putParamExtras(uri, intent);
                    activity.startActivity(intent);
                } catch (PackageManager.NameNotFoundException | ActivityNotFoundException | SecurityException e) {
                    com.lemon.faceu.sdk.utils.Logger.w("DeeplinkHelper", "launch: otherapp, start failed", e);
                    return false;
                }
            }
            // Reached from both branches, including the launcher branch where no activity may have
            // been found or started.
            return true;
        }

        /**
         * 解析uri中的参数并放入intent
         */
        private static void putParamExtras(Uri uri, Intent intent) {

            // param_type lists declared value types as comma-separated key=type pairs, for example
            // count=int,scale=float.
            Map<String, String> paramTypeMap = new HashMap<>();
            String paramType = uri.getQueryParameter("param_type");
            if (!TextUtils.isEmpty(paramType)) {
                String[] arr = paramType.split(",");
                for (String s : arr) {
                    String[] kv = s.split("=");
                    // Entries that do not split into exactly two parts are dropped: a=b=c gives
                    // three parts, and a= gives one because String.split drops trailing empty
                    // strings.
                    if (kv.length == 2) {
                        paramTypeMap.put(kv[0], kv[1]);
                    }
                }
            }

            // Example: param=count=3,name=x with param_type=count=int puts Integer 3 under count
            // and the String x under name.
            Map<String, String> map = parseParamMap(uri);
            for (String key : map.keySet()) {
                String type = paramTypeMap.get(key);
                try {
                    // A key with no declared type, or with a type other than the four numeric
                    // names, is stored as a String.
                    if (TextUtils.isEmpty(type)) {
                        intent.putExtra(key, map.get(key));
                    } else if ("int".equals(type)) {
                        intent.putExtra(key, Integer.valueOf(map.get(key)));
                    } else if ("long".equals(type)) {
                        intent.putExtra(key, Long.valueOf(map.get(key)));
                    } else if ("float".equals(type)) {
                        intent.putExtra(key, Float.valueOf(map.get(key)));
                    } else if ("double".equals(type)) {
                        intent.putExtra(key, Double.valueOf(map.get(key)));
                    } else {
                        intent.putExtra(key, map.get(key));
                    }
                } catch (NumberFormatException e) {
                    com.lemon.faceu.sdk.utils.Logger.w("DeeplinkHelper", "parseUriToSetIntentExtra: ", e);
                    // A value that fails to parse, such as count=abc declared int, falls back to
                    // its String form, and the remaining keys are still processed.
                    intent.putExtra(key, map.get(key));
                }
            }

        }

        /**
         * Splits the param query value into key/value pairs on commas and equals signs. A repeated
         * key keeps its last value, and values cannot themselves contain commas or equals signs.
         */
        private static Map<String, String> parseParamMap(Uri uri) {
            Map<String, String> map = new HashMap<>();
            String params = uri.getQueryParameter("param");
            if (TextUtils.isEmpty(params)) {
                return map;
            }
            String[] arr = params.split(",");
            for (String s : arr) {
                String[] kv = s.split("=");
                if (kv.length == 2) {
                    map.put(kv[0], kv[1]);
                }
            }
            return map;
        }
    }

    /**
     * 未知解析器
     */

    final class UnknownParser extends DeeplinkParser {

        /**
         * Any non-null link routed here is reported as UNKNOWN.
         */
        @Override
        public final DeepLinkPage parsePage(Uri uri) {
            if (uri == null) {
                return null;
            }
            return DeepLinkPage.UNKNOWN;
        }

        /**
         * Opens the invalid-link notice through the page router, with app_invalid_notify set in
         * the bundle. It returns true even when no router is available, and false only when an
         * exception is thrown.
         */
        @Override
        public final boolean open(Activity activity, Uri uri) {
            try {
                Bundle bundle = new Bundle();
                bundle.putBoolean("app_invalid_notify", true);

                FaceuServiceImpl service = (FaceuServiceImpl) ServiceLocator.getService(FaceuService.class);
                if (service != null && service.pageRouter != null) {
                    service.pageRouter.openInvalidNotice(activity, bundle);
                }
                return true;
            } catch (Exception e) {
                com.lemon.faceu.sdk.utils.Logger.d("DeeplinkHelper", e.toString());
                return false;
            }
        }
    }

    /**
     * 跳转到外部浏览器url
     */
    final class ToBrowserParser extends DeeplinkParser {

        /**
         * Any non-null link routed here is reported as TO_BROWSER.
         */
        @Override
        protected final DeepLinkPage parsePage(Uri uri) {
            if (uri == null) {
                return null;
            }
            return DeepLinkPage.TO_BROWSER;
        }

        /**
         * Resolves and opens the url the same way H5Parser.open does, returning false for a null
         * link or an empty resolved url.
         */
        @Override
        protected final boolean open(Activity activity, Uri uri) {

            if (uri == null) {
                return false;
            }

            String url = BridgeBizHelper.resolveUrl(uri);
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            BridgeBizHelper.openWebview(activity, url);
            return true;
        }
    }

}
