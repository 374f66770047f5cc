/*
 * Hosts the Unity player in a NativeActivity and answers the game's CommunicatUnity calls.
 * onCreate builds an AdConfig before the player, so every later lifecycle method and callback can
 * use it. Pause, resume and destroy are passed on, in turn, to the Unity player, Umeng analytics
 * and AdConfig. Each game callback moves onto the UI thread with runOnUiThread and then calls
 * AdConfig or Util for offer walls, the more-apps page, rating, sharing or an exit dialog.
 * Quitting goes through AdConfig.showAdExit, which finishes the activity itself.
 */
package com.pelvivel.lab.apps.games.boxing;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends NativeActivity implements CommunicatUnity {
    protected UnityPlayer mUnityPlayer;
    protected static final String TAG="UnityPlayerNativeActivity";  
    public String PKGNAME = "com.pelvivel.lab.apps.games.boxing";  
    public static String PUB_NAME = "Sample Game Studio";

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    	// finish() does not end onCreate. The rest of the method still runs, and the activity
    	// closes afterwards.
    	if(!(getPackageName().equals(PKGNAME)) ){
    		finish();
    	}
        Util.app_launched(this);
        
        // Built with a Handler on the UI thread and no view id. It must exist before onPause,
        // onResume or onDestroy run, since they call it without a null check.
        adConfig = new AdConfig(this,-1,new Handler());

        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        // RGB_565 matches trueColor8888 being false below.
        getWindow().setFormat(PixelFormat.RGB_565);
        mUnityPlayer = new UnityPlayer(this);
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
			getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
								   WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // gles_mode defaults to 1 when the player settings lack it.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        boolean trueColor8888 = false;
        mUnityPlayer.init(glesMode, trueColor8888);

        View playerView = mUnityPlayer.getView();

        setContentView(playerView);
        playerView.requestFocus();

    	// The offer wall shows on every create. The begin flow after it does nothing until online
    	// config has arrived once.
    	adConfig.showMobilecoreAds();
        adConfig.showAdBeginAD_MYAPP(); 
    }

    @Override protected void onDestroy ()
    {
    	adConfig.onDestroy();
        mUnityPlayer.quit();
        super.onDestroy();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
        MobclickAgent.onPause(this);
        adConfig.onPause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
        MobclickAgent.onResume(this);
        adConfig.onResume(); 
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Only ACTION_MULTIPLE events go straight to Unity; all others take the normal dispatch path.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event);
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * The string argument is ignored here and in the other callbacks. The work is posted to the UI
     * thread because it opens dialogs and activities.
     */
    @Override public void disMoreMyApp(String value) {
        runOnUiThread(new Runnable() {
        	@Override
			public void run() {
        		adConfig.showMoreApps();
			}
        });
    }

    @Override public void disAdTop(String value) {
        runOnUiThread(new Runnable() {
        		@Override
				public void run() {
            		adConfig.showAdTop();
				}
            });
        
    }

    @Override public void disAdDone(String value) {
        runOnUiThread(new Runnable() {
        		@Override
				public void run() {
        		adConfig.showAdDone();
				}
            });
    }

    @Override public void disRate(String value) {
        runOnUiThread(new Runnable() {
    		@Override
			public void run() {
            	Util.showRateDialogIfNecessaryNoExit(UnityPlayerNativeActivity.this);
			}
        });
        
    }

    /**
     * Going back to the main screen reuses the top-ad path.
     */
    @Override public void disAdBackToMain(String value) {
        runOnUiThread(new Runnable() {
        		@Override
				public void run() {
					adConfig.showAdTop();
				}
            });
    }

    @Override public void disAdmob(String value) {
        
    }

    @Override public void hideAdmob(String value) {
        
    }

    @Override public void disMainBackClick(String value) {
    	runOnUiThread(new Runnable() {
    		@Override
			public void run() {
        		Log.v(TAG, "onExitDialog....");
            	showExitDilog();
			}
        });
    }

    @Override public void showOtherFun(String value) {
    }
    
    @Override public void share(final String value) {
        runOnUiThread(new Runnable() {
            @Override
			public void run() {
            // Plain-text share through a chooser, with Util.APP_TITLE as the subject and a message
            // that points to the store page for Util.APP_PNAME.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);  
            shareIntent.setType("text/plain");  
            //设置分享列表的标题，并且每次都显示分享列表  
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, Util.APP_TITLE);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Play this [" + Util.APP_TITLE + "] game [3D], and you will love it!!!  - \n\n"
            		+ "https://play.google.com/store/apps/details?id="+Util.APP_PNAME +" \n\n" );
            startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        });
    }

   	/**
   	 * Assigned before show() so the button listeners can dismiss it.
   	 */
   	protected AlertDialog mDialog;
	AdConfig adConfig;
   	
    /**
     * Yes keeps the game running and opens the top ad. Exit Game hands off to showAdExit, which
     * finishes the activity once the offer wall confirms, or at once when there is no network. The
     * positive button is tinted after show(), when the button exists.
     */
    public void showExitDilog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Would you like to get more funny games?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                    int which) { 
        		mDialog.dismiss() ;
        		adConfig.showAdTop();
            }
        });
        builder.setNegativeButton("Exit Game", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	mDialog.dismiss();
            	adConfig.showAdExit(AdConfig.AD_EXIT_A1);
            }
        });
        mDialog = builder.create();
        mDialog.show();
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        		.getBackground().setColorFilter(Color.BLUE,
                        PorterDuff.Mode.MULTIPLY);
    }
}
