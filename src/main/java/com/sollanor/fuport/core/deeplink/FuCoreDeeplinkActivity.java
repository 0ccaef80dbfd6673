/*
 * Acts as an invisible hand-off screen for external links. It takes the link URI from the intent
 * data, or failing that from an "open_url" extra. It logs an ad event when the URI carries a
 * specific marker, then passes the URI to DeeplinkHelper. If the helper reports the link as not
 * handled, it calls the click-deeplink callback found through ServiceLocator. The activity
 * finishes on every path that returns normally.
 */
package com.sollanor.fuport.core.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.maya_faceu_android.callback.CallbackRegistrar;
import com.android.maya_faceu_android.callback.CallbackRegistryImpl;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.ltcommon.util.AppLifecycle;
import com.ss.android.common.applog.AppLog;
import my.maya.android.sdk.service_seek.ServiceLocator;

/**
 * 外链跳转页面
 */
public class FuCoreDeeplinkActivity extends Activity {
    private static final String TAG = "FuCoreDeeplinkActivity";

    private Uri mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(TAG, "onCreate");

        // A window alpha of 0 keeps this pass-through screen invisible while it routes the link.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0f;
        getWindow().setAttributes(lp);

        Intent intent = getIntent();
        // The finish is guarded by isFinishing, and the early return skips all link handling.
        if (intent == null) {
            Logger.d(TAG, "null intent , return");
            if (!isFinishing()) {
                finish();
            }
            return;
        }

        mUri = getUriFromIntent(intent);
        if (mUri == null) {
            Logger.d(TAG, "nulll uri, return");
            if (!isFinishing()) {
                finish();
            }
            return;
        }

        // Matches anywhere in the full URI string, including the query.
        if (mUri != null && mUri.toString().contains("albumOpenUrlAppBack")) {
            AppLog.onEvent(getApplication(), "detail_ad", "open_url_appback");
        }

        // All three extras default to false when absent.
        boolean isPush = intent.getBooleanExtra("is_push", false);
        boolean isOtherPartyPush = intent.getBooleanExtra("extra_is_third_party_deeplink",false);
        boolean isSplashDeeplink = intent.getBooleanExtra("extra_is_splash_ad_deeplink",false);

        if (isPush) {
            if (AppLifecycle.INSTANCE.hasActivityOfClass("com.android.maya.activity.MainActivity")) {
            }
        } else if(isOtherPartyPush) {
            if (mUri != null) {
                mUri.toString();
            }

            if (AppLifecycle.INSTANCE.hasActivityOfClass("com.android.maya.activity.MainActivity")) {
            }
        } else if(!isSplashDeeplink){
            if (mUri != null) {
                mUri.toString();
            }

            if (AppLifecycle.INSTANCE.hasActivityOfClass("com.android.maya.activity.MainActivity")) {
            }
        }
        // Returns whether the link was consumed; the fallback below runs only on false.
        boolean handled = new DeeplinkHelper(mUri).launch(this);

        if (!handled) {
            // Both the registry and its callback may be null, in which case nothing runs. The
            // callback receives an empty Bundle.
            CallbackRegistryImpl callbackRegistry = (CallbackRegistryImpl) ServiceLocator.getService(CallbackRegistrar.class);
            if (callbackRegistry != null && callbackRegistry.clickDeeplinkCallback != null) {
                callbackRegistry.clickDeeplinkCallback.onDeeplinkClick(this, new Bundle());
            }
        }
        Logger.d(TAG, "onCreate end");
        // Finishes whether the link was handled or not.
        finish();
    }

    /**
     * intent.getData() takes precedence over the extra. A missing or empty "open_url" leaves the
     * result null, and onCreate then finishes.
     */
    private Uri getUriFromIntent(Intent intent) {
        Uri uri = null;
        if(intent!=null){
            uri = intent.getData();
            if (uri == null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String pageSchema = bundle.getString("open_url");
                    if (!TextUtils.isEmpty(pageSchema)) {
                        uri = Uri.parse(pageSchema);
                    }
                }
            }
        }
        return uri;
    }
}
