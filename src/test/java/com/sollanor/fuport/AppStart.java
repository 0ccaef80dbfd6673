/*
 * Starts the app inside Robolectric and models the system's activity task, so tests can drive it
 * with real touches. launch prepares the device, the app server and its hosts, then brings up
 * LoadingActivity; startApp taps the consent dialog and follows the start to MainActivity. All
 * activities go through bringUp, comeBack and deliver, which share the static task list and mirror
 * the system's pause, stop, restart and destroy order. The idle handler calls comeBack whenever
 * the main looper goes idle, and follow picks up each started intent. The helpers tap, swipeLeft,
 * hold, await, windows and shot act on whatever is on screen.
 */
package com.sollanor.fuport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.imagepipeline.ShadowJpegTranscoder;
import com.facebook.imagepipeline.ShadowNativeMemoryChunk;
import com.lm.camerabase.env.CameraConfig;
import com.lm.cvlib.jni.ShadowLMDetector;
import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.sollanor.fuport.core.camera.MultiCameraFragment;
import com.sollanor.fuport.decorate.ShadowSurfaceGLView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import standin.appserver.AppServer;

/**
 * The app started as a user starts it, for tests and for the start command (RunApp): the device
 * Robolectric stands in for, ShellApplication, the launcher LoadingActivity and its consent dialog,
 * a real tap on "Agree", then MainActivity with its camera page.
 * <p>
 * The application is created lazily, so the device (storage, free space, cameras) is set up before
 * ShellApplication starts. The app-server stand-in runs on a free loopback port, and the app's own
 * host setting ({@link UrlHostManagerV2#updateApiDomains}) points every domain type at it before
 * "Agree" sends the first requests.
 * <p>
 * A start leaves its state in the app's static fields, so a class that extends this one names itself
 * in {@code @Config(instrumentedPackages = ...)}: that gives it a Robolectric sandbox of its own
 * (the lists are merged with this class's). Start once per test method, and check related jobs
 * after one start. Robolectric keeps each sandbox to the end of its JVM, so these tests are one
 * category, which Surefire runs with a fresh JVM for each class (pom.xml, execution app-start).
 */
@Category(AppStart.class)
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellApplication.class, shadows = {ShadowLMDetector.class, ShadowNativeMemoryChunk.class, ShadowJpegTranscoder.class, ShadowReadableMuxer.class, ShadowEncoderSurface.class,
        ShadowPreviewSurface.class, ShadowCameraFrames.class, ShadowServiceProcess.class, ShadowSurfaceGLView.class, ShadowPermissionScreen.class,
        ShadowSystemActivities.class},
        instrumentedPackages = {"com.lemon.media", "com.facebook.imagepipeline.memory", "com.facebook.imagepipeline.nativecode",
                "com.sollanor.fuport.common.ffmpeg.FFmpegCommandService", "com.lemon.libgraphic"})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppStart {
    /** The domain types whose hosts UrlHostManagerV2 keeps. */
    private static final String[] DOMAIN_TYPES = {"new_content", "content", "configure", "upload", "account", "abtest"};

    /** The activities this start brought up, bottom first, as the system's task keeps them. */
    private static final List<ActivityController<? extends Activity>> task = new ArrayList<>();

    /** The app-server stand-in of this start. */
    protected AppServer server;

    /** The data folder the stand-in serves; a test may point it at a copy of its own before {@link #startApp}. */
    protected File serverData = new File("stubs/standin/appserver/data");

    /** Sets up the device, starts the app from its launcher, agrees and returns the main screen. */
    protected MainActivity startApp() throws IOException {
        // launch returns LoadingActivity after its setup, by which time the consent dialog, if the
        // app shows one, is already up.
        Activity loading = launch();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        // When no dialog is showing, the start goes on without a tap.
        if (consent != null && consent.isShowing()) {
            // The tap goes through the window's root at the button's centre, so whatever covers
            // the button would take it instead.
            tap(consent.getButton(AlertDialog.BUTTON_POSITIVE));
        }
        // a page the start opens before the main screen (an upgrade prompt, say) is started again after it, for the test to follow
        List<Intent> earlier = new ArrayList<>();
        // Each started intent that is not for MainActivity, including an implicit one with no
        // component, is taken off the queue and kept. The wait ends once MainActivity's intent is
        // next in line.
        await(() -> {
            Intent next = shadowOf(loading).peekNextStartedActivity();
            if (next != null && (next.getComponent() == null || !MainActivity.class.getName().equals(next.getComponent().getClassName()))) {
                earlier.add(shadowOf(loading).getNextStartedActivity());
                return false;
            }
            return next != null;
        });
        // follow consumes MainActivity's intent and brings it up over LoadingActivity.
        MainActivity main = (MainActivity) follow(loading);
        for (Intent intent : earlier) {
            // These are started from the application, so a later follow finds them through its
            // fallback to the application's queue.
            loading.getApplication().startActivity(intent);
        }
        // The camera page must exist and have its view before the main screen is handed back.
        await(() -> cameraPage(main) != null && cameraPage(main).getView() != null);
        return main;
    }

    /** Waits as long as a microphone takes to record the samples, then answers the read's size. */
    private static int paced(AudioRecord record, int size, int samples) {
        try {
            // Sleep in ms is 1000 × samples / (rate × channels); for example, 4410 samples at
            // 44100 Hz mono give 100 ms. Math.max keeps a rate of 0 from dividing by zero.
            Thread.sleep(1000L * samples / Math.max(1, record.getSampleRate() * record.getChannelCount()));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the recording thread can still see it.
            Thread.currentThread().interrupt();
        }
        return size;
    }

    /** Sets up the device and the app-server stand-in, starts the app and returns its launcher screen. */
    protected Activity launch() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1,048,576 blocks for the root path, of which 524,288 are free and available,
        // so free-space checks pass.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera").mkdirs(); // the phone's camera folder
        // Camera 0 faces back and is mounted at 90°, camera 1 faces front and is mounted at 270°.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // the camera preview on a TextureView, whose surface the device gives here (ShadowPreviewSurface)
        CameraConfig.useTextureView.set(true);

        Application app = RuntimeEnvironment.getApplication(); // ShellApplication starts here
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 declares OpenGL
        // ES 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // the camera page's looping animations would keep the main looper busy for ever
        Settings.Global.putFloat(app.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        // a microphone: the recording permission granted; Robolectric's AudioRecord stands in for the device,
        // its reads paced as a real microphone's (at once, the recorder queues them faster than it encodes)
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // A byte read counts two bytes for each 16-bit sample.
                return paced(record, size, size / 2);
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                return paced(record, size, size);
            }
        });
        // an accelerometer, the phone held upright (gravity along its long side): its reading goes to
        // whoever listens, every 200 ms as at SENSOR_DELAY_NORMAL
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The reading is one standard gravity along the y axis and none on x or z.
        SensorEvent upright = SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, SensorManager.GRAVITY_EARTH, 0f}).build();
        Handler reader = new Handler(Looper.getMainLooper());
        reader.post(new Runnable() {
            @Override
            public void run() {
                shadowOf(sensors).sendSensorEventToListeners(upright);
                // The runnable posts itself again, so readings continue for as long as the main
                // looper runs, each 200 ms of looper time.
                reader.postDelayed(this, 200);
            }
        });
        // as on a device, an activity the manifest does not declare can't be started
        shadowOf(app).checkActivities(true);
        // and a bind reaches the service the manifest declares (in its own process: ShadowServiceProcess)
        System.setProperty(ShadowServiceProcess.BIND_REAL_SERVICES, "true");

        // Port 0 lets the system pick a free port; baseUrl is read after start, so it carries the
        // bound port.
        server = new AppServer(serverData, 0).start();
        // init runs first so that updateApiDomains has an initialised manager to write into.
        UrlHostManagerV2.init(app);
        Map<String, Object> hosts = new HashMap<>();
        for (String type : DOMAIN_TYPES) {
            hosts.put(type, server.baseUrl());
        }
        UrlHostManagerV2.updateApiDomains(hosts);

        // The list is static, so a previous start's controllers must not stay on it.
        task.clear();
        // as the system does, once the main thread has handled what finished the top activity, the one beneath comes back
        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
            comeBack();
            // Returning true keeps the handler installed, so comeBack is checked at every idle,
            // not only the first one.
            return true;
        });
        return bringUp(Robolectric.buildActivity(LoadingActivity.class));
    }

    /**
     * Brings the activity up over the task's top, as the system does for a full-screen one: the top
     * is paused, the new one created, started and resumed, then the one beneath stopped and its state
     * saved (or destroyed if it finished).
     */
    private static <T extends Activity> T bringUp(ActivityController<T> next) {
        // The current top, which the new activity will cover.
        ActivityController<? extends Activity> beneath = task.isEmpty() ? null : task.get(task.size() - 1);
        if (beneath != null) {
            beneath.pause();
        }
        // setup creates, starts and resumes the new activity before the one beneath is stopped,
        // the same order the system uses.
        next.setup();
        if (beneath != null) {
            beneath.stop();
            // An activity that finished while it was being covered leaves the task and is
            // destroyed. One that stays keeps its state in a Bundle, as before a stop.
            if (beneath.get().isFinishing()) {
                task.remove(beneath);
                end(beneath);
            } else {
                beneath.saveInstanceState(new Bundle());
            }
        }
        task.add(next);
        return next.get();
    }

    /**
     * When the top activity has finished and started none (that one would come up over it), it is
     * paused, the one beneath restarted and resumed, and the finished one stopped and destroyed, as
     * the system does.
     */
    private static void comeBack() {
        // Nothing to do while the top is still alive. A pending started intent also stops the
        // step, because follow will bring that activity up over the top.
        if (task.isEmpty() || !top().isFinishing() || shadowOf(top()).peekNextStartedActivity() != null) {
            return;
        }
        // The finished top is paused first; it is stopped only after the one beneath has resumed.
        ActivityController<? extends Activity> finished = task.remove(task.size() - 1).pause();
        // Activities below that finished while covered are already stopped, so they are only
        // destroyed.
        while (!task.isEmpty() && top().isFinishing()) {
            end(task.remove(task.size() - 1)); // finished while covered, so stopped
        }
        if (!task.isEmpty()) {
            // The new top goes through onRestart and onStart, then onResume.
            task.get(task.size() - 1).restart().resume();
        }
        end(finished.stop());
    }

    /** Destroys the finished, stopped activity, unless it already is (Robolectric may end it on its stop). */
    private static void end(ActivityController<? extends Activity> finished) {
        // Checking first keeps destroy from running a second time on an activity that is already
        // destroyed.
        if (!finished.get().isDestroyed()) {
            finished.destroy();
        }
    }

    /** The activity on top of this start's task, or null once the app has closed. */
    protected static Activity top() {
        return task.isEmpty() ? null : task.get(task.size() - 1).get();
    }

    /** The camera page that MainActivity shows. */
    public static MultiCameraFragment cameraPage(MainActivity main) {
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Any other fragment in the container, or none, gives null.
        return page instanceof MultiCameraFragment ? (MultiCameraFragment) page : null;
    }

    /** The first shown view of the type, depth first, or null. */
    public static <T extends View> T first(View view, Class<T> type) {
        // isShown also fails when an ancestor is hidden, so views in hidden subtrees are never
        // returned.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void stopTheApp() {
        // the start installs the app's crash handler, which ends the process; other tests share this JVM
        Thread.setDefaultUncaughtExceptionHandler(null);
        System.clearProperty(ShadowServiceProcess.BIND_REAL_SERVICES);
        // server is null when launch failed before the server started.
        if (server != null) {
            server.stop();
        }
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * A real touch, as a finger gives it: down, then up, at the view's centre, dispatched to its
     * window's root, so whatever lies on top of the view at that point takes it.
     */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Example: a view at (100, 200) that is 300 wide and 80 high is touched at (250, 240).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, far short of a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The view posts its click on the up event, so the looper must run for the click to take
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown text view under view that holds text, or null. */
    public static View withText(View view, String text) {
        // contentEquals compares the characters only, so styled text matches a plain string with
        // the same characters.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger moved px to the left along the view, from its window's right edge. */
    public static void swipeLeft(View view, int px) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        // The down event lands 10 px inside the root's right edge, whatever the view's own
        // horizontal position.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, root.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart, each px/10 further left. For px = 300 on a 1080-wide root,
            // the finger goes from 1070 through 1040, 1010 and so on down to 770.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, root.getWidth() - 10 - i * px / 10f, y, 0));
        }
        // The up event is at the full distance, 400 ms after the down.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, root.getWidth() - 10 - px, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger held on the view's centre, as {@link #tap} gives it: down; once {@code held} holds, the
     * app runs for {@code time} as the clock goes by, the camera giving its frames; then up.
     */
    public static void hold(View view, BooleanSupplier held, Duration time) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger stays down until held is true, while await keeps the main looper running.
        await(held);
        long up = SystemClock.uptimeMillis() + time.toMillis();
        // Each round of await idles the main looper for 20 ms, which is what moves SystemClock up
        // to the target time.
        await(() -> SystemClock.uptimeMillis() >= up);
        // The up event carries the down time of the same gesture and the current clock.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A view of the activity's window by its resource id name, or null. */
    public static View find(Activity activity, String idName) {
        // getIdentifier answers 0 for a name that is not defined, which gives null here instead of
        // a lookup.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
    }

    /**
     * Starts the activity that {@code from} (or the application) started last, with its intent, and
     * returns it; null when none was started.
     */
    public static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            // Starts made from the application, as startApp does, are recorded on the application,
            // not on the activity.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            // An implicit intent is resolved through the package manager; when no activity
            // matches, null is returned.
            ResolveInfo info = from.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                return null;
            }
            name = info.activityInfo.name;
        }
        try {
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            // An activity already in the task may take the intent; otherwise a new one comes up
            // over the top.
            Activity next = deliver(type, intent);
            if (next == null) {
                next = bringUp(Robolectric.buildActivity(type, intent));
            }
            // Runs what the new or reused activity posted while starting.
            shadowOf(Looper.getMainLooper()).idle();
            return next;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An intent for an activity already in the task, as the system handles it by the intent's flags and
     * the activity's launch mode: CLEAR_TOP (or singleTask) finishes the activities above it; with
     * SINGLE_TOP (or launch mode singleTop, singleTask) it then comes back and takes the intent
     * (onNewIntent, paused before and resumed after), else it is finished too and a new one comes up;
     * SINGLE_TOP alone hands the intent to the top if that is of the class. Answers the activity that
     * took the intent, or null when a new one is to be brought up.
     */
    private static Activity deliver(Class<? extends Activity> type, Intent intent) {
        ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        int mode = info == null ? ActivityInfo.LAUNCH_MULTIPLE : info.launchMode;
        // singleTask implies CLEAR_TOP; any launch mode other than standard implies SINGLE_TOP.
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
        int at = task.size() - 1;
        while (at >= 0 && (task.get(at).get().getClass() != type || task.get(at).get().isFinishing())) {
            // Without CLEAR_TOP only the top is examined: at jumps to -1 after the first mismatch.
            // A finishing instance never counts as a match.
            at = clearTop ? at - 1 : -1;
        }
        // With no match, or with a standard launch and neither flag, a new instance is brought up.
        if (at < 0 || !clearTop && !singleTop) {
            return null;
        }
        // Example: task [Loading, Main, X] with an intent for Main that has only CLEAR_TOP, so at
        // = 1. X and Main are both marked finished, Main is ended, and null is returned; bringUp
        // then ends X beneath the new Main.
        ActivityController<? extends Activity> existing = task.get(at);
        // With singleTop the matching activity itself is spared, and only those above it are
        // marked.
        for (int i = task.size() - 1; i >= at + (singleTop ? 1 : 0); i--) {
            ReflectionHelpers.setField(task.get(i).get(), "mFinished", true); // the system finishes it, not the app's finish()
        }
        // The top is skipped here because it is still resumed; comeBack or bringUp ends it in the
        // proper order.
        for (int i = task.size() - 2; i >= at; i--) {
            if (task.get(i).get().isFinishing()) {
                end(task.remove(i)); // covered, so stopped
            }
        }
        if (!singleTop) {
            return null;
        }
        comeBack(); // when the top was cleared, the existing one comes back
        // Robolectric's newIntent pauses the activity, delivers onNewIntent, then resumes it.
        existing.newIntent(intent);
        return existing.get();
    }

    /** Runs the main looper and waits, up to 60 s (a 2-core machine is slow), until the condition holds; fails if it doesn't. */
    public static void await(BooleanSupplier condition) {
        // The limit is wall-clock time, independent of the looper's clock.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            // Looper time moves 20 ms per round, and the real sleep lets background threads catch
            // up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A condition still false after 60 s fails here as an assertion.
        assertTrue(condition.getAsBoolean());
    }

    /** The picture that a save writes to the file, once whole: the file is there before its last bytes. */
    public static Bitmap picture(File file) {
        // The array lets the lambda store the bitmap it decoded.
        Bitmap[] picture = new Bitmap[1];
        // decodeFile answers null while the file is still incomplete, so the wait goes on until
        // the data decodes.
        await(() -> (picture[0] = BitmapFactory.decodeFile(file.getPath())) != null);
        return picture[0];
    }

    /** The shown windows of the activity (its own, then its dialogs and pop-ups), bottom first. */
    public static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context context = root.getContext();
            // Dialog and pop-up contexts can wrap the activity, so wrappers are unwrapped until an
            // Activity or a plain context is reached.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // The decor view also appears among the window views, and contains keeps it from being
            // added twice.
            if (context == activity && root.isShown() && !windows.contains(root)) {
                windows.add(root);
            }
        }
        return windows;
    }

    /** Writes a PNG of the activity's windows under target/screenshots (or -Dscreenshots.dir). */
    public static File shot(Activity activity, String name) throws IOException {
        View window = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a size of 0, so a window that is not laid out still yields a
        // 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows(activity)) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            // Each window is drawn at its screen position, so a dialog sits where it shows over
            // the activity.
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File(System.getProperty("screenshots.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream file = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        return out;
    }
}
