/*
 * Narrows the return type of Glide's RequestOptions builder methods to GlideOptions, so option
 * calls chain without losing the type. Each override delegates to the superclass and casts its
 * result. The cast relies on the superclass returning this instance or a clone of it, and both
 * keep the GlideOptions runtime class.
 */
package app.glide.request;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls keep returning this type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable
{
	// region Overriding
	
	@Override
	public GlideOptions apply( BaseRequestOptions<?> other )
	{
		// Copies the options set on other into this instance; GlideRequests calls it on a fresh
		// GlideOptions to turn plain RequestOptions into this type.
		return ( GlideOptions ) super.apply( other );
	}
	
	@Override
	public GlideOptions autoClone()
	{
		// Once this is set, each later option call works on a clone, and the casts still succeed
		// because a clone keeps this class.
		return ( GlideOptions ) super.autoClone();
	}
	
	@Override
	public GlideOptions clone()
	{
		// The superclass copies through Object.clone, so the copy keeps the GlideOptions class and
		// this cast succeeds.
		return ( GlideOptions ) super.clone();
	}
	
	// endregion
	
	// region Options
	
	@Override
	public GlideOptions decode( Class<?> resourceClass )
	{
		return ( GlideOptions ) super.decode( resourceClass );
	}
	
	@Override
	public GlideOptions diskCacheStrategy( DiskCacheStrategy strategy )
	{
		return ( GlideOptions ) super.diskCacheStrategy( strategy );
	}
	
	@Override
	public GlideOptions downsample( DownsampleStrategy strategy )
	{
		return ( GlideOptions ) super.downsample( strategy );
	}
	
	@Override
	public GlideOptions format( DecodeFormat format )
	{
		return ( GlideOptions ) super.format( format );
	}
	
	@Override
	public GlideOptions lock()
	{
		// Unlike the other options, this changes this instance in place and returns it
		// unwrapped.
		super.lock();
		return this;
	}
	
	@Override
	public GlideOptions optionalCenterCrop()
	{
		return ( GlideOptions ) super.optionalCenterCrop();
	}
	
	@Override
	public GlideOptions optionalCenterInside()
	{
		return ( GlideOptions ) super.optionalCenterInside();
	}
	
	@Override
	public GlideOptions optionalFitCenter()
	{
		return ( GlideOptions ) super.optionalFitCenter();
	}
	
	@Override
	public GlideOptions override( int width, int height )
	{
		// Fixes the decode size in pixels instead of taking it from the target view.
		return ( GlideOptions ) super.override( width, height );
	}
	
	@Override
	public GlideOptions placeholder( Drawable drawable )
	{
		return ( GlideOptions ) super.placeholder( drawable );
	}
	
	@Override
	public GlideOptions priority( Priority priority )
	{
		return ( GlideOptions ) super.priority( priority );
	}
	
	@Override
	public GlideOptions set( Option option, Object value )
	{
		return ( GlideOptions ) super.set( option, value );
	}
	
	@Override
	public GlideOptions signature( Key transform )
	{
		return ( GlideOptions ) super.signature( transform );
	}
	
	@Override
	public GlideOptions skipMemoryCache( boolean value )
	{
		return ( GlideOptions ) super.skipMemoryCache( value );
	}
	
	@Override
	public GlideOptions useAnimationPool( boolean value )
	{
		return ( GlideOptions ) super.useAnimationPool( value );
	}
	
	// endregion
}
