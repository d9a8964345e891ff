package app.glide.request;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import d.b.a.h;
import d.b.a.k;
import d.b.a.q.m;
import d.b.a.q.n;
import d.b.a.q.w.c.l;

import java.util.ArrayList;

/**
 * Request builder whose chained calls keep returning this type.
 */
public class GlideRequest<TranscodeType> extends k< TranscodeType > implements Cloneable
{
	/**
	 * Arguments pass straight to the superclass; GlideRequests.l builds every instance this way.
	 */
	public GlideRequest( d.b.a.c_2 glide, d.b.a.l requestManager,
							Class< TranscodeType > transcodeClass, Context context )
	{
		super( glide, requestManager, transcodeClass, context );
	}
	
	// region Model
	
	// Stores the model and marks it as set.
	@Override
	public k D( Uri uri )
	{
		G = uri;
		J = true;
		return this;
	}
	
	@Override
	public k E( Object model )
	{
		G = model;
		J = true;
		return this;
	}
	
	/**
	 * Same effect as D(Uri) but typed as GlideRequest, so chained calls need no cast.
	 */
	public GlideRequest<TranscodeType> load( Uri uri )
	{
		G = uri;
		J = true;
		return this;
	}
	
	// endregion
	
	@Override
	public d.b.a.u.a_2 a( d.b.a.u.a_2 requestOptions )
	{
		// Routed to the superclass y_3, so a() and y_3() apply options the same way.
		return ( GlideRequest ) super.y_3( requestOptions );
	}
	
	@Override
	public k y_3( d.b.a.u.a_2 requestOptions )
	{
		return ( GlideRequest ) super.y_3( requestOptions );
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public GlideRequest<TranscodeType> c_4() {
		return ( GlideRequest< TranscodeType > ) super.c_4();
	}
	
	@SuppressWarnings("unchecked")
	public GlideRequest<TranscodeType> withDiskCacheStrategy( d.b.a.q.u.k strategy )
	{
		// Typed alias of e(strategy) that keeps the GlideRequest chain.
		return ( GlideRequest< TranscodeType > ) super.e( strategy );
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public k x( d.b.a.u.d_2 listener )
	{
		// Null listeners are ignored. The list is created on the first listener, and adding the
		// same listener twice keeps both entries.
		if( listener != null )
		{
			if( H == null ) {
				H = new ArrayList<>();
			}
			H.add( listener );
		}
		return this;
	}
	
	// region Options
	
	@Override
	public d.b.a.u.a_2 d( Class resourceClass )
	{
		return ( GlideRequest ) super.d( resourceClass );
	}
	
	@Override
	public d.b.a.u.a_2 e( d.b.a.q.u.k strategy )
	{
		// Every option override casts the superclass result; a result of another type throws
		// ClassCastException.
		return ( GlideRequest ) super.e( strategy );
	}
	
	@Override
	public d.b.a.u.a_2 f( l strategy )
	{
		return ( GlideRequest ) super.f( strategy );
	}
	
	@Override
	public d.b.a.u.a_2 g( d.b.a.q.b_2 format )
	{
		return ( GlideRequest ) super.g( format );
	}
	
	@Override
	public d.b.a.u.a_2 j()
	{
		return ( GlideRequest ) super.j();
	}
	
	@Override
	public d.b.a.u.a_2 k()
	{
		return ( GlideRequest ) super.k();
	}
	
	@Override
	public d.b.a.u.a_2 l()
	{
		return ( GlideRequest ) super.l();
	}
	
	@Override
	public d.b.a.u.a_2 n( int width, int height )
	{
		return ( GlideRequest ) super.n( width, height );
	}
	
	@Override
	public d.b.a.u.a_2 p( h priority )
	{
		return ( GlideRequest ) super.p( priority );
	}
	
	@Override
	public d.b.a.u.a_2 r( n option, Object value )
	{
		return ( GlideRequest ) super.r( option, value );
	}
	
	@Override
	public d.b.a.u.a_2 s( m transform )
	{
		return ( GlideRequest ) super.s( transform );
	}
	
	@Override
	public d.b.a.u.a_2 t( boolean value )
	{
		return ( GlideRequest ) super.t( value );
	}
	
	@Override
	public d.b.a.u.a_2 w( boolean value )
	{
		return ( GlideRequest ) super.w( value );
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public GlideRequest<TranscodeType> o( Drawable drawable )
	{
		return ( GlideRequest< TranscodeType > ) super.o( drawable );
	}
	
	@Override
	public Object clone()
	{
		// Delegates to c_4(), so clone() and c_4() return the same kind of copy.
		return c_4();
	}
	
	// endregion
}
