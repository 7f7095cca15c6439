/*
 * Checks the stations screen, reached from a region row or opened directly with a region name in
 * the "REGION" extra. The tests cover the station rows and header for Managua, the header and Back
 * both returning to the regions screen, search by name or dial, and the warning shown when there
 * is no network.
 */
package com.jalretor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.calteto.app.R;
import com.jalretor.app.activity.RadioListActivity;
import com.jalretor.app.activity.RadioListRegionsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StationsTest extends HostTest {

	@Test
	public void regionRowOpensItsStationsAndTheHeaderAndBackReturnToTheRegions() throws Exception {
		RadioListRegionsActivity regions = launch(RadioListRegionsActivity.class, null);
		// Row 2 is Managua, the third region in the order the launcher lists them.
		row(list(regions, R.id.regions), 2).performClick();
		Activity activity = next(regions);

		ListView radios = list(activity, R.id.radios);
		assertEquals(3, radios.getAdapter().getCount());
		assertEquals("Estéreo Volcán", text(row(radios, 0), R.id.radioName));
		assertEquals("101.5 FM, Managua", text(row(radios, 0), R.id.radioDialCountry));
		assertEquals("<< EMISORAS EN MANAGUA", text(activity.getWindow().getDecorView(), R.id.radiosRegion));

		// The header and the Back key must both start the regions screen again; Back also finishes
		// the stations screen.
		activity.findViewById(R.id.radiosRegion).performClick();
		assertEquals(RadioListRegionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onBackPressed();
		assertEquals(RadioListRegionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchFiltersStationsByNameOrDial() throws Exception {
		RadioListActivity activity = launch(RadioListActivity.class, region("Managua"));
		ListView radios = list(activity, R.id.radios);
		EditText searchBox = (EditText) activity.findViewById(R.id.searchBox);

		searchBox.setText("LAGO");
		assertEquals(1, radios.getAdapter().getCount());
		assertEquals("Radio Lago Azul", text(row(radios, 0), R.id.radioName));

		// "680" appears in no station name, so the match on La Voz Pinolera can only come from its
		// dial.
		searchBox.setText("680");
		assertEquals(1, radios.getAdapter().getCount());
		assertEquals("La Voz Pinolera", text(row(radios, 0), R.id.radioName));
	}

	@Test
	public void offlineListWarnsThatThereIsNoConnection() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the active network makes the app see the device as offline before the screen is
		// launched.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch(RadioListActivity.class, region("León"));

		assertEquals("No hay conexión a Internet.", dialogText());
	}

	private static Intent region(String name) {
		return new Intent(RuntimeEnvironment.getApplication(), RadioListActivity.class).putExtra("REGION", name);
	}
}
