/*
 * Drives the app by hand from a main method: JUnitCore runs the single run test, prints each
 * failure's trace and exits with 0 or 1. run launches, agrees to the consent dialog if one is
 * showing, lets the app settle and prints the top screen. In interactive mode each command is
 * followed by settle and then show, so every printed screen reflects the state after the app has
 * had time to react. show prints the visible texts and clickable views of every window of the top
 * activity, writes a numbered screenshot, and names only picture files not reported before, which
 * are tracked in saved.
 */
package com.sollanor.fuport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollanor.fuport.common.bitmap.FileStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app for a person, outside Surefire (not named *Test): `mvn -q test-compile exec:exec@run-app`.
 * The launcher screen with its consent dialog, "Agree", then the main screen: each screen's texts are
 * printed (with its shown views' bounds on the screen, as in the PNG), a PNG of it is written under
 * target/screenshots, and each new file in the app's picture folder is named. With
 * -Dinteractive=true it then reads commands: `tap <id-name>` or `tap <x> <y>` (a real touch on the
 * view, or at that point of the screen), `back`, `shot` and `quit`; the start follows each activity
 * the app starts and comes back from each it finishes.
 */
public class RunApp extends AppStart {
    private static final String COMMANDS = "commands: tap <id-name> | tap <x> <y> | back | shot | quit";
    /**
     * Holds the files show has already reported; HashSet.add returning false keeps a saved picture
     * from being printed twice.
     */
    private final Set<File> saved = new HashSet<>();
    /**
     * Counter for screenshot names, pre-incremented so the first is named 01-<activity>.
     */
    private int shots;

    public static void main(String[] args) {
        // Runs the class as a JUnit test, so the runner's setup happens before run. Failures print
        // their traces to stderr, and the exit code is 1.
        Result result = JUnitCore.runClasses(RunApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        launch();
        show();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        // Tapped only while the dialog is still showing, so a launch whose consent was given
        // earlier goes straight on to settle.
        if (consent != null && consent.isShowing()) {
            System.out.println("> tap Agree");
            tap(consent.getButton(AlertDialog.BUTTON_POSITIVE));
        }
        settle();
        show();
        // Boolean.getBoolean reads the system property interactive. Without -Dinteractive=true the
        // run ends after the two screens.
        if (!Boolean.getBoolean("interactive")) {
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println(COMMANDS);
        // Reading stops at end of input or at a quit line. A blank line splits into one empty word
        // and falls through to the usage message.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split("\\s+");
            // Two all-digit words make a tap at screen coordinates, e.g. tap 540 1200. Any other
            // second word is taken as an id name, so tap 12 alone looks up an id named 12.
            if (words[0].equals("tap") && words.length == 3 && words[1].matches("\\d+") && words[2].matches("\\d+")) {
                tapAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            } else if (words[0].equals("tap") && words.length > 1) {
                View view = findOnTop(words[1]);
                if (view == null) {
                    System.out.println("no view " + words[1]);
                    continue;
                }
                tap(view);
            } else if (words[0].equals("back")) {
                // Back is sent as a down and an up key event with the same time, to the top
                // window's root, so a showing dialog gets it rather than the activity under it.
                View root = topRoot();
                long now = SystemClock.uptimeMillis();
                root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            } else if (!words[0].equals("shot")) {
                System.out.println(COMMANDS);
                continue;
            }
            settle();
            // A null top after settling means every activity has finished, so the loop ends
            // instead of calling show on null.
            if (top() == null) {
                System.out.println("the app has closed");
                return;
            }
            show();
        }
    }

    /** A real touch at the point of the screen, to the top window (a dialog's takes every touch). */
    private void tapAt(int x, int y) {
        View root = topRoot();
        int[] at = new int[2];
        root.getLocationOnScreen(at);
        long down = SystemClock.uptimeMillis();
        // Screen points are shifted by the window's own screen offset: a dialog root at [100,600]
        // gets a tap at 540,1200 as 440,600. The up comes 50 ms after the down in event time, so
        // it reads as a tap rather than a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - at[0], y - at[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x - at[0], y - at[1], 0));
    }

    /**
     * Runs the app a moment, 2 s as the clock goes by (the device's camera and the app's threads
     * keep pace with it), following the activities it starts.
     */
    private void settle() throws InterruptedException {
        // At most 50 rounds of 40 ms, i.e. 2 s. Each round follows any activity the top one
        // started, advances the main looper's clock by 40 ms, and sleeps as long in real time so
        // other threads keep pace. It stops early once no activity is left.
        for (int i = 0; i < 50 && top() != null; i++) {
            follow(top());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(40);
        }
    }

    private List<View> topWindows() {
        return windows(top());
    }

    private View topRoot() {
        List<View> windows = topWindows();
        // The last window in the list is taken as the topmost, so a showing dialog's window
        // receives input rather than the activity's.
        return windows.get(windows.size() - 1);
    }

    private View findOnTop(String idName) {
        Activity top = top();
        // The name is tried as an app id first, then as an android id. getIdentifier gives 0 when
        // neither exists, and then no window is searched and null comes back.
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        if (id == 0) {
            id = top.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> windows = topWindows();
        // Searched from the top window down, so a dialog's view wins over a view with the same id
        // under it.
        for (int i = windows.size() - 1; id != 0 && i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private void show() throws Exception {
        Activity top = top();
        System.out.println("== " + top.getClass().getSimpleName());
        for (View root : topWindows()) {
            dump(root, "  ");
        }
        System.out.println("screenshot: " + shot(top, String.format("%02d-%s", ++shots, top.getClass().getSimpleName())));
        // listFiles gives null when the folder does not exist yet, which is treated as an empty
        // folder.
        File[] files = new File(FileStorage.getSavePath()).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (saved.add(file)) {
                System.out.println("saved: " + file + " (" + file.length() + " bytes)");
            }
        }
    }

    private static void dump(View view, String indent) {
        // A hidden view is skipped with its whole subtree, since isShown is false for every child
        // of a hidden parent.
        if (!view.isShown()) {
            return;
        }
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (text || view.isClickable()) {
            // An id whose top 8 bits are 0 is not a resource id, e.g. one generated at runtime,
            // and getResourceEntryName would throw for it, so it prints as empty.
            String id = view.getId() == View.NO_ID || view.getId() >>> 24 == 0 ? "" : view.getResources().getResourceEntryName(view.getId());
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            // Bounds print as [left,top][right,bottom] in screen pixels: a 200x80 button at 40,300
            // prints [40,300][240,380].
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + " [" + at[0] + "," + at[1] + "]["
                    + (at[0] + view.getWidth()) + "," + (at[1] + view.getHeight()) + "]" + (text ? ": " + ((TextView) view).getText() : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
