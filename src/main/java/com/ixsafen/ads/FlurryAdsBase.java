/*
 * Gives the ad bridge its Unity plumbing. The constructor finds Unity's player class by
 * reflection, and that lookup is then used to get the current Activity and to send string messages
 * to the fixed receiver MANAGER_NAME. When Unity is absent, messages fall back to a Toast and a
 * log line instead. instance() lazily creates one FlurryAds subclass object. prepLayout keeps a
 * single full-screen RelativeLayout that is re-added to the activity content, and
 * runSafelyOnUiThread posts work to the activity's UI thread with exceptions caught.
 */
package com.ixsafen.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlurryAdsBase
{
	protected static final String TAG = "Prime31";
	protected static final String MANAGER_NAME = "FlurryAndroidManager";
	
	/**
	 * Created on the first instance() call and returned by every later call.
	 */
	private static FlurryAds _instance;

	private Method _unitySendMessageMethod;
	private Field _unityPlayerActivityField;
	private Class<?> _unityPlayerClass;

	protected RelativeLayout _layout;

	/**
	 * Fallback returned by getActivity only when the Unity field was not found or reading it
	 * threw; it is assigned from outside this class.
	 */
	public static Activity _activity;


	public static FlurryAds instance()
	{
		if( _instance == null )
			_instance = new FlurryAds();
		return _instance;
	}

	
	/**
	 * A failed lookup leaves that member and every later one null. With no Unity player,
	 * getActivity then returns _activity and UnitySendMessage shows a Toast.
	 */
	public FlurryAdsBase()
	{
		// manually send Unity3d stuff with reflection if calling natively
		try
		{
			_unityPlayerClass = Class.forName( "com.unity3d.player.UnityPlayer" );
			_unityPlayerActivityField = _unityPlayerClass.getField( "currentActivity" );
			_unitySendMessageMethod = _unityPlayerClass.getMethod( "UnitySendMessage", String.class, String.class, String.class );
		}
		catch( ClassNotFoundException e )
		{
			Log.i( TAG, "could not find UnityPlayer class: " + e.getMessage() );
		}
		catch( NoSuchFieldException e )
		{
			Log.i( TAG, "could not find currentActivity field: " + e.getMessage() );
		}
		catch( Exception e )
		{
			Log.i( TAG, "unkown exception occurred locating getActivity(): " + e.getMessage() );
		}
	}
	
	
	protected Activity getActivity()
	{
		if( _unityPlayerActivityField != null )
		{
			try
			{
				// currentActivity is read as a static field. A null result is returned as is and
				// is not replaced by _activity.
				Activity a = (Activity)_unityPlayerActivityField.get( _unityPlayerClass );
				if( a == null )
					Log.e( TAG, "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation" );
				return a;
			}
			catch( Exception e )
			{
				Log.i( TAG, "error getting currentActivity: " + e.getMessage() );
			}
		}
		
		return _activity;
	}


	protected void UnitySendMessage( String methodName, String message )
	{
		// A null message becomes an empty string, so the reflective call always gets three
		// non-null strings.
		if( message == null )
			message = "";

		if( _unitySendMessageMethod != null )
		{
			try
			{
				// The receiver is null because UnitySendMessage is invoked as a static method; the
				// message goes to the Unity object named by MANAGER_NAME.
				_unitySendMessageMethod.invoke( null, MANAGER_NAME, methodName, message );
			}
			catch( IllegalArgumentException ae )
			{
				Log.i( TAG, "could not find UnitySendMessage method: " + ae.getMessage() );
			}
			catch( IllegalAccessException ae )
			{
				Log.i( TAG, "could not find UnitySendMessage method: " + ae.getMessage() );
			}
			catch( InvocationTargetException ae )
			{
				Log.i( TAG, "could not find UnitySendMessage method: " + ae.getMessage() );
			}
		}
		else
		{
			Toast.makeText( getActivity(), "UnitySendMessage:\n" + methodName + "\n" + message, Toast.LENGTH_LONG ).show();
			Log.i( TAG, "UnitySendMessage: " + MANAGER_NAME + ", " + methodName + ", " + message );
		}
	}
	
	
	// parse the JSON into a map
	protected Map<String,String> fromJSON( String userInfoJSON )
	{
		// Null or empty input, and JSON that fails to parse, both return null rather than an empty
		// map.
		if( userInfoJSON == null || userInfoJSON.length() == 0 )
			return null;
		
		Map<String,String> map = new HashMap<String,String>();
		JSONObject jObject;
		
		try
		{
			jObject = new JSONObject( userInfoJSON );
		}
		catch( JSONException e )
		{
			Log.i( TAG, "failed to parse userInfoJSON: " + e.getMessage() );
			return null;
		}
        
        @SuppressWarnings("unchecked")
		Iterator<String> iter = jObject.keys();
        while( iter.hasNext() )
        {
        	String key = iter.next();        	
        	try
        	{
				// A key whose value getString rejects is logged and skipped, and the remaining
				// keys are still added.
				String value = jObject.getString( key );
	        	map.put( key, value );
			}
        	catch( JSONException e )
        	{
        		Log.i( TAG, "failed to extract userInfo paramter for key: " + key + ", error: " + e.getMessage() );
			}
        }
        
        return map;
	}
	

	protected void prepLayout( int gravity )
	{
		// The first call creates the layout. Later calls detach it from its current parent first,
		// because a view with a parent cannot be added again by addContentView.
		if( _layout == null )
		{
			_layout = new RelativeLayout( getActivity() );
		}
		else
		{
			FrameLayout parent = (FrameLayout)_layout.getParent();
			if( parent != null )
				parent.removeView( _layout );
		}
		
		getActivity().addContentView( _layout, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
		// The codes match FlurryAds sizes: 0 gives bottom-centre, 1 gives top-centre, 2 gives
		// centre, and any other value keeps gravity 0.
		int gravityInt = 0;
		switch( gravity )
		{
			case 0:
				gravityInt = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				break;
			case 1:
				gravityInt = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				break;
			case 2:
				gravityInt = Gravity.CENTER;
				break;
		}
		_layout.setGravity( gravityInt );
	}


	protected void runSafelyOnUiThread( final Runnable runnable )
	{
		runSafelyOnUiThread( runnable, null );
	}


	/**
	 * helper method that runs a Runnable on the UI thread and wraps it in a try/catch. Optionally accepts a param for the Unity game object method name
	 * to send an exception message to
	 * @param runnable
	 */
	protected void runSafelyOnUiThread( final Runnable runnable, final String unityCallback )
	{
		// This needs a non-null activity and only posts the work. Exceptions thrown later inside
		// runnable are caught on the UI thread, not by the caller.
		getActivity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				try
				{
					runnable.run();
				}
				catch( Exception e )
				{
					// The one-argument overload passes null here, so failures are only logged.
					if( unityCallback != null )
						UnitySendMessage( unityCallback, e.getMessage() );
					Log.e( TAG, "Exception running command on UI thread: " + e.getMessage() );
				}
			}
		});
	}

}
