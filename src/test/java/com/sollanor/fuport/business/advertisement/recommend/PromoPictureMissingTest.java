/*
 * Copies the server's data without the play button's answer file and points the app at the copy.
 * It then runs the photo-and-save flow. The background still downloads but the play button never
 * does. The photo lands in the save folder, and no promo page is started.
 */
package com.sollanor.fuport.business.advertisement.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.business.decorate.SaveCircleView;
import com.sollanor.fuport.common.bitmap.FileStorage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.annotation.Config;

// The promo entry's play button answered with 404 (a copy of the stand-in's data without it): the
// background still comes, a taken picture is saved and the camera page comes back, and the promo page
// stays closed.
@Config(instrumentedPackages = "com.sollanor.fuport.business.advertisement.recommend.PromoPictureMissingTest")
public class PromoPictureMissingTest extends AppStart {

    @Test
    public void aPictureTheServerLacksLeavesThePromoPageClosed() throws Exception {
        // The copy goes under target and not over the source data, so the missing file affects
        // only this test's server.
        Path data = new File("target/appserver-promo-404").toPath();
        try (Stream<Path> files = Files.walk(serverData.toPath())) {
            // Files.walk yields a directory before its contents, so each target folder exists
            // before a file is copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Relativising against the source and resolving against the copy keeps each file's
                // place; a file at recommend/a.json under the source goes to recommend/a.json
                // under the copy.
                Path to = data.resolve(serverData.toPath().relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else if (!file.endsWith("recommend/play.png.json")) {
                    // REPLACE_EXISTING lets a rerun overwrite the copy left by an earlier run
                    // instead of failing.
                    Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Reassigned before startApp so that the start uses the copy.
        serverData = data.toFile();
        MainActivity main = startApp();
        await(() -> !RecommendHelper.getRecommendDataList().isEmpty());
        RecommendData promo = RecommendHelper.getRecommendDataList().get(0);
        // The background must be done and no download may still be pending under the entry's
        // imagePath, so the save sees settled download state.
        await(() -> RecommendHelper.isBgDownloaded(promo) && !RecommendHelper.downloadingUrls.containsKey(promo.imagePath));

        View root = main.getWindow().getDecorView();
        await(() -> {
            tap(find(main, "btn_shutter"));
            return first(root, SaveCircleView.class) != null;
        });
        tap(first(root, SaveCircleView.class));
        await(() -> cameraPage(main).childFragment == null); // the picture's page closes after its save
        File[] saved = new File(FileStorage.getSavePath()).listFiles((dir, name) -> name.endsWith(".jpg"));
        // Exactly one jpg: the photo is saved even though the promo is not shown.
        assertEquals(1, saved.length);
        picture(saved[0]);
        // With the play button missing, the save starts no activity at all.
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertFalse(RecommendHelper.isPlayButtonDownloaded(promo));
    }
}
