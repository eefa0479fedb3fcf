// Stand-in for the Flurry ads SDK: Flurry is an ad service and isn't served here. An ad is a plain
// placeholder view named after its space; every ad request for a non-empty space gets one.
package com.flurry.android;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FlurryAds
{
	private static final String TAG = "Flurry";

	private static FlurryAdListener _listener;
	private static boolean _testAds;
	private static Map<String,String> _cookies = new HashMap<String,String>();
	private static Set<String> _waitingAds = new HashSet<String>();


	public static void initializeAds( Context context )
	{
		Log.i( TAG, "initializeAds" );
	}


	public static void setAdListener( FlurryAdListener listener )
	{
		Log.i( TAG, "setAdListener" );
		_listener = listener;
	}


	public static void enableTestAds( boolean enable )
	{
		Log.i( TAG, "enableTestAds: " + enable );
		_testAds = enable;
	}


	public static void setUserCookies( Map<String,String> cookies )
	{
		Log.i( TAG, "setUserCookies: " + cookies );
		_cookies = new HashMap<String,String>( cookies );
	}


	public static void clearUserCookies()
	{
		Log.i( TAG, "clearUserCookies" );
		_cookies.clear();
	}


	// Returns whether the request got an ad; tells the listener when it did not.
	private static boolean requestAd( String adSpace, FlurryAdSize size )
	{
		Log.i( TAG, "ad request: space=" + adSpace + " size=" + size + " cookies=" + _cookies + " testAds=" + _testAds );
		if( adSpace != null && adSpace.length() != 0 )
			return true;
		if( _listener != null )
			_listener.spaceDidFailToReceiveAd( adSpace );
		return false;
	}


	public static void fetchAd( Context context, String adSpace, ViewGroup viewGroup, FlurryAdSize size )
	{
		Log.i( TAG, "fetchAd: space=" + adSpace + " size=" + size );
		if( !requestAd( adSpace, size ) )
			return;
		_waitingAds.add( adSpace );
		if( _listener != null )
			_listener.spaceDidReceiveAd( adSpace );
	}


	/**
	 * The timeout is only logged and nothing is awaited, whereas the SDK can wait up to the
	 * timeout for an ad. Availability here means only that fetchAd stored the space.
	 */
	public static boolean isAdAvailable( Context context, String adSpace, FlurryAdSize size, long timeout )
	{
		boolean available = _waitingAds.contains( adSpace );
		Log.i( TAG, "isAdAvailable: space=" + adSpace + " size=" + size + " timeout=" + timeout + " -> " + available );
		return available;
	}


	public static boolean getAd( Context context, String adSpace, ViewGroup viewGroup, FlurryAdSize size, long timeout )
	{
		Log.i( TAG, "getAd: space=" + adSpace + " size=" + size + " timeout=" + timeout );
		if( !_waitingAds.remove( adSpace ) && !requestAd( adSpace, size ) )
			return false;

		FlurryAdType type = size == FlurryAdSize.FULLSCREEN ? FlurryAdType.FULLSCREEN : FlurryAdType.BANNER;
		if( _listener != null && !_listener.shouldDisplayAd( adSpace, type ) )
			return false;

		TextView ad = new TextView( context );
		ad.setText( adSpace );
		ad.setTextColor( Color.WHITE );
		ad.setBackgroundColor( type == FlurryAdType.FULLSCREEN ? Color.BLUE : Color.DKGRAY );
		ad.setTag( adSpace );
		viewGroup.addView( ad );
		if( _listener != null )
			_listener.onRendered( adSpace );
		return true;
	}


	public static void removeAd( Context context, String adSpace, ViewGroup viewGroup )
	{
		Log.i( TAG, "removeAd: " + adSpace );
		View ad = viewGroup.findViewWithTag( adSpace );
		if( ad != null )
			viewGroup.removeView( ad );
	}
}
