/*
 * Runs one typical game session through the plugin and asserts nothing; the Flurry and Unity
 * messages it prints are the output to read. The calls keep the order a game needs: the Activity
 * is set first, cookies are added before the fetch that sends them, "MainMenu" is fetched before
 * it is checked, and a banner is shown before it is removed. "GameOver" was never fetched, so it
 * is reported not available.
 */
package com.ixsafen.ads;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, which can't run here: opens an Activity, hands it to the Unity stand-in and
 * calls the plugin as a game's C# would. Each message Unity receives is printed under the tag
 * "Unity". Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith( RobolectricTestRunner.class )
public class UnityHostExample
{
	@Test
	public void run()
	{
		// Sends every Log call to standard output, so the session shows in the console.
		ShadowLog.stream = System.out;
		UnityPlayer.currentActivity = Robolectric.buildActivity( Activity.class ).setup().get();

		FlurryAds ads = FlurryAds.instance();
		ads.enableAds( true );
		ads.addUserCookie( "level", "3" );
		ads.addUserCookie( "mode", "hard" );
		ads.fetchAdsForSpace( "MainMenu", 0 );
		ads.isAdAvailable( "MainMenu", 0, 1000 );
		ads.isAdAvailable( "GameOver", 2, 1000 );
		ads.displayAd( "TopBanner", 1, 1000 );
		ads.displayAd( "LevelEnd", 2, 1000 );
		ads.removeAd( "TopBanner" );
		ads.clearUserCookies();
	}
}
