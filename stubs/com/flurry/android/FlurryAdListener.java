// Stand-in for the Flurry ads SDK's listener: the callbacks the plugin implements.
package com.flurry.android;

public interface FlurryAdListener
{
	void onAdClosed( String adSpace );
	void onApplicationExit( String adSpace );
	void onRenderFailed( String adSpace );
	boolean shouldDisplayAd( String adSpace, FlurryAdType adType );
	void spaceDidFailToReceiveAd( String adSpace );
	void spaceDidReceiveAd( String adSpace );
	void onAdClicked( String adSpace );
	void onAdOpened( String adSpace );
	void onVideoCompleted( String adSpace );
	void onRendered( String adSpace );
}
