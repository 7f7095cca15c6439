/*
 * Launches the regions screen under Robolectric and checks what it shows and stores: the region
 * rows, the title, the banner flag, the generic error dialog when the list or status request
 * fails, the stored last-update time, reading stations from the database, and region search.
 * Several tests swap the static service URLs in Constants and put the old values back in a finally
 * block. Those fields are shared by every later test in the same run, so a failed assertion must
 * not leave a broken URL behind.
 */
package com.jalretor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.calteto.app.R;
import com.jalretor.app.activity.RadioListRegionsActivity;
import com.jalretor.app.async.GetInterstitialStatusTask;
import com.jalretor.app.database.DatabaseUtil;
import com.jalretor.app.model.Radio;
import com.jalretor.app.util.Constants;
import com.jalretor.app.util.HttpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


public class RegionsTest extends HostTest {

	@Test
	public void launcherListsTheCountrysRegionsAndStoresTheBannerFlag() throws Exception {
		final RadioListRegionsActivity activity = launch(RadioListRegionsActivity.class, null);
		ListView regions = list(activity, R.id.regions);

		assertEquals(3, regions.getAdapter().getCount());
		assertEquals("Granada", text(row(regions, 0), R.id.regionName));
		// A region's station count is shown as "<n> emisoras", so Granada's single station reads
		// "1 emisoras".
		assertEquals("1 emisoras", text(row(regions, 0), R.id.regionStations));
		assertEquals("Managua", text(row(regions, 2), R.id.regionName));
		assertEquals("3 emisoras", text(row(regions, 2), R.id.regionStations));
		assertEquals("Radio Nicaragua", activity.getSupportActionBar().getTitle().toString());

		// GetInterstitialStatusTask writes the banner flag into its own preferences file. Waiting
		// until the SHOW_BANNER key exists keeps showBanner from being checked before the task has
		// stored the answer.
		waitFor(() -> activity.getSharedPreferences(GetInterstitialStatusTask.PREFERENCES, Context.MODE_PRIVATE)
						.contains(GetInterstitialStatusTask.SHOW_BANNER));
		assertTrue(Constants.showBanner(activity));
	}

	@Test
	public void failedAnswersShowTheGenericError() throws Exception {
		String list = Constants.RADIO_LIST_SERVICE;
		String status = Constants.RADIO_INTERSTITIAL_STATUS;
		Constants.RADIO_LIST_SERVICE = "http://stations.example/servicio_radios/missing.php";
		Constants.RADIO_INTERSTITIAL_STATUS = "http://apps.example/status/missing.txt";
		try {
			RadioListRegionsActivity activity = launch(RadioListRegionsActivity.class, null);
			// Both requests point at missing pages, so the test waits until at least three dialogs
			// have been shown before reading the error text.
			waitFor(() -> ShadowDialog.getShownDialogs().size() >= 3);
			assertEquals("Ha ocurrido un error. Inténtalo de nuevo más tarde.", dialogText());
			// When the list request fails, no adapter is ever set, so the region list stays null
			// rather than empty.
			assertNull(((ListView) activity.findViewById(R.id.regions)).getAdapter());
			// A status that could not be fetched leaves the banner flag off.
			assertFalse(Constants.showBanner(activity));
		} finally {
			Constants.RADIO_LIST_SERVICE = list;
			Constants.RADIO_INTERSTITIAL_STATUS = status;
		}
	}

	@Test
	public void statusThatBreaksOffOrCannotBeReachedShowsTheGenericError() throws Exception {
		String status = Constants.RADIO_INTERSTITIAL_STATUS;
		// Port 0 lets the system pick a free port, a backlog of 1 allows the single expected
		// connection, and binding to loopback keeps the socket local.
		try (final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket client = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
					// Reads request lines up to the blank line that ends the HTTP headers, so the
					// reply is only written after the whole request has arrived.
					while (!request.readLine().isEmpty()) {
					}
					// Announces a 10-byte body but sends only "1" before the socket closes, so the
					// status answer breaks off mid-body.
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\n1".getBytes());
				} catch (IOException e) {
				}
			}).start();
			// The first URL reaches the server that breaks off; the second uses port 1, where the
			// test expects the connection to be refused.
			for (String url : new String[] {"http://localhost:" + server.getLocalPort() + "/status.txt", "http://localhost:1/status.txt"}) {
				// Clears the dialogs recorded in the previous round, so the error text read
				// afterwards belongs to this launch.
				ShadowDialog.reset();
				Constants.RADIO_INTERSTITIAL_STATUS = url;
				list(launch(RadioListRegionsActivity.class, null), R.id.regions);
				assertEquals("Ha ocurrido un error. Inténtalo de nuevo más tarde.", dialogText());
			}
		} finally {
			Constants.RADIO_INTERSTITIAL_STATUS = status;
		}
	}

	@Test
	public void lastUpdateOutlivesARestartOfTheApp() throws Exception {
		RadioListRegionsActivity activity = launch(RadioListRegionsActivity.class, null);
		list(activity, R.id.regions);
		long updated = Constants.getLastRadioUpdate(activity).getTime();
		// Clearing the private static lastUpdate cache by reflection leaves only the stored value,
		// as after a restart of the process.
		Field lastUpdate = Constants.class.getDeclaredField("lastUpdate");
		lastUpdate.setAccessible(true);
		lastUpdate.set(null, null);
		// With 10 ms gone by, a timestamp made anew would differ from the saved one, so the
		// equality only holds if the value is read back from storage.
		Thread.sleep(10);
		assertEquals(updated, Constants.getLastRadioUpdate(activity).getTime());
	}

	@Test
	public void storedStationsAreReadLocallyAndAnUpdateKeepsTheFavourite() throws Exception {
		list(launch(RadioListRegionsActivity.class, null), R.id.regions);
		// Marks station 4 as a favourite before the list is fetched again, so the later update can
		// be checked against it.
		Radio radio = DatabaseUtil.getInstance().getRadio(4);
		radio.setFavorite(true);
		radio.save();

		String service = Constants.RADIO_LIST_SERVICE;
		Constants.RADIO_LIST_SERVICE = "http://stations.example/servicio_radios/missing.php";
		try {
			// With the list service pointing at a missing page, all three regions still appear, so
			// they must come from the stations already stored.
			assertEquals(3, list(launch(RadioListRegionsActivity.class, null), R.id.regions).getAdapter().getCount());
		} finally {
			Constants.RADIO_LIST_SERVICE = service;
		}

		// Asks the real service for the stations changed since 2000-01-01 and feeds the answer
		// straight into processRadiosXml.
		HttpResponse answer = HttpUtils.getInstance(null).getRequest(
				Constants.RADIO_LIST_SERVICE + "?cc=NI&lastUpdate=2000-01-01", null);
		DatabaseUtil.getInstance().processRadiosXml(EntityUtils.toString(answer.getEntity()));
		// León still has exactly one station, so the update replaced the stored row rather than
		// adding a second copy.
		assertEquals(1, DatabaseUtil.getInstance().getAllRadios("León").size());
		assertTrue(DatabaseUtil.getInstance().getRadio(4).isFavorite());
	}

	@Test
	public void searchFiltersRegionsByName() throws Exception {
		RadioListRegionsActivity activity = launch(RadioListRegionsActivity.class, null);
		ListView regions = list(activity, R.id.regions);

		((EditText) activity.findViewById(R.id.searchBox)).setText("LE");

		// The upper-case query "LE" still matches "León", so the filter ignores case; of the three
		// regions, only that one is left.
		assertEquals(1, regions.getAdapter().getCount());
		assertEquals("León", text(row(regions, 0), R.id.regionName));
	}
}
