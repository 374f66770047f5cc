/*
 * Drives the game's ad and cross-promotion flows from remote settings. The constructor starts the
 * MobileCore offer wall and asks Umeng for online config; once that config has arrived, the begin
 * flow reads it to choose an offer wall, a promo dialog, a suggested-app dialog or several of
 * these. The fixed "mcore" defaults make the top, done and exit paths show the offer wall. A
 * ';'-joined list of package names, stored through Util, records the apps already promoted so that
 * each is offered once. Dialogs are posted to the Handler given at construction, and the exit path
 * finishes the host activity itself.
 */
package com.pelvivel.lab.apps.games.boxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdConfig {
	private static final String TAG = "AdHelper";

    /**
     * Every default below is "mcore", so each path that reads one finds the MobileCore marker and
     * shows the offer wall.
     */
    private static final String PREFERENCE_AD_DEFAULT_BEGIN = "mcore";
    private static final String PREFERENCE_AD_DEFAULT_TOP = "mcore";
    private static final String PREFERENCE_AD_DEFAULT_EXIT_A1 = "mcore";
    private static final String PREFERENCE_AD_DEFAULT_EXIT_A2 = "mcore";
    private static final String PREFERENCE_AD_DEFAULT_DONE = "mcore";

    public static final String AD_ENTER = "enterad";	
    public static final String ENTER = "begin";	

    /**
     * Static, so all instances share it. It is cleared when the begin flow runs and set again in
     * onPause, so that flow runs at most once between pauses.
     */
    public static boolean mNeedToShowMyAdBegin  = true;

    private static final String AD_PARAM_DIALOG = "dialog"; 
    private static final String AD_PARAM_MYAPP = "myad";  
    private static final String AD_PARAM_MOBILECORE = "mcore";  

    public static final String AD_EXIT_A1 = "ad1"; 
    public static final String AD_EXIT_A2 = "ad2";   
    
    /**
     * Util key for the shown-apps record, where each package name is prefixed with ';', e.g.
     * ";com.a;com.b" after two promotions.
     */
    static final String PREF_MYAD_HAS_SHOWED = "AlreadyShowedApp";
    
    private static final boolean DEBUG = BuildConfig.DEBUG;

    /**
     * Set when an exit ad starts and cleared in onResume. A second exit request before the
     * activity resumes therefore finishes at once instead of opening another offer wall.
     */
    private boolean mADShowedAtExit = false;
        
    private Activity mActivity;

    private int mcViewID = -1 ;

    /**
     * Persisted flag, set once any online config has arrived. It survives restarts, so on later
     * launches the begin flow can run from onCreate without waiting for the callback.
     */
    private final String UMENG_HAS_UPDATED = "umeng_updated" ;
    private Handler mHandler = null;
    /**
     * Dialog-showing runnables are posted to the handler, so pass one bound to the UI thread.
     * MobileCore is set up before the Umeng request so that the config callback can already open
     * the offer wall.
     */
    public AdConfig(Activity activity, int mcID ,Handler handler){
    	mActivity = activity;
        mcViewID = mcID;

        mHandler = handler;
        
    	initMobileCore();
      updateUmengOnlingConfig();
    }
    
    private void updateUmengOnlingConfig(){
		MobclickAgent.updateOnlineConfig(mActivity);  
        
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener(){
			
			// A null payload leaves the flag unset. Otherwise the flag is saved first, because
			// showAdBeginAD_MYAPP checks it; on a first launch this callback is the first call
			// that gets past that check.
			public void onDataReceived(JSONObject data) {
				if(data != null){
			        Util.setBoolean(mActivity, UMENG_HAS_UPDATED, true);
			        showAdBeginAD_MYAPP();
			     }
		    }  
			
        });
    }

    // The MobileCore id is assembled from these parts.
    String idPart0 = "YOUR_MOBILECORE_DEV_HASH";
    String idPart1 = "";
    String idPart2 = "";
    String idPart3 = "";
    String idPart4 = "";
    String idPart5 = "";
    String idPart6 = "";
    String idPart7 = "";
    String idPart8 = "";
    String idPart9 = "";
    String idPart10 = "";
    String idPart11 = "";
    String idPart12 = "";
    String idPart13 = "";
    String idPart14 = "";
   	private void initMobileCore(){
          // The fields are concatenated in index order, 0 to 14, to form the MobileCore app id.
          String AD_ID_MOBILECORE = idPart0+idPart1+idPart2+idPart3+idPart4+idPart5+idPart6+idPart7+idPart8+idPart9+idPart10+idPart11+idPart12+idPart13+idPart14;
          MobileCore.init(mActivity, AD_ID_MOBILECORE
	    				, MobileCore.LOG_TYPE.PRODUCTION
	    		        ,MobileCore.AD_UNITS.OFFERWALL);
    }

	/**
	 * SDK exceptions are printed and swallowed, so callers keep running when the offer wall cannot
	 * open.
	 */
	public void showMobilecoreAds(){
		
		try{
        MobileCore.showOfferWall(mActivity, null);
    }catch(Exception e){
    		e.printStackTrace();
    	}
	}
	
	/**
	 * The activity finishes once the offer wall reports confirmation, or at once when the offer
	 * wall cannot be shown. The caller must not also finish it.
	 */
	public void showMobilecoreAdsAtExit(){
		try{
			MobileCore.showOfferWall(mActivity, new CallbackResponse() {
				@Override
				public void onConfirmation(final TYPE arg0) {
			    	mActivity.finish();
					}
			});
		}catch(Exception e){
			e.printStackTrace();
			// Finish here as well, since no confirmation callback will come to finish the
			// activity.
			mActivity.finish();
		}
	}

	public void onResume(){
	     mADShowedAtExit = false;
	     
	}

	public void onPause(){
		mNeedToShowMyAdBegin = true;
    }

	public void onDestroy() {
    }	

	public void showAdDone(){
		String value = PREFERENCE_AD_DEFAULT_DONE;
    	
    	// With the constant "mcore" default, this test always passes.
    	if (value.contains(AD_PARAM_MOBILECORE)) {
	    	showMobilecoreAds();
    	} 
		
	}

	public void showAdTop(){
       	String value = PREFERENCE_AD_DEFAULT_TOP;
    	
    	if (value.contains(AD_PARAM_MOBILECORE)) {
	    	showMobilecoreAds();
    	} 
	}
	
    public void showAdBeginAD_MC() {
    	showMobilecoreAds();    
    }	 
    

    /**
     * Runs only when online config has arrived at least once and the begin flow has not run since
     * the last pause. The enterad value is read as a set of markers tested with contains, so
     * several can fire together: "mcore;myad" opens the offer wall and then queues the
     * suggested-app dialog. A missing or empty value falls back to "mcore".
     */
    public  void showAdBeginAD_MYAPP(){
    	if(Util.getBoolean(mActivity, UMENG_HAS_UPDATED, false) && mNeedToShowMyAdBegin){
    		mNeedToShowMyAdBegin = false;

    		String ad_begin = MobclickAgent.getConfigParams(mActivity,AD_ENTER); 
    		
    		if (ad_begin == null || ad_begin.equals("")){
    			ad_begin = PREFERENCE_AD_DEFAULT_BEGIN;
    		}
    		
    		if (ad_begin.contains(AD_PARAM_MOBILECORE)) {
    			showMobilecoreAds();
    		}
    		
    		// Whether a package counts as shown is decided by a substring test on this joined
    		// string.
    		String hasShowedApp = Util.getString(mActivity, PREF_MYAD_HAS_SHOWED,"");
    		
    		String ad_more = MobclickAgent.getConfigParams(mActivity,"moreapp");
    		// The promo dialog is skipped when the moreapp package is already installed or already
    		// recorded as shown.
    		if (ad_begin.contains(AD_PARAM_DIALOG)  && !Util.isAppInstalled(mActivity, ad_more)
        			&& !hasShowedApp.contains(ad_more)) {
    			
    			showMyDialog(ad_more);
        	} 
    		
    		// The app is looked up even when the myad marker is absent. Its dialog also needs a
    		// handler to post to.
    		AppInfo showApp = getBeginShowApp();
        	if (ad_begin.contains(AD_PARAM_MYAPP) && showApp != null 
        			&& mHandler != null) { 
        		showBeginMyAdDialog(showApp);
        	} 
    	}
    }
    
	/**
	 * Records the package before the dialog appears, so it counts as shown whichever button the
	 * user taps.
	 */
	private void showMyDialog(String ad_more){
    	String hasShowedApp = Util.getString(mActivity, PREF_MYAD_HAS_SHOWED,"");
		Util.setString(mActivity, PREF_MYAD_HAS_SHOWED, hasShowedApp+";"+ad_more);
 
    	mHandler.post(new Runnable(){
    		@Override
			public void run() {
				   EnterDialog d = new EnterDialog(mActivity, R.style.enter_dialog);
			       d.show();
			}
    	});
    }
    
	
	AlertDialog mDialog = null;
	/**
	 * One promoted app, parsed from an online config entry: package, display name and description.
	 */
	public class AppInfo{
		public String appPkg;
		public String name;
		public String des;
	}
	
	/**
	 * Static and rebuilt on every getBeginShowApp call, so it holds only the most recent read.
	 */
	public static ArrayList<AppInfo> s_beginShowApps = new ArrayList<AppInfo>();
	
	/**
	 * Returns the first loaded app, in begin0 to begin4 order, that is neither recorded as shown
	 * nor installed, or null when none qualifies.
	 */
	private AppInfo getBeginShowApp(){
		loadApps(ENTER,5,s_beginShowApps,false);
		
		String hasShowedApp = Util.getString(mActivity, PREF_MYAD_HAS_SHOWED,"");
    	AppInfo info = null ;
    	for(int i = 0 ; i< s_beginShowApps.size();i++){
    		info = s_beginShowApps.get(i) ;
    		
    		if (!hasShowedApp.contains(info.appPkg)
        			&& !Util.isAppInstalled(mActivity, info.appPkg)
        			){
    			return info; 
    		}
    	}
    	    	
		return null;
	}
	
	
	/**
	 * Reads count params named param plus index, e.g. "begin0" to "begin4". Each value must split
	 * on ';' into at least a package, a name and a description; the package must be non-empty and
	 * not installed, and extra fields are ignored. Matches are collected in a temporary list and
	 * replace the target list's contents only at the end.
	 */
	private void loadApps(String param,int count,ArrayList<AppInfo> list,boolean preload){
		ArrayList<AppInfo> tmp_list = new ArrayList<AppInfo>();
		for(int i = 0;i < count ; i++){
			String info = MobclickAgent.getConfigParams(mActivity, param+i);
			
			String[] items =info.split(";"); 
			if(items != null && items.length >= 3 && !items[0].equals("") 
					&& !Util.isAppInstalled(mActivity, items[0])){
				AppInfo appInfo = new AppInfo();
				appInfo.appPkg = items[0];
				appInfo.name = items[1];
				appInfo.des = items[2];
				
				tmp_list.add(appInfo);
			}  
		}
		
		list.clear();
		list.addAll(tmp_list) ;
	}
	
	
	/**
	 * Both buttons record the package so it is not offered again; only Yes opens it through
	 * Util.showApp. Without a handler nothing is shown, but the method still returns true.
	 */
	public boolean showBeginMyAdDialog(final AppInfo info){
		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		
		builder.setTitle(info.name);
		builder.setMessage(info.des);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) { 
				mDialog.dismiss() ;
				String hasShowedApp = Util.getString(mActivity, PREF_MYAD_HAS_SHOWED,"");
				Util.setString(mActivity, PREF_MYAD_HAS_SHOWED, hasShowedApp+";"+info.appPkg);
				Util.showApp(mActivity, info.appPkg, false);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mDialog.dismiss(); 
				String hasShowedApp = Util.getString(mActivity, PREF_MYAD_HAS_SHOWED,"");
				Util.setString(mActivity, PREF_MYAD_HAS_SHOWED, hasShowedApp+";"+info.appPkg);
			}
		});
		if(mHandler !=null){
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					// mDialog is assigned here, before any click can reach the listeners that
					// dismiss it. The tint must come after show(), because AlertDialog creates its
					// buttons then.
					mDialog = builder.create();
					mDialog.show();
					mDialog.getButton(DialogInterface.BUTTON_POSITIVE)
	        		.getBackground().setColorFilter(Color.GREEN,
	        				PorterDuff.Mode.MULTIPLY);
				}
			});
		}
		
		return true;
	}
	
	/**
	 * whichExit must not be null, because equals is called on it. ad1 and ad2 both map to "mcore".
	 * Any other name leaves value empty, which matches no marker and ends in finish.
	 */
	public void showAdExit(String whichExit){
    	String value = "";
    	if (whichExit.equals(AD_EXIT_A1)) {
    		value =  PREFERENCE_AD_DEFAULT_EXIT_A1;
    	}
    	else if (whichExit.equals(AD_EXIT_A2)) {
    		value = PREFERENCE_AD_DEFAULT_EXIT_A2;
    	}
    	
    	// If there is no network, or an exit ad was already shown since the last resume, leave at
    	// once.
    	if(mADShowedAtExit || 
    		!Util.isNetworkConnected(mActivity)){
    		mActivity.finish();
    		return;
    	}
    	
    	if(value == null || value.equals("-") || value.equals(";")){
    		mActivity.finish();
    	}
    	
    	// Set before the offer wall opens, so a repeated request while it is up takes the early
    	// exit.
    	mADShowedAtExit = true;
    	boolean hasAdToShow = false;
    	if (value.contains(AD_PARAM_MOBILECORE)) {
	    	showMobilecoreAdsAtExit();
	    	hasAdToShow = true;
	    	
    	}
    	
		// When no ad started, nothing else will finish the activity.
		if(!hasAdToShow){
			mActivity.finish();
		}
 
	}
	
	/**
	 * Trace: if moreapp is "com.x.y" and that app is installed, the full app list opens; if it is
	 * not installed, that app's page opens. A missing value becomes "default" and opens the full
	 * list. Any other value is passed to the three-argument showAllMyApp.
	 */
	public void showMoreApps(){
		
    	String ad_more = MobclickAgent.getConfigParams(mActivity,"moreapp");
    	if(ad_more == null ||ad_more.equals("")){
    		ad_more = "default";
    	}
    	
    	if(ad_more.startsWith("com.")){
    		if(Util.isAppInstalled(mActivity, ad_more)){
    			Util.showAllMyApp(mActivity);
    		}else{
    			Util.showApp(mActivity, ad_more, false);
    		}
    	}else {
    		
    		if(ad_more.equals("default")){
    			Util.showAllMyApp(mActivity);
    		}else{
    			Util.showAllMyApp(mActivity,ad_more, false);
    		}
    	}
	}

	
	
    /**
     * Promo dialog built from the enter_dialog layout. The ad button closes it and runs
     * showMoreApps; the close button and Back only close it.
     */
    class EnterDialog extends AlertDialog
    						implements View.OnClickListener{
    	
    	private Context mContext;
    	
    	public EnterDialog(Context context) {
    		super(context);
    		mContext = context;
    	}

    	public EnterDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	}

        /***
         * Handler method that calls-back when the View is clicked.
         * 
         * @param  v  View that was clicked. 
         */
        public void onClick(View v) {
        	
        	switch(v.getId())
    		{
        	case R.id.ad_btn:
        		if(isShowing()){
        			this.dismiss();
        		}
        		showMoreApps();
        		break;
    		
        	case R.id.close_btn:
        		if(isShowing()){
        			this.dismiss();
        		}
        		break;
        		
    		}
        } 
        
        
        @Override
        public void onBackPressed() {
        	if(isShowing()){
    			this.dismiss();
    		}
        }

    	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
						
	        LayoutInflater mInflater = LayoutInflater.from(mContext);
	        RelativeLayout mainView = (RelativeLayout) mInflater.inflate(R.layout.enter_dialog, null);

	        ImageButton btn1 = mainView.findViewById(R.id.ad_btn);
	        ImageButton btn2 = mainView.findViewById(R.id.close_btn);

    		btn1.setOnClickListener(this);
    		btn2.setOnClickListener(this);
	        
    		setContentView(mainView);

		}
    }
}
