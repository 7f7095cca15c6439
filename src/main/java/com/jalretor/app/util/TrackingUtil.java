/*
 * Records per-radio play outcomes in TrackInfo rows through ActiveAndroid, then feeds the shared
 * play counter in Constants. Both public methods follow the same order. They find or create the
 * radio's row, bump success or fail and save it, bump every row's general count, then count the
 * play and possibly start a TrackingTask.
 */
package com.jalretor.app.util;

import android.support.v7.app.ActionBarActivity;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.jalretor.app.async.TrackingTask;
import com.jalretor.app.model.TrackInfo;

import java.util.List;

public abstract class TrackingUtil {

	public static void incrementTracking(int radioId, ActionBarActivity context) {
		TrackInfo tracking = new Select().from(TrackInfo.class).where("radioid=?", radioId).executeSingle();

		if (tracking == null) {
			tracking = new TrackInfo(radioId);
		}
		
		tracking.incrementSuccess();
		tracking.save();							
		
		refreshGeneralCount();
		
		sendTrackingData(context);							
	}
	
	public static void incrementFail(int radioId, ActionBarActivity context) {
		TrackInfo tracking = new Select().from(TrackInfo.class).where("radioid=?", radioId).executeSingle();

		if (tracking == null) {
			tracking = new TrackInfo(radioId);
		}
		
		tracking.incrementFail();
		tracking.save();							
		
		refreshGeneralCount();
		
		sendTrackingData(context);							
	}	
	
	/*
	 * Private methods
	 * */	
	private static void sendTrackingData(ActionBarActivity context) {
		// With TRACKING_UPLOAD_PLAYS at 5, the fifth counted play starts a task, and so does every
		// later one until Constants.resetCount runs.
		int count = Constants.incrementGeneralCount();
		if (count >= Constants.TRACKING_UPLOAD_PLAYS) {
			TrackingTask task = new TrackingTask(context);
			task.execute();
		}
	}
	
	private static void refreshGeneralCount() {
		// All rows are updated in one transaction. endTransaction runs in finally, so a failure
		// before setTransactionSuccessful leaves no row half-updated.
		ActiveAndroid.beginTransaction();
		try {
			List<TrackInfo> trackingList = new Select().from(TrackInfo.class).execute();
			for (TrackInfo tracking : trackingList) {
				tracking.incrementGeneralCount();
				tracking.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}	
}
