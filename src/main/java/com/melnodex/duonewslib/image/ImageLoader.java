package com.melnodex.duonewslib.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.widget.ImageView;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.o.i;
import com.bumptech.glide.load.q.c.j;
import com.bumptech.glide.v.g_2;
import com.melnodex.duonewslib.R;

import java.util.concurrent.ExecutionException;

/**
 * Holds static helpers only. The private constructor keeps the class from being instantiated.
 */
public class ImageLoader {
  private ImageLoader() {}

  private static void loadResourceInto(
      Context context, @DrawableRes int resourceId, ImageView target, g_2 requestOptions) {
    // If the context is a finishing Activity, no request is started and target keeps whatever it
    // showed. Any other Context, including an Activity that is not finishing, always goes ahead.
    if (context instanceof Activity && ((Activity) context).isFinishing()) {
      return;
    }
    f_2.D(context).i(resourceId).k(requestOptions).z(target);
  }

  private static void loadUrlInto(
          Context context, String resourceUrl, ImageView target, g_2 requestOptions) {
    if (context instanceof Activity && ((Activity) context).isFinishing()) {
      return;
    }
    f_2.D(context).a(resourceUrl).k(requestOptions).z(target);
  }

  @Nullable
  @WorkerThread
  public static Bitmap loadUrlBitmap(
          Context context, String resourceUrl, int width, int height, int radius) {
    try {
      return f_2.D(context).l().a(resourceUrl)
              .k(buildBlurOptions(radius, true)).Q(width, height).get();
    } catch (ExecutionException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Nullable
  @WorkerThread
  public static Bitmap loadResourceBitmap(
          Context context, @DrawableRes int resource, int radius, int width, int height) {
    try {
      return f_2.D(context).l().i(resource)
              .k(buildRoundedOptions(radius)).Q(width, height).get();
    } catch (ExecutionException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Nullable
  @WorkerThread
  public static Bitmap loadUrlBitmapSized(
          Context context, String resourceUrl, int radius, int width, int height) {
    try {
      return f_2.D(context).l().a(resourceUrl)
              .k(buildRoundedOptions(radius)).Q(width, height).get();
    } catch (ExecutionException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return null;
  }

  @NonNull
  private static g_2 buildRoundedOptions(int radiusPx) {
    // The two transformations run in the order listed, and radiusPx goes to the second one
    // unchanged.
    return g_2.t0()
            .g1(new j(), new jp.wasabeef.glide.transformations.b_2(radiusPx))
            .p(i.d)
            .W0(false)
            .r();
  }

  @NonNull
  private static g_2 buildPlaceholderOptions(@DrawableRes int placeHolderId) {
    return new g_2()
            .I0(placeHolderId)
            .b1(new j())
            .p(i.d)
            .r();
  }

  private static g_2 buildBlurOptions(int radius, boolean fit) {
    // The two transformations run in the order listed, with radius and 0 passed to the second.
    // When fit is true, o() is applied to the finished options. When fit is false, the options are
    // returned unchanged.
    g_2 opt = g_2.t0()
            .g1(new j(), new jp.wasabeef.glide.transformations.j(radius, 0))
            .p(i.d)
            .r();
    return fit ? opt.o() : opt;
  }

  public static void loadAvatar(Context context, String resourceUrl, ImageView target) {
    loadUrlInto(context, resourceUrl, target, g_2.k()
            .I0(R.drawable.shape_new_item_user_icon_bg)
            .p(i.d)
            .r());
  }

  public static void loadResourceBlurred(Context context, @DrawableRes int resourceId,
                                         ImageView target, int radius) {
    loadResourceInto(context, resourceId, target, buildBlurOptions(radius, false));
  }

  public static void loadUrlWithPlaceholder(Context context, String resourceUrl,
                                            @DrawableRes int resource, ImageView target, int radius) {
    // I0 is applied to the options object that the blur helper returned, after the blur settings
    // are already in place.
    loadUrlInto(context, resourceUrl, target,
      buildBlurOptions(radius, false).I0(resource));
  }


  public static void loadUrlBlurred(Context context, String resourceUrl, ImageView target, int radius) {
    loadUrlInto(context, resourceUrl, target, buildBlurOptions(radius, false));
  }

  public static void loadUrlNoPlaceholder(
          Context context, String resourceUrl, ImageView target) {
    if (context instanceof Activity && ((Activity) context).isFinishing()) {
      return;
    }
    // Unlike the other URL loaders, this one passes no options, so none of the helper settings in
    // this class apply.
    f_2.D(context).a(resourceUrl).z(target);
  }

  public static void loadUrlWithErrorOptions(Context context, String resourceUrl,
                                             ImageView target, @DrawableRes int placeholder) {
    loadUrlInto(context, resourceUrl, target, buildPlaceholderOptions(placeholder));
  }
}
