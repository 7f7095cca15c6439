/*
 * Shows the favorite radios screen, reusing the radio list layout with the search box and region
 * header hidden and the favorites list shown, and marks the favorites tab as selected. Every time
 * the activity resumes it starts a new GetFavRadioList task, so the list is reloaded each time the
 * screen comes back. A Flurry session opens in onStart and is ended in onStop. Back goes to
 * RadioListRegionsActivity and finishes this screen instead of popping the stack.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calteto.app.R;
import com.jalretor.app.async.GetFavRadioList;
import com.jalretor.app.util.Constants;
import com.jalretor.app.util.DialogUtils;

import java.util.List;

public class RadioFavListActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_list);
		
		// The title is the list label followed by the country name read from the app metadata.
		String title = Constants.RADIO_LIST + " " + Constants.getMetadata(Constants.RADIO_COUNTRY_NAME,this);
		
		/** COLOR OF ACTION BAR */
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3ab1a5")));
		
		// Wrapping the title in a font tag and parsing it with Html.fromHtml is what makes the
		// action bar text white.
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));

		// SEARCHBOX
		EditText searchBox = (EditText)findViewById(R.id.searchBox);
		// The layout is shared with the region list, so this screen hides the search box and
		// region header and shows the favorites list instead.
		searchBox.setVisibility(View.GONE);
		findViewById(R.id.favsList).setVisibility(View.VISIBLE);
		findViewById(R.id.radiosRegion).setVisibility(View.GONE);
		
		Constants.setUpMenu(this);
		
		ImageView menuFavoriteImg = (ImageView)findViewById(R.id.menuFavoriteImg);
		// The tab highlight is applied after Constants.setUpMenu, so it is the last change made to
		// these views.
		menuFavoriteImg.setImageResource(R.drawable.tabbar_favoritos_seleccionado);
		
		TextView menuFavoriteTxt = (TextView)findViewById(R.id.menuFavoriteTxt);
		menuFavoriteTxt.setTextColor(Color.parseColor(Constants.MENU_TEXT_SELECTED_COLOR));
	}
	
	@Override
	protected void onResume() {
		// An AsyncTask can run only once, so each resume builds a new task; THREAD_POOL_EXECUTOR
		// lets it run in parallel instead of queuing on the default serial executor.
		GetFavRadioList get = new GetFavRadioList(this);
		get.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		try {
			FlurryAgent.onStartSession(this, Constants.getMetadata(Constants.FLURRY_API_KEY,this));
		} catch (IllegalStateException e) {
			
			// If starting the session throws IllegalStateException, the libraries are initialised
			// instead and the session start is not retried in this call.
			Constants.initLibs(this);
			
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.about_menu, menu);
		return true;
		
	}
	
	/**
	 * Returns true only when the top activity of the most recent task belongs to another package;
	 * an empty task list gives false.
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
	/**
	 * Back starts the regions screen and finishes this one, so the favorites screen is not left on
	 * the back stack.
	 */
	public void onBackPressed() {
		Intent intent = new Intent(RadioFavListActivity.this, RadioListRegionsActivity.class);
		startActivity(intent);
		finish();
		
		overridePendingTransition( R.anim.slide_out_left , R.anim.slide_in_left );
	}
	/**
	 * Every menu item opens the same dialog, whichever item was picked, and then the default
	 * handling runs.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		DialogUtils.showMoreDialog(this);
	    return super.onOptionsItemSelected(item);
	}
}
