/*
 * Gathers the app's shared keys, service addresses and tuning numbers, plus helpers that keep
 * static, process-wide state. The menu wiring reads and clears LAST_REGION_SELECTED. A rotating
 * index picks region colors. TrackingUtil bumps a play counter here before deciding to upload. A
 * cached last-update date is backed by the PREFERENCES file of GetInterstitialStatusTask. All of
 * this lives in static fields, so every activity shares it, and only what is written to
 * preferences survives the process.
 */
package com.jalretor.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.calteto.app.R;
import com.jalretor.app.activity.PlayerActivity;
import com.jalretor.app.activity.RadioFavListActivity;
import com.jalretor.app.activity.RadioListActivity;
import com.jalretor.app.activity.RadioListRegionsActivity;
import com.jalretor.app.async.GetInterstitialStatusTask;

import java.sql.Date;

public class Constants {
	
	public static String RADIO_LIST = "Radio";	
	public static String STARTAPP_APP_ID = "STARTAPP_APP_ID";
	public static String STARTAPP_DEV_ID = "STARTAPP_DEV_ID";		
	public static String DAYS_BTW_UPDATES = "DAYS_BTW_UPDATES";	
	public static String FLURRY_API_KEY = "FLURRY_API_KEY";		
	public static String START_RADIO = "START_RADIO";	
	public static String RADIO_ID = "radio-id";
	public static int RADIO_TYPE_MMS = 3;
	public static String RADIO_TYPE_MMS_NAME = "Windows";			
	public static String RADIO_TYPE_MMS_URL = "mms://";
	public static int RADIO_STATUS_ERROR = -1;
	public static String EMAIL_SUPPORT = "support@apps.example";
	public final static int MAX_SCREEN_HEIGHT = 900;		
	public static final String REGION_ATTR = "REGION";	
	public static String RADIO_COUNTRY = "RADIO_COUNTRY";
	public static String RADIO_COUNTRY_NAME = "RADIO_COUNTRY_NAME";
	public static String RADIO_LIST_SERVICE = "http://stations.example/servicio_radios/stations2.php";
	public static String RADIO_IMAGE_SERVICE = "http://stations.example/logos/";		
	public static String RADIO_INTERSTITIAL_STATUS = "http://apps.example/status/current_status.txt";
	public static String RADIO_TRACKING_SERVICE = "http://stations.example/tracker.php?key=TRACKING_KEY_PLACEHOLDER&data=";
	public static String SHARE_URL = "http://bit.ly/1uUoOtP";		
	public static String RADIO_IMAGE_LOGO_EXTENSION = ".png";
	/**
	 * Threshold that TrackingUtil compares with >= against the value returned by
	 * incrementGeneralCount before starting a TrackingTask.
	 */
	public static int TRACKING_UPLOAD_PLAYS = 5;
	public static int SUCCESFULL_PLAYS = 0;
	public static int MAX_SUCCESFULL_PLAYS = 3;
	/**
	 * The search menu button reads this once and then sets it back to null, so a remembered region
	 * steers only the next search tap.
	 */
	public static String LAST_REGION_SELECTED = null;
	public static String FROM_RADIO_LIST = "FROM_RADIO_LIST";	
	public static String MENU_TEXT_SELECTED_COLOR = "#2ab8b8";
	public final static int REVIEW = 0;
	public final static int SUPPORT = 1;	
	public final static int FACEBOOK = 0;
	public final static int GOOGLE = 1;	
	public final static int GOOGLE_REQUEST_CODE = 123;
	
	public static String STATION = "station";
	public static String ID = "id";
	public static String NAME = "name";
	public static String DIAL = "dial";
	public static String TYPE = "type";
	public static String STATUS = "status";
	public static String COUNTRY_CODE = "cc";
	public static String COUNTRY_NAME = "cn";
	public static String REGION_NAME = "rn";
	public static String MAIL = "mail";
	public static String UPDATE_DATE = "updateDate";
	public static String URL = "streaming1URL";	
	public static String STREAMING_TYPE = "streaming1Type";
	public static String IMAGE = "image";
	
	/**
	 * The last update, also kept under LAST_RADIO_UPDATE in the PREFERENCES file so that it
	 * outlives the process.
	 */
	private static Date lastUpdate = null;
	private static final String LAST_RADIO_UPDATE = "LAST_RADIO_UPDATE";
	
	private Constants() {
		
	}	
	
	/**
	 * Reads a value from the manifest meta-data of this application. If the package lookup fails,
	 * or there is no meta-data bundle (the NullPointerException case), the failure is logged and
	 * null is returned. Values that are not strings are turned into text through String.valueOf.
	 */
	public static String getMetadata(String key, ActionBarActivity context) {

		String value = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			
			value = String.valueOf(bundle.get(key));

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("GET META DATA", "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e("GET META DATA", "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		
		return value;
	}	

	
	/**
	 * Attaches click handlers to the menuSearch, menuFavorite and menuPlayer views of the given
	 * activity. The layout must contain all three, or setOnClickListener is called on a null view.
	 * Each handler does nothing when the activity already is the target screen. Otherwise it opens
	 * the target with a slide animation and finishes the current activity, so screens replace each
	 * other instead of stacking.
	 */
	public static void setUpMenu(final ActionBarActivity activity) {
		
		final View search = activity.findViewById(R.id.menuSearch);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!(activity instanceof RadioListActivity)) {
					Intent intent;
					
					// A remembered region opens that region's list directly and passes it under
					// REGION_ATTR. Without one, the user is sent to region selection.
					if (LAST_REGION_SELECTED != null) {
						intent = new Intent(activity, RadioListActivity.class);
						intent.putExtra(Constants.REGION_ATTR, LAST_REGION_SELECTED);
					} else {
						intent = new Intent(activity,RadioListRegionsActivity.class);
					}
					// Cleared on both paths so the remembered region is used only once.
					LAST_REGION_SELECTED = null;
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					activity.finish();
				}
			}
		});
		
		final View favorite = activity.findViewById(R.id.menuFavorite);
		favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!(activity instanceof RadioFavListActivity)) {
					Intent intent = new Intent(activity, RadioFavListActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					activity.finish();
				}
			}
		});
		
		final View player = activity.findViewById(R.id.menuPlayer);
		player.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!(activity instanceof PlayerActivity)) {					
					int id = RadioUtil.getInstance().getRadioId();
					// A positive id means a radio has already been chosen. Zero or less shows the
					// select-radio prompt instead of opening the player.
					if(id > 0) {
						Intent intent = new Intent(activity, PlayerActivity.class);
						intent.putExtra(Constants.RADIO_ID, RadioUtil.getInstance().getRadioId());
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
						activity.finish();
					} else {
						DialogUtils.showAcceptDialog(activity.getResources().getString(R.string.SELECT_RADIO_MESSAGE), activity);
					}
				}
			}
		});		
	}
	

	
	/*
	 * Colors related
	 */
	private static String[] region_colors = { "#5dca93", "#76b9e6", "#fe7b80", "#fecd64", "#d3b696", "#f68fba" };
	private static int nextColor = 0;

	/**
	 * Hands out region colors in a fixed cycle. With six entries, successive calls return indexes
	 * 0 through 5, and the seventh call wraps back to index 0.
	 */
	public static String nextColor() {
		String ret = region_colors[nextColor];
		nextColor++;
		if (nextColor >= region_colors.length) {
			nextColor = 0;
		}
		return ret;
	}

	/**
	 * Makes the next nextColor call return the first color again.
	 */
	public static void resetColors() {
		nextColor = 0;
	}
	
	
	
	/*
	 * Tracking related
	 * */	
	private static int genCount = 0;
	/**
	 * Counts tracked plays for the whole process. Nothing here lowers it, so once it reaches
	 * TRACKING_UPLOAD_PLAYS every further call also meets the threshold until resetCount runs.
	 */
	public static int incrementGeneralCount() {
		genCount++;
		return genCount;
	}
	
	public static void resetCount() {
		genCount = 0;
	}	
	
	
	
	/*
	 * Interstitial related
	 * */	
	public static boolean showBanner(ActionBarActivity context) {
		// Defaults to false, so no banner is shown until the flag has been stored in these
		// preferences.
		SharedPreferences settings = context.getSharedPreferences(GetInterstitialStatusTask.PREFERENCES, Context.MODE_PRIVATE);
		return settings.getBoolean(GetInterstitialStatusTask.SHOW_BANNER, false);
	}	
	
	
	/* Internet */
	public static boolean isOnline(Context context) {
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // No active network counts as offline, while a network that is still connecting already
	    // counts as online.
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	
	/* Initialize libs */
	public static void initLibs(Context context) {
		FlurryAgent.init(context, context.getString(R.string.flurry_app_id));
		FacebookSdk.sdkInitialize(context);
	}
	
	
	/* Service updates */
	public static Date getLastRadioUpdate(Context context) {
		// Preferences are read only on the first call, and later calls return the cached object.
		// With nothing stored, the default 0 gives the date at millisecond zero of the epoch.
		if (lastUpdate == null) {
			lastUpdate = new Date(context.getSharedPreferences(GetInterstitialStatusTask.PREFERENCES, Context.MODE_PRIVATE).getLong(LAST_RADIO_UPDATE, 0));
		}
		return lastUpdate;
	}
	
	public static void setLastRadioUpdate(Context context) {
		lastUpdate = new Date(System.currentTimeMillis());
		// The in-memory date and the stored long hold the same millisecond value. commit() writes
		// synchronously, so the value is on disk before this method returns.
		context.getSharedPreferences(GetInterstitialStatusTask.PREFERENCES, Context.MODE_PRIVATE).edit().putLong(LAST_RADIO_UPDATE, lastUpdate.getTime()).commit();
	}
}
