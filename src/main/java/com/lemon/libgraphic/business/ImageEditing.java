/*
 * Holds one slider value in [0, 1] per effect type, and on each editing call turns the values that
 * differ from their defaults into a linked chain of native decorators that a Picture renders.
 * createPicture must run first, since setStrength and editing return early until it sets mValid,
 * and destroy clears that flag again. Decorators are created and GL-initialized lazily on first
 * use, then cached by type in mMapDecorator, so later calls reuse and relink them. surfaceChange
 * only records the size, which the next editing call passes on.
 */
package com.lemon.libgraphic.business;

import android.content.Context;
import android.opengl.Matrix;
import android.util.SparseArray;

import com.lemon.libgraphic.LMGraphic;
import com.lemon.libgraphic.bridging.PixelsWrap;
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
import com.lemon.libgraphic.decorator.Spotless;
import com.lemon.libgraphic.decorator.Tone;
import com.lemon.libgraphic.objective.Picture;

public class ImageEditing {

    private boolean mValid;// c++层的接口对象是否有效
    private Picture mPicture;// 内部调各个c++的接口
    private float[] mIdentityMatrix = new float[16];// 修饰器矩阵（单位矩阵）
    /**
     * Built below to map y to 1 - y, flipping the image vertically; it is applied only to the head
     * of each chain.
     */
    private float[] mYFlipMatrix = new float[16];
    private int mSurfaceWidth = 0;// 屏幕的width
    private int mSurfaceHeight = 0;// 屏幕的height
    /**
     * volatile so a setEnable call from another thread is seen by editing; when false, editing
     * skips every effect and renders with the default decorator.
     */
    private volatile boolean mEnable = true;// 是否允许编辑
    private Decorator mDecoratorHeader;// 修饰器头

    private SparseArray<Decorator> mMapDecorator;// 修饰器id----修饰器对象的映射
    private SparseArray<Float> mMapOriginalValue;// 修饰器默认值的集合 <修饰器id,默认值>
    private SparseArray<Float> mMapAdjustValue;// 修饰器效果值的集合 <修饰器id,效果值>

    /**
     * 修饰顺序
     */
    private int mOrder[] = new int[] {
            1, // 亮度
            2, // 对比度
            8, // 阴影
            6, // 高光
            5, // 色温
            4, // 色调
            3, // 饱和度
            9, // 锐化
            7, // 褪色
    };

    /**
     * 修饰器工厂。用于分配存储在mMapDecorator中的不同的修饰器。
     */
    public static class DecoratorFactory {

        public static Decorator create(int type) {
            switch (type) {
                case 1:
                    return new Brightness();
                case 2:
                    return new Contrast();
                case 3:
                    return new Saturation();
                case 5:
                    return new ColorTemperature();
                case 4:
                    return new Tone();
                case 8:
                    return new Shadow();
                case 6:
                    return new Highlight();
                case 7:
                    return new Fade();
                case 9:
                    return new Sharpen();
                case 10:
                    return new Grain();
            }
            return new Spotless();
        }
    }


    public ImageEditing(Context context) {
        LMGraphic.init(context);
        mPicture = null;
        mDecoratorHeader = null;

        Matrix.setIdentityM(mIdentityMatrix, 0);// 初始化为单位矩阵
        Matrix.setIdentityM(mYFlipMatrix, 0);// 初始化为单位矩阵
        // translateM then scaleM post-multiplies, so a point is scaled first and then shifted: y
        // becomes -y + 1, e.g. 0 maps to 1 and 0.25 to 0.75.
        Matrix.translateM(mYFlipMatrix, 0, 0, 1, 0);// 沿y轴平移1
        Matrix.scaleM(mYFlipMatrix, 0, 1.0f, -1.0f, 1.0f);// 将新的mYFlipMatrix只在y轴镜像

        mMapDecorator = new SparseArray<Decorator>(9);

        mMapOriginalValue = new SparseArray<>(9);
        // 设置默认的亮度值。
        mMapOriginalValue.put(1, 0.5f);
        // 设置默认的对比度值。
        mMapOriginalValue.put(2, 0.5f);
        // 设置默认的饱和度值。
        mMapOriginalValue.put(3, 0.5f);
        // 设置默认的色调值。
        mMapOriginalValue.put(4, 0.5f);
        // 设置默认的色温值。
        mMapOriginalValue.put(5, 0.5f);
        // 设置默认的高光值。
        mMapOriginalValue.put(6, 0.0f);
        // 设置默认的褪色值。
        mMapOriginalValue.put(7, 0.0f);
        // 设置默认的阴影值。
        mMapOriginalValue.put(8, 0.0f);
        // 设置默认的锐化值。
        mMapOriginalValue.put(9, 0.0f);
        // The adjust map starts as a copy, so isEffectUsed is false until a strength changes;
        // Float values are immutable, so later puts to one map do not affect the other.
        mMapAdjustValue = mMapOriginalValue.clone();
    }

    public Picture createPicture(PixelsWrap pixelsWrap) {
        mPicture = new Picture(pixelsWrap);
        mPicture.init();
        mValid = true;
        return mPicture;
    }

    public void surfaceChange(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    /**
     * Returns false and stores nothing before createPicture, or for a strength outside [0, 1]; any
     * effectType is stored, but only types in mOrder are used.
     */
    public boolean setStrength(int effectType, float strength) {
        if (!mValid)
            return mValid;

        if (strength < 0 || strength > 1) {
            return false;
        }

        mMapAdjustValue.put(effectType, strength);
        return mValid;
    }

    // 获取修饰器效果的默认值
    public float getDefaultStrength(int effectType) {
        Float originalValue = mMapOriginalValue.get(effectType);
        return originalValue != null ? originalValue : 0.0f;
    }

    // 获取修饰器效果的调整值
    public float getStrength(int effectType) {
        Float adjustValue = mMapAdjustValue.get(effectType);
        return adjustValue != null ? adjustValue : 0.0f;
    }

    // 当修饰器效果的默认值和调整值不相等时，手动调整了亮度等各种效果值（各种效果又称修饰器）
    public boolean isEffectUsed() {

        for (int type : mOrder) {
            // Relies on every type in mOrder having an entry in both maps; Float.equals compares
            // by value.
            if (!mMapOriginalValue.get(type).equals(mMapAdjustValue.get(type)))
                return true;
        }
        return false;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    // 按mOrder的顺序，把调整值与默认值不同的修饰器串成链（除锐化外，强度相对默认值的偏移按0.7倍缩放），
    // 没有这样的修饰器时使用默认修饰器；然后把链交给Picture并应用。
    public int editing(boolean checkRGBA) {
        if (!mValid)
            return 0;

        Decorator currentDecorator = null;
        mDecoratorHeader = null;
        if (mEnable) {
            for (int type : mOrder) {
                // Unboxing here needs both maps to hold every mOrder type, which the constructor
                // sets up.
                float adjustValue = mMapAdjustValue.get(type);
                float originalValue = mMapOriginalValue.get(type);
                if (originalValue != adjustValue) {
                    // Every effect except sharpen (9) is damped to 70% of its distance from the
                    // default: with a default of 0, 1.0 becomes 0.7; with a default of 0.5, 1.0
                    // becomes 0.85 and 0.0 becomes 0.15.
                    if (type != 9) {
                        // 当对应的修饰器的默认值和调整值不相同时，判断默认值是否等于0.0f
                        if (originalValue == 0) {
                            adjustValue = adjustValue * 0.7f;
                        }
                        else {
                            adjustValue = 0.5f + (adjustValue - 0.5f) * 0.7f;
                        }
                    }
                    Decorator decorator = mMapDecorator.get(type);
                    if (decorator == null) {
                        decorator = DecoratorFactory.create(type);// 根据已取的修饰器的id分配修饰器
                        decorator.initGL();
                        mMapDecorator.put(type, decorator);
                    }

                    decorator.adjust(adjustValue);

                    // Every chained decorator gets the identity here; the head's transform is then
                    // replaced by the flip below.
                    decorator.applyTransform(mIdentityMatrix);
                    // Clearing the link first drops any next decorator left from an earlier chain,
                    // so the decorator that ends this chain points at nothing.
                    decorator.append(null);

                    if (currentDecorator == null) {
                        mDecoratorHeader = decorator;
                    }
                    else {
                        currentDecorator.append(decorator);
                    }
                    currentDecorator = decorator;
                }
            }
        }

        if (mDecoratorHeader == null) {
            Decorator decorator = mMapDecorator.get(0);
            if (decorator == null) {
                decorator = DecoratorFactory.create(0);
                decorator.initGL();
                mMapDecorator.put(0, decorator);
            }
            mDecoratorHeader = decorator;
        }

        mDecoratorHeader.applyTransform(mYFlipMatrix);

        // The surface size is pushed on every call, and the returned int comes straight from
        // Picture.applyDecorator.
        mPicture.setDecorator(mDecoratorHeader);
        mPicture.surfaceResize(mSurfaceWidth, mSurfaceHeight);

        return mPicture.applyDecorator(checkRGBA);
    }

    /**
     * mValid goes false even without a picture, so later setStrength and editing calls return
     * early.
     */
    public void destroy() {
        if (mPicture != null)
            mPicture.destroy();
        mValid = false;
    }
}
