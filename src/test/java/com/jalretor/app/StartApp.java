package com.jalretor.app;

import android.widget.ListView;

import com.calteto.app.R;
import com.jalretor.app.activity.RadioListRegionsActivity;

import org.junit.Test;

/**
 * The app's start (no test; README): the launcher on the phone that Robolectric stands for, with
 * the station service stand-in serving, and what its screen shows printed.
 */
public class StartApp extends HostTest {

	@Test
	public void start() throws Exception {
		RadioListRegionsActivity activity = launch(RadioListRegionsActivity.class, null);
		bindService();
		ListView regions = list(activity, R.id.regions);
		System.out.println(activity.getSupportActionBar().getTitle());
		for (int i = 0; i < regions.getAdapter().getCount(); i++) {
			System.out.println("  " + text(row(regions, i), R.id.regionName) + " - " + text(row(regions, i), R.id.regionStations));
		}
	}
}
