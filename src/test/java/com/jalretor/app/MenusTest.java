/*
 * Checks the tab bar and the more menu from the regions and favourites screens by reading the
 * intent that each tap starts, without building the target screens. The radios tab goes to the
 * regions screen when no region has been chosen and to that region's station list otherwise. The
 * player tab needs a station chosen in RadioUtil.
 */
package com.jalretor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calteto.app.R;
import com.jalretor.app.activity.PlayerActivity;
import com.jalretor.app.activity.RadioFavListActivity;
import com.jalretor.app.activity.RadioListActivity;
import com.jalretor.app.activity.RadioListRegionsActivity;
import com.jalretor.app.database.DatabaseUtil;
import com.jalretor.app.util.Constants;
import com.jalretor.app.util.RadioUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenusTest extends HostTest {

	@Test
	public void tabBarOpensTheRadiosFavouritesAndPlayerTabs() throws Exception {
		Activity favourites = launch(RadioFavListActivity.class, null);
		favourites.findViewById(R.id.menuSearch).performClick();
		assertEquals(RadioListRegionsActivity.class.getName(), startedBy(favourites).getComponent().getClassName());

		// Setting the shared last region changes the radios tab's target to that region's station
		// list, with the region passed as an extra.
		Constants.LAST_REGION_SELECTED = "León";
		favourites.findViewById(R.id.menuSearch).performClick();
		Intent radios = startedBy(favourites);
		assertEquals(RadioListActivity.class.getName(), radios.getComponent().getClassName());
		assertEquals("León", radios.getStringExtra(Constants.REGION_ATTR));

		Activity regions = launch(RadioListRegionsActivity.class, null);
		// Waiting for the regions list to load stores the stations, so getRadio(2) below finds
		// one.
		list(regions, R.id.regions);
		regions.findViewById(R.id.menuFavorite).performClick();
		assertEquals(RadioFavListActivity.class.getName(), startedBy(regions).getComponent().getClassName());

		regions.findViewById(R.id.menuPlayer).performClick();
		// With no station chosen, the player tab shows a message instead of starting the player.
		assertEquals("Primero elige una emisora.", dialogText());

		// Choosing a station through RadioUtil, as a list tap would, lets the player tab pass that
		// station's id.
		RadioUtil.getInstance().setRadio(DatabaseUtil.getInstance().getRadio(2));
		regions.findViewById(R.id.menuPlayer).performClick();
		Intent player = startedBy(regions);
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(2, player.getIntExtra(Constants.RADIO_ID, 0));
	}

	@Test
	public void moreMenuRatesTheAppOrWritesToSupport() throws Exception {
		Activity regions = launch(RadioListRegionsActivity.class, null);

		shadowOf(regions).clickMenuItem(R.id.about);
		// The dialog's items are clicked by index, so REVIEW and SUPPORT must match the order of
		// the more options array.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Constants.REVIEW);
		Intent review = startedBy(regions);
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		// The expected link holds the package name of the build under test.
		assertEquals("market://details?id=radios.de.nicaragua", review.getDataString());

		shadowOf(regions).clickMenuItem(R.id.about);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Constants.SUPPORT);
		Intent support = startedBy(regions);
		assertEquals(Intent.ACTION_SENDTO, support.getAction());
		assertEquals("mailto:" + Constants.EMAIL_SUPPORT, support.getDataString());
	}

	/**
	 * getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the next
	 * start rather than the same one again.
	 */
	private static Intent startedBy(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
