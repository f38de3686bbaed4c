/*
 * Hosts a UnityPlayer inside an Android NativeActivity and forwards lifecycle, configuration,
 * focus and key events to it. onCreate registers the activity with AWTools, builds the player, and
 * wraps its view in a RelativeLayout kept in a static field. Several lifecycle callbacks look up
 * optional ad-provider or Flurry classes by name, create a new instance each time through
 * reflection, and call one no-argument method on it. A missing or failing class is only traced and
 * skipped. Every other callback uses mUnityPlayer, so onCreate must have run first.
 */
package com.drarolix.ctl;

import android.annotation.TargetApi;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.drarolix.ctl.util.AWTools;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class AWNativeActivity extends NativeActivity
{
	// Setup unity objects for stuff
	protected UnityPlayer mUnityPlayer;
	/**
	 * Static, so it holds the layout of the most recently created instance and outlives it;
	 * getViewGroup and the immersive-mode code in onWindowFocusChanged read it.
	 */
	static RelativeLayout m_mainViewGroup = null;

	// Application Life Cycle
	////////////////////////////////////////////////////////////

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
        AWTools.setActivity( this );

		// A window feature must be requested before any content is set, or setContentView later
		// throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE );

        Log.e( "AW_NATIVE_TAG", "oncreate" );

		super.onCreate( savedInstanceState );

		// NativeActivity claims the window surface for native code in super.onCreate; passing null
		// hands it back to the view hierarchy so the Unity view can draw. It must therefore come
		// after super.onCreate.
		getWindow().takeSurface( null );
		setTheme( android.R.style.Theme_NoTitleBar_Fullscreen );
		getWindow().setFormat( PixelFormat.RGB_565 );

		mUnityPlayer = new UnityPlayer( this );
		// The setting defaults to true, so the window is fullscreen unless it is explicitly set to
		// false.
		if( mUnityPlayer.getSettings().getBoolean( "hide_status_bar", true ) )
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );

		// Falls back to mode 1 when the setting is absent; 8888 colour stays off, matching the
		// RGB_565 format set above.
		int glesMode = mUnityPlayer.getSettings().getInt( "gles_mode", 1 );
		boolean trueColor8888 = false;
		mUnityPlayer.init( glesMode, trueColor8888 );
		View playerView = mUnityPlayer.getView();

		// The player view is wrapped rather than set directly, so getViewGroup can expose a
		// container that holds it.
		m_mainViewGroup = new RelativeLayout( this );
		m_mainViewGroup.setContentDescription( "Main View Group" );
		m_mainViewGroup.setTag( "Main View Group" );
		m_mainViewGroup.addView( playerView );
		setContentView( m_mainViewGroup );
		// Gives the player view input focus so key events reach it.
		playerView.requestFocus();
	}

	@Override
	protected void onDestroy()
	{
        // The player is shut down before the activity's own teardown, and only then are the ad
        // providers closed.
        mUnityPlayer.quit();
		super.onDestroy();

		// Each provider sits in its own try block, so one that is absent or throws does not stop
		// the later ones. The catch takes any Exception, including failures from newInstance or
		// invoke, though the message always reports a missing class.
		try
		{
			Class<? extends Object> klass = Class.forName( "com.drarolix.ctl.adproviders.AWAdProvider_AdMob" );
			// newInstance needs a public no-argument constructor; a fresh object is made on every
			// call.
			Object klassInstance = klass.newInstance();
			Method mtd = klassInstance.getClass().getMethod( "closeAdView" );
			mtd.invoke( klassInstance );
		}
		catch( Exception e )
		{
			AWTools.trace( AWTools.AWTRACE_DEBUG, "No class found for AWAdProvider_AdMob" );
		}
		
		try
		{
			Class<? extends Object> klass = Class.forName( "com.drarolix.ctl.adproviders.AWAdProvider_Amazon" );
			Object klassInstance = klass.newInstance();
			Method mtd = klassInstance.getClass().getMethod( "closeAdView" );
			mtd.invoke( klassInstance );
		}
		catch( Exception e )
		{
			AWTools.trace( AWTools.AWTRACE_DEBUG, "No class found for AWAdProvider_Amazon" );
		}

		try
		{
			Class<? extends Object> klass = Class.forName( "com.drarolix.ctl.adproviders.AWAdProvider_Matomy" );
			Object klassInstance = klass.newInstance();
			Method mtd = klassInstance.getClass().getMethod( "closeAdView" );
			mtd.invoke( klassInstance );
		}
		catch( Exception e )
		{
			AWTools.trace( AWTools.AWTRACE_DEBUG, "No class found for AWAdProvider_Matomy" );
		}
		
		try
		{
			Class<? extends Object> klass = Class.forName( "com.drarolix.ctl.adproviders.AWAdProvider_Fallback" );
			Object klassInstance = klass.newInstance();
			Method mtd = klassInstance.getClass().getMethod( "closeAdView" );
			mtd.invoke( klassInstance );
		}
		catch( Exception e )
		{
			AWTools.trace( AWTools.AWTRACE_DEBUG, "No class found for AWAdProvider_Fallback" );
		}
		
        try
        {
            Class<? extends Object> klass = Class.forName("com.drarolix.ctl.adproviders.AWAdProvider_Samsung");
            Object klassInstance = klass.newInstance();
            Method mtd = klassInstance.getClass().getMethod( "closeAdView" );
            mtd.invoke( klassInstance );
        }
        catch( Exception e )
        {
            AWTools.trace(AWTools.AWTRACE_DEBUG, "No class found for AWAdProvider_Samsung");
        }
        
        try
        {
            Class<? extends Object> klass = Class.forName("com.drarolix.ctl.adproviders.AWAdProvider_MdotM");
            Object klassInstance = klass.newInstance();
            Method mtd = klassInstance.getClass().getMethod( "closeAdView" );
            mtd.invoke( klassInstance );
        }
        catch( Exception e )
        {
            AWTools.trace(AWTools.AWTRACE_DEBUG, "No class found for AWAdProvider_MdotM");
        }
	}

    @Override
	public void onPause()
	{
		// Only the AdMob provider is told about the pause, after the activity and player.
		super.onPause();
		mUnityPlayer.pause();

		try
		{
			Class<? extends Object> klass = Class.forName("com.drarolix.ctl.adproviders.AWAdProvider_AdMob");
			Object klassInstance = klass.newInstance();
			Method mtd = klassInstance.getClass().getMethod( "onPause" );
			mtd.invoke( klassInstance );
		} 
		catch( Exception e )
		{
			e.printStackTrace();
			AWTools.trace( AWTools.AWTRACE_DEBUG, "No class found for AWAdProvider_AdMob" );
		}
	}

    @Override
	public void onResume()
	{
		try
		{
			// Runs in the reverse order of onPause: the ad provider resumes before the activity
			// and player.
			Class<? extends Object> klass = Class.forName("com.drarolix.ctl.adproviders.AWAdProvider_AdMob");
			Object klassInstance = klass.newInstance();
			Method mtd = klassInstance.getClass().getMethod( "onResume" );
			mtd.invoke( klassInstance );
		} 
		catch( Exception e )
		{
			e.printStackTrace();
			AWTools.trace( AWTools.AWTRACE_DEBUG, "No class found for AWAdProvider_AdMob" );
		}
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override
    public void onConfigurationChanged( Configuration newConfig )
	{
    	super.onConfigurationChanged( newConfig );
    	mUnityPlayer.configurationChanged( newConfig );
    }

    @TargetApi( Build.VERSION_CODES.KITKAT )
    @Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
    	super.onWindowFocusChanged( hasFocus );
    	mUnityPlayer.windowFocusChanged( hasFocus );

    	// The runtime check matters because the immersive flags exist only from KitKat. The flags
    	// are applied each time focus is gained, and sticky mode re-hides the bars after the user
    	// swipes them in.
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus )
    	{
	    	getViewGroup().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
    	}
    }

	// Force event injection by overriding dispatchKeyEvent().
	@Override
    public boolean dispatchKeyEvent( KeyEvent event )
	{
    	// Multiple-action events, which can carry several repeats or a character string, go
    	// straight to Unity; all other actions take the normal dispatch path.
    	if( event.getAction() == KeyEvent.ACTION_MULTIPLE )
    		return mUnityPlayer.onKeyMultiple( event.getKeyCode(), event.getRepeatCount(), event );
    	return super.dispatchKeyEvent( event );
    }

    @Override
    protected void onStart()
    {
    	super.onStart();
    	// Analytics start after the activity has started and stop in onStop before it stops, so
    	// the session spans the visible period.
    	try
    	{
			Class<? extends Object> klass = Class.forName( "com.drarolix.ctl.flurry.AWFlurry" );
			Object klassInstance = klass.newInstance();
			Method mtd = klassInstance.getClass().getMethod( "startFlurry" );
			mtd.invoke( klassInstance );
		} 
		catch( Exception e )
		{
			AWTools.trace( AWTools.AWTRACE_DEBUG, "No class found for AWFlurry" );
		}
    }

    @Override
    protected void onStop()
    {
    	try
    	{
    		Class<? extends Object> klass = Class.forName( "com.drarolix.ctl.flurry.AWFlurry" );
    		Object klassInstance = klass.newInstance();
    		Method mtd = klassInstance.getClass().getMethod( "stopFlurry" );
    		mtd.invoke( klassInstance );
    	} 
    	catch( Exception e )
    	{
    		AWTools.trace( AWTools.AWTRACE_DEBUG, "No class found for AWFlurry" );
    	}
    	super.onStop();
    }

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Only passes through; results are not handled here.
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
	}

	//
	// End of Application Life Cycle
	//////////////////////////////////////////////////////////////////////////////

	public View getView()
	{
		// Returns the player's own view, not the wrapping layout; valid only after onCreate.
		return mUnityPlayer.getView();
	}

	public ViewGroup getViewGroup()
	{
		return m_mainViewGroup;
	}

}
