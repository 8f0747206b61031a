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

import com.bumptech.glide.l;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.m;
import com.bumptech.glide.n;
import com.bumptech.glide.o;
import com.bumptech.glide.v.f_2;

import java.io.File;
import java.net.URL;

/**
 * Request builder whose option setters store their result in g by calling ImageRequestOptions
 * methods. Every setter returns this same instance, so a chain of calls changes one builder and
 * does not produce copies. The overrides near the end only narrow the superclass return type with
 * a cast.
 */
public class ImageRequestBuilder<TranscodeType> extends n<TranscodeType> implements Cloneable{
  /**
   * Builds a builder with a new transcode type from other. s() uses this to switch from
   * TranscodeType to File.
   */
  ImageRequestBuilder(Class<TranscodeType> transcodeClass, n<?> other) {
    super(transcodeClass, other);
  }

  ImageRequestBuilder(com.bumptech.glide.f_2 glide, o requestManager,
                      Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }


  @Override
  @CheckResult
  protected ImageRequestBuilder<File> s() {
    // The File-typed builder is a separate instance built from this one, and then n.q is applied
    // to it through k. Later calls on this builder do not reach it.
    return new ImageRequestBuilder<>(File.class, this).k(n.q);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> useAnimationPool(
          boolean toUseAnimationPool) {
    // Every setter in this class has this shape. If t() already yields an ImageRequestOptions, the
    // method is called on it directly. Otherwise g is first passed to a() on a new
    // ImageRequestOptions so that the method can be called. In both branches the method's result
    // replaces g.
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).u0(toUseAnimationPool);
    } else {
      g = new ImageRequestOptions().a(g).u0(toUseAnimationPool);
    }
    return this;
  }


  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> dontTransform() {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).w0();
    } else {
      g = new ImageRequestOptions().a(g).w0();
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> dontAnimate() {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).x0();
    } else {
      g = new ImageRequestOptions().a(g).x0();
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> fitCenter() {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).y0();
    } else {
      g = new ImageRequestOptions().a(g).y0();
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> centerCrop() {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).z0();
    } else {
      g = new ImageRequestOptions().a(g).z0();
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> transform(@NonNull m<Bitmap> transformation) {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).B0(transformation);
    } else {
      g = new ImageRequestOptions().a(g).B0(transformation);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public <T> ImageRequestBuilder<TranscodeType> transformWith(@NonNull Class<T> clazz, @NonNull m<T> transformation) {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).D0(clazz, transformation);
    } else {
      g = new ImageRequestOptions().a(g).D0(clazz, transformation);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> placeholderResource(int resourceId) {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).E0(resourceId);
    } else {
      g = new ImageRequestOptions().a(g).E0(resourceId);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> overrideSize(int width, int height) {
    // Width and height go to F0 unchanged. This method does not check their sign or size.
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).F0(width, height);
    } else {
      g = new ImageRequestOptions().a(g).F0(width, height);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> errorResource(@DrawableRes int resourceId) {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).I0(resourceId);
    } else {
      g = new ImageRequestOptions().a(g).I0(resourceId);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> placeholderDrawable(@Nullable Drawable drawable) {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).J0(drawable);
    } else {
      g = new ImageRequestOptions().a(g).J0(drawable);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> priority(@NonNull l priority) {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).M0(priority);
    } else {
      g = new ImageRequestOptions().a(g).M0(priority);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public <T> ImageRequestBuilder<TranscodeType> setOption(@NonNull i<T> option, @NonNull T value) {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).R0(option, value);
    } else {
      g = new ImageRequestOptions().a(g).R0(option, value);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> signature(@NonNull g_2 signature) {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).S0(signature);
    } else {
      g = new ImageRequestOptions().a(g).S0(signature);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    // The annotated 0.0 to 1.0 range only guides tooling. A value outside it goes to U0 unchanged,
    // because nothing is checked here.
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).U0(sizeMultiplier);
    } else {
      g = new ImageRequestOptions().a(g).U0(sizeMultiplier);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).W0(skip);
    } else {
      g = new ImageRequestOptions().a(g).W0(skip);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> applyTheme(@Nullable Resources.Theme theme) {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).Y0(theme);
    } else {
      g = new ImageRequestOptions().a(g).Y0(theme);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> timeout(@IntRange(from = 0) int timeout) {
    // The non-negative range comes only from the annotation. A negative value goes to Z0
    // unchanged.
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).Z0(timeout);
    } else {
      g = new ImageRequestOptions().a(g).Z0(timeout);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> autoClone() {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).f();
    } else {
      g = new ImageRequestOptions().a(g).f();
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> optionalTransform(@NonNull m<Bitmap> transformation) {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).b1(transformation);
    } else {
      g = new ImageRequestOptions().a(g).b1(transformation);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> disallowHardwareConfig() {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).h();
    } else {
      g = new ImageRequestOptions().a(g).h();
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public <T> ImageRequestBuilder<TranscodeType> optionalTransformWith(@NonNull Class<T> clazz, @NonNull m<T> transformation) {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).e1(clazz, transformation);
    } else {
      g = new ImageRequestOptions().a(g).e1(clazz, transformation);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> lockOptions() {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).j();
    } else {
      g = new ImageRequestOptions().a(g).j();
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> transforms(@NonNull m<Bitmap>... transformations) {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).g1(transformations);
    } else {
      g = new ImageRequestOptions().a(g).g1(transformations);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> decodeClass(@NonNull Class<?> resourceClass){
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).m(resourceClass);
    } else {
      g = new ImageRequestOptions().a(g).m(resourceClass);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).h1(flag);
    } else {
      g = new ImageRequestOptions().a(g).h1(flag);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> centerInside() {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).o();
    } else {
      g = new ImageRequestOptions().a(g).o();
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> skipCache(boolean flag) {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).i1(flag);
    } else {
      g = new ImageRequestOptions().a(g).i1(flag);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.o.i strategy)
  {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).p(strategy);
    } else {
      g = new ImageRequestOptions().a(g).p(strategy);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> circleCrop() {
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).r();
    } else {
      g = new ImageRequestOptions().a(g).r();
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> optionalFitCenter(){
    if (t() instanceof ImageRequestOptions) {
      g = ((ImageRequestOptions) t()).s();
    } else {
      g = new ImageRequestOptions().a(g).s();
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> downsample(@NonNull com.bumptech.glide.load.q.c.n downsampleStrategy) {
    if (t() instanceof ImageRequestOptions) {
      g=((ImageRequestOptions) t()).t(downsampleStrategy);
    } else {
      g=new ImageRequestOptions().a(g).t(downsampleStrategy);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format){
    if (t() instanceof ImageRequestOptions) {
      g=((ImageRequestOptions) t()).v(format);
    } else {
      g=new ImageRequestOptions().a(g).v(format);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int quality) {
    if (t() instanceof ImageRequestOptions) {
      // The 0 to 100 range comes only from the annotation and is not checked here.
      g=((ImageRequestOptions) t()).x(quality);
    } else {
      g=new ImageRequestOptions().a(g).x(quality);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> fallbackResource(@DrawableRes int resourceId) {
    if (t() instanceof ImageRequestOptions) {
      g=((ImageRequestOptions) t()).z(resourceId);
    } else {
      g=new ImageRequestOptions().a(g).z(resourceId);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> fallbackDrawable(@Nullable Drawable drawable) {
    if (t() instanceof ImageRequestOptions) {
      g=((ImageRequestOptions) t()).A(drawable);
    } else {
      g=new ImageRequestOptions().a(g).A(drawable);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> errorResourceOption(@DrawableRes int resourceId) {
    if (t() instanceof ImageRequestOptions) {
      g=((ImageRequestOptions) t()).D(resourceId);
    } else {
      g=new ImageRequestOptions().a(g).D(resourceId);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> errorDrawableOption(@Nullable Drawable drawable) {
    if (t() instanceof ImageRequestOptions) {
      g=((ImageRequestOptions) t()).E(drawable);
    } else {
      g=new ImageRequestOptions().a(g).E(drawable);
    }
    return this;
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> disableAutoClone() {
    if (t() instanceof ImageRequestOptions) {
      g=((ImageRequestOptions) t()).F();
    } else {
      g=new ImageRequestOptions().a(g).F();
    }
    return this;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public ImageRequestBuilder<TranscodeType> decodeFormat(@NonNull com.bumptech.glide.load.b_2 format) {
    if (t() instanceof ImageRequestOptions) {
      g=((ImageRequestOptions) t()).H(format);
    } else {
      g=new ImageRequestOptions().a(g).H(format);
    }
    return this;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public ImageRequestBuilder<TranscodeType> frameTime(@IntRange(from = 0) long frameTimeMicros) {
    if (t() instanceof ImageRequestOptions) {
      g=((ImageRequestOptions) t()).J(frameTimeMicros);
    } else {
      g=new ImageRequestOptions().a(g).J(frameTimeMicros);
    }
    return this;
  }


  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<TranscodeType> S(@Nullable n<TranscodeType> thumbnailRequest) {
      // The cast holds only if super.S returns an ImageRequestBuilder, which is normally this
      // builder. Every casting override below relies on the same rule.
      return (ImageRequestBuilder<TranscodeType>)super.S(thumbnailRequest);
  }

  @Override
  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  public ImageRequestBuilder<TranscodeType> k(@NonNull com.bumptech.glide.v.g_2 requestOptions) {
    return (ImageRequestBuilder<TranscodeType>)super.k(requestOptions);
  }

  @NonNull
  @CheckResult
  @Override
  public ImageRequestBuilder<TranscodeType> R(float sizeMultiplier) {
    return (ImageRequestBuilder<TranscodeType>) super.R(sizeMultiplier);
  }

  @NonNull
  @CheckResult
  @Override
  @SafeVarargs
  public final ImageRequestBuilder<TranscodeType> T(@Nullable n<TranscodeType>... thumbnails) {
    return (ImageRequestBuilder<TranscodeType>) super.T(thumbnails);
  }

  @Override
  @NonNull
  public ImageRequestBuilder<TranscodeType> r(@Nullable n<TranscodeType> thumbnailRequest) {
    return (ImageRequestBuilder<TranscodeType>) super.r(thumbnailRequest);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public ImageRequestBuilder<TranscodeType> U(@NonNull com.bumptech.glide.p<?, ? super TranscodeType> transitionOptions) {
    return (ImageRequestBuilder<TranscodeType>) super.U(transitionOptions);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public ImageRequestBuilder<TranscodeType> B(@Nullable f_2<TranscodeType> requestListener) {
    return (ImageRequestBuilder<TranscodeType>) super.B(requestListener);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> j(@Nullable f_2<TranscodeType> requestListener) {
    return (ImageRequestBuilder<TranscodeType>) super.j(requestListener);
  }

  @Override
  @CheckResult
  public ImageRequestBuilder<TranscodeType> clone() {
    // The class implements Cloneable, so the cast holds as long as the superclass clone keeps the
    // runtime class of this object.
    return (ImageRequestBuilder<TranscodeType>) super.clone();
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> g(@Nullable Bitmap model) {
    return (ImageRequestBuilder<TranscodeType>) super.g(model);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> f(@Nullable Drawable model) {
    return (ImageRequestBuilder<TranscodeType>) super.f(model);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> c(@Nullable Uri model) {
    return (ImageRequestBuilder<TranscodeType>) super.c(model);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> e(@Nullable File model) {
    return (ImageRequestBuilder<TranscodeType>) super.e(model);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> i(@Nullable @RawRes @DrawableRes Integer model) {
    return (ImageRequestBuilder<TranscodeType>) super.i(model);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> h(@Nullable Object model) {
    return (ImageRequestBuilder<TranscodeType>) super.h(model);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> a(@Nullable String model) {
    return (ImageRequestBuilder<TranscodeType>) super.a(model);
  }

  @Override
  @Deprecated
  @CheckResult
  public ImageRequestBuilder<TranscodeType> b(@Nullable URL model) {
    return (ImageRequestBuilder<TranscodeType>) super.b(model);
  }

  @Override
  @NonNull
  @CheckResult
  public ImageRequestBuilder<TranscodeType> d(@Nullable byte[] model) {
    return (ImageRequestBuilder<TranscodeType>) super.d(model);
  }
}
