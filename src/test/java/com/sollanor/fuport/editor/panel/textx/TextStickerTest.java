/*
 * Checks text stickers built as plain Robolectric views laid out on a fixed 1000 by 1000 area. Two
 * tests use placeText, which puts one 200 by 100 sticker in a frame and counts its onDeformed
 * calls in the deformed field. The other tests drive EditTextLayoutX in the editor's order:
 * openTextEditor, then onStyleChanged, then hover and drop, with layOut giving the layout real
 * bounds. The last tests build ScrollEditTextView and LocationView directly.
 */
package com.sollanor.fuport.editor.panel.textx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lm.components.utils.AppUtils;
import com.sollanor.fuport.editor.R;
import com.sollanor.fuport.editor.panel.textx.location.layout.LocationView;
import com.sollanor.fuport.editor.panel.textx.deform.Deformable;
import com.sollanor.fuport.editor.panel.textx.deform.Deformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Text stickers on a picture: added through the editor and deleted in the trash; one dragged off
 * the picture is brought back, one still on it stays where it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextStickerTest {

    /**
     * Counts onDeformed calls from the listener that placeText installs; JUnit makes a new test
     * instance for each test, so it starts at 0 each time.
     */
    private int deformed;

    /**
     * AppUtils is set up with the application before any view is made; measuring and laying out
     * the frame at exactly 1000 by 1000 gives the sticker real parent bounds to be fitted against.
     */
    private DeformableEditText placeText() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        FrameLayout picture = new FrameLayout(app);
        DeformableEditText text = new DeformableEditText(app);
        picture.addView(text, new FrameLayout.LayoutParams(200, 100));
        picture.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        picture.layout(0, 0, 1000, 1000);
        // Only onDeformed records anything; the other callbacks do nothing, and onHover answers
        // false.
        text.setOnDeformListener(new Deformer.DeformListener() {
            @Override public void onDeleteZoneEnter() { }
            @Override public void onDeleteZoneExit() { }
            @Override public boolean onHover(boolean isFirst, float x, float y) { return false; }
            @Override public void onDrop(Deformable deformable, float x, float y) { }
            @Override public void onDeformed(Deformable deformable) { deformed++; }
        });
        return text;
    }

    @Test
    public void aTextOffThePictureComesBack() {
        DeformableEditText text = placeText();
        // With the 200 by 100 sticker at the frame's origin, 5000 right and 3000 up puts it wholly
        // outside the 1000 by 1000 frame, so fitting it must move it.
        text.setTranslationX(5000f);
        text.setTranslationY(-3000f);
        text.fitDeformableToParent();
        // A 1 pixel tolerance is allowed on the fitted position, and exactly one deformation must
        // be reported.
        assertEquals(0f, text.getTranslationX(), 1f);
        assertEquals(0f, text.getTranslationY(), 1f);
        assertEquals(1, deformed);
    }

    @Test
    public void aTextOnThePictureStays() {
        DeformableEditText text = placeText();
        // Shifted by 300 the sticker spans 300 to 500 across, inside 0 to 1000, so it is expected
        // to keep its exact translation and report no deformation.
        text.setTranslationX(300f);
        text.fitDeformableToParent();
        assertEquals(300f, text.getTranslationX(), 0f);
        assertEquals(0, deformed);
    }
    /**
     * Measures and lays out the view at the same exact 1000 by 1000 size that placeText gives its
     * frame.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
    }

    @Test
    public void aTextIsAddedAndDroppingItInTheTrashDeletesIt() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        EditTextLayoutX layout = new EditTextLayoutX(app);
        layOut(layout);
        // Opening the editor with null and then sending a style is what makes the one new text,
        // whose content comes from the style's font text.
        layout.openTextEditor(null);
        layout.onStyleChanged(new TextStyleInfo(new TextColor(), new TextFont("hi"), new TextDrawable()));
        assertEquals(1, layout.textViews.size());
        assertEquals("hi", layout.getTextContent());

        DeformableEditText text = layout.textViews.get(0);
        layout.onHover(true, 0f, 0f);
        // Laid out again after the hover, so the trash view's bounds are current when its centre
        // is read.
        layOut(layout);
        View trash = layout.trashView;
        float x = (trash.getLeft() + trash.getRight()) / 2f;
        float y = (trash.getTop() + trash.getBottom()) / 2f;
        // A drop at (10, 10), away from the trash centre, must leave the text in place.
        layout.onDrop(text, 10f, 10f);
        assertEquals(1, layout.textViews.size());
        // A hover and then a drop at the trash's centre removes the text.
        layout.onHover(true, x, y);
        layout.onDrop(text, x, y);
        assertTrue(layout.textViews.isEmpty());
    }

    @Test
    public void aCancelledNewTextLeavesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        EditTextLayoutX layout = new EditTextLayoutX(app);
        layout.openTextEditor(null);
        // A null style, as from a cancelled editor, must add no text.
        layout.onStyleChanged(null);
        assertTrue(layout.textViews.isEmpty());
    }

    @Test
    public void typingKeepsTheColorAndDrawableOfTheStyle() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        ScrollEditTextView view = new ScrollEditTextView(app);
        TextDrawable drawable = new TextDrawable(R.drawable.ic_text_title_bar_view_w, 12);
        view.setTextStyleInfo(new TextStyleInfo(new TextColor(true, 2), new TextFont("hi"), drawable));
        ((EditText) view.getChildAt(0)).append("!");
        assertEquals(new TextStyleInfo(new TextColor(true, 2), new TextFont("hi!"), drawable), view.getTextStyleInfo());
    }

    @Test
    public void aLocationViewCanBeMade() {
        Application app = RuntimeEnvironment.getApplication();
        // The view is made through an empty anonymous subclass.
        LocationView view = new LocationView(app) { };
        assertEquals(app, view.getContext());
    }

    @Test
    public void aLocationViewWithNoPlaceGivesAnEmptyPosition() {
        LocationView view = new LocationView(RuntimeEnvironment.getApplication()) { };
        assertEquals("", view.getLocationPosition());
    }
}
