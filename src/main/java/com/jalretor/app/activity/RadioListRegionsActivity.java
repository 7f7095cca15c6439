/*
 * Shows the regions screen. onCreate lays out the screen, colours and titles the action bar, marks
 * the radios tab as selected and starts a background check of the interstitial status. onResume
 * starts GetRadioListRegions each time the screen comes back, so the list is reloaded on every
 * return. onStart and onStop open and close an analytics session around the visible period, and
 * every options-menu item opens the more dialog.
 */
package com.jalretor.app.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calteto.app.R;
import com.jalretor.app.async.GetInterstitialStatusTask;
import com.jalretor.app.async.GetRadioListRegions;
import com.jalretor.app.util.Constants;
import com.jalretor.app.util.DialogUtils;

/**
 * Launcher: the country's regions with their station counts, searchable by name.
 */
public class RadioListRegionsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_list_regions);

		// The title joins the fixed list label and the country name read from the app's metadata,
		// with one space between them.
		String title = Constants.RADIO_LIST + " " + Constants.getMetadata(Constants.RADIO_COUNTRY_NAME,this);

		/** COLOR OF ACTION BAR */
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3ab1a5")));

		// The title is wrapped in a font tag and passed through Html.fromHtml so that the action
		// bar draws it in white.
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));

		Constants.setUpMenu(this);

		ImageView menuSearchImg = (ImageView)findViewById(R.id.menuSearchImg);
		menuSearchImg.setImageResource(R.drawable.tabbar_radios_seleccionado);

		TextView menuSearchTxt = (TextView)findViewById(R.id.menuSearchTxt);
		menuSearchTxt.setTextColor(Color.parseColor(Constants.MENU_TEXT_SELECTED_COLOR));

		// Running on the thread pool lets this task run alongside the region list task rather than
		// queue behind it on AsyncTask's serial executor.
		new GetInterstitialStatusTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onResume() {
		// This task is started here rather than in onCreate, so that every return to the screen
		// runs a new task and reloads the regions.
		GetRadioListRegions get = new GetRadioListRegions(this);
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

		// When starting the session throws IllegalStateException, the libraries are initialised
		// instead, and the session is not tried again in this call.
		try {
			FlurryAgent.onStartSession(this, Constants.getMetadata(Constants.FLURRY_API_KEY,this));
		} catch (IllegalStateException e) {
			Constants.initLibs(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	/**
	 * Every item of the options menu opens the more dialog before the default handling runs.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		DialogUtils.showMoreDialog(this);
		return super.onOptionsItemSelected(item);
	}
}
