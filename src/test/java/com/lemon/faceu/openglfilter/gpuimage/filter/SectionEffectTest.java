package com.lemon.faceu.openglfilter.gpuimage.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.openglfilter.gpuimage.config.FilterConfigCodec;
import com.lemon.faceu.openglfilter.gpuimage.config.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.FlaggedStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.SecondTextureStickerFilter;
import com.lm.camerabase.detect.DetectResult;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SectionEffectTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static String sticker(String type, String folder, int maxCount) {
        return "{\"type\":\"" + type + "\",\"showTop\":1,\"folderName\":\"" + folder + "\",\"width\":100,\"height\":100,"
                + "\"frames\":2,\"frameDuration\":40,\"triggerType\":2,\"looping\":1,\"showUtilFinish\":0,\"maxcount\":" + maxCount + "}";
    }

    private static final String PARAMS = "{\"filterlist\":["
            + "{\"name\":\"a\",\"type\":\"dsticker\",\"data\":" + sticker("C", "a", 1) + "},"
            + "{\"name\":\"b\",\"type\":\"dsticker\",\"data\":" + sticker("V", "b", 2) + "}],"
            + "\"sections\":[{\"sectionname\":\"idle\",\"tips\":\"open your mouth\",\"duration\":-1,\"filterlist\":[\"a\"]},"
            + "{\"sectionname\":\"open\",\"tips\":\"\",\"duration\":3,\"filterlist\":[\"b\"]}],"
            + "\"statemachine\":[{\"oldsection\":\"idle\",\"triggerType\":0,\"newsection\":\"open\"},"
            + "{\"oldsection\":\"open\",\"triggerType\":4,\"newsection\":\"idle\",\"sectionduration\":60000}],"
            + "\"initsection\":\"idle\"}";

    @Test
    public void anEffectFolderBuildsASectionGroupThatSwitchesSectionsOnATrigger() throws Exception {
        (FilterCore.instance = new FilterCore()).init(RuntimeEnvironment.getApplication(), null);
        File dir = tmp.newFolder("effect");
        Files.write(new File(dir, "params.txt").toPath(), PARAMS.getBytes("UTF-8"));

        EffectInfo2 config = FilterConfigCodec.parseParamsFile(dir.getPath());
        FilterGroup group = GroupFactory.create(RuntimeEnvironment.getApplication().getAssets(), dir.getPath(), config);
        List<String> tips = new ArrayList<>();
        List<Integer> drawModes = new ArrayList<>();
        List<Integer> levels = new ArrayList<>();
        group.setSectionListener((mode, hint, stage, level, flags, info) -> {
            tips.add(hint);
            drawModes.add(mode);
            levels.add(level);
        });

        group.init();
        group.onOutputSizeChanged(720, 1280);
        assertEquals("open your mouth", tips.get(0));
        assertEquals(1, (int) drawModes.get(0));
        assertEquals(65535, (int) levels.get(0));
        List<GPUImageFilter> filters = group.getFilters();
        assertEquals(1, filters.size());
        assertTrue(filters.get(0) instanceof SecondTextureStickerFilter);

        DetectResult frame = new DetectResult();
        frame.faceCount = 1;
        group.updateFrameData(frame, 720, 1280);
        group.onPreDraw();
        assertTrue(group.getFilters().get(0) instanceof SecondTextureStickerFilter);

        frame.faceAction = 4; // mouth open
        group.updateFrameData(frame, 720, 1280);
        group.onPreDraw();
        int last = tips.size() - 1;
        assertEquals("", tips.get(last));
        assertEquals(2, (int) drawModes.get(last));
        assertEquals(3, (int) levels.get(last));
        assertEquals(1, group.getFilters().size());
        assertTrue(group.getFilters().get(0) instanceof FlaggedStickerFilter);

        // the way back is timed (60 s), so closing the mouth keeps the section
        frame.faceAction = 0;
        group.updateFrameData(frame, 720, 1280);
        group.onPreDraw();
        assertTrue(group.getFilters().get(0) instanceof FlaggedStickerFilter);
        group.destroy();
    }

    @Test
    public void theParamsFileKeysDecideTheEffectTypeInOrderAndWithoutAFileTheIdDoes() throws Exception {
        File dir = tmp.newFolder("typed");
        File params = new File(dir, "params");
        Files.write(params.toPath(), "{\"sections\":[],\"params\":[]}".getBytes("UTF-8"));
        assertEquals(4, FilterConfigCodec.getParamType(dir.getPath(), 1));
        Files.write(params.toPath(), "{\"params\":[],\"itemList\":[]}".getBytes("UTF-8"));
        assertEquals(2, FilterConfigCodec.getParamType(dir.getPath(), 1));
        Files.write(params.toPath(), "{\"other\":1}".getBytes("UTF-8"));
        assertEquals(0, FilterConfigCodec.getParamType(dir.getPath(), 1));
        assertEquals(5, FilterConfigCodec.getParamType(dir.getPath(), 50246));
        // params.txt wins over params
        Files.write(new File(dir, "params.txt").toPath(), "{\"type\":\"pi\"}".getBytes("UTF-8"));
        assertEquals(9, FilterConfigCodec.getParamType(dir.getPath(), 1));

        File empty = tmp.newFolder("empty");
        assertEquals(6, FilterConfigCodec.getParamType(empty.getPath(), 10017));
        assertEquals(8, FilterConfigCodec.getParamType(empty.getPath(), 1));
    }
}
