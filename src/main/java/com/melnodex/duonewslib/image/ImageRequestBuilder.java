/*
 * A typed RequestBuilder whose setters and load overloads return ImageRequestBuilder instead of
 * Glide's base types, so call chains keep this class's extra setter names.
 * ImageRequestManager.as() creates these builders through the four-argument constructor, while
 * getDownloadOnlyRequest uses the two-argument one to switch the result type to File. Each setter
 * delegates to RequestBuilder or its inherited BaseRequestOptions and casts the result back.
 * Options pile up on one instance, so a builder behaves differently after autoClone() or
 * lockOptions() than a fresh one; into(), submit() and the rest of execution are inherited
 * unchanged.
 */
package com.melnodex.duonewslib.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * Request builder (Glide's generated GlideRequest). Its option setters call the options that
 * RequestBuilder inherits; each returns this same instance unless autoClone() was called, in which
 * case it returns a changed copy. The overrides near the end only narrow the superclass return
 * type with a cast.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable{
  /**
   * Builds a builder with a new transcode type from other. getDownloadOnlyRequest() uses this to
   * switch from TranscodeType to File.
   */
  ImageRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Used by ImageRequestManager.as() to start a chain for transcodeClass bound to that manager and
   * its context.
   */
  ImageRequestBuilder(Glide glide, RequestManager requestManager,
                      Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }


  @Override
  @CheckResult
  protected ImageRequestBuilder<File> getDownloadOnlyRequest() {
    // The File-typed builder is a separate instance built from this one, and then
    // DOWNLOAD_ONLY_OPTIONS is applied to it. Later calls on this builder do not reach it.
    return new ImageRequestBuilder<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> useAnimationPool(
          boolean toUseAnimationPool) {
    // Every setter in this class has this shape: the option is set through the inherited
    // BaseRequestOptions method and its result is narrowed to this class with a cast.
    return (ImageRequestBuilder<TranscodeType>) super.useAnimationPool(toUseAnimationPool);
  }


  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> dontTransform() {
    // Drops every transformation set so far, including ones merged in by apply(); a later
    // transform call adds transformations again.
    return (ImageRequestBuilder<TranscodeType>) super.dontTransform();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> dontAnimate() {
    return (ImageRequestBuilder<TranscodeType>) super.dontAnimate();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> fitCenter() {
    return (ImageRequestBuilder<TranscodeType>) super.fitCenter();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> centerCrop() {
    // Like transform(), this replaces a bitmap transformation set earlier instead of chaining
    // after it; transforms(...) is the way to run several in order.
    return (ImageRequestBuilder<TranscodeType>) super.centerCrop();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    return (ImageRequestBuilder<TranscodeType>) super.transform(transformation);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public <T> ImageRequestBuilder<TranscodeType> transformWith(@NonNull Class<T> clazz, @NonNull Transformation<T> transformation) {
    // The transformation is registered only for resources of clazz; transformations for other
    // resource classes stay as they were.
    return (ImageRequestBuilder<TranscodeType>) super.transform(clazz, transformation);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> placeholderResource(int resourceId) {
    // The parameter has no @DrawableRes annotation, unlike errorResource, so lint does not check
    // the id passed here.
    return (ImageRequestBuilder<TranscodeType>) super.placeholder(resourceId);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> overrideSize(int width, int height) {
    // Width and height go to override unchanged. This method does not check their sign or size.
    return (ImageRequestBuilder<TranscodeType>) super.override(width, height);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> errorResource(@DrawableRes int resourceId) {
    return (ImageRequestBuilder<TranscodeType>) super.error(resourceId);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> placeholderDrawable(@Nullable Drawable drawable) {
    // Setting a drawable clears any id set by placeholderResource and the other way round, so the
    // last of the two calls wins; the same holds for the error and fallback pairs below.
    return (ImageRequestBuilder<TranscodeType>) super.placeholder(drawable);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
    return (ImageRequestBuilder<TranscodeType>) super.priority(priority);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public <T> ImageRequestBuilder<TranscodeType> setOption(@NonNull Option<T> option, @NonNull T value) {
    // value is stored under option in the Options sent to decoders and encoders and also used in
    // cache keys; setting the same option again replaces its value.
    return (ImageRequestBuilder<TranscodeType>) super.set(option, value);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
    // The key joins the cache keys, so changing it makes Glide treat the same model as a new cache
    // entry, for example after the image behind an unchanged URL was replaced.
    return (ImageRequestBuilder<TranscodeType>) super.signature(signature);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    // The annotated 0.0 to 1.0 range only guides tooling. A value outside it goes to
    // sizeMultiplier unchanged, because nothing is checked here.
    return (ImageRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
    return (ImageRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> applyTheme(@Nullable Resources.Theme theme) {
    return (ImageRequestBuilder<TranscodeType>) super.theme(theme);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> timeout(@IntRange(from = 0) int timeout) {
    // The non-negative range comes only from the annotation. A negative value goes to timeout
    // unchanged.
    return (ImageRequestBuilder<TranscodeType>) super.timeout(timeout);
  }

  /**
   * Glide's autoClone also locks the options, so from here on each setter works on a copy and this
   * builder stays usable as a template.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> autoClone() {
    return (ImageRequestBuilder<TranscodeType>) super.autoClone();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
    // Unlike transform(), the load still succeeds when the decoded resource type has no matching
    // transformation; the image is then shown untransformed.
    return (ImageRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> disallowHardwareConfig() {
    return (ImageRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public <T> ImageRequestBuilder<TranscodeType> optionalTransformWith(@NonNull Class<T> clazz, @NonNull Transformation<T> transformation) {
    return (ImageRequestBuilder<TranscodeType>) super.optionalTransform(clazz, transformation);
  }

  /**
   * After locking, any setter throws IllegalStateException unless auto-clone is on; clone() gives
   * an unlocked copy.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> lockOptions() {
    return (ImageRequestBuilder<TranscodeType>) super.lock();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
    // Several transformations are wrapped into one that runs them in argument order, so
    // transforms(a, b) applies a to the decoded image and b to a's output.
    return (ImageRequestBuilder<TranscodeType>) super.transforms(transformations);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> decodeClass(@NonNull Class<?> resourceClass){
    // Fixes the class decoders must produce, such as Bitmap or GifDrawable, before the result is
    // transcoded to TranscodeType.
    return (ImageRequestBuilder<TranscodeType>) super.decode(resourceClass);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
    // With true, the request fails instead of going to the source when neither the memory nor the
    // disk cache holds the resource.
    return (ImageRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> centerInside() {
    return (ImageRequestBuilder<TranscodeType>) super.centerInside();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> skipCache(boolean flag) {
    // Same call as skipMemoryCache; it affects the memory cache only, not the disk cache chosen by
    // diskCacheStrategy.
    return (ImageRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy)
  {
    return (ImageRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> circleCrop() {
    return (ImageRequestBuilder<TranscodeType>) super.circleCrop();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> optionalFitCenter(){
    return (ImageRequestBuilder<TranscodeType>) super.optionalFitCenter();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy downsampleStrategy) {
    // Decides how the source is scaled toward the target size while decoding, which happens before
    // any transformation runs.
    return (ImageRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format){
    return (ImageRequestBuilder<TranscodeType>) super.encodeFormat(format);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int quality) {
    // quality is used when bitmaps are encoded for the disk cache; as with timeout, the 0 to 100
    // range is not checked here.
    return (ImageRequestBuilder<TranscodeType>) super.encodeQuality(quality);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> fallbackResource(@DrawableRes int resourceId) {
    // The fallback is shown when the model passed to load is null, in place of the error drawable.
    return (ImageRequestBuilder<TranscodeType>) super.fallback(resourceId);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> fallbackDrawable(@Nullable Drawable drawable) {
    return (ImageRequestBuilder<TranscodeType>) super.fallback(drawable);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> errorResourceOption(@DrawableRes int resourceId) {
    // Same call as errorResource; either name sets the drawable shown when the load fails.
    return (ImageRequestBuilder<TranscodeType>) super.error(resourceId);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> errorDrawableOption(@Nullable Drawable drawable) {
    return (ImageRequestBuilder<TranscodeType>) super.error(drawable);
  }

  /**
   * The caller must continue with the returned builder, because this instance keeps its own
   * auto-clone and lock state.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> disableAutoClone() {
    // Glide has no setter for this: a clone is a copy with auto-clone and the lock turned off.
    return clone();
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public ImageRequestBuilder<TranscodeType> decodeFormat(@NonNull DecodeFormat format) {
    // Preferred bitmap config: a 1000 by 1000 image takes 4,000,000 bytes as ARGB_8888 and
    // 2,000,000 as RGB_565, at 4 and 2 bytes per pixel.
    return (ImageRequestBuilder<TranscodeType>) super.format(format);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public ImageRequestBuilder<TranscodeType> frameTime(@IntRange(from = 0) long frameTimeMicros) {
    // Time of the video frame to decode, in microseconds, so 2,000,000 selects the frame at two
    // seconds; this method does not check the sign.
    return (ImageRequestBuilder<TranscodeType>) super.frame(frameTimeMicros);
  }


  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
      // The cast holds only if super.thumbnail returns an ImageRequestBuilder, which is normally this
      // builder. Every casting override below relies on the same rule.
      return (ImageRequestBuilder<TranscodeType>)super.thumbnail(thumbnailRequest);
  }

  @Override
  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
    // Merges requestOptions on top of the current options: values set in requestOptions win and
    // unset ones leave existing values in place.
    return (ImageRequestBuilder<TranscodeType>)super.apply(requestOptions);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
    // Loads the same model at sizeMultiplier of the target size alongside the full request: 0.25
    // for a 400 by 400 target decodes a 100 by 100 thumbnail. Glide rejects values outside 0 to 1.
    return (ImageRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  @NonNull
  @CheckResult
  @Override
  @SafeVarargs
  public final ImageRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... thumbnails) {
    return (ImageRequestBuilder<TranscodeType>) super.thumbnail(thumbnails);
  }

  @Override
  @NonNull
  public ImageRequestBuilder<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
    // The builder passed here starts only when this request fails, and its result is shown in
    // place of an error drawable.
    return (ImageRequestBuilder<TranscodeType>) super.error(thumbnailRequest);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public ImageRequestBuilder<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    // Sets how the finished resource is shown in the target, such as a cross-fade; it lives on the
    // builder, not in the options that apply() merges.
    return (ImageRequestBuilder<TranscodeType>) super.transition(transitionOptions);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public ImageRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
    // Replaces every listener added so far with this one; passing null leaves no listener.
    return (ImageRequestBuilder<TranscodeType>) super.listener(requestListener);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
    // Appends to the existing listeners instead of replacing them; a null listener is ignored.
    return (ImageRequestBuilder<TranscodeType>) super.addListener(requestListener);
  }

  @Override
  @CheckResult
  public ImageRequestBuilder<TranscodeType> clone() {
    // The copy has its own options, unlocked and without auto-clone, so changing it leaves this
    // builder as it is; disableAutoClone relies on this.
    return (ImageRequestBuilder<TranscodeType>) super.clone();
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> load(@Nullable Bitmap model) {
    return (ImageRequestBuilder<TranscodeType>) super.load(model);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> load(@Nullable Drawable model) {
    return (ImageRequestBuilder<TranscodeType>) super.load(model);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> load(@Nullable Uri model) {
    return (ImageRequestBuilder<TranscodeType>) super.load(model);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> load(@Nullable File model) {
    return (ImageRequestBuilder<TranscodeType>) super.load(model);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> load(@Nullable @RawRes @DrawableRes Integer model) {
    return (ImageRequestBuilder<TranscodeType>) super.load(model);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> load(@Nullable Object model) {
    // Catch-all model: Glide picks a loader from the runtime class, and a null model shows the
    // fallback drawable if one is set.
    return (ImageRequestBuilder<TranscodeType>) super.load(model);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> load(@Nullable String model) {
    // A String may be a URL, a file path or a Uri string; Glide resolves which at load time.
    return (ImageRequestBuilder<TranscodeType>) super.load(model);
  }

  @Override
  @Deprecated
  @CheckResult
  public ImageRequestBuilder<TranscodeType> load(@Nullable URL model) {
    return (ImageRequestBuilder<TranscodeType>) super.load(model);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
    return (ImageRequestBuilder<TranscodeType>) super.load(model);
  }
}
