package app.glide.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import d.b.a.k;
import d.b.a.l;
import d.b.a.r.h;
import d.b.a.r.m;
import d.b.a.u.e;

/**
 * Request manager that builds {@link GlideRequest}s and wraps default options in
 * {@link GlideOptions}.
 */
public class GlideRequests extends l
{
	public GlideRequests( d.b.a.c_2 glide, h requestTracker, m treeNode, Context context )
	{
		super( glide, requestTracker, treeNode, context );
	}
	
	@Override
	public k m()
	{
		return (GlideRequest ) l( Bitmap.class )
				.y_3( l.m );
	}
	
	@Override
	public k n()
	{
		return ( GlideRequest ) l( Drawable.class );
	}
	
	@Override
	public k p( Uri uri )
	{
		k request = n();
		request.D( uri );
		return ( GlideRequest ) request;
	}

	// region GlideOptions Bridge
	
	@Override
	public void u( e requestOptions )
	{
		// Options of another class are copied into a new GlideOptions, so chained calls on the
		// stored options keep that type.
		if (!(requestOptions instanceof GlideOptions)) {
			requestOptions = new GlideOptions().a( requestOptions );
		}
		super.u( requestOptions );
	}
	
	@Override
	public k l( Class transcodeClass )
	{
		// Every builder is a GlideRequest, which the casts in m, n and p rely on.
		return new GlideRequest<>( b_4, this, transcodeClass, c );
	}
	
	// endregion
}
