package app.glide.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that builds {@link GlideRequest}s and wraps default options in
 * {@link GlideOptions}.
 */
public class GlideRequests extends RequestManager
{
	public GlideRequests( com.bumptech.glide.Glide glide, Lifecycle requestTracker, RequestManagerTreeNode treeNode, Context context )
	{
		super( glide, requestTracker, treeNode, context );
	}
	
	@Override
	public GlideRequest<Bitmap> asBitmap()
	{
		return (GlideRequest<Bitmap> ) super.asBitmap();
	}
	
	@Override
	public GlideRequest<Drawable> asDrawable()
	{
		return ( GlideRequest<Drawable> ) as( Drawable.class );
	}
	
	@Override
	public GlideRequest<Drawable> load( Uri uri )
	{
		GlideRequest<Drawable> request = asDrawable();
		request.load( uri );
		return request;
	}

	// region GlideOptions Bridge
	
	@Override
	protected void setRequestOptions( RequestOptions requestOptions )
	{
		// Options of another class are copied into a new GlideOptions, so chained calls on the
		// stored options keep that type.
		if (!(requestOptions instanceof GlideOptions)) {
			requestOptions = new GlideOptions().apply( requestOptions );
		}
		super.setRequestOptions( requestOptions );
	}
	
	@Override
	public <R> GlideRequest<R> as( Class<R> transcodeClass )
	{
		// Every builder is a GlideRequest, which the casts in asBitmap, asDrawable and load rely on.
		return new GlideRequest<>( glide, this, transcodeClass, context );
	}
	
	// endregion
}
