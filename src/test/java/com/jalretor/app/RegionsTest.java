package com.jalretor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.calteto.app.R;
import com.jalretor.app.activity.RadioListRegionsActivity;
import com.jalretor.app.async.GetInterstitialStatusTask;
import com.jalretor.app.util.Constants;

import org.junit.Test;

import java.util.concurrent.Callable;

public class RegionsTest extends HostTest {

	@Test
	public void launcherListsTheCountrysRegionsAndStoresTheBannerFlag() throws Exception {
		final RadioListRegionsActivity activity = launch(RadioListRegionsActivity.class, null);
		ListView regions = list(activity, R.id.regions);

		assertEquals(3, regions.getAdapter().getCount());
		assertEquals("Granada", text(row(regions, 0), R.id.regionName));
		assertEquals("1 emisoras", text(row(regions, 0), R.id.regionStations));
		assertEquals("Managua", text(row(regions, 2), R.id.regionName));
		assertEquals("3 emisoras", text(row(regions, 2), R.id.regionStations));
		assertEquals("Radio Nicaragua", activity.getSupportActionBar().getTitle().toString());

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getSharedPreferences(GetInterstitialStatusTask.PREFERENCES, Context.MODE_PRIVATE)
						.contains(GetInterstitialStatusTask.SHOW_BANNER);
			}
		});
		assertTrue(Constants.showBanner(activity));
	}

	@Test
	public void searchFiltersRegionsByName() throws Exception {
		RadioListRegionsActivity activity = launch(RadioListRegionsActivity.class, null);
		ListView regions = list(activity, R.id.regions);

		((EditText) activity.findViewById(R.id.searchBox)).setText("LE");

		assertEquals(1, regions.getAdapter().getCount());
		assertEquals("León", text(row(regions, 0), R.id.regionName));
	}
}
