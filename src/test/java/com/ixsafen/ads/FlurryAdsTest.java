/*
 * Exercises the plugin's Unity-facing calls under Robolectric and checks two logs: the "Flurry"
 * log, where the stub SDK records each call with its arguments, and the "Unity" log, where the
 * stub player records each message sent back to the game. setUp builds a resumed Activity and
 * makes it Unity's current one before taking the shared plugin instance, so ads are expected in
 * that Activity's content view. The exact lists compared against the "Unity" log rely on
 * Robolectric clearing ShadowLog between tests. Tests that check how the layout is built set
 * _layout to null first, because the instance carries it over from earlier tests.
 */
package com.ixsafen.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives the plugin as Unity does, with the Flurry stand-in behind it. The plugin and the stand-ins
 * keep their state across tests, so each test uses its own space names.
 */
@RunWith( RobolectricTestRunner.class )
public class FlurryAdsTest
{
	private Activity activity;
	/**
	 * The one shared plugin instance; its package-visible _layout is read directly to see where
	 * ads were put.
	 */
	private FlurryAds ads;


	@Before
	public void setUp()
	{
		// setup() takes the Activity through create, start and resume, so its content view exists
		// before any ad is placed.
		activity = Robolectric.buildActivity( Activity.class ).setup().get();
		// Set before any plugin call; the layout checks expect ads in this Activity's content
		// view.
		UnityPlayer.currentActivity = activity;
		ads = FlurryAds.instance();
	}


	/**
	 * Keeps only the message texts logged under the tag, in order, so the whole list can be
	 * compared with asList.
	 */
	private static List<String> logs( String tag )
	{
		List<String> messages = new ArrayList<String>();
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( tag ) )
			messages.add( item.msg );
		return messages;
	}


	/**
	 * Joins all Flurry messages into one string, so contains can find a fragment of any single
	 * message.
	 */
	private static String flurryLog()
	{
		return logs( "Flurry" ).toString();
	}


	@Test
	public void enableAdsListensAndTurnsOnTestAds()
	{
		// With true, the stub logs "enableTestAds: true". The fetch then shows that the listener
		// was set, because the stub sends spaceDidReceiveAd to Unity only through a registered
		// listener.
		ads.enableAds( true );
		ads.fetchAdsForSpace( "enabled", 0 );

		assertTrue( flurryLog().contains( "enableTestAds: true" ) );
		assertEquals( asList( "FlurryAndroidManager.spaceDidReceiveAd(enabled)" ), logs( "Unity" ) );
	}


	@Test
	public void enableAdsWithoutTestAdsLeavesTestModeOff()
	{
		ads.enableAds( false );

		assertTrue( flurryLog().contains( "setAdListener" ) );
		// The stub logs enableTestAds only when it is called, so its absence shows that
		// enableAds(false) never calls it.
		assertFalse( flurryLog().contains( "enableTestAds" ) );
	}


	@Test
	public void fetchAdsForSpaceReportsTheReceivedAdAndDropsAnEmptySpace()
	{
		ads.enableAds( false );
		ads.fetchAdsForSpace( "fetched", 0 );
		// The empty space must add nothing to the Unity log, neither a received-ad message nor a
		// failed-ad message.
		ads.fetchAdsForSpace( "", 0 );

		assertEquals( asList( "FlurryAndroidManager.spaceDidReceiveAd(fetched)" ), logs( "Unity" ) );
	}


	@Test
	public void displayAdShowsTheAdInTheLayoutInTheContentView()
	{
		ads.enableAds( false );
		// Code 1 is a top banner, so the layout gravity is expected to be top and centred
		// horizontally.
		ads.displayAd( "displayed", 1, 100 );

		// The layout must sit directly in the content view, and the ad view is found by its space
		// name because getAd tags it with that name.
		assertSame( activity.findViewById( android.R.id.content ), ads._layout.getParent() );
		assertNotNull( ads._layout.findViewWithTag( "displayed" ) );
		assertEquals( Gravity.TOP | Gravity.CENTER_HORIZONTAL, ads._layout.getGravity() );
	}


	@Test
	public void removeAdTakesTheAdOutOfTheLayout()
	{
		ads.enableAds( false );
		ads.displayAd( "removed", 0, 100 );
		ads.removeAd( "removed" );

		// removeAd looks the ad up by the same tag, so a null lookup shows the view is gone.
		assertNull( ads._layout.findViewWithTag( "removed" ) );
	}


	@Test
	public void isAdAvailableReportsWhetherAFetchedAdWaits()
	{
		ads.enableAds( false );
		ads.fetchAdsForSpace( "waiting", 0 );
		// Only a space that was fetched and not yet shown is waiting in the stub, so "waiting" is
		// reported available and "neverFetched" is not.
		ads.isAdAvailable( "waiting", 0, 100 );
		ads.isAdAvailable( "neverFetched", 0, 100 );

		assertEquals( asList( "FlurryAndroidManager.spaceDidReceiveAd(waiting)",
				"FlurryAndroidManager.adAvailableForSpace(waiting)",
				"FlurryAndroidManager.adNotAvailableForSpace(neverFetched)" ), logs( "Unity" ) );
	}


	@Test
	public void cookiesAddUpUntilCleared()
	{
		// Cleared first, because cookies from earlier tests may remain in the shared state.
		ads.clearUserCookies();
		ads.addUserCookie( "a", "1" );
		ads.addUserCookie( "b", "2" );
		ads.fetchAdsForSpace( "cookies1", 0 );
		ads.clearUserCookies();
		ads.addUserCookie( "c", "3" );
		ads.fetchAdsForSpace( "cookies2", 0 );

		// The stub prints its cookie HashMap at each request, and with these one-letter keys it
		// prints in key order, as {a=1, b=2}. The second line shows that clearing empties the set,
		// so c is not added to a and b.
		assertTrue( flurryLog().contains( "space=cookies1 size=BANNER_BOTTOM cookies={a=1, b=2}" ) );
		assertTrue( flurryLog().contains( "space=cookies2 size=BANNER_BOTTOM cookies={c=3}" ) );
	}


	@Test
	public void adEventsReachTheUnityManager()
	{
		// The listener methods are called directly, as the SDK would call them.
		ads.onAdClosed( "closed" );
		ads.onApplicationExit( "exit" );
		ads.onRenderFailed( "failed" );
		ads.spaceDidReceiveAd( "received" );
		ads.onAdClicked( "clicked" );
		ads.onAdOpened( "opened" );
		ads.onVideoCompleted( null );
		ads.spaceDidFailToReceiveAd( "noAd" );
		ads.spaceDidFailToReceiveAd( null );
		ads.onRendered( "rendered" );

		// onVideoCompleted(null) must reach Unity with an empty message, because a null message
		// would print as (null). spaceDidFailToReceiveAd(null) and onRendered must send nothing.
		assertEquals( asList( "FlurryAndroidManager.onAdClosed(closed)",
				"FlurryAndroidManager.onApplicationExit(exit)",
				"FlurryAndroidManager.onRenderFailed(failed)",
				"FlurryAndroidManager.spaceDidReceiveAd(received)",
				"FlurryAndroidManager.onAdClicked(clicked)",
				"FlurryAndroidManager.onAdOpened(opened)",
				"FlurryAndroidManager.onVideoCompleted()",
				"FlurryAndroidManager.spaceDidFailToReceiveAd(noAd)" ), logs( "Unity" ) );
	}


	@Test
	public void adSizeCodesPickTheFlurrySizeAndTheLayoutGravity()
	{
		// Codes 0, 1 and 2, plus an unknown 7. The tables below expect 7 to fall back to the
		// bottom-banner size while leaving the layout gravity at 0.
		int[] codes = { 2, 0, 1, 7 };
		String[] sizes = { "FULLSCREEN", "BANNER_BOTTOM", "BANNER_TOP", "BANNER_BOTTOM" };
		// RelativeLayout reads a gravity of 0 as top start.
		int[] gravities = { Gravity.CENTER, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.START };
		// The next fetch must create the layout again, so each gravity check starts from a freshly
		// built layout.
		ads._layout = null;
		for( int i = 0; i < codes.length; i++ )
		{
			ads.fetchAdsForSpace( "size" + i, codes[i] );
			// Gravity is checked right after the fetch, before displayAd with the same code can
			// touch the layout.
			assertEquals( gravities[i], ads._layout.getGravity() );
			ads.displayAd( "sizeShown" + i, codes[i], 100 );
			ads.isAdAvailable( "size" + i, codes[i], 100 );

			assertTrue( flurryLog().contains( "fetchAd: space=size" + i + " size=" + sizes[i] ) );
			assertTrue( flurryLog().contains( "getAd: space=sizeShown" + i + " size=" + sizes[i] ) );
			assertTrue( flurryLog().contains( "isAdAvailable: space=size" + i + " size=" + sizes[i] ) );
		}
	}


	@Test
	public void fullScreenReusesTheLayoutWhileABannerReattachesIt()
	{
		ads._layout = null;
		ads.fetchAdsForSpace( "reuseTop", 1 );
		RelativeLayout layout = ads._layout;
		// A full-screen request after a top banner must keep the same layout and leave its top
		// gravity unchanged.
		ads.fetchAdsForSpace( "reuseFull", 2 );
		assertSame( layout, ads._layout );
		assertEquals( Gravity.TOP | Gravity.CENTER_HORIZONTAL, layout.getGravity() );

		// Moving to a bottom banner re-places the layout, and afterwards exactly one copy of it
		// may remain among the content view's children.
		ads.fetchAdsForSpace( "reuseBottom", 0 );
		ViewGroup content = activity.findViewById( android.R.id.content );
		int held = 0;
		for( int i = 0; i < content.getChildCount(); i++ )
			if( content.getChildAt( i ) == layout )
				held++;
		assertEquals( 1, held );
	}
}
