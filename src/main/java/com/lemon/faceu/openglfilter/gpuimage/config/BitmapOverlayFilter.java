/*
 * Draws the input frame with a bitmap composited over it in one pass. The constructor keeps the
 * bitmap, initLocations uploads it as a texture once the GL program exists, setUniforms binds that
 * texture as a second sampler on every draw, and onDestroy deletes it.
 */
package com.lemon.faceu.openglfilter.gpuimage.config;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;

public final class BitmapOverlayFilter extends GPUImageFilter {
    /**
     * Held only until initLocations uploads it, then set to null.
     */
    Bitmap mBitmap = null;

    /**
     * -1 means no overlay texture has been created yet or it was deleted.
     */
    int overlayTextureId = -1;
    int overlayTextureLocation;

    public BitmapOverlayFilter(Bitmap bitmap) {
        // The fragment shader's target 0.5 and resize 1.0 make the test range (0, 1], so the whole
        // frame is covered and the overlay is sampled at the same x with y flipped. blendNormal
        // takes the overlay first: an overlay pixel with alpha 1 gives the overlay color, one with
        // alpha 0 gives the overlay color plus the input color times the input alpha.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
              "precision highp float;\nvarying highp vec2 textureCoordinate;\n\nuniform sampler2D inputImageTexture;\nuniform sampler2D inputImageTexture2;\n\nvec4 blendNormal(vec4 c1, vec4 c2) {\n     vec4 outputColor;\n\t    outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);\n\t    outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);\n\t    outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);\n\t    outputColor.a = c1.a + c2.a * (1.0 - c1.a);\t    return outputColor;\n}\n\nvoid main(){\n\t    gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n\t    vec2 resize = vec2(1.0,1.0);\n\t    vec2 target = vec2(0.5, 0.5);\n\t    if(textureCoordinate.x<=(target.x+resize.x*0.5) && textureCoordinate.x>(target.x-resize.x*0.5) \n&& textureCoordinate.y<=(target.y+resize.y*0.5) && textureCoordinate.y>(target.y-resize.y*0.5))\n\t    {\n\t\t     float x_coord = (textureCoordinate.x-target.x+resize.x*0.5)/resize.x;\n          float y_coord = (textureCoordinate.y-target.y+resize.y*0.5)/resize.y;\n          vec2 coordUse = vec2( x_coord, 1.0 - y_coord );\n          vec4 pickSample = texture2D(inputImageTexture2, coordUse);\n          gl_FragColor = blendNormal(pickSample, gl_FragColor);\n     }\n}\n");
        this.mBitmap = bitmap;
    }

    @Override
    public final void initLocations() {
        super.initLocations();
        this.overlayTextureLocation = GLES20.glGetUniformLocation(this.programId, "inputImageTexture2");
        if (null != this.mBitmap) {
            // Passes the current id, -1 on first use; clearing mBitmap afterwards means later
            // calls upload nothing.
            this.overlayTextureId = TextureBinder.loadTexture(this.mBitmap, this.overlayTextureId);
            this.mBitmap = null;
        }
    }

    @Override
    protected final void setUniforms(int textureId) {
        int overlayLocation = this.overlayTextureLocation;
        int overlayTexture = this.overlayTextureId;
        // Base uniforms are set first, then the overlay texture is bound on a separate unit and
        // the second sampler is pointed at unit index 3.
        super.setUniforms(textureId);
        GLES20.glActiveTexture(33987);
        TextureBinder.bindTexture(3553, overlayTexture);
        GLES20.glUniform1i(overlayLocation, 3);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (-1 != this.overlayTextureId) {
            GLES20.glDeleteTextures(1, new int[]{this.overlayTextureId}, 0);
        }
        // Reset so a repeated onDestroy skips the delete.
        this.overlayTextureId = -1;
    }
}
