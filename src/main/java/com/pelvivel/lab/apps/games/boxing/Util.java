/*
 * Static helpers for an Android game: opening store pages, a one-time rating prompt, a network
 * check and reads and writes of one preferences file. The rating dialogs run only while isRated is
 * false and a network is up; every button writes the DONT_SHOW_RATE flag through setBoolean, which
 * makes isRated true from then on. startRate builds its store link from APP_PNAME, so app_launched
 * should run before any rating dialog opens. The static mDialog holds the dialog on screen.
 */
package com.pelvivel.lab.apps.games.boxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;

import java.util.Random;

public class Util {

		/**
		 * Return codes of getNetworkState; only NETWORN_NONE means offline to isNetworkConnected.
		 */
		public static final int NETWORN_NONE = 0;
		public static final int NETWORN_WIFI = 1;
		public static final int NETWORN_MOBILE = 2;

	/**
	 * Name of the one private preferences file that every getter, setter and getEditor opens.
	 */
	static final String PREFERENCE_NAME = "__";
	
	/**
	 * Placeholder text until app_launched replaces both values with the real app name and package
	 * name.
	 */
	public static String APP_TITLE = "YOUR-APP-NAME";
	public static String APP_PNAME = "YOUR-PACKAGE-NAME";
	
	static AlertDialog mDialog = null;
	public static final String DONT_SHOW_APPWALL = "dontshowagain_appwall";
	/**
	 * Key of the rating flag; once stored as true, both rating dialogs return false without
	 * showing anything.
	 */
	public static final String DONT_SHOW_RATE = "dontshowagain";
	static Random mRandom = new Random();
	/**
	 * Text pools for the dialogs; each showing picks one entry per pool on its own, e.g.
	 * nextInt(6) on the six titles gives an index from 0 to 5, so wording varies between showings.
	 */
	static String[] EXIT_TITLE = new String[] {"Like this app?",
		"Love this app?", "like?", "Thank you!", "Please rate us", "Hello"};
	static String[] EXIT_RATE_MSG = new String[] {
		"Please take a few seconds to give us 5 stars!",
		"Like this app? Rate us 5 stars now!",
		"Would you like to take a few seconds to give us 5 stars? :)",
		"Please rate us 5 stars, thank you!",
		};
	static String[] EXIT_RATE_YES = new String[]{"Really Good!", "Nice",
		"Love it!", "Good", "5 stars", "Yes"};
	static String[] EXIT_RATE_CANCEL = new String[]{"No, thanks", "Too bad",
		"Don't like it", "No", "Close"};
	static String[] EXIT_NEED_WORK = new String[]{"Needs work", "No good",
		"Need improve", "Need optimize"};

	/** 判断应用程序是否已经安装 */
	public static boolean isAppInstalled(Context context, String uri) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Opens the store details page for APP_PNAME, so it targets the real package only after
	 * app_launched has run.
	 */
	public static void startRate(Context c) {
		c.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id="
						+ APP_PNAME)));
	}

	public static void showAllMyApp(Context context) {
		// Publisher search for the name held in UnityPlayerNativeActivity.PUB_NAME; no
		// FLAG_ACTIVITY_NEW_TASK is added, so this suits an Activity context.
		Intent goToGooglePlay = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"+UnityPlayerNativeActivity.PUB_NAME));
		context.startActivity(goToGooglePlay);
	}

	/**
	 * addNewTask adds FLAG_ACTIVITY_NEW_TASK, which Android needs when the context is not an
	 * Activity.
	 */
	public static void showAllMyApp(Context context,String publisherName,boolean addNewTask) {
		Intent goToGooglePlay = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"+publisherName));
		if(addNewTask) {
			goToGooglePlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(goToGooglePlay);
	}

	public static void showApp(Context context,String proPackageName,boolean addNewTask) {
		Intent goToGooglePlay = new Intent(Intent.ACTION_VIEW);
		if(addNewTask)
			goToGooglePlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goToGooglePlay.setData(Uri.parse("market://details?id="+proPackageName));
		context.startActivity(goToGooglePlay);
	}
	
	/**
	 * Reads the name from R.string.app_name and the package from the running activity; later
	 * startRate calls use them.
	 */
	public static void app_launched(Activity activity) {
		APP_TITLE = activity.getResources().getString(R.string.app_name);
		APP_PNAME = activity.getPackageName();
	}

	public static boolean isRated(Context c) {
		return getBoolean(c, DONT_SHOW_RATE, false);
	}

	/**
	 * 普通对话框
	 */
	public static boolean showRateDialogIfNecessary(final Activity activity) {
		// Returns true only when a dialog was actually shown. Both conditions must hold: the flag
		// is not yet stored and getNetworkState finds Wi-Fi or mobile connecting or connected.
		boolean result = false;
		if (!isRated(activity) && isNetworkConnected(activity)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(EXIT_TITLE[mRandom.nextInt(EXIT_TITLE.length)]);
			builder.setMessage(EXIT_RATE_MSG[mRandom
					.nextInt(EXIT_RATE_MSG.length)]);
			// The positive button carries a decline label; it stores the flag and finishes the
			// activity without opening the store.
			builder.setPositiveButton(
					EXIT_RATE_CANCEL[mRandom.nextInt(EXIT_RATE_CANCEL.length)],
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setBoolean(activity, DONT_SHOW_RATE, true);
							// mDialog is the single static dialog shared by both rate methods; a
							// button clears it, so it does not keep the activity reachable.
							dialog.dismiss();
							mDialog = null;
							activity.finish();
						}
					});
			// The rating button stores the flag before leaving, so the prompt stays off even if
			// the store page fails to open.
			builder.setNegativeButton(
					EXIT_RATE_YES[mRandom.nextInt(EXIT_RATE_YES.length)],
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mDialog = null;
							setBoolean(activity, DONT_SHOW_RATE, true);
							startRate(activity);
							activity.finish();
						}
					});
			builder.setNeutralButton(
					EXIT_NEED_WORK[mRandom.nextInt(EXIT_NEED_WORK.length)],
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mDialog = null;
							setBoolean(activity, DONT_SHOW_RATE, true);
							activity.finish();
						}
					});
			mDialog = builder.create();
			// Only outside touches are blocked; the builder stays cancelable, so Back closes the
			// dialog without writing the flag, and the prompt can appear on the next call.
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
			result = true;
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public static boolean showRateDialogIfNecessaryNoExit(final Activity activity) {
		boolean result = false;
		if (!isRated(activity) && isNetworkConnected(activity)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(EXIT_TITLE[mRandom.nextInt(EXIT_TITLE.length)]);
			builder.setMessage(EXIT_RATE_MSG[mRandom
					.nextInt(EXIT_RATE_MSG.length)]);
			builder.setPositiveButton(
					EXIT_RATE_CANCEL[mRandom.nextInt(EXIT_RATE_CANCEL.length)],
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setBoolean(activity, DONT_SHOW_RATE, true);
							dialog.dismiss();
							mDialog = null;
						}
					});
			builder.setNegativeButton(
					EXIT_RATE_YES[mRandom.nextInt(EXIT_RATE_YES.length)],
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mDialog = null;
							setBoolean(activity, DONT_SHOW_RATE, true);
							startRate(activity);
						}
					});
			builder.setNeutralButton(
					EXIT_NEED_WORK[mRandom.nextInt(EXIT_NEED_WORK.length)],
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mDialog = null;
							setBoolean(activity, DONT_SHOW_RATE, true);
						}
					});
			mDialog = builder.create();
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
			// getButton returns the button only after show() has built the layout, so this tint
			// must follow show(); the multiply filter turns the rate button green.
			mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
			result = true;
		}
		return result;
	}
	
	/** 获得网络连接状态 */
	public static int getNetworkState(Context context) {
		ConnectivityManager connManager =
		    (ConnectivityManager) context.getSystemService(
		    		Context.CONNECTIVITY_SERVICE);

		// Wifi
		NetworkInfo wifiInfo =
		    connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 3G
		NetworkInfo g3Info =
			connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifiInfo != null) {
		    State state = wifiInfo.getState();
		    if (state == State.CONNECTED || state == State.CONNECTING) {
		        return NETWORN_WIFI;
		    }
		}
		
		if (g3Info != null) {
		    State state = g3Info.getState();
		    if (state == State.CONNECTED || state == State.CONNECTING) {
		        return NETWORN_MOBILE;
		    }
		}
		return NETWORN_NONE;
	}

	/**
	 * True for both Wi-Fi and mobile, so the rating dialogs also appear on mobile data.
	 */
	public static boolean isNetworkConnected(Context context) {
		return getNetworkState(context) != NETWORN_NONE;
	}
	
	public static long getLong(Context c, final String preName, final long defValue) {
		// All preference helpers share one private file. The stored value is
		// returned only when the key exists; otherwise the caller's default is returned.
		SharedPreferences prefs = c.getSharedPreferences(Util.PREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.contains(preName) ? prefs.getLong(preName, defValue)
				: defValue;
	}

	/**
	 * commit writes to disk at once; its boolean success result is ignored by all four setters.
	 */
	public static void setLong(Context c, final String preName, final long value) {
		Editor ed = getEditor(c);
		ed.putLong(preName, value);
		ed.commit();
	}

	public static void setInt(Context context, final String preName, final int value) {
		Editor ed = getEditor(context);
		ed.putInt(preName, value);
		ed.commit();
	}
	
	/**
	 * Same contains check as getLong: a missing key yields defValue.
	 */
	public static int getInt(Context c, final String preName, final int defValue) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.contains(preName) ? prefs.getInt(preName, defValue)
				: defValue;
	}

	public static String getString(Context c, final String preName, final String defString) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.contains(preName) ? prefs.getString(preName, defString)
				: defString;
	}
	public static void setString(Context c, final String preName, final String value) {
		Editor ed = getEditor(c);
		ed.putString(preName, value);
		ed.commit();
	}

	/**
	 * Each setter gets a fresh editor and commits only its own key.
	 */
	private static Editor getEditor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.edit();
	}
	public static void setBoolean(Context context, final String preName, final boolean value) {
		Editor ed = getEditor(context);
		ed.putBoolean(preName, value);
		ed.commit();
	}

	/**
	 * isRated calls this with DONT_SHOW_RATE and false, so a fresh install reads false until a
	 * dialog button stores true.
	 */
	public static boolean getBoolean(Context c, final String preName, final boolean defValue) {
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.contains(preName) ? prefs.getBoolean(preName, defValue)
				: defValue;
	}

}
