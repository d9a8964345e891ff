/*
 * Glide bitmap transformation that passes each decoded bitmap, together with the drawable given at
 * construction, to MediaUtils.drawOverlay and returns what that produces.
 */
package app.glide.request;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import app.glide.util.MediaUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CircleCrop extends BitmapTransformation
{
	// region Transformable
	
	public static final byte[] CIRCLE_CROP_ID =
			"CircleCrop".getBytes( StandardCharsets.UTF_8 );
	
	@Override
	public void updateDiskCacheKey( MessageDigest messageDigest )
	{
		// Only these fixed bytes feed the disk cache key, so results made with different drawables
		// get the same key.
		messageDigest.update( CIRCLE_CROP_ID );
	}
	
	@Override
	public boolean equals( Object o )
	{
		return o instanceof CircleCrop;
	}
	
	// All instances are equal, so they share one fixed hash.
	@Override
	public int hashCode()
	{
		return 882106272;
	}
	
	// endregion
	
	// region Drawable
	
	public Drawable drawable;
	
	public CircleCrop(Drawable drawable )
	{
		// Stored as given; a null drawable is passed on to drawOverlay as is.
		this.drawable = drawable;
	}
	
	@Override
	public Bitmap transform( com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool,
										  Bitmap bitmap, int outWidth, int outHeight )
	{
		return MediaUtils.drawOverlay(bitmap, drawable );
	}
	
	// endregion
}
