/*
 * Receives share requests as intent extras from QqMessageShare and QqZoneShare, and picks a
 * channel label from the numeric type. Type codes 1, 2 and 4 come from QqMessageShare (text,
 * image, video) and give share_qq. Codes 3, 5 and 9 come from QqZoneShare (image, video, text) and
 * give share_qzone.
 */
package com.lm.components.share.qq;

import android.content.Intent;
import android.os.Bundle;

import com.lm.components.share.R;
import com.lm.components.share.a.BaseShareActivity;
import com.lm.components.share.pojo.ShareManager;

public class QQShareActivity extends BaseShareActivity {
    /**
     * Read once from the shared config when the class initializes, so qqAppId must be set before
     * this activity class loads.
     */
    public static final String APP_ID = ShareManager.SingletonHolder.INSTANCE.config.qqAppId;

    private String shareChannel;

    @Override
    public final void initViews(Bundle savedInstancestate) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // -1 is the sentinel for a missing type extra; onCreate then stops after the base setup.
        int mShareType = extras.getInt("type", -1);
        if (mShareType == -1) {
            return;
        }

        String filePath = extras.getString("filepath");
        String jumpurl = extras.getString("jumpurl");
        String title = extras.getString("title");
        String subtitle = extras.getString("subtitle");
        String targetUrl = extras.getString("targeturl");

        switch (mShareType) {
            case 1:
                shareChannel = "share_qq";
                break;
            case 2:
                shareChannel = "share_qq";
                break;
            case 3:
                shareChannel = "share_qzone";
                break;
            case 4:
                shareChannel = "share_qq";
                break;
            case 5:
                shareChannel = "share_qzone";
                break;
            case 9:
                shareChannel = "share_qzone";
                break;
            // Any other type leaves shareChannel null.
            default:
                break;
        }
    }

    @Override
    public final int getContentLayout() {
        return R.layout.activity_empty;
    }
}
