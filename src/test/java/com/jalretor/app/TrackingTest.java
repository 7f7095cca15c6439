/*
 * Checks that play counts kept in the TrackInfo table are sent to the tracker on every fifth
 * increment, counting successes and failures alike, and that the table is emptied once the report
 * is sent.
 */
package com.jalretor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;
import com.calteto.app.R;
import com.jalretor.app.activity.RadioListRegionsActivity;
import com.jalretor.app.model.TrackInfo;
import com.jalretor.app.util.TrackingUtil;

import example.stations.StationServer;

import org.junit.Test;


public class TrackingTest extends HostTest {

	@Test
	public void fifthRecordedPlaySendsTheCountsAndClearsThem() throws Exception {
		RadioListRegionsActivity activity = launch(RadioListRegionsActivity.class, null);
		list(activity, R.id.regions);
		// Only reports added after this point are counted, so reports sent while the list was
		// loading do not affect the checks.
		final int sent = StationServer.tracked().size();

		TrackingUtil.incrementTracking(1, activity);
		TrackingUtil.incrementTracking(1, activity);
		TrackingUtil.incrementFail(5, activity);
		TrackingUtil.incrementTracking(1, activity);
		idle();
		// Four increments, three successes for station 1 and one failure for station 5, stay
		// stored and send nothing.
		assertEquals(sent, StationServer.tracked().size());
		assertEquals(3, tracking(1).getSuccess());

		TrackingUtil.incrementFail(5, activity);
		waitFor(() -> new Select().from(TrackInfo.class).execute().isEmpty());
		// The fifth increment sends one report with the counts of both stations and deletes every
		// stored row.
		assertEquals("1.3.0,5.0.2", StationServer.tracked().get(sent));
		assertNull(tracking(5));

		TrackingUtil.incrementTracking(4, activity);
		idle();
		// After the table is emptied the count starts again, so one more increment adds no new
		// report.
		assertTrue(StationServer.tracked().size() == sent + 1);
	}
}
