// Stand-in for the Flurry ads SDK's ad types, picked from the ad size.
package com.flurry.android;

public enum FlurryAdType
{
	BANNER, FULLSCREEN
}
