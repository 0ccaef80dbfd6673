/*
 * Extends Fresco's SimpleDraweeView so callers can load images either from a URL string or from an
 * Image model that expands into several candidate requests. Every load path takes a builder from
 * getControllerBuilder and installs the built controller on the view. Requests built from an Image
 * are tagged with a TTCallerContext that records each source URL's position. The hierarchy methods
 * set the placeholder, the scale type and a night-mode color filter.
 */
package com.ss.android.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.common.util.UiUtils;
import com.ss.android.image.event.TTControllerListenerProxy;

public class AsyncImageView extends SimpleDraweeView {
  public AsyncImageView(Context context, GenericDraweeHierarchy hierarchy) {
    super(context, hierarchy);
  }

  public AsyncImageView(Context context) {
    super(context);
  }

  public AsyncImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Resets the builder before each use, so a listener, caller context or request list from an
   * earlier load is not carried into the next one. It then passes the current controller as the
   * old one for the builder to reuse. Builders that are not AbstractDraweeControllerBuilder skip
   * the reset.
   */
  @Override
  public SimpleDraweeControllerBuilder getControllerBuilder() {
    SimpleDraweeControllerBuilder builder = super.getControllerBuilder();
    if (builder instanceof AbstractDraweeControllerBuilder) {
      ((AbstractDraweeControllerBuilder) builder).reset();
    }
    builder.setOldController(getController());
    return builder;
  }

  public void setUrl(String url) {
    setImageURI(url == null ? null : Uri.parse(url));
    setVisibility(getVisibility());
  }

  @Override
  public void setImageURI(Uri uri, @Nullable Object callerContext) {
    setController(getControllerBuilder().setCallerContext(callerContext).setUri(uri).build());
  }

  public void setImage(Image image) {
    setImage(image, null);
  }

  /**
   * Does nothing unless the image is local and both view sizes are positive. A zero size from a
   * view not yet measured therefore leaves the previous controller in place.
   */
  public void setImageForLocal(Image pImage,int pViewWidth,int pViewHeight) {
    if ((pImage != null) && (pImage.isLocal()) && (pViewHeight > 0) && (pViewWidth > 0)) {
      SimpleDraweeControllerBuilder builder = getControllerBuilder();
      ImageRequest[] requests = FrescoUtils.createImageRequests(pImage, pViewWidth,pViewHeight);
      // Only an AbstractDraweeControllerBuilder receives the request list; any other builder is
      // built without these requests.
      if ((builder instanceof AbstractDraweeControllerBuilder)) {
        AbstractDraweeControllerBuilder abstractBuilder = (AbstractDraweeControllerBuilder) builder;
        abstractBuilder = abstractBuilder.setOldController(getController());
        // try the caches for all requests first, then fetch
        abstractBuilder.setFirstAvailableImageRequests(requests, true);
      }
      if (getCallerContext(requests) != null) {
        builder.setCallerContext(getCallerContext(requests));
      }
      setController(builder.build());
      setVisibility(getVisibility());
    }

  }

  /**
   * Maps each request's source URL to an index. With two or more requests the index is 1-based, so
   * three requests give 1, 2 and 3, while a single request gets 0. Null requests and requests
   * without a source URI are skipped but keep their slot, so {a, null, c} records a as 1 and c as
   * 3. A new, possibly empty, context is returned even for null input.
   */
  private TTCallerContext getCallerContext(ImageRequest[] imageRequests){
    TTCallerContext callerContext = new TTCallerContext();
    if (imageRequests != null){
      if(imageRequests.length > 1 ){

        for (int i = 0; i < imageRequests.length; i++){
          if (imageRequests[i] != null && imageRequests[i].getSourceUri() != null)
            callerContext.setUrlIndex(imageRequests[i].getSourceUri().toString(), i+1);
        }
      }else if (imageRequests.length == 1 && imageRequests[0] != null && imageRequests[0].getSourceUri() != null){
        callerContext.setUrlIndex(imageRequests[0].getSourceUri().toString(), 0);
      }
    }
    return callerContext;
  }

  /**
   * Returns without touching the current controller when image is null. The listener, possibly
   * wrapped, is attached only when the builder is an AbstractDraweeControllerBuilder.
   */
  public void setImage(Image image, BaseControllerListener listener) {
    if (image == null) {
      return;
    }
    // The proxy also gets the context and the image, and it is created even when listener is null.
    if (image.isOpenSystrace) {
      listener = new TTControllerListenerProxy(getContext(), listener, image);
    }
    SimpleDraweeControllerBuilder builder = getControllerBuilder();
    ImageRequest[] requests = FrescoUtils.createImageRequests(image);
    if ((builder instanceof AbstractDraweeControllerBuilder)) {
      AbstractDraweeControllerBuilder abstractBuilder = (AbstractDraweeControllerBuilder) builder;
      abstractBuilder = abstractBuilder.setOldController(getController());
      abstractBuilder.setControllerListener(listener);
      abstractBuilder.setFirstAvailableImageRequests(requests, true);
    }
    if (getCallerContext(requests) != null) {
      builder.setCallerContext(getCallerContext(requests));
    }
    setController(builder.build());
    setVisibility(getVisibility());
  }

  public void setPlaceHolderImage(int resourceId) {
    GenericDraweeHierarchy hierarchy = getHierarchy();
    hierarchy.setPlaceholderImage(resourceId);
  }

  public void setPlaceHolderImage(Drawable drawable) {
    GenericDraweeHierarchy hierarchy = getHierarchy();
    hierarchy.setPlaceholderImage(drawable);
  }

  public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
    // Layer 2 of the hierarchy holds the actual image; the hierarchy wraps it in a scale-type
    // drawable (FIT_XY) if it is not one yet, and applies the new scale type to that wrapper.
    getHierarchy().setActualImageScaleType(scaleType);
  }

  public void onNightModeChanged(boolean isNightMode){
    if(isNightMode){
      // Apply night mode color filter
      getHierarchy().setActualImageColorFilter(UiUtils.getNightColorFilter());
    }else{
      getHierarchy().setActualImageColorFilter(null);
    }
  }

}
