/*
 * Tests of the Fresco-based image helpers under Robolectric. AsyncImageView is checked with real
 * loads of missing files, and createImageRequests by reading the requests it builds.
 * ImageLoader.loadImage is checked through decodingSource, which starts Fresco and, by reflection,
 * replaces ImagePipelineFactory's private mImagePipeline. The replacement's fetchDecodedImage
 * returns a SimpleDataSource that each case fills by hand. tearDown shuts Fresco down after every
 * case so neither its setup nor a replaced pipeline carries into the next.
 */
package com.ss.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.SimpleDataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.lm.components.imagecache.ImageLoader;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrescoUtilsTest {

    @After
    public void tearDown() {
        Fresco.shutDown();
    }

    static Image.UrlItem item(File file) {
        Image.UrlItem item = new Image.UrlItem();
        item.url = Uri.fromFile(file).toString();
        return item;
    }

    // Fresco 1.8.1 decodes through its native memory chunks, which the JVM host lacks, so the job
    // is followed through the URL list to the last URL's failure.
    @Test
    public void asyncImageViewTriesEachUrlOfTheImageInTurn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the JVM host has no native library folder, which SoLoader reads at Fresco's start
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        // Starts Fresco through the app's helper, with null as the second argument.
        FrescoUtils.initFrescoLib(app, null);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        AsyncImageView view = new AsyncImageView(screen.get());
        screen.get().setContentView(view);
        // The activity is brought up to visible so the view is attached to a resumed window before
        // loading.
        screen.start().resume().visible();
        // Robolectric's window stays GONE, so the platform's visibility call is made here
        view.onVisibilityAggregated(true);

        // Neither file exists in the cache directory, so a load from either URL fails.
        Image image = new Image();
        image.url_list = new ArrayList<>(Arrays.asList(
                item(new File(app.getCacheDir(), "first.png")), item(new File(app.getCacheDir(), "second.png"))));
        List<Throwable> failures = new ArrayList<>();
        view.setImage(image, new BaseControllerListener() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                failures.add(throwable);
            }
        });
        // Polls up to 200 times at 50 ms, about 10 seconds, until the first failure arrives.
        for (int i = 0; i < 200 && failures.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Exactly one failure reaches the listener, and it names second.png: the first URL's
        // failure moved the view on to the next URL instead of being reported.
        assertEquals(1, failures.size());
        assertTrue(String.valueOf(failures.get(0)), String.valueOf(failures.get(0)).contains("second.png"));
    }

    @Test
    public void localRequestsAreResizedAndSkipTheDiskCache() {
        Image single = new Image();
        single.local_uri = "file:///sdcard/a.jpg";
        Image listed = new Image();
        listed.url_list = new ArrayList<>(Arrays.asList(item(new File("/sdcard/b.jpg")), item(new File("/sdcard/c.jpg"))));

        for (Image image : Arrays.asList(single, listed)) {
            // The target is 40 by 30. A local_uri gives one request, and a url list gives one
            // request per entry, here two.
            ImageRequest[] requests = FrescoUtils.createImageRequests(image, 40, 30);
            assertEquals(image == single ? 1 : 2, requests.length);
            for (ImageRequest request : requests) {
                assertEquals(40, request.getResizeOptions().width);
                assertEquals(30, request.getResizeOptions().height);
                // Every local request carries the resize options and has the disk cache turned
                // off.
                assertFalse(request.isDiskCacheEnabled());
            }
        }
    }

    /**
     * A 4 by 4 bitmap wrapped as a full-quality decoded image. Its release does nothing, so
     * closing the reference leaves the bitmap usable.
     */
    private static CloseableReference<CloseableImage> decoded() {
        return CloseableReference.of(new CloseableStaticBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                bitmap -> { }, ImmutableQualityInfo.FULL_QUALITY, 0));
    }

    // Fresco's pipeline answers every decode request with the returned source, which the case fills.
    private static SimpleDataSource<CloseableReference<CloseableImage>> decodingSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        Fresco.initialize(app);
        SimpleDataSource<CloseableReference<CloseableImage>> decoding = SimpleDataSource.create();
        // The factory keeps its pipeline in a private field, so it is swapped by reflection after
        // Fresco has started.
        Field pipeline = ImagePipelineFactory.class.getDeclaredField("mImagePipeline");
        pipeline.setAccessible(true);
        pipeline.set(ImagePipelineFactory.getInstance(),
                new ImagePipeline(null, Collections.emptySet(), null, null, null, null, null, null, null, null) {
                    @Override
                    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest request, Object caller) {
                        // The same source is returned for every request, so the case decides what
                        // the loader sees and when.
                        return decoding;
                    }
                });
        return decoding;
    }

    // The JVM host cannot decode a progressive JPEG, so the pipeline hands over its two scans here.
    @Test
    public void aProgressiveLoadReachesTheCallbackOnlyWithTheFinalImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SimpleDataSource<CloseableReference<CloseableImage>> decoding = decodingSource();
        List<String> calls = new ArrayList<>();
        ImageLoader.loadImage(app, "http://cdn.example.com/a.jpg", new ImageLoader.LoadCallback() {
            @Override
            public void onBitmapLoaded(String uri, Bitmap bitmap) {
                calls.add("loaded " + bitmap.getWidth());
            }

            @Override
            public void onLoadFailed() {
                calls.add("failed");
            }
        });

        // An intermediate result (isFinal false) must not reach the callback.
        decoding.setResult(decoded(), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), calls);
        // The final result reaches it once, with the 4-pixel-wide bitmap.
        decoding.setResult(decoded(), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded 4"), calls);
    }

    @Test
    public void aLoadedBitmapOutlivesThePipelinesReference() throws Exception {
        SimpleDataSource<CloseableReference<CloseableImage>> decoding = decodingSource();
        List<Bitmap> loaded = new ArrayList<>();
        ImageLoader.loadImage(RuntimeEnvironment.getApplication(), "http://cdn.example.com/a.jpg", new ImageLoader.LoadCallback() {
            @Override
            public void onBitmapLoaded(String uri, Bitmap bitmap) {
                loaded.add(bitmap);
            }

            @Override
            public void onLoadFailed() {
            }
        });
        // This reference recycles its bitmap on release, and the data source is given a clone of
        // it.
        CloseableReference<CloseableImage> cached = CloseableReference.of(new CloseableStaticBitmap(
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Bitmap::recycle, ImmutableQualityInfo.FULL_QUALITY, 0));
        decoding.setResult(cached.clone(), true);
        shadowOf(Looper.getMainLooper()).idle();
        // the memory cache drops the image and its pool takes the bitmap back
        cached.close();

        // The bitmap passed to the callback must still not be recycled after the reference kept
        // here is closed.
        assertEquals(1, loaded.size());
        assertFalse(loaded.get(0).isRecycled());
    }
}
