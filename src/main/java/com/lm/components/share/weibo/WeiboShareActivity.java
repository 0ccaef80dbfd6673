/*
 * Launched by WeiboSdkShareHandler, this screen reads the integer "type" extra, maps it to a local
 * share kind and logs it. It finishes itself for an unknown type or an empty link string. It shows
 * an empty layout. Once onActivityResult reports any result, it sets resultReceived so that a tap
 * on the root view closes it. The share key is read once, when the class loads, from the
 * ShareManager singleton's configuration.
 */
package com.lm.components.share.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lm.components.share.R;
import com.lm.components.share.a.BaseShareActivity;
import com.lm.components.share.log.ShareLog;

public class WeiboShareActivity
    extends BaseShareActivity
{
    static final String shareKey = com.lm.components.share.pojo.ShareManager.SingletonHolder.INSTANCE.config.weiboAppKey;
    boolean resultReceived = false;
    
    /**
     * The local kinds are chained from picType, so changing picType shifts the other two as well;
     * they equal the incoming type values 1 to 3 only while picType stays 1.
     */
    int picType = 1;
    int videoType = picType + 1;
    int linkType = videoType + 1;
    
    private int currentType = 0;
    
    @Override
    public final int getContentLayout()
    {
        return R.layout.activity_empty;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ShareLog.i("WeiboShareActivity", "onCreate");
        Bundle extras = getIntent().getExtras();
        // -1 is the fallback when the extra is absent, and it falls through to the final branch,
        // which finishes the activity.
        int type = extras.getInt("type", -1);
        extras.getString("filepath");
        extras.getString("title");
        if (type == 1)
        {
            this.currentType = picType;
            ShareLog.i("WeiboShareActivity", "sharePicToWB");
        }
        else if (type == 2)
        {
            this.currentType = videoType;
            ShareLog.i("WeiboShareActivity", "shareVideoToWB");
        }
        else if (type == 3)
        {
            if (TextUtils.isEmpty(extras.getString("link_key"))) {
                finish();
            }
            ShareLog.i("WeiboShareActivity", "shareLinkToWB");
        }
        else
        {
            finish();
        }
        View rootView = findViewById(R.id.rl_activity_root);
        if (rootView != null) {
            // a tap on the root closes the screen once a result has come back
            rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View view)
                {
                    if (WeiboShareActivity.this.resultReceived) {
                        WeiboShareActivity.this.finish();
                    }
                }
            });
        }
    }
    
    @Override
    public final void initViews(Bundle bundle) {}
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        ShareLog.i("WeiboShareActivity", "onNewIntent");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        StringBuilder message = new StringBuilder("resultCode = ");
        message.append(resultCode);
        message.append(", requestCode = ");
        message.append(requestCode);
        ShareLog.d("WeiboShareActivity", message.toString());
        // This is set whatever the resultCode or requestCode; only the root click listener reads
        // it.
        this.resultReceived = true;
    }
}
