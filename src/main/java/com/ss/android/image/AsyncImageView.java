package com.ss.android.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.facebook.drawee.c.d;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.b;
import com.facebook.drawee.drawable.c;
import com.facebook.drawee.drawable.o;
import com.facebook.drawee.drawable.p;
import com.facebook.drawee.generic.e;
import com.facebook.drawee.generic.g;
import com.facebook.drawee.view.f;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.common.util.UiUtils;
import com.ss.android.image.event.TTControllerListenerProxy;

/**
 * Image view whose requests are built on the builder returned by getControllerBuilder, which is
 * reset and bound to the current controller each time it is fetched.
 */
public class AsyncImageView extends f {
  public AsyncImageView(Context context, e hierarchy) {
    super(context, hierarchy);
  }

  public AsyncImageView(Context context) {
    super(context);
  }

  public AsyncImageView(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
  }

  public AsyncImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
  }

  @Override
  public d getControllerBuilder() {
    // The shared builder keeps state from the previous request; it is reset before reuse so a new
    // image does not inherit it.
    d localAbstractDraweeControllerBuilder = super.getControllerBuilder();
    if (localAbstractDraweeControllerBuilder instanceof AbstractDraweeControllerBuilder) {
      ((AbstractDraweeControllerBuilder) localAbstractDraweeControllerBuilder).mM();
    }
    // Passing the current controller lets the builder reuse it rather than create a new one on
    // every bind.
    localAbstractDraweeControllerBuilder.b(getController());
    return localAbstractDraweeControllerBuilder;
  }

  public void setUrl(String paramString) {
    setImageURI(paramString == null ? null : Uri.parse(paramString));
    // Re-applies the current visibility once the new controller is set.
    setVisibility(getVisibility());
  }

  @Override
  public void setImageURI(Uri paramUri, @Nullable Object paramObject) {
    setController(getControllerBuilder().A(paramObject).m(paramUri).mP());
  }

  public void setImage(Image paramImage) {
    setImage(paramImage, null);
  }

  public void setImageForLocal(Image pImage,int pViewWidth,int pViewHeight) {
    // Only local images with a measured, positive view size take this path; otherwise the call
    // does nothing and the current image stays.
    if ((pImage != null) && (pImage.isLocal()) && (pViewHeight > 0) && (pViewWidth > 0)) {
      d localAbstractDraweeControllerBuilder = getControllerBuilder();
      ImageRequest[] localObject = FrescoUtils.createImageRequests(pImage, pViewWidth,pViewHeight);
      if ((localAbstractDraweeControllerBuilder instanceof AbstractDraweeControllerBuilder)) {
        AbstractDraweeControllerBuilder localAbstractDraweeControllerBuilder1 = (AbstractDraweeControllerBuilder) localAbstractDraweeControllerBuilder;
        localAbstractDraweeControllerBuilder1 = localAbstractDraweeControllerBuilder1.a(getController());
        // The flag is set before the request array is handed over.
        localAbstractDraweeControllerBuilder1.ahq = true;
        localAbstractDraweeControllerBuilder1.a(localObject);
      }
      // getCallerContext never returns null, so this check always passes and the context is built
      // twice.
      if (getCallerContext(localObject) != null) {
        localAbstractDraweeControllerBuilder.A(getCallerContext(localObject));
      }
      setController(localAbstractDraweeControllerBuilder.mP());
      setVisibility(getVisibility());
    }

  }

  /**
   * Maps each request URL to its position. With several requests the indices are 1-based (three
   * requests give 1, 2 and 3), and a single request gets 0, so 0 marks a lone URL. Null entries or
   * null URIs are skipped.
   */
  private TTCallerContext getCallerContext(ImageRequest[] imageRequests){
    TTCallerContext callerContext = new TTCallerContext();
    if (imageRequests != null){
      if(imageRequests.length > 1 ){

        for (int i = 0; i < imageRequests.length; i++){
          if (imageRequests[i] != null && imageRequests[i].asX != null)
            callerContext.setUrlIndex(imageRequests[i].asX.toString(), i+1);
        }
      }else if (imageRequests.length == 1 && imageRequests[0] != null && imageRequests[0].asX != null){
        callerContext.setUrlIndex(imageRequests[0].asX.toString(), 0);
      }
    }
    return callerContext;
  }

  /**
   * A null image is ignored, leaving the current controller in place.
   */
  public void setImage(Image paramImage, b paramControllerListener) {
    if (paramImage == null) {
      return;
    }
    // When tracing is on, the caller's listener, which may be null, is wrapped so that load events
    // are also reported.
    if (paramImage.isOpenSystrace) {
      paramControllerListener = new TTControllerListenerProxy(getContext(), paramControllerListener, paramImage);
    }
    d localAbstractDraweeControllerBuilder = getControllerBuilder();
    ImageRequest[] localObject = FrescoUtils.createImageRequests(paramImage);
    if ((localAbstractDraweeControllerBuilder instanceof AbstractDraweeControllerBuilder)) {
      AbstractDraweeControllerBuilder localO = (AbstractDraweeControllerBuilder) localAbstractDraweeControllerBuilder;
      localO = localO.a(getController());
      // The listener is only attached when the builder is an AbstractDraweeControllerBuilder;
      // other builders load without it.
      localO.agX = paramControllerListener;
      localO.ahq = true;
      localO.a(localObject);
    }
    if (getCallerContext(localObject) != null) {
      localAbstractDraweeControllerBuilder.A(getCallerContext(localObject));
    }
    setController(localAbstractDraweeControllerBuilder.mP());
    setVisibility(getVisibility());
  }

  public void setPlaceHolderImage(int resourceId) {
    e hierarchy = getHierarchy();
    hierarchy.g(hierarchy.mResources.getDrawable(resourceId));
  }

  public void setPlaceHolderImage(Drawable drawable) {
    e hierarchy = getHierarchy();
    hierarchy.g(drawable);
  }

  public void setActualImageScaleType(p.b scaleType) {
    e hierarchy = getHierarchy();
    com.facebook.common.internal.f.checkNotNull(scaleType);
    // Layer 2 of the hierarchy holds the actual image. If it is not already a scale-type drawable,
    // its child is wrapped in one and put back, and the new scale type is then applied to that
    // wrapper.
    c mActualImageWrapper = hierarchy.Z(2);
    o scaleTypeDrawable;
    if (mActualImageWrapper instanceof o) {
      scaleTypeDrawable = (o) mActualImageWrapper;
    } else {
      // Wrap the current child in a scale-type drawable
      Drawable wrapped = g.a(mActualImageWrapper.c(g.ajU),
        p.b.ajg, null);
      mActualImageWrapper.c(wrapped);
      com.facebook.common.internal.f.checkNotNull(wrapped, "Parent has no child drawable!");
      scaleTypeDrawable = (o) wrapped;
    }
    scaleTypeDrawable.a(scaleType);
  }

  /**
   * Night mode sets a color filter on the hierarchy; passing null removes it again.
   */
  public void onNightModeChanged(boolean isNightMode){
    if(isNightMode){
      // Apply night mode color filter
      getHierarchy().a(UiUtils.getNightColorFilter());
    }else{
      getHierarchy().a(null);
    }
  }

}
