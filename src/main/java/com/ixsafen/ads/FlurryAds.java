package com.ixsafen.ads;

import android.util.Log;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridges the Flurry ads SDK to Unity. Every listener callback below is forwarded as a message to
 * the Unity object named by MANAGER_NAME, with the ad space name as the payload.
 */
public class FlurryAds extends FlurryAdsBase implements FlurryAdListener
{
	/**
	 * Keeps every cookie added so far, because the whole map is handed to Flurry again on each
	 * addUserCookie call.
	 */
	private Map<String,String> _cookies = new HashMap<String,String>();


	/**
	 * enables displaying Flurry Ads
	 * @param enableTestAds
	 */
	public void enableAds( final boolean enableTestAds )
	{
		runSafelyOnUiThread( new Runnable()
		{
			public void run()
			{
				Log.i( TAG, "enabled Flurry ads" );
				com.flurry.android.FlurryAds.initializeAds( getActivity() );
				com.flurry.android.FlurryAds.setAdListener( FlurryAds.this );

				if( enableTestAds )
				{
					Log.i( TAG, "ad test mode is on" );
					com.flurry.android.FlurryAds.enableTestAds( true );
				}
			}
		});
	}

	
	/**
	 * makes a request to Flurry to GET a new ad for the space specified by passing in prefetchSpace
	 * @param prefetchSpace
	 */
	public void fetchAdsForSpace( final String prefetchSpace, final int adSize )
	{
		runSafelyOnUiThread( new Runnable()
		{
			public void run()
			{
				// Any adSize other than 0, 1 or 2 falls back to a bottom banner.
				FlurryAdSize adSizeEnum = FlurryAdSize.BANNER_BOTTOM;
				switch( adSize )
				{
					case 0:
						adSizeEnum = FlurryAdSize.BANNER_BOTTOM;
						break;
					case 1:
						adSizeEnum = FlurryAdSize.BANNER_TOP;
						break;
					case 2:
						adSizeEnum = FlurryAdSize.FULLSCREEN;
						break;
				}
				
				// A fullscreen ad reuses the existing layout as is. A banner always goes through
				// prepLayout, which re-attaches the layout with the gravity for this size.
				if( adSizeEnum == FlurryAdSize.FULLSCREEN )
				{
					if( _layout == null )
						prepLayout( adSize );
				}
				else
				{
					prepLayout( adSize );
				}

				com.flurry.android.FlurryAds.fetchAd( getActivity(), prefetchSpace, _layout, adSizeEnum );
			}
		});
	}
	

	/**
	 * makes a request to Flurry to GET a new ad and immediately display it if one is received. You can set a timeout in ms
	 * for the request
	 * @param adSpace
	 * @param timeout
	 */
	public void displayAd( final String adSpace, final int adSize, final long timeout )
	{
		Log.i( TAG, "displayAd with adSpace: " + adSpace );
		runSafelyOnUiThread( new Runnable()
		{
			public void run()
			{
				FlurryAdSize adSizeEnum = FlurryAdSize.BANNER_BOTTOM;
				switch( adSize )
				{
					case 0:
						adSizeEnum = FlurryAdSize.BANNER_BOTTOM;
						break;
					case 1:
						adSizeEnum = FlurryAdSize.BANNER_TOP;
						break;
					case 2:
						adSizeEnum = FlurryAdSize.FULLSCREEN;
						break;
				}
				
				if( adSizeEnum == FlurryAdSize.FULLSCREEN )
				{
					if( _layout == null )
						prepLayout( adSize );
				}
				else
				{
					prepLayout( adSize );
				}
				
				// The result is only logged and never sent to Unity.
				boolean didGetAd = com.flurry.android.FlurryAds.getAd( getActivity(), adSpace, _layout, adSizeEnum, timeout );
				Log.i( TAG, "didGetAd: " + didGetAd );
			}
		});
	}


	/**
	 * removes the ad displayed in the specified space
	 * @param removeAdSpace
	 */
	public void removeAd( final String removeAdSpace )
	{
		runSafelyOnUiThread( new Runnable()
		{
			public void run()
			{
				com.flurry.android.FlurryAds.removeAd( getActivity(), removeAdSpace, _layout );
			}
		});
	}
	
	
	/**
	 * checks whether an ad is available for the adSpace specified
	 * @param adSpace
	 * @param adSize
	 * @param timeout
	 */
	public void isAdAvailable( final String adSpace, final int adSize, final long timeout )
	{
		runSafelyOnUiThread( new Runnable()
		{
			public void run()
			{
				FlurryAdSize adSizeEnum = FlurryAdSize.BANNER_BOTTOM;
				switch( adSize )
				{
					case 0:
						adSizeEnum = FlurryAdSize.BANNER_BOTTOM;
						break;
					case 1:
						adSizeEnum = FlurryAdSize.BANNER_TOP;
						break;
					case 2:
						adSizeEnum = FlurryAdSize.FULLSCREEN;
						break;
				}

				// Only checks availability and reports the result to Unity. It never touches the
				// layout.
				boolean isAvailable = com.flurry.android.FlurryAds.isAdAvailable( getActivity(), adSpace, adSizeEnum, timeout );
				if( isAvailable )
					UnitySendMessage( "adAvailableForSpace", adSpace );
				else
					UnitySendMessage( "adNotAvailableForSpace", adSpace );
			}
		});
	}
	
	
	/**
	 * adds a cookie for the current user and passes all user cookies to Flurry
	 * @param key
	 * @param value
	 */
	public void addUserCookie( final String key, final String value )
	{
		// Runs on the calling thread, not the UI thread.
		_cookies.put( key, value );
		com.flurry.android.FlurryAds.setUserCookies( _cookies );
	}
	
	
	/**
	 * clears all the user cookies
	 */
	public void clearUserCookies()
	{
		// Clears the local copy as well, so a later addUserCookie does not send the removed
		// entries again.
		_cookies.clear();
		com.flurry.android.FlurryAds.clearUserCookies();
	}
	
	
	/**
	 * FlurryAds Java protocol
	 */


	@Override
	public void onAdClosed( String adSpace )
	{
		UnitySendMessage( "onAdClosed", adSpace );
	}


	@Override
	public void onApplicationExit( String adSpace )
	{
		UnitySendMessage( "onApplicationExit", adSpace );
	}


	@Override
	public void onRenderFailed( String adSpace )
	{
		UnitySendMessage( "onRenderFailed", adSpace );
	}
	

	@Override
	public boolean shouldDisplayAd( String adSpace, FlurryAdType adType )
	{
		// always show ads
		return true;
	}


	@Override
	public void spaceDidFailToReceiveAd( String adSpace )
	{
		// A null or empty space name is dropped here. The other callbacks forward a null name as
		// an empty string.
		if( adSpace != null && adSpace.length() != 0 )
			UnitySendMessage( "spaceDidFailToReceiveAd", adSpace );
	}


	@Override
	public void spaceDidReceiveAd( String adSpace )
	{
		UnitySendMessage( "spaceDidReceiveAd", adSpace );
	}


	@Override
	public void onAdClicked( String adSpace )
	{
		UnitySendMessage( "onAdClicked", adSpace );
	}


	@Override
	public void onAdOpened( String adSpace )
	{
		UnitySendMessage( "onAdOpened", adSpace );
	}


	@Override
	public void onVideoCompleted( String adSpace )
	{
		UnitySendMessage( "onVideoCompleted", adSpace );
	}
	
	
	/**
	 * Only logs the event. Unity gets no message for it.
	 */
	@Override
	public void onRendered( String adSpace )
	{
		Log.i( TAG, "onRendered called: " + adSpace );
	}
	
}
