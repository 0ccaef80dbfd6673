package com.sollanor.fuport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app for a person, outside Surefire (not named *Test): `mvn -q test-compile exec:exec@run-app`.
 * The launcher screen with its consent dialog, "Agree", then the main screen: each screen's texts are
 * printed and a PNG of it is written under target/screenshots. With -Dinteractive=true it then reads
 * commands: `tap <id-name>` (a real touch), `back`, `shot` and `quit`, and follows each activity the
 * app starts.
 */
public class RunApp extends AppStart {
    private final List<Activity> screens = new ArrayList<>();
    private int shots;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RunApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        screens.add(launch());
        show();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        if (consent != null && consent.isShowing()) {
            System.out.println("> tap Agree");
            tap(consent.getButton(AlertDialog.BUTTON_POSITIVE));
        }
        settle();
        show();
        if (!Boolean.getBoolean("interactive")) {
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("commands: tap <id-name> | back | shot | quit");
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("tap") && words.length > 1) {
                View view = findOnTop(words[1]);
                if (view == null) {
                    System.out.println("no view " + words[1]);
                    continue;
                }
                tap(view);
            } else if (words[0].equals("back")) {
                View root = topRoot();
                long now = SystemClock.uptimeMillis();
                root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            } else if (!words[0].equals("shot")) {
                System.out.println("commands: tap <id-name> | back | shot | quit");
                continue;
            }
            settle();
            show();
        }
    }

    /**
     * Runs the app a moment, 2 s as the clock goes by (the device's camera and the app's threads
     * keep pace with it), then follows the activities it started and drops those it finished.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(40);
            Activity next = follow(screens.get(screens.size() - 1));
            if (next != null) {
                screens.add(next);
            }
            screens.removeIf(screen -> screen.isFinishing() && screens.size() > 1);
        }
    }

    private List<View> topWindows() {
        return windows(screens.get(screens.size() - 1));
    }

    private View topRoot() {
        List<View> windows = topWindows();
        return windows.get(windows.size() - 1);
    }

    private View findOnTop(String idName) {
        Activity top = screens.get(screens.size() - 1);
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        if (id == 0) {
            id = top.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> windows = topWindows();
        for (int i = windows.size() - 1; id != 0 && i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private void show() throws Exception {
        Activity top = screens.get(screens.size() - 1);
        System.out.println("== " + top.getClass().getSimpleName());
        for (View root : topWindows()) {
            dump(root, "  ");
        }
        System.out.println("screenshot: " + shot(top, String.format("%02d-%s", ++shots, top.getClass().getSimpleName())));
    }

    private static void dump(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID || view.getId() >>> 24 == 0 ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
