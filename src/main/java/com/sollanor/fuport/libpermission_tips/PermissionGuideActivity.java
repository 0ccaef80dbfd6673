/*
 * Builds the guide's message from the permission list in the launching intent and offers two
 * buttons. One opens the app's system settings page and the other just closes the guide. The
 * result tells the caller whether the settings page was opened.
 */
package com.sollanor.fuport.libpermission_tips;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.settings.PermissionSettings;
import com.sollanor.fuport.R;

import java.util.ArrayList;

/**
 * The permission guide: names the permissions the user denied for good (extra
 * "permission_guide_permissions") and leads to this app's settings page to allow them.
 */
public class PermissionGuideActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permission_guide_permissions";
    public static final String EXTRA_ENTER_FROM = "permission_enter_from";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_guide_activity);
        // A missing list gives an empty name list, so the message is still shown, with nothing in
        // the name slot.
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        ArrayList<String> names = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                // Report names use underscores and are shown with spaces, so a_b reads as "a b".
                names.add(PermissionChecker.getReportName(permission).replace('_', ' '));
            }
        }
        TextView message = findViewById(R.id.permission_guide_message);
        message.setText(getString(R.string.permission_guide_message, TextUtils.join(", ", names)));
        findViewById(R.id.permission_guide_settings).setOnClickListener(v -> {
            // RESULT_OK is set only when openAppSettings reports success; otherwise the default
            // result, RESULT_CANCELED, goes back. The guide closes in both cases.
            if (PermissionSettings.openAppSettings(this)) {
                setResult(RESULT_OK);
            }
            finish();
        });
        findViewById(R.id.permission_guide_close).setOnClickListener(v -> finish());
    }
}
