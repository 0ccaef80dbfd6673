/*
 * Keeps two static sets of scene names that link requests to later checks. A scene counts as
 * requesting from just before request adds its fragment until onAnswer runs, and as denied
 * whenever its last outcome left a permission ungranted. request splits the asked permissions into
 * granted and missing. It answers at once when nothing is missing or no FragmentActivity can ask;
 * otherwise it hands its state to a RequestFragment. The fragment asks the system in onCreate, and
 * its result callback passes everything to onAnswer, which sorts the answers, updates the sets,
 * opens the guide and calls the listener last.
 */
package com.lm.components.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lm.components.permission.callback.PermissionCallback;
import com.lm.components.permission.callback.PermissionListener;
import com.lm.components.permission.callback.PermissionSet;
import com.lm.components.permission.settings.PermissionSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Runtime permission checks and requests. A request asks the system for the permissions that are
 * not granted yet, through a headless fragment of the requesting activity; the answer is reported
 * to {@link PermissionManager#listener}, permissions denied for good open the permission guide,
 * and the listener gets the granted and denied sets.
 */
public final class PermissionChecker {
    /**
     * Answers that carry any other code are ignored in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 0x7e1;
    private static final String FRAGMENT_TAG = "permission_checker";

    /**
     * Synchronized sets, so scene checks from other threads see consistent contents; a scene is
     * added to requestingScenes in request and removed in onAnswer.
     */
    private static final Set<String> requestingScenes = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> deniedScenes = Collections.synchronizedSet(new HashSet<String>());

    private PermissionChecker() {
    }

    /** Opens this app's system settings page. */
    public static final class Settings extends PermissionSettings {
    }

    // ---- checks

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static boolean hasPermission(Context context, String permission) {
        // A null context gives false instead of an exception.
        return context != null && checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(String permission) {
        // Falls back to PermissionManager's application; if that is null, the check gives false.
        return hasPermission(PermissionManager.getApplication(), permission);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array returns true.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermissions(Context context, String[] permissions) {
        return hasPermissions(context, permissions);
    }

    /** "android.permission.WRITE_EXTERNAL_STORAGE" is reported as "write_external_storage". */
    public static String getReportName(String permission) {
        if (permission == null) {
            return "";
        }
        // With no dot, lastIndexOf gives -1 and the whole name is lowercased; Locale.US keeps the
        // case mapping the same under every device locale, Turkish included.
        return permission.substring(permission.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    // ---- scene state

    public static boolean isRequesting(String scene) {
        return requestingScenes.contains(scene);
    }

    /** Whether the last request of the scene ended with a permission denied. */
    public static boolean isPermissionDenied(String scene) {
        return deniedScenes.contains(scene);
    }

    public static boolean isDenied(String scene) {
        return isPermissionDenied(scene);
    }

    /** Whether an action of the scene must wait: its request is still open. */
    public static boolean shouldIntercept(String scene) {
        return isRequesting(scene);
    }

    // ---- requests

    public static void request(PermissionRequest request, PermissionListener listener) {
        // The application context serves only the grant check; asking the user still needs
        // request.activity.
        Context context = request.activity != null ? request.activity : PermissionManager.getApplication();
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> missing = new ArrayList<>();
        // Asking for CAMERA and RECORD_AUDIO with CAMERA already granted gives granted [CAMERA]
        // and missing [RECORD_AUDIO].
        for (String permission : request.permissions) {
            (hasPermission(context, permission) ? granted : missing).add(permission);
        }
        // When nothing is missing, including an empty permission list, no dialog is shown, the
        // scene is no longer denied and the listener hears at once.
        if (missing.isEmpty()) {
            deniedScenes.remove(request.scene);
            deliver(listener, new PermissionSet(granted));
            return;
        }
        Activity activity = request.activity;
        // A null activity also fails instanceof, so a request made without an activity ends here,
        // with every missing permission reported as denied.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            // nobody to ask the user through
            deniedScenes.add(request.scene);
            deliver(listener, new PermissionSet(granted, missing, null));
            return;
        }
        // Marked before the fragment exists, so shouldIntercept is already true when request
        // returns.
        requestingScenes.add(request.scene);
        PermissionEventListener events = PermissionManager.listener;
        if (events != null) {
            for (String permission : missing) {
                events.onRequestShow(permission, request.scene);
            }
        }
        // The fragment gets its state through fields. commitNow adds it synchronously, so its
        // onCreate, which asks the system, can run before request returns.
        RequestFragment fragment = new RequestFragment();
        fragment.request = request;
        fragment.granted = granted;
        fragment.missing = missing;
        fragment.listener = listener;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitNow();
    }

    /**
     * requestPermission, requestPermissions and check all run request unchanged.
     */
    public static void requestPermission(PermissionRequest request, PermissionListener listener) {
        request(request, listener);
    }

    public static void requestPermissions(PermissionRequest request, PermissionListener listener) {
        request(request, listener);
    }

    public static void check(PermissionRequest request, PermissionListener listener) {
        request(request, listener);
    }

    private static void deliver(PermissionListener listener, PermissionSet result) {
        // A null listener drops the result, but the scene sets are updated all the same.
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /** Handles the system's answer to one request. */
    static void onAnswer(Activity activity, PermissionRequest request, List<String> granted,
                         String[] asked, int[] results, PermissionListener listener) {
        // Cleared first, so shouldIntercept is already false when any event or the listener runs.
        requestingScenes.remove(request.scene);
        ArrayList<String> allGranted = new ArrayList<>(granted);
        ArrayList<String> denied = new ArrayList<>();
        ArrayList<String> deniedForGood = new ArrayList<>();
        PermissionEventListener events = PermissionManager.listener;
        for (int i = 0; i < asked.length; i++) {
            // results may be shorter than asked, and a missing entry counts as denied. With the
            // empty arrays of an interrupted request, the loop does nothing and only the earlier
            // grants are reported.
            boolean success = i < results.length && results[i] == PackageManager.PERMISSION_GRANTED;
            // After a denial, a false rationale flag means the system will no longer show the
            // dialog, so the permission is denied for good, for example after the user ticked
            // "don't ask again".
            boolean noLongerShow = !success
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, asked[i]);
            (success ? allGranted : denied).add(asked[i]);
            if (noLongerShow) {
                deniedForGood.add(asked[i]);
            }
            if (events != null) {
                events.onRequestResult(asked[i], request.scene, success, noLongerShow);
            }
        }
        // Only the answers in this call decide the denied state; permissions granted before the
        // dialog cannot make the scene denied.
        if (denied.isEmpty()) {
            deniedScenes.remove(request.scene);
        } else {
            deniedScenes.add(request.scene);
        }
        if (!deniedForGood.isEmpty()) {
            // The request's own guide callback comes first; the global event listener shows the
            // guide only when the request has none.
            PermissionCallback guide = request.guideCallback();
            if (guide != null) {
                guide.requestPermissions(deniedForGood, request);
            } else if (events != null) {
                events.showPermissionGuide(deniedForGood, request);
            }
        }
        // The listener comes last, after the scene sets and the events reflect this answer.
        deliver(listener, new PermissionSet(allGranted, denied, null));
    }

    /** Headless fragment that asks the system and receives its answer. */
    public static final class RequestFragment extends Fragment {
        PermissionRequest request;
        List<String> granted;
        List<String> missing;
        PermissionListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                // recreated by the system without its request: nothing to ask
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Only the missing permissions are asked for; the ones already granted are merged back
            // in onAnswer.
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            // request is set to null after the first answer, so a repeated delivery returns here.
            if (requestCode != REQUEST_CODE || request == null) {
                return;
            }
            // The activity is taken before the removal is committed, because onAnswer needs it for
            // the rationale check.
            Activity activity = requireActivity();
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            PermissionRequest done = request;
            request = null;
            onAnswer(activity, done, granted, permissions, grantResults, listener);
        }
    }
}
