/*
 * GLSurfaceView renderer that draws one picture in a scene through a chain of adjustment
 * decorators. onSurfaceCreated builds the scene, the picture and ten decorators, stores the
 * decorators by DecorateType code and links them in a fixed order. onSurfaceChanged sets the
 * projection and size, and onDrawFrame draws the scene. adjust and the picture update methods do
 * nothing before onSurfaceCreated has run, because the map is empty and mPicture is null until
 * then.
 */
package com.lemon.libgraphic;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.SparseArray;

import com.lemon.libgraphic.bridging.PixelsReceiver;
import com.lemon.libgraphic.decorator.Brightness;
import com.lemon.libgraphic.decorator.ColorTemperature;
import com.lemon.libgraphic.decorator.Contrast;
import com.lemon.libgraphic.decorator.Decorator;
import com.lemon.libgraphic.decorator.Fade;
import com.lemon.libgraphic.decorator.Grain;
import com.lemon.libgraphic.decorator.Highlight;
import com.lemon.libgraphic.decorator.Saturation;
import com.lemon.libgraphic.decorator.Shadow;
import com.lemon.libgraphic.decorator.Sharpen;
import com.lemon.libgraphic.decorator.Tone;
import com.lemon.libgraphic.objective.Picture;
import com.lemon.libgraphic.objective.Scene;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class JavaExampleRender implements GLSurfaceView.Renderer {
    private static final String TAG = "JavaExampleRender";

    private Picture mPicture;
    /**
     * Keyed by DecorateType code; filled on surface creation so that adjust and destroy can reach
     * each decorator.
     */
    private SparseArray<Decorator> mMapDecorator = null;
    private Scene mScene;
    private String mPicturePath;

    static {
        // Runs once when the class initializes, before any renderer instance exists.
        System.loadLibrary("lmgraphic");
    }

    public JavaExampleRender(String picture) {
        super();
        mPicturePath = picture;
        mMapDecorator = new SparseArray<>();
    }

    @Override
    /*** Called when the surface is created or recreated. ***/
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        mScene = new Scene();
        mPicture = new Picture(mPicturePath);
        mPicture.adaptiveLayoutType(2);

        Brightness brightness        = new Brightness();
        Contrast contrast            = new Contrast();
        Shadow shadow                = new Shadow();
        Highlight highlight          = new Highlight();
        ColorTemperature temperature = new ColorTemperature();
        Tone tone                    = new Tone();
        Saturation saturation        = new Saturation();
        Sharpen sharpen              = new Sharpen();
        Fade fade                    = new Fade();
        Grain grain                  = new Grain();

        // Starting values are 0.5 for brightness, contrast, temperature, tone and saturation, and
        // 0 for shadow, highlight, sharpen, fade and grain; adjust later replaces them by type.
        brightness.adjust(0.5f);
        mMapDecorator.put(DecorateType.BRIGHTNESS, brightness);
        contrast.adjust(0.5f);
        mMapDecorator.put(DecorateType.CONTRAST, contrast);
        shadow.adjust(0.f);
        mMapDecorator.put(DecorateType.SHADOW, shadow);
        highlight.adjust(0.f);
        mMapDecorator.put(DecorateType.HIGHLIGHT, highlight);
        temperature.adjust(0.5f);
        mMapDecorator.put(DecorateType.COLOR_TEMPERATURE, temperature);
        tone.adjust(0.5f);
        mMapDecorator.put(DecorateType.TONE, tone);
        saturation.adjust(0.5f);
        mMapDecorator.put(DecorateType.SATURATION, saturation);
        sharpen.adjust(0.0f);
        mMapDecorator.put(DecorateType.SHARPEN, sharpen);
        fade.adjust(0.0f);
        mMapDecorator.put(DecorateType.FADE, fade);
        grain.adjust(0.0f);
        mMapDecorator.put(DecorateType.GRAIN, grain);

        // Links the decorators in order from brightness to grain; only brightness, the head of
        // this chain, is set on the picture below.
        brightness.append(contrast);
        contrast.append(shadow);
        shadow.append(highlight);
        highlight.append(temperature);
        temperature.append(tone);
        tone.append(saturation);
        saturation.append(sharpen);
        sharpen.append(fade);
        fade.append(grain);


        mPicture.setDecorator(brightness);

        mScene.addChild(mPicture);
        mScene.init();
    }

    @Override
    /*** Called when the surface changed size. ***/
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Orthographic projection with the origin at the top left and y growing downward; depth
        // runs from -width to width.
        mScene.ortho(0, width, height, 0, -width, width);
        mScene.surfaceResize(width, height);
    }

    @Override
    /*** Called for each frame. ***/
    public void onDrawFrame(GL10 gl) {
        mScene.draw();
    }

    public void destroy() {
        // Null checks let destroy run before the surface was created, or a second time.
        if (mPicture != null) {
            mPicture.destroy();
        }

        mPicture = null;

        if (mScene != null) {
            mScene.destroy();
        }
        mScene = null;

        for (int i = DecorateType.SPOTLESS + 1; i <= mMapDecorator.size(); i++) {
            mMapDecorator.get(i).destroy();
        }
    }

    public void adjust(@DecorateType.Decorate int type, float value) {
        Decorator decorate = mMapDecorator.get(type);

         if (null != decorate) {
             decorate.adjust(value);
         }
    }

    public void adjustPictureRotation(int rotation) {
        if (mPicture != null) {
            mPicture.adjustRotation(rotation);
        }
    }

    public void updatePicture(Bitmap picture, int id) {
        if (mPicture != null) {
            mPicture.updatePicture(picture, id);
        }
    }

    public void updatePictureRect(float left, float top, float right, float bottom) {
        if (mPicture != null) {
            mPicture.updatePictureRect(left, top, right, bottom);
        }
    }

    public void doExport(PixelsReceiver pixelsReceiver) {
        mPicture.doExport(pixelsReceiver);
    }

}
