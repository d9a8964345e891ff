/*
 * Sets Glide's app-wide defaults: no extra components are registered, and requests decode bitmaps
 * preferring the ARGB_8888 format.
 */
package com.garrilia.mediaplayer.Glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class PrimeGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // These defaults apply to each request that does not set its own format; PREFER_ARGB_8888
        // lets the decoder choose another format where it must.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
    }
}
