package app.glide.request;

import android.graphics.drawable.Drawable;

import d.b.a.h;
import d.b.a.q.b_2;
import d.b.a.q.m;
import d.b.a.q.n;
import d.b.a.q.u.k;
import d.b.a.q.w.c.l;
import d.b.a.u.a_2;
import d.b.a.u.e;

/**
 * Request options whose chained calls keep returning this type.
 */
public final class GlideOptions extends e implements Cloneable
{
	// region Overriding
	
	@Override
	public GlideOptions a( a_2<?> other )
	{
		// Each override narrows the return by casting the superclass result; the cast throws
		// ClassCastException unless that result is a GlideOptions.
		return ( GlideOptions ) super.a( other );
	}
	
	@Override
	public a_2 b()
	{
		return ( GlideOptions ) super.b();
	}
	
	@Override
	public a_2 c_4()
	{
		return ( GlideOptions ) super.c_4();
	}
	
	@Override
	public Object clone()
	{
		// Copies through c_4(), so clones are GlideOptions as well.
		return ( GlideOptions ) super.c_4();
	}
	
	// endregion
	
	// region Options
	
	@Override
	public a_2 d( Class resourceClass )
	{
		return ( GlideOptions ) super.d( resourceClass );
	}
	
	@Override
	public a_2 e( k strategy )
	{
		return ( GlideOptions ) super.e( strategy );
	}
	
	@Override
	public a_2 f( l strategy )
	{
		return ( GlideOptions ) super.f( strategy );
	}
	
	@Override
	public a_2 g( b_2 format )
	{
		return ( GlideOptions ) super.g( format );
	}
	
	@Override
	public a_2 i()
	{
		// Unlike the other options, this changes this instance in place and does not call the
		// superclass.
		u = true;
		return this;
	}
	
	@Override
	public a_2 j()
	{
		return ( GlideOptions ) super.j();
	}
	
	@Override
	public a_2 k()
	{
		return ( GlideOptions ) super.k();
	}
	
	@Override
	public a_2 l()
	{
		return ( GlideOptions ) super.l();
	}
	
	@Override
	public a_2 n( int width, int height )
	{
		return ( GlideOptions ) super.n( width, height );
	}
	
	@Override
	public a_2 o( Drawable drawable )
	{
		return ( GlideOptions ) super.o( drawable );
	}
	
	@Override
	public a_2 p( h priority )
	{
		return ( GlideOptions ) super.p( priority );
	}
	
	@Override
	public a_2 r( n option, Object value )
	{
		return ( GlideOptions ) super.r( option, value );
	}
	
	@Override
	public a_2 s( m transform )
	{
		return ( GlideOptions ) super.s( transform );
	}
	
	@Override
	public a_2 t( boolean value )
	{
		return ( GlideOptions ) super.t( value );
	}
	
	@Override
	public a_2 w( boolean value )
	{
		return ( GlideOptions ) super.w( value );
	}
	
	// endregion
}
