/*
 * Narrows the return type of Glide's RequestBuilder methods to GlideRequest, so model, option and
 * listener calls chain on one typed builder. TranscodeType is the resource type the request
 * produces, such as Bitmap or Drawable. Each override calls the superclass and casts its result.
 * The casts rely on the superclass returning this builder or a clone of it, and both keep the
 * GlideRequest class. GlideRequests.as creates the instances that GlideRequests hands out.
 */
package app.glide.request;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Request builder whose chained calls keep returning this type.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder< TranscodeType > implements Cloneable
{
	/**
	 * Arguments pass straight to the superclass; GlideRequests.as builds every instance this way.
	 */
	public GlideRequest( com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager,
							Class< TranscodeType > transcodeClass, Context context )
	{
		super( glide, requestManager, transcodeClass, context );
	}
	
	// region Model
	
	@Override
	@SuppressWarnings("unchecked")
	public GlideRequest<TranscodeType> load( Object model )
	{
		// Sets model as the source to load and returns the builder, so options can be set before
		// or after the model.
		return ( GlideRequest< TranscodeType > ) super.load( model );
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public GlideRequest<TranscodeType> load( Uri uri )
	{
		// Overridden separately because overload resolution would otherwise pick the superclass
		// Uri method and return a plain RequestBuilder.
		return ( GlideRequest< TranscodeType > ) super.load( uri );
	}
	
	// endregion
	
	@Override
	public GlideRequest<TranscodeType> apply( com.bumptech.glide.request.BaseRequestOptions<?> requestOptions )
	{
		// Merges requestOptions into this builder's own options; values set on requestOptions
		// override ones already set here.
		return ( GlideRequest<TranscodeType> ) super.apply( requestOptions );
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public GlideRequest<TranscodeType> clone() {
		// The copy can be reconfigured and started without affecting this builder.
		return ( GlideRequest< TranscodeType > ) super.clone();
	}
	
	@SuppressWarnings("unchecked")
	public GlideRequest<TranscodeType> withDiskCacheStrategy( com.bumptech.glide.load.engine.DiskCacheStrategy strategy )
	{
		// Typed alias of diskCacheStrategy(strategy) that keeps the GlideRequest chain.
		return ( GlideRequest< TranscodeType > ) super.diskCacheStrategy( strategy );
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public GlideRequest<TranscodeType> addListener( com.bumptech.glide.request.RequestListener<TranscodeType> listener )
	{
		// Appends to the listeners already on this builder instead of replacing them.
		return ( GlideRequest< TranscodeType > ) super.addListener( listener );
	}
	
	// region Options
	
	@Override
	public GlideRequest<TranscodeType> decode( Class<?> resourceClass )
	{
		return ( GlideRequest<TranscodeType> ) super.decode( resourceClass );
	}
	
	@Override
	public GlideRequest<TranscodeType> diskCacheStrategy( com.bumptech.glide.load.engine.DiskCacheStrategy strategy )
	{
		return ( GlideRequest<TranscodeType> ) super.diskCacheStrategy( strategy );
	}
	
	@Override
	public GlideRequest<TranscodeType> downsample( DownsampleStrategy strategy )
	{
		return ( GlideRequest<TranscodeType> ) super.downsample( strategy );
	}
	
	@Override
	public GlideRequest<TranscodeType> format( com.bumptech.glide.load.DecodeFormat format )
	{
		return ( GlideRequest<TranscodeType> ) super.format( format );
	}
	
	@Override
	public GlideRequest<TranscodeType> optionalCenterCrop()
	{
		return ( GlideRequest<TranscodeType> ) super.optionalCenterCrop();
	}
	
	@Override
	public GlideRequest<TranscodeType> optionalCenterInside()
	{
		return ( GlideRequest<TranscodeType> ) super.optionalCenterInside();
	}
	
	@Override
	public GlideRequest<TranscodeType> optionalFitCenter()
	{
		return ( GlideRequest<TranscodeType> ) super.optionalFitCenter();
	}
	
	@Override
	public GlideRequest<TranscodeType> override( int width, int height )
	{
		// Fixes the decoded size in pixels instead of waiting for the target view's size.
		return ( GlideRequest<TranscodeType> ) super.override( width, height );
	}
	
	@Override
	public GlideRequest<TranscodeType> priority( Priority priority )
	{
		return ( GlideRequest<TranscodeType> ) super.priority( priority );
	}
	
	@Override
	public GlideRequest<TranscodeType> set( Option option, Object value )
	{
		return ( GlideRequest<TranscodeType> ) super.set( option, value );
	}
	
	@Override
	public GlideRequest<TranscodeType> signature( Key transform )
	{
		return ( GlideRequest<TranscodeType> ) super.signature( transform );
	}
	
	@Override
	public GlideRequest<TranscodeType> skipMemoryCache( boolean value )
	{
		// When true, the result bypasses Glide's memory cache but still follows the disk cache
		// strategy set here.
		return ( GlideRequest<TranscodeType> ) super.skipMemoryCache( value );
	}
	
	@Override
	public GlideRequest<TranscodeType> useAnimationPool( boolean value )
	{
		return ( GlideRequest<TranscodeType> ) super.useAnimationPool( value );
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public GlideRequest<TranscodeType> placeholder( Drawable drawable )
	{
		// Drawable shown in the target while the load runs.
		return ( GlideRequest< TranscodeType > ) super.placeholder( drawable );
	}
	
	// endregion
}
