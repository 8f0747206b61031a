package com.melnodex.duonewslib.image;

import com.bumptech.glide.request.RequestOptions;

/**
 * Request options (Glide's generated GlideOptions). ImageRequestManager keeps its stored options
 * in this type.
 */
public final class ImageRequestOptions extends RequestOptions implements Cloneable {
}
