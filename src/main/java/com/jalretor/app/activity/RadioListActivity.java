/*
 * Lists the radio stations of one region, named by the REGION_ATTR extra of the launching intent.
 * The region is also stored in Constants.LAST_REGION_SELECTED and shown in a clickable header that
 * leads back to the region list. On every resume the activity checks connectivity, shows a dialog
 * when offline, and still starts a new GetRadioList task for the region. Flurry session handling
 * matches the favorites screen: start in onStart, end in onStop. Both the header click and Back
 * start RadioListRegionsActivity and finish this activity.
 */
package com.jalretor.app.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calteto.app.R;
import com.jalretor.app.async.GetRadioList;
import com.jalretor.app.util.Constants;
import com.jalretor.app.util.DialogUtils;

import java.util.List;

public class RadioListActivity extends ActionBarActivity {

	/**
	 * Stays null when the activity is started without extras, and is then passed as null to
	 * GetRadioList.
	 */
	private String region;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_list);
		
		String title = Constants.RADIO_LIST + " " + Constants.getMetadata(Constants.RADIO_COUNTRY_NAME,this);
		
		/** COLOR OF ACTION BAR */
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3ab1a5")));
		
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));
		
		Constants.setUpMenu(this);
		
		ImageView menuSearchImg = (ImageView)findViewById(R.id.menuSearchImg);
		menuSearchImg.setImageResource(R.drawable.tabbar_radios_seleccionado);
		
		TextView menuSearchTxt = (TextView)findViewById(R.id.menuSearchTxt);
		menuSearchTxt.setTextColor(Color.parseColor(Constants.MENU_TEXT_SELECTED_COLOR));
		
		Bundle extras = getIntent().getExtras();
		// With no extras the region stays null and the header text and click handler are not set.
		if(extras !=null)
		{
		    region = extras.getString(Constants.REGION_ATTR);
		    // The chosen region is kept in a shared static field as well as in this instance.
		    Constants.LAST_REGION_SELECTED = region;
		    
		    TextView radiosRegions = (TextView)findViewById(R.id.radiosRegion);
		    // For a region "lima" the header reads "<< ", then the STATIONS_IN string, then
		    // "LIMA"; toUpperCase uses the default locale.
		    radiosRegions.setText("<< " + getResources().getString(R.string.STATIONS_IN) + " " + region.toUpperCase());
		    radiosRegions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the header does the same as Back: it opens the region list and
					// finishes this screen.
					Intent intent = new Intent(RadioListActivity.this, RadioListRegionsActivity.class);
					startActivity(intent);
					finish();
					
					overridePendingTransition( R.anim.slide_out_left , R.anim.slide_in_left );
				}
			});
		}
		
		
	}
	
	@Override
	protected void onResume() {
		
		// The offline dialog does not stop the load; the task below is started either way.
		if(!Constants.isOnline(this)){
			DialogUtils.showAcceptDialog(getString(R.string.no_connection_message), this);
		}	
		
		// A new task is built on every resume because an AsyncTask instance can run only once.
		GetRadioList get = new GetRadioList(this,region);
		get.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.about_menu, menu);
		return true;
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		try {
			FlurryAgent.onStartSession(this, Constants.getMetadata(Constants.FLURRY_API_KEY,this));
		} catch (IllegalStateException e) {
			
			// On IllegalStateException the libraries are initialised and the session start is not
			// attempted again here.
			Constants.initLibs(this);
			
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	/**
	 * Returns true only when the most recent task's top activity comes from another package; an
	 * empty list gives false.
	 */
	private boolean isApplicationBroughtToBackground() {
		  ActivityManager am = (ActivityManager) 
		                    getSystemService(Context.ACTIVITY_SERVICE);
		  List<RunningTaskInfo> taskList = am.getRunningTasks(1);
		  if (!taskList.isEmpty()) {
		    ComponentName topActivity = taskList.get(0).topActivity; 
		    if (!topActivity.getPackageName().equals(getPackageName())) {
		        return true;
		    }
		  }    
		  return false;
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	}
	@Override  
	public void onBackPressed() {  
	  // Back goes to the region list and finishes this activity instead of popping the stack.
	  Intent intent = new Intent(RadioListActivity.this, RadioListRegionsActivity.class);
	  startActivity(intent);
	  finish();
	  
	  overridePendingTransition( R.anim.slide_out_left , R.anim.slide_in_left );
	} 
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// The same dialog opens for any menu item, and then the default handling runs.
		DialogUtils.showMoreDialog(this);
	    return super.onOptionsItemSelected(item);
	}
}
