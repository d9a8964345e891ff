package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.garrilia.mediaplayer.Glide.PrimeGlideModule;

import java.util.Collections;
import java.util.Set;

import app.glide.request.GlideRequests;

/**
 * Written by hand in place of the class Glide's annotation processor would generate (no processor runs):
 * Glide loads it by this name, applies PrimeGlideModule through it, and builds every request manager as a
 * GlideRequests, which the adapters cast to.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final PrimeGlideModule appGlideModule = new PrimeGlideModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequests::new;
    }
}
