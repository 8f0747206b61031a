/*
 * A RequestManager that hands out ImageRequestBuilder, so requests started from it keep that
 * class's extra setter names. The as*() and download*() methods and the load overloads all reach
 * the overridden as(). That method creates the builder with this manager's glide and context, so
 * each override only casts the inherited result. Options stored through setRequestOptions are
 * wrapped in ImageRequestOptions first.
 */
package com.melnodex.duonewslib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Request manager (Glide's generated GlideRequests) that hands out ImageRequestBuilder instances. It also keeps its stored request
 * options as ImageRequestOptions, so the stored value always has the methods that the builder
 * setters call.
 */
public class ImageRequestManager extends RequestManager {


  /**
   * The lifecycle passed here pauses, resumes and clears this manager's requests along with the
   * screen it belongs to.
   */
  public ImageRequestManager(Glide glide, Lifecycle lifecycle,
                             RequestManagerTreeNode requestManagerTreeNode, Context context) {
    super(glide, lifecycle, requestManagerTreeNode, context);
  }

  /**
   * Merges requestOptions into the stored defaults, unlike setDefaultRequestOptions, which
   * replaces them.
   */
  @Override
  public synchronized ImageRequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // The cast assumes super.applyDefaultRequestOptions returns this manager.
    // setDefaultRequestOptions below relies on the same assumption.
    return (ImageRequestManager) super.applyDefaultRequestOptions(requestOptions);
  }

  // Wraps plain request options so the stored options are always ImageRequestOptions.
  @SuppressWarnings("unchecked")
  @Override
  protected synchronized void setRequestOptions(@NonNull RequestOptions requestOptions) {
    // Options already of the subclass are stored as given, so a wrapper is never wrapped a second
    // time.
    if (requestOptions instanceof ImageRequestOptions) {
      super.setRequestOptions(requestOptions);
    } else {
      // apply copies the values set in requestOptions into a new ImageRequestOptions, so the
      // stored object is a different instance from the caller's.
      super.setRequestOptions(new ImageRequestOptions().apply(requestOptions));
    }
  }

  /**
   * Replaces the stored defaults; the new value is stored through setRequestOptions above and
   * wrapped there if needed.
   */
  @Override
  public synchronized ImageRequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    return (ImageRequestManager) super.setDefaultRequestOptions(requestOptions);
  }

  @CheckResult
  @Override
  public <ResourceType> ImageRequestBuilder<ResourceType> as(
          Class<ResourceType> resourceClass) {
    // Every builder made through this method is an ImageRequestBuilder, built from glide and
    // context of this manager. The casts in the as*()/download*() methods and the model overloads
    // below hold only if the superclass creates those builders through this method.
    return new ImageRequestBuilder<>(glide, this, resourceClass, context);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Bitmap> asBitmap() {
    // Goes through as(Bitmap.class) and restricts decoding to Bitmap, so an animated GIF yields a
    // still image.
    return (ImageRequestBuilder<Bitmap>) super.asBitmap();
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> asDrawable() {
    return (ImageRequestBuilder<Drawable>) super.asDrawable();
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<File> asFile() {
    // The File builder also skips the memory cache.
    return (ImageRequestBuilder<File>) super.asFile();
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<GifDrawable> asGif() {
    // Restricts decoding to GIFs, so a source in another format makes the load fail.
    return (ImageRequestBuilder<GifDrawable>) super.asGif();
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<File> download(@Nullable Object model) {
    // Equivalent to downloadOnly().load(model); the result is the cached source file, not a
    // decoded image.
    return (ImageRequestBuilder<File>) super.download(model);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<File> downloadOnly() {
    return (ImageRequestBuilder<File>) super.downloadOnly();
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> load(
          @Nullable Bitmap bitmap) {
    // Each load overload here is asDrawable().load(...), so the result type is Drawable whatever
    // the model's type.
    return (ImageRequestBuilder<Drawable>) super.load(bitmap);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> load(
          @Nullable Drawable drawable) {
    return (ImageRequestBuilder<Drawable>) super.load(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> load(
          @Nullable Uri uri) {
    return (ImageRequestBuilder<Drawable>) super.load(uri);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> load(
          @Nullable File file) {
    return (ImageRequestBuilder<Drawable>) super.load(file);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> load(
          @Nullable @RawRes @DrawableRes Integer resourceId) {
    return (ImageRequestBuilder<Drawable>) super.load(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> load(
          @Nullable Object model) {
    return (ImageRequestBuilder<Drawable>) super.load(model);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> load(@Nullable String
                                                    string) {
    return (ImageRequestBuilder<Drawable>) super.load(string);
  }

  @CheckResult
  @Override
  @Deprecated
  public ImageRequestBuilder<Drawable> load(@Nullable URL url) {
    return (ImageRequestBuilder<Drawable>) super.load(url);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> load(
          @Nullable byte[] model) {
    return (ImageRequestBuilder<Drawable>) super.load(model);
  }
}
