/*
 * Static helpers around Glide either load an image into an ImageView or decode a Bitmap on the
 * calling thread. Most view loaders pair a URL or drawable resource with a RequestOptions from one
 * of three private builders. They then pass both to loadUrlInto or loadResourceInto, which drop
 * the request when the context is a finishing Activity. The Bitmap loaders block in
 * submit(...).get() until Glide finishes and return null when the load fails or the thread is
 * interrupted, so callers must handle null and stay off the main thread. No state is kept between
 * calls.
 */
package com.melnodex.duonewslib.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.duonewslib.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

import java.util.concurrent.ExecutionException;

public class ImageLoader {
  private ImageLoader() {}

  private static void loadResourceInto(
      Context context, @DrawableRes int resourceId, ImageView target, RequestOptions requestOptions) {
    // A finishing Activity gets no new request, so no load is started for a screen that is going
    // away; other contexts always go through.
    if (context instanceof Activity && ((Activity) context).isFinishing()) {
      return;
    }
    Glide.with(context).load(resourceId).apply(requestOptions).into(target);
  }

  private static void loadUrlInto(
          Context context, String resourceUrl, ImageView target, RequestOptions requestOptions) {
    if (context instanceof Activity && ((Activity) context).isFinishing()) {
      return;
    }
    Glide.with(context).load(resourceUrl).apply(requestOptions).into(target);
  }

  /**
   * Decodes the URL to a width by height Bitmap, center-cropped with corners rounded by radius and
   * with hardware bitmaps disallowed so the caller can read its pixels. Unlike the other two
   * Bitmap loaders, radius comes last here. get() blocks until Glide delivers; either exception is
   * printed and null is returned.
   */
  @Nullable
  @WorkerThread
  public static Bitmap loadUrlBitmap(
          Context context, String resourceUrl, int width, int height, int radius) {
    try {
      return Glide.with(context).asBitmap().load(resourceUrl)
              .apply(buildRoundedCornerOptions(radius, true)).submit(width, height).get();
    } catch (ExecutionException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Blocks until the drawable resource is decoded at width by height, center-cropped and then
   * blurred with radius. Here radius comes before width and height, the reverse of loadUrlBitmap.
   * A failed or interrupted load returns null.
   */
  @Nullable
  @WorkerThread
  public static Bitmap loadResourceBitmap(
          Context context, @DrawableRes int resource, int radius, int width, int height) {
    try {
      return Glide.with(context).asBitmap().load(resource)
              .apply(buildBlurredOptions(radius)).submit(width, height).get();
    } catch (ExecutionException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Same pipeline as loadResourceBitmap, center crop then blur, but with a URL as the model; the
   * argument order is radius, width, height.
   */
  @Nullable
  @WorkerThread
  public static Bitmap loadUrlBitmapSized(
          Context context, String resourceUrl, int radius, int width, int height) {
    try {
      return Glide.with(context).asBitmap().load(resourceUrl)
              .apply(buildBlurredOptions(radius)).submit(width, height).get();
    } catch (ExecutionException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Crop runs before blur, so the blur works on the cropped pixels only. RESOURCE stores the
   * transformed result on disk, so a later request with the same model, size and options skips
   * both decode and blur; skipMemoryCache(false) keeps the memory cache in use.
   */
  @NonNull
  private static RequestOptions buildBlurredOptions(int radiusPx) {
    return RequestOptions.noTransformation()
            .transform(new CenterCrop(), new BlurTransformation(radiusPx))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .skipMemoryCache(false)
            .dontAnimate();
  }

  /**
   * placeHolderId is shown while the load runs; the result is center-cropped and its transformed
   * form cached on disk.
   */
  @NonNull
  private static RequestOptions buildPlaceholderOptions(@DrawableRes int placeHolderId) {
    return new RequestOptions()
            .placeholder(placeHolderId)
            .transform(new CenterCrop())
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .dontAnimate();
  }

  /**
   * Only loadUrlBitmap passes fit true, because its caller reads the Bitmap; the ImageView loaders
   * all pass false.
   */
  private static RequestOptions buildRoundedCornerOptions(int radius, boolean fit) {
    // The two transformations run in the order listed, with radius passed to the second. When fit
    // is true, disallowHardwareConfig() is applied to the finished options, so the bitmap can be
    // read. When fit is false, the options are returned unchanged.
    RequestOptions opt = RequestOptions.noTransformation()
            .transform(new CenterCrop(), new RoundedCorners(radius))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .dontAnimate();
    return fit ? opt.disallowHardwareConfig() : opt;
  }

  /**
   * Circle-crops the image and shows the user icon background shape until it arrives; the cropped
   * result is what goes to the disk cache.
   */
  public static void loadAvatar(Context context, String resourceUrl, ImageView target) {
    loadUrlInto(context, resourceUrl, target, RequestOptions.circleCropTransform()
            .placeholder(R.drawable.shape_new_item_user_icon_bg)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .dontAnimate());
  }

  /**
   * These options center-crop the drawable and round its corners by radius; no blur transformation
   * is among them.
   */
  public static void loadResourceBlurred(Context context, @DrawableRes int resourceId,
                                         ImageView target, int radius) {
    loadResourceInto(context, resourceId, target, buildRoundedCornerOptions(radius, false));
  }

  public static void loadUrlWithPlaceholder(Context context, String resourceUrl,
                                            @DrawableRes int resource, ImageView target, int radius) {
    // placeholder(resource) is applied to the options that the rounded-corner helper returned, after its
    // settings are already in place.
    loadUrlInto(context, resourceUrl, target,
      buildRoundedCornerOptions(radius, false).placeholder(resource));
  }


  /**
   * Center crop and corners rounded by radius for a URL, with no placeholder while it loads.
   */
  public static void loadUrlBlurred(Context context, String resourceUrl, ImageView target, int radius) {
    loadUrlInto(context, resourceUrl, target, buildRoundedCornerOptions(radius, false));
  }

  public static void loadUrlNoPlaceholder(
          Context context, String resourceUrl, ImageView target) {
    // Same finishing-Activity check as loadUrlInto, followed by a load with Glide's default
    // options, so no crop, placeholder or cache strategy is set here.
    if (context instanceof Activity && ((Activity) context).isFinishing()) {
      return;
    }
    Glide.with(context).load(resourceUrl).into(target);
  }

  /**
   * The drawable goes in as a placeholder only; since no error drawable is set, Glide keeps
   * showing the placeholder if the load fails.
   */
  public static void loadUrlWithErrorOptions(Context context, String resourceUrl,
                                             ImageView target, @DrawableRes int placeholder) {
    loadUrlInto(context, resourceUrl, target, buildPlaceholderOptions(placeholder));
  }
}
