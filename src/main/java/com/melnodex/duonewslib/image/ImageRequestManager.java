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

import com.bumptech.glide.f_2;
import com.bumptech.glide.manager.h;
import com.bumptech.glide.manager.l;
import com.bumptech.glide.o;
import com.bumptech.glide.v.g_2;

import java.io.File;
import java.net.URL;

/**
 * Request manager that hands out ImageRequestBuilder instances. It also keeps its stored request
 * options as ImageRequestOptions, so the stored value always has the methods that the builder
 * setters call.
 */
public class ImageRequestManager extends o{


  public ImageRequestManager(f_2 glide, h lifecycle,
                             l requestManagerTreeNode, Context context) {
    super(glide, lifecycle, requestManagerTreeNode, context);
  }

  @Override
  public ImageRequestManager j(@NonNull g_2 requestOptions) {
    // The cast assumes super.j returns this manager. K below relies on the same assumption.
    return (ImageRequestManager) super.j(requestOptions);
  }

  // Wraps plain request options so the stored options are always ImageRequestOptions.
  @SuppressWarnings("unchecked")
  @Override
  protected void L(@NonNull g_2 requestOptions) {
    if (requestOptions instanceof ImageRequestOptions) {
      super.L(requestOptions);
    } else {
      super.L(new ImageRequestOptions().a(requestOptions));
    }
  }

  @Override
  public ImageRequestManager K(@NonNull g_2 requestOptions) {
    return (ImageRequestManager) super.K(requestOptions);
  }

  @CheckResult
  @Override
  public <ResourceType> ImageRequestBuilder<ResourceType> k(
          Class<ResourceType> resourceClass) {
    // Every builder made through this method is an ImageRequestBuilder, built from a and b of this
    // manager. The casts in l(), m(), n(), o(), r(), s() and the model overloads below hold only
    // if the superclass creates those builders through this method.
    return new ImageRequestBuilder<>(a, this, resourceClass, b);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Bitmap> l() {
    return (ImageRequestBuilder<Bitmap>) super.l();
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> m() {
    return (ImageRequestBuilder<Drawable>) super.m();
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<File> n() {
    return (ImageRequestBuilder<File>) super.n();
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<com.bumptech.glide.load.q.g.c_2> o() {
    return (ImageRequestBuilder<com.bumptech.glide.load.q.g.c_2>) super.o();
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<File> r(@Nullable Object model) {
    return (ImageRequestBuilder<File>) super.r(model);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<File> s() {
    return (ImageRequestBuilder<File>) super.s();
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> g(
          @Nullable Bitmap bitmap) {
    return (ImageRequestBuilder<Drawable>) super.g(bitmap);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> f(
          @Nullable Drawable drawable) {
    return (ImageRequestBuilder<Drawable>) super.f(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> c(
          @Nullable Uri uri) {
    return (ImageRequestBuilder<Drawable>) super.c(uri);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> e(
          @Nullable File file) {
    return (ImageRequestBuilder<Drawable>) super.e(file);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> i(
          @Nullable @RawRes @DrawableRes Integer resourceId) {
    return (ImageRequestBuilder<Drawable>) super.i(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> h(
          @Nullable Object model) {
    return (ImageRequestBuilder<Drawable>) super.h(model);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> a(@Nullable String
                                                    string) {
    return (ImageRequestBuilder<Drawable>) super.a(string);
  }

  @CheckResult
  @Override
  @Deprecated
  public ImageRequestBuilder<Drawable> b(@Nullable URL url) {
    return (ImageRequestBuilder<Drawable>) super.b(url);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<Drawable> d(
          @Nullable byte[] model) {
    return (ImageRequestBuilder<Drawable>) super.d(model);
  }
}
