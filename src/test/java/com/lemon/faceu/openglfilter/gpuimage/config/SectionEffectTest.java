/*
 * Tests effect folders from end to end. A params JSON is written into a temporary folder and
 * parsed by FilterConfigCodec.parseParamsFile into an EffectConfig. That config is then either
 * built by GroupFactory.create into a FilterGroup, which is initialised, sized, fed DetectResult
 * frames and rendered, or written out with FilterConfigCodec.toJson and parsed again to check what
 * survives the round trip. The params name filters in filterlist, group them into sections and
 * link sections through a statemachine keyed by trigger type. One test covers getParamType, which
 * takes an effect type from the params file's keys and from an id.
 */
package com.lemon.faceu.openglfilter.gpuimage.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;
import android.util.Pair;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.openglfilter.core.GlCubeData;
import com.lemon.faceu.openglfilter.gpuimage.bgmask.BgMaskFilter;
import com.lemon.faceu.openglfilter.gpuimage.deform.DeformConfig;
import com.lemon.faceu.openglfilter.gpuimage.deform.DynamicMakeUpFilter;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionFilter;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionGroupConfig;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.AlignedStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.BlendStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.FlaggedStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.HandStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.ImageStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfoRelative;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.SecondTextureStickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.filter.EffectConfig;
import com.lemon.faceu.openglfilter.gpuimage.filter.FaceFilter;
import com.lemon.faceu.openglfilter.gpuimage.filter.GroupFactory;
import com.lemon.faceu.openglfilter.gpuimage.k.StickerFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoords;
import com.lm.camerabase.detect.DetectResult;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
    /**
     * Each test gets its own folder under this rule, removed after the test, so params files
     * written by one test never reach another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Same direct, native-order float buffer helper as the chain test, rewound so that drawing
     * starts at the first value.
     */
    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    /**
     * Builds the data object of a dsticker entry. Only the sticker type, folder and maxcount vary;
     * the size is fixed at 100 by 100, with 2 frames of 40, triggerType 2 and looping on.
     */
    private static String sticker(String type, String folder, int maxCount) {
        return "{\"type\":\"" + type + "\",\"showTop\":1,\"folderName\":\"" + folder + "\",\"width\":100,\"height\":100,"
                + "\"frames\":2,\"frameDuration\":40,\"triggerType\":2,\"looping\":1,\"showUtilFinish\":0,\"maxcount\":" + maxCount + "}";
    }

    /**
     * Two stickers in two sections. idle shows a (type C) with a tip and duration -1; open shows b
     * (type V) for duration 3. Trigger 0 moves idle to open, and trigger 4 with sectionduration
     * 60000 moves back.
     */
    private static final String PARAMS = "{\"filterlist\":["
            + "{\"name\":\"a\",\"type\":\"dsticker\",\"data\":" + sticker("C", "a", 1) + "},"
            + "{\"name\":\"b\",\"type\":\"dsticker\",\"data\":" + sticker("V", "b", 2) + "}],"
            + "\"sections\":[{\"sectionname\":\"idle\",\"tips\":\"open your mouth\",\"duration\":-1,\"filterlist\":[\"a\"]},"
            + "{\"sectionname\":\"open\",\"tips\":\"\",\"duration\":3,\"filterlist\":[\"b\"]}],"
            + "\"statemachine\":[{\"oldsection\":\"idle\",\"triggerType\":0,\"newsection\":\"open\"},"
            + "{\"oldsection\":\"open\",\"triggerType\":4,\"newsection\":\"idle\",\"sectionduration\":60000}],"
            + "\"initsection\":\"idle\"}";

    @Test
    public void anEffectFolderBuildsASectionGroupThatDrawsAFrameAndSwitchesSectionsOnATrigger() throws Exception {
        (FilterCore.instance = new FilterCore()).init(RuntimeEnvironment.getApplication(), null);
        File dir = tmp.newFolder("effect");
        // Named params.txt here, while the other tests write params; the getParamType test shows
        // params.txt is the one read when both exist.
        Files.write(new File(dir, "params.txt").toPath(), PARAMS.getBytes("UTF-8"));

        EffectConfig config = FilterConfigCodec.parseParamsFile(dir.getPath());
        FilterGroup group = GroupFactory.create(RuntimeEnvironment.getApplication().getAssets(), dir.getPath(), config);
        List<String> tips = new ArrayList<>();
        List<Integer> drawModes = new ArrayList<>();
        List<Integer> levels = new ArrayList<>();
        // Records the hint, draw mode and level of every section change. The first entry belongs
        // to the initial section and the last entry to the latest transition.
        group.setSectionListener((mode, hint, stage, level, flags, info) -> {
            tips.add(hint);
            drawModes.add(mode);
            levels.add(level);
        });

        group.init();
        group.onOutputSizeChanged(720, 1280);
        // By the time the group is initialised and sized, the initial section has already been
        // reported: idle's tip, mode 1 and level 65535 for its -1 duration.
        assertEquals("open your mouth", tips.get(0));
        assertEquals(1, (int) drawModes.get(0));
        assertEquals(65535, (int) levels.get(0));
        List<GPUImageFilter> filters = group.getFilters();
        // The chain holds only the active section's filters. idle lists just a, whose type C entry
        // is expected to become one SecondTextureStickerFilter.
        assertEquals(1, filters.size());
        assertTrue(filters.get(0) instanceof SecondTextureStickerFilter);

        FloatBuffer cube = buffer(GlCubeData.CUBE);
        FloatBuffer coords = buffer(TextureCoords.TEXTURE_NO_ROTATION);
        DetectResult frame = new DetectResult();
        frame.faceCount = 1;
        group.updateFrameData(frame, 720, 1280);
        // A frame with one face is enough to draw idle's sticker; as the only filter it draws
        // first and records (9, 0) from the second argument.
        group.renderFilterChain(5, 9, cube, coords);
        GPUImageFilter idle = group.getFilters().get(0);
        assertTrue(idle instanceof SecondTextureStickerFilter);
        assertEquals(0, idle.drawOrder);
        assertEquals(new Pair<>(9, 0), idle.dimensions);

        frame.faceAction = 4; // mouth open
        group.updateFrameData(frame, 720, 1280);
        // faceAction 4 is expected to take the idle-to-open transition, the one with triggerType
        // 0. The listener then reports open's empty tip, mode 2 and level 3, which is open's
        // duration.
        group.renderFilterChain(5, 9, cube, coords);
        int last = tips.size() - 1;
        assertEquals("", tips.get(last));
        assertEquals(2, (int) drawModes.get(last));
        assertEquals(3, (int) levels.get(last));
        // The transition replaces the section's filters rather than adding to them, so the chain
        // still has a single filter, now b's FlaggedStickerFilter.
        assertEquals(1, group.getFilters().size());
        GPUImageFilter open = group.getFilters().get(0);
        assertTrue(open instanceof FlaggedStickerFilter);
        assertEquals(0, open.drawOrder);
        assertEquals(new Pair<>(9, 0), open.dimensions);

        // the way back is timed (60 s), so closing the mouth keeps the section
        frame.faceAction = 0;
        group.updateFrameData(frame, 720, 1280);
        group.renderFilterChain(5, 9, cube, coords);
        // After a further frame with the mouth closed, open's sticker is still the only active
        // filter.
        assertTrue(group.getFilters().get(0) instanceof FlaggedStickerFilter);
        group.destroy();
    }

    /**
     * Sticker fields shared by the later tests; unlike sticker(), maxcount is always 1 here.
     */
    private static String common(String folder) {
        return "\"folderName\":\"" + folder + "\",\"width\":100,\"height\":100,\"frames\":2,\"frameDuration\":40,"
                + "\"triggerType\":2,\"looping\":1,\"showUtilFinish\":0,\"maxcount\":1";
    }

    /**
     * Wraps data as one filterlist entry. data is spliced in as raw text, so it must already be a
     * JSON value.
     */
    private static String entry(String name, String type, String data) {
        return "{\"name\":\"" + name + "\",\"type\":\"" + type + "\",\"data\":" + data + "}";
    }

    /** Writes the params file into the effect's folder and parses the folder. */
    private static EffectConfig parsed(File dir, String params) throws Exception {
        Files.write(new File(dir, "params").toPath(), params.getBytes("UTF-8"));
        return FilterConfigCodec.parseParamsFile(dir.getPath());
    }

    @Test
    public void eachKindOfEntryInTheParamsBuildsItsFilter() throws Exception {
        (FilterCore.instance = new FilterCore()).init(RuntimeEnvironment.getApplication(), null);
        File dir = tmp.newFolder("kinds");
        // The face shapechange entry names the folder face, so that folder gets a glsl file with
        // an empty main before the group is built.
        new File(dir, "face").mkdirs();
        Files.write(new File(dir, "face/glsl").toPath(), "void main() {}".getBytes("UTF-8"));
        StringBuilder points = new StringBuilder();
        // Writes 212 numbers, each i mod 7, for the makeup triangle's resFacePoints; the makeup
        // round-trip test shows 212 numbers read as 106 points.
        for (int i = 0; i < 212; i++) {
            points.append(i == 0 ? "" : ",").append(i % 7);
        }
        // Layout shared by the rel and hand stickers: left and top placement with offsets 0.1 and
        // 0.2, the anchor at the centre and no hidden ratios.
        String pos = "\"layout\":{\"pos\":{\"horiz\":\"left\",\"vert\":\"top\",\"horizOffset\":0.1,\"vertOffset\":0.2},"
                + "\"anchor\":{\"x\":0.5,\"y\":0.5},\"hiddenRatios\":[]}";
        // Eight entries, one per kind, all listed in the single section all. The only statemachine
        // transition, on trigger 999, leads from all back to all.
        String params = "{\"filterlist\":["
                + entry("d1", "dsticker", "{\"type\":\"D\",\"alignIndexLst\":[43,46],\"alignX\":50,\"alignY\":50,"
                        + "\"scaleWidth\":100,\"leftIndex\":0,\"rightIndex\":32," + common("d1") + "}") + ","
                + entry("d2", "dsticker", "{\"type\":\"D\",\"alignIndexLst\":[46],\"alignX\":50,\"alignY\":50,"
                        + "\"scaleWidth\":100,\"leftIndex\":0,\"rightIndex\":32," + common("d2") + "}") + ","
                + entry("rel", "dsticker", "{\"type\":\"A\"," + pos + "," + common("rel") + "}") + ","
                + entry("hand", "dsticker", "{\"type\":\"H\",\"scaleWidth\":80," + pos + "," + common("hand") + "}") + ","
                + entry("bg", "dsticker", "{\"type\":\"B\"," + common("bg") + "}") + ","
                + entry("face", "shapechange", "{\"foldername\":\"face\",\"maxcount\":1,\"resloadtype\":0,\"audio\":\"\","
                        + "\"soundPlayMode\":0,\"triggerType\":2,\"pointindexarray\":[[46]],\"timeparam\":[0,0,0,0,0,0,0,0],"
                        + "\"reslist\":[]}") + ","
                + entry("makeup", "makeup", "{\"resloadtype\":0,\"foldername\":\"makeup\",\"maxcount\":1,\"triangles\":[{"
                        + "\"frames\":3,\"frameDuration\":40,\"vertexIndexes\":[0,1,2],\"resFacePoints\":[" + points + "]}]}") + ","
                + entry("warp", "distortion", "{\"foldername\":\"warp\",\"steps\":[{\"foldername\":\"s1\",\"fragmentShader\":\"f\","
                        + "\"vertexShader\":\"v\",\"reslist\":[]},{\"foldername\":\"s2\",\"fragmentShader\":\"f\","
                        + "\"vertexShader\":\"v\",\"reslist\":[]}]}")
                + "],\"sections\":[{\"sectionname\":\"all\",\"tips\":\"\",\"duration\":-1,"
                + "\"filterlist\":[\"d1\",\"d2\",\"rel\",\"hand\",\"bg\",\"face\",\"makeup\",\"warp\"]}],"
                + "\"statemachine\":[{\"oldsection\":\"all\",\"triggerType\":999,\"newsection\":\"all\"}],"
                + "\"initsection\":\"all\"}";

        EffectConfig config = parsed(dir, params);
        // The warp entry's two steps each become one distortion config.
        assertEquals(2, ((DistortionGroupConfig)
                config.options.get("warp").value).distortionConfigs.size());
        FilterGroup group = GroupFactory.create(RuntimeEnvironment.getApplication().getAssets(), dir.getPath(), config);
        group.init();
        group.onOutputSizeChanged(720, 1280);

        // Collects the filter classes in chain order. rel (A) becomes BlendStickerFilter, hand (H)
        // HandStickerFilter, bg (B) BgMaskFilter, face FaceFilter, makeup DynamicMakeUpFilter and
        // warp DistortionFilter, giving seven filters for eight entries.
        List<Class<?>> kinds = new ArrayList<>();
        for (GPUImageFilter filter : group.getFilters()) {
            kinds.add(filter.getClass());
        }
        // the two image stickers in a row share one sticker filter
        assertEquals(Arrays.asList(
                StickerFilter.class,
                BlendStickerFilter.class,
                HandStickerFilter.class,
                BgMaskFilter.class,
                FaceFilter.class,
                DynamicMakeUpFilter.class,
                DistortionFilter.class), kinds);
        // The shared StickerFilter holds one item for each merged entry, d1 and d2.
        assertEquals(2, ((StickerFilter) group.getFilters().get(0)).items.size());
        // a background sticker needs the input copied first
        assertTrue(group.useFramebuffer);
        group.destroy();
    }

    @Test
    public void aConfigWrittenBackAsJsonParsesToTheSameEffect() throws Exception {
        // No FilterCore is installed, because this test only parses and serialises and never
        // builds filters.
        File dir = tmp.newFolder("saved");
        String pos = "\"layout\":{\"pos\":{\"horiz\":\"right\",\"vert\":\"middle\",\"horizOffset\":0.1,\"vertOffset\":0.2},"
                + "\"anchor\":{\"x\":0.25,\"y\":0.75},\"hiddenRatios\":[\"F169\"],\"scale\":{\"ref\":\"width\",\"val\":0.5}}";
        // selffilter, section tips and durations, a timed transition on trigger 14 and facetips 0
        // all come back in the asserts below under other field names.
        String params = "{\"selffilter\":\"rel\",\"filterlist\":["
                + entry("d", "dsticker", "{\"type\":\"D\",\"alignIndexLst\":[43,46],\"alignX\":50,\"alignY\":60,"
                        + "\"scaleWidth\":100,\"leftIndex\":0,\"rightIndex\":32," + common("d") + "}") + ","
                + entry("rel", "dsticker", "{\"type\":\"A\"," + pos + "," + common("rel") + "}") + ","
                + entry("warp", "distortion", "{\"foldername\":\"warp\",\"fragmentShader\":\"f\",\"vertexShader\":\"v\","
                        + "\"reslist\":[\"a.png\"]}")
                + "],\"sections\":[{\"sectionname\":\"one\",\"tips\":\"hi\",\"duration\":5,\"filterlist\":[\"d\",\"rel\"]},"
                + "{\"sectionname\":\"two\",\"tips\":\"\",\"duration\":-1,\"filterlist\":[\"warp\"]}],"
                + "\"statemachine\":[{\"oldsection\":\"one\",\"triggerType\":14,\"newsection\":\"two\",\"sectionduration\":7}],"
                + "\"initsection\":\"one\",\"facetips\":0}";
        EffectConfig first = parsed(dir, params);
        // toJson output overwrites the same params file and is parsed again, so every assert
        // checks the second parse.
        EffectConfig again = parsed(dir, FilterConfigCodec.toJson(first).toString());

        // As the asserts show, description carries initsection, basePath carries selffilter, and
        // enabled is false for facetips 0.
        assertEquals("one", again.description);
        assertEquals("rel", again.basePath);
        assertEquals(false, again.enabled);
        // hints are keyed by section name: lines holds the section's filterlist, and level its
        // duration of 5.
        assertEquals(Arrays.asList("d", "rel"), again.hints.get("one").lines);
        assertEquals(5, again.hints.get("one").level);
        // stages map an old section, then a trigger type, to the transition; trigger 14 keeps its
        // target two and its sectionduration 7.
        assertEquals("two", again.stages.get("one").get(14).id);
        assertEquals(7, again.stages.get("one").get(14).duration);
        // The D sticker keeps alignIndexLst as frameIndices, alignY 60 as frameHeight and
        // frameDuration 40 as sortOrder.
        ImageStickerInfo d = (ImageStickerInfo) again.options.get("d").value;
        assertEquals(Arrays.asList(43, 46), Arrays.asList(d.frameIndices[0], d.frameIndices[1]));
        assertEquals(60, d.frameHeight);
        assertEquals(2, d.priority);
        assertEquals(40, d.sortOrder);
        assertEquals(1, d.frameCount);
        assertTrue(d.isLooping);
        StickerInfoRelative rel = (StickerInfoRelative) again.options.get("rel").value;
        // right and middle come back as layout codes 2 and 6, while the anchor y of 0.75 and the
        // scale val of 0.5 keep their values.
        assertEquals(2, rel.horizLayout);
        assertEquals(6, rel.vertLayout);
        assertEquals(0.75f, rel.anchorY, 0f);
        assertEquals(0.5f, rel.scale, 0f);
        assertEquals(1, rel.anchorType);
        // "F169" alone brings "F199" along
        assertEquals(Arrays.asList("F169", "F199"), ((StickerInfoRelative) first.options.get("rel").value).framePaths);
        // A distortion entry with shaders at the top level and no steps list becomes one config;
        // reslist turns into imageNames and fragmentShader f into maskPath.
        DistortionGroupConfig warp = (DistortionGroupConfig) again.options.get("warp").value;
        assertEquals(1, warp.distortionConfigs.size());
        assertEquals(Arrays.asList("a.png"), warp.distortionConfigs.get(0).imageNames);
        assertEquals("f", warp.distortionConfigs.get(0).maskPath);
    }

    @Test
    public void anEntryOfAnUnlistedTypeIsWrittenBackAndParsesAgainWithoutData() throws Exception {
        // The lut entry has no data field; it gets the name lut and reload 1, and shares section
        // one with an ordinary sticker.
        File dir = tmp.newFolder("unlisted");
        String params = "{\"filterlist\":[" + entry("d", "dsticker", "{\"type\":\"C\"," + common("d") + "}") + ","
                + "{\"name\":\"lut\",\"type\":\"lut\",\"reload\":1}],"
                + "\"sections\":[{\"sectionname\":\"one\",\"tips\":\"\",\"duration\":-1,\"filterlist\":[\"d\",\"lut\"]}],"
                + "\"statemachine\":[],\"initsection\":\"one\"}";
        EffectConfig first = parsed(dir, params);
        EffectConfig again = parsed(dir, FilterConfigCodec.toJson(first).toString());

        // The lut entry survives the round trip with a null value and with required set, the only
        // flag it had being reload 1.
        assertNull(again.options.get("lut").value);
        assertTrue(again.options.get("lut").required);
        // The C sticker's value carries its entry name, d.
        assertEquals("d", ((StickerInfo) again.options.get("d").value).name);
        assertEquals(Arrays.asList("d", "lut"), again.hints.get("one").lines);
    }

    @Test
    public void makeupOfEachKindIsWrittenBackAndParsesAgain() throws Exception {
        File dir = tmp.newFolder("makeups");
        // Writes 496 numbers, each i mod 7 and so a single digit. Each number after the first
        // takes two characters, a comma and a digit, so cutting 2 * (496 - 212) = 568 characters
        // from the end leaves exactly the first 212 numbers.
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < 496; i++) {
            points.append(i == 0 ? "" : ",").append(i % 7);
        }
        String points212 = points.substring(0, points.length() - 2 * (496 - 212));
        // Three makeups: an animated one with frames and frameDuration, one with maxcount 0 and no
        // triangles, and an advancedmakeup one whose triangle names a res image.
        String params = "{\"filterlist\":["
                + entry("anim", "makeup", "{\"resloadtype\":0,\"foldername\":\"anim\",\"maxcount\":1,\"triangles\":[{"
                        + "\"frames\":3,\"frameDuration\":40,\"vertexIndexes\":[0,1,2],\"resFacePoints\":["
                        + points212 + "]}]}") + ","
                + entry("none", "makeup", "{\"resloadtype\":0,\"foldername\":\"none\",\"maxcount\":0,\"triangles\":[]}") + ","
                + entry("adv", "advancedmakeup", "{\"resloadtype\":0,\"foldername\":\"adv\",\"maxcount\":1,\"triangles\":[{"
                        + "\"res\":\"lips.png\",\"vertexIndexes\":[0,1,2],\"resFacePoints\":[" + points + "]}]}")
                + "],\"sections\":[{\"sectionname\":\"one\",\"tips\":\"\",\"duration\":-1,"
                + "\"filterlist\":[\"anim\",\"none\",\"adv\"]}],\"statemachine\":[],\"initsection\":\"one\"}";
        EffectConfig first = parsed(dir, params);
        EffectConfig again = parsed(dir, FilterConfigCodec.toJson(first).toString());

        // For the animated makeup, sizeX and sizeY hold frames 3 and frameDuration 40, and 212
        // numbers give 106 base points, one for each x,y pair.
        DeformConfig.ShapeConfig anim = (DeformConfig.ShapeConfig) ((DeformConfig) again.options.get("anim").value).params;
        assertEquals(3, anim.sizeX);
        assertEquals(40, anim.sizeY);
        assertEquals(106, anim.basePoints.length);
        // A makeup with no triangles parses to null params.
        assertNull(((DeformConfig) again.options.get("none").value).params);
        DeformConfig.ResourceDeformConfig adv =
                (DeformConfig.ResourceDeformConfig) ((DeformConfig) again.options.get("adv").value).params;
        // For the advanced makeup, 496 numbers give 248 points. The last point's y is the last
        // number, 495 % 7 = 5.
        assertEquals("lips.png", adv.resourceName);
        assertEquals(248, adv.basePoints.length);
        assertEquals(495 % 7, adv.basePoints[247].y, 0f);
    }

    @Test
    public void aHandStickerIsWrittenBackAndParsesAgain() throws Exception {
        File dir = tmp.newFolder("hand");
        // Layout for the hand sticker: right and top placement with offsets 0.1 and 0.2, and the
        // anchor at 0.25, 0.75.
        String pos = "\"layout\":{\"pos\":{\"horiz\":\"right\",\"vert\":\"top\",\"horizOffset\":0.1,\"vertOffset\":0.2},"
                + "\"anchor\":{\"x\":0.25,\"y\":0.75}}";
        String params = "{\"filterlist\":[" + entry("hand", "dsticker", "{\"type\":\"H\",\"scaleWidth\":80," + pos + "," + common("hand") + "}")
                + "],\"sections\":[{\"sectionname\":\"one\",\"tips\":\"\",\"duration\":-1,\"filterlist\":[\"hand\"]}],"
                + "\"statemachine\":[],\"initsection\":\"one\"}";
        EffectConfig first = parsed(dir, params);
        EffectConfig again = parsed(dir, FilterConfigCodec.toJson(first).toString());

        // The hand sticker keeps scaleWidth 80 and the placement strings as written, with the
        // vertical offset 0.2 as offsetY and the anchor y of 0.75 as pivotY.
        AlignedStickerInfo hand = (AlignedStickerInfo) again.options.get("hand").value;
        assertEquals(80, hand.scaleWidth);
        assertEquals("right", hand.horizontalAnchor);
        assertEquals("top", hand.verticalAnchor);
        assertEquals(0.2f, hand.offsetY, 0f);
        assertEquals(0.75f, hand.pivotY, 0f);
        assertEquals(1, hand.frameCount);
    }

    @Test
    public void theParamsFileKeysDecideTheEffectTypeInOrderAndWithoutAFileTheIdDoes() throws Exception {
        File dir = tmp.newFolder("typed");
        File params = new File(dir, "params");
        // Checked in order: sections together with params gives 4, params together with itemList
        // gives 2, and neither gives 0.
        Files.write(params.toPath(), "{\"sections\":[],\"params\":[]}".getBytes("UTF-8"));
        assertEquals(4, FilterConfigCodec.getParamType(dir.getPath(), 1));
        Files.write(params.toPath(), "{\"params\":[],\"itemList\":[]}".getBytes("UTF-8"));
        assertEquals(2, FilterConfigCodec.getParamType(dir.getPath(), 1));
        Files.write(params.toPath(), "{\"other\":1}".getBytes("UTF-8"));
        assertEquals(0, FilterConfigCodec.getParamType(dir.getPath(), 1));
        // The id is looked at even when a file is present: the same unmatched file gives 5 instead
        // of 0 with id 50246.
        assertEquals(5, FilterConfigCodec.getParamType(dir.getPath(), 50246));
        // params.txt wins over params
        Files.write(new File(dir, "params.txt").toPath(), "{\"type\":\"pi\"}".getBytes("UTF-8"));
        // With type pi in params.txt, that file decides and gives 9.
        assertEquals(9, FilterConfigCodec.getParamType(dir.getPath(), 1));

        File empty = tmp.newFolder("empty");
        // With no params file, the id alone decides: 10017 gives 6, and 1 gives 8.
        assertEquals(6, FilterConfigCodec.getParamType(empty.getPath(), 10017));
        assertEquals(8, FilterConfigCodec.getParamType(empty.getPath(), 1));
    }

    @Test
    public void aWarpWhoseShaderReadsTheIntensityAndFaceFlagsDrawsOnAFace() throws Exception {
        (FilterCore.instance = new FilterCore()).init(RuntimeEnvironment.getApplication(), null);
        File dir = tmp.newFolder("warped");
        new File(dir, "warp").mkdirs();
        // The vertex shader declares g_intensity[7], reshapeArray[5] and a position attribute, and
        // the fragment shader is an empty main.
        Files.write(new File(dir, "warp/v").toPath(), ("uniform float g_intensity[7];\nuniform int reshapeArray[5];\n"
                + "attribute vec4 position;\nvoid main() { gl_Position = position; }").getBytes("UTF-8"));
        Files.write(new File(dir, "warp/f").toPath(), "void main() {}".getBytes("UTF-8"));
        String params = "{\"filterlist\":[" + entry("warp", "distortion", "{\"foldername\":\"warp\",\"fragmentShader\":\"f\","
                + "\"vertexShader\":\"v\",\"reslist\":[]}")
                + "],\"sections\":[{\"sectionname\":\"one\",\"tips\":\"\",\"duration\":-1,\"filterlist\":[\"warp\"]}],"
                + "\"statemachine\":[],\"initsection\":\"one\"}";
        FilterGroup group = GroupFactory.create(RuntimeEnvironment.getApplication().getAssets(), dir.getPath(),
                parsed(dir, params));
        group.init();
        group.onOutputSizeChanged(720, 1280);
        DistortionFilter warp = (DistortionFilter) group.getFilters().get(0);

        DetectResult frame = new DetectResult();
        frame.faceCount = 1;
        // Gives the face 106 landmarks in one row at y 600, with x running from 300 to 405.
        frame.faces[0].landmarks = new PointF[106];
        for (int i = 0; i < 106; i++) {
            frame.faces[0].landmarks[i] = new PointF(300 + i, 600);
        }
        warp.updateFrameData(frame, 720, 1280);
        // There are no asserts; the test passes as long as updateFrameData and draw both finish
        // without throwing.
        warp.draw(5, buffer(GlCubeData.CUBE), buffer(TextureCoords.TEXTURE_NO_ROTATION));
        group.destroy();
    }
}
