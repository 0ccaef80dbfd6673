/*
 * Answers web page file upload requests by launching camera, camcorder, sound recorder or content
 * picker activities, and supplies the video loading spinner. onShowFileChooser stores the page's
 * callback, checks camera and storage permissions and calls launchCapture, which builds a capture
 * or chooser intent and starts it with request code 1024 through the fragment if one is held, else
 * through the activity. The result does not come back here: AdBrowserActivity.onActivityResult
 * reads capturePath, the callbacks and chooserFallback from these package-private fields and
 * clears them. Each request overwrites this shared state, so one upload can be pending at a time.
 */
package com.sollanor.fuport.business.web.webjs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.sollanor.fuport.common.appstate.FuCore;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionRequest;
import com.lm.components.permission.callback.PermissionListener;
import com.lm.components.permission.callback.PermissionSet;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * @describe 页面内容改变的回调
 */
public class AdChromeClient extends WebChromeClient {
    /**
     * Absolute path of the photo the camera was asked to write; cleared before each launch, set by
     * createImageCaptureIntent, and checked for existence when the result arrives.
     */
    String capturePath;
    /**
     * Single-Uri upload callback, answered in AdBrowserActivity when the multi-Uri path is not
     * taken.
     */
    ValueCallback<Uri> fileCallback;
    /**
     * Multi-Uri callback from onShowFileChooser; it is answered once and then nulled by the
     * activity.
     */
    ValueCallback<Uri[]> filesCallback;
    /**
     * True while the generic chooser opened after a missing capture app is showing, so cancelling
     * it only resets this flag.
     */
    boolean chooserFallback;
    /**
     * Weak references keep this client from holding the activity or fragment alive; either may be
     * gone when a view or launch is needed.
     */
    WeakReference<Activity> mActivityRef;
    WeakReference<Fragment> fragmentRef;

    public AdChromeClient(Activity activity) {
        this.mActivityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> uriCallback, final WebChromeClient.FileChooserParams params) {
        // FileChooserParams exists only from Lollipop, so older platforms keep the default
        // handling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return super.onShowFileChooser(webView, uriCallback, params);
        }
        this.filesCallback = uriCallback;
        final String[] acceptTypes = params.getAcceptTypes();
        try {
            // An empty accept-type array throws here and lands in the catch below, which still
            // returns true.
            final String mimeType = acceptTypes[0];
            String str = "";
            // With str empty, captureType is filesystem, so launchCapture takes its chooser branch
            // instead of direct capture.
            String captureType = !TextUtils.isEmpty(str) ? str : "filesystem";
            if ("filesystem".equals(str)) {
                for (String acceptType : acceptTypes) {
                    String[] split = acceptType.split("=");
                    if (split.length == 2 && "capture".equals(split[0])) {
                        captureType = split[1];
                    }
                }
            }
            // Cleared so a path from an earlier request is not delivered; only building the image
            // capture intent sets a new one.
            this.capturePath = null;
            // Only the three media wildcards go through permission-checked capture; any other
            // type, such as application/pdf or an empty string, opens the generic chooser.
            if (mimeType.equals("image/*") || mimeType.equals("video/*") || mimeType.equals("audio/*")) {
                if (PermissionChecker.hasPermissions(FuCore.mContext, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                    launchCapture(mimeType, captureType);
                } else {
                    final String requestedCaptureType = captureType;
                    PermissionRequest request = PermissionRequest.of("album", new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"});
                    request.activity = this.mActivityRef.get();
                    PermissionChecker.requestPermissions(request, new PermissionListener() {
                        @Override
                        public final void onResult(PermissionSet set) {
                            // Both permissions must be granted; if either is refused, each pending
                            // callback gets null so the page's upload request ends.
                            if (set.grantedPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")
                                    && set.grantedPermissions.contains("android.permission.CAMERA")) {
                                launchCapture(mimeType, requestedCaptureType);
                            } else {
                                if (AdChromeClient.this.filesCallback != null) {
                                    AdChromeClient.this.filesCallback.onReceiveValue(null);
                                }
                                if (AdChromeClient.this.fileCallback != null) {
                                    AdChromeClient.this.fileCallback.onReceiveValue(null);
                                }
                            }
                        }
                    });
                }
            } else {
                startActivity(createChooserIntent());
            }
        } catch (Exception ignored) {
        }
        // Returning true claims the callback for this client, whichever path ran above.
        return true;
    }

    @Override
    public View getVideoLoadingProgressView() {
        Context context;
        // The fragment's activity is preferred over the stored activity; with neither, the
        // platform default view is returned.
        if (fragmentRef == null || fragmentRef.get() == null) {
            if (mActivityRef == null || mActivityRef.get() == null) {
                context = null;
            } else {
                context = mActivityRef.get();
            }
        } else {
            context = fragmentRef.get().getActivity();
        }


        if (context != null) {
            FrameLayout frameLayout = new FrameLayout(context);
            // A full-size frame with a centred spinner.
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ProgressBar progressBar = new ProgressBar(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            frameLayout.addView(progressBar, layoutParams);
            return frameLayout;
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    /**
     * Results arrive in the fragment's or activity's onActivityResult under code 1024; if both
     * references are empty nothing is started.
     */
    private void startActivity(Intent intent) {
        if (fragmentRef != null && fragmentRef.get() != null) {
            fragmentRef.get().startActivityForResult(intent, 1024);
        } else if (mActivityRef != null && mActivityRef.get() != null) {
            mActivityRef.get().startActivityForResult(intent, 1024);
        }

    }

    final void launchCapture(String mimeType, String captureType) {
        try {
            // Maps the type to 0 for image, 1 for video and 2 for audio; each hash case also
            // checks equals, and any other type keeps -1 and launches nothing.
            byte typeIndex = -1;
            switch (mimeType.hashCode()) {
                case -661257167:
                    if (mimeType.equals("audio/*")) {
                        typeIndex = 2;
                    }
                    break;

                case 452781974:
                    if (mimeType.equals("video/*")) {
                        typeIndex = 1;
                    }
                    break;

                case 1911932022:
                    if (mimeType.equals("image/*")) {
                        typeIndex = 0;
                    }
            }

            Intent intent;
            switch (typeIndex) {
                case 0:
                    // captureType camera opens the camera directly; any other value, such as
                    // filesystem, opens a chooser whose main intent is an image picker, with the
                    // camera as an extra choice.
                    if (captureType.equals("camera")) {
                        intent = this.createImageCaptureIntent();
                        this.startActivity(intent);
                    } else {
                        intent = AdChromeClient.createChooser(this.createImageCaptureIntent());
                        intent.putExtra("android.intent.extra.INTENT", AdChromeClient.createGetContentIntent("image/*"));
                        this.startActivity(intent);
                    }
                    break;

                case 1:
                    if (captureType.equals("camcorder")) {
                        intent = AdChromeClient.createVideoCaptureIntent();
                        this.startActivity(intent);
                    } else {
                        intent = AdChromeClient.createChooser(AdChromeClient.createVideoCaptureIntent());
                        intent.putExtra("android.intent.extra.INTENT", AdChromeClient.createGetContentIntent("video/*"));
                        this.startActivity(intent);
                    }
                    break;

                case 2:
                    if (captureType.equals("microphone")) {
                        intent = AdChromeClient.createAudioCaptureIntent();
                        this.startActivity(intent);
                    } else {
                        intent = AdChromeClient.createChooser(AdChromeClient.createAudioCaptureIntent());
                        intent.putExtra("android.intent.extra.INTENT", AdChromeClient.createGetContentIntent("audio/*"));
                        this.startActivity(intent);
                    }
                    break;

                default:
                    break;
            }
        } catch (ActivityNotFoundException activityNotFoundException) {
            try {
                // If no activity handles the intent, the generic chooser is tried, and the flag
                // lets a cancel of it be handled without a callback.
                this.chooserFallback = true;
                this.startActivity(this.createChooserIntent());
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private Intent createChooserIntent() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        // Offers every openable file type with image, video and audio capture as extra choices;
        // building the image intent also sets capturePath.
        Intent chooser = createChooser(this.createImageCaptureIntent(), createVideoCaptureIntent(), createAudioCaptureIntent());
        chooser.putExtra("android.intent.extra.INTENT", intent);
        return chooser;
    }

    private static Intent createChooser(Intent... intentArr) {
        Intent intent = new Intent("android.intent.action.CHOOSER");
        // Callers add the main intent as EXTRA_INTENT; the intents given here show as extra
        // entries.
        intent.putExtra("android.intent.extra.INITIAL_INTENTS", intentArr);
        return intent;
    }

    private static Intent createGetContentIntent(String mimeType) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType(mimeType);
        return intent;
    }

    private Intent createImageCaptureIntent() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File photoDir = new File(dcimDir.getAbsolutePath() + File.separator + "ad-browser-photos");
        photoDir.mkdirs();
        // The file name is the current time in milliseconds, giving a path like
        // DCIM/ad-browser-photos/<millis>.jpg.
        this.capturePath = photoDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        // output tells the camera where to write the full image, so the result intent may carry no
        // data.
        intent.putExtra("output", getFileUri(this.capturePath));
        return intent;
    }

    private static Intent createVideoCaptureIntent() {
        return new Intent("android.media.action.VIDEO_CAPTURE");
    }

    private static Intent createAudioCaptureIntent() {
        return new Intent("android.provider.MediaStore.RECORD_SOUND");
    }

    static Uri getFileUri(String filePath) {
        // From Android N file Uris may not be shared with other apps, so a FileProvider content
        // Uri under the fixed authority is used; older versions get a plain file Uri.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(FuCore.mContext, "com.elrivik.sweetface.provider", new File(filePath)) : Uri.fromFile(new File(filePath));
    }
}
