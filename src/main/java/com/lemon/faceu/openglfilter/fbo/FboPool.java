/*
 * Keeps a list of framebuffer and texture id pairs of one fixed size, each stored as (framebuffer,
 * texture). The constructor generates two pairs; acquire hands out a pooled pair or makes a new
 * one, recycle puts pairs back in the list, and release deletes what the list holds. Every one of
 * these issues GL commands, so it needs a current GL context on the calling thread.
 */
package com.lemon.faceu.openglfilter.fbo;

import android.opengl.GLES20;
import android.util.Pair;

import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public final class FboPool {

    final int mWidth;

    final int mHeight;

    private final long threadId = Thread.currentThread().getId();
    private List<Pair<Integer, Integer>> pool = new ArrayList<Pair<Integer, Integer>>();
    private Pair<Integer, Integer> current;

    public FboPool(int width, int height) {
        mWidth = width;
        mHeight = height;
        initPool();
    }

    private void initPool() {
        int[] fboValues = new int[2];
        int[] texValues = new int[2];
        for (int i = 0; i < 2; i++) {
            GLES20.glGenFramebuffers(1, fboValues, i);
            GLES20.glGenTextures(1, texValues, i);
            TextureBinder.bindFramebuffer(fboValues[i], texValues[i], mWidth, mHeight);
            Logger.d("FboPool", "initPool new textureId: %d, fbId: %d", texValues[i], fboValues[i]);
            pool.add(new Pair<Integer, Integer>(fboValues[i], texValues[i]));
        }
    }

    public Pair<Integer, Integer> acquire() {
        // A pair is taken only when more than one is pooled, so one always stays behind: after
        // construction the first acquire takes a pooled pair (size 2 to 1) and the second
        // generates a new one.
        if (pool.size() > 1) {
            current = pool.remove(0);
        } else {
            int[] fbos = new int[1];
            int[] textures = new int[1];
            GLES20.glGenFramebuffers(1, fbos, 0);
            GLES20.glGenTextures(1, textures, 0);
            TextureBinder.bindFramebuffer(fbos[0], textures[0], mWidth, mHeight);
            Logger.d("FboPool", "genFBO new textureId: %d, fbId: %d", textures[0], fbos[0]);
            current = new Pair<Integer, Integer>(fbos[0], textures[0]);
        }
        return current;
    }

    public void recycle(Pair<Integer, Integer> fbo) {
        // android.util.Pair compares both ids, so an equal pair already in the list is not added
        // twice.
        if (fbo != null && !pool.contains(fbo)) {
            pool.add(fbo);
        }
    }

    public void release() {
        // Only pairs currently in the list are deleted; pairs acquired and never recycled keep
        // their GL objects.
        int[] fbos = new int[pool.size()];
        int[] textures = new int[pool.size()];
        for (int i = 0; i < pool.size(); i++) {
            Pair<Integer, Integer> fbo = pool.get(i);
            fbos[i] = fbo.first;
            textures[i] = fbo.second;
        }
        pool.clear();
        GLES20.glDeleteFramebuffers(fbos.length, fbos, 0);
        GLES20.glDeleteTextures(textures.length, textures, 0);
    }

    @Override
    public String toString() {
        return "FboPool{" +
                "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                '}';
    }
}
