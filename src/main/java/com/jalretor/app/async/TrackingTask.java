package com.jalretor.app.async;

import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.jalretor.app.model.TrackInfo;
import com.jalretor.app.util.Constants;
import com.jalretor.app.util.HttpUtils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Sends the stored success and fail counts per radio to the tracking service and then clears them.
 */
public class TrackingTask extends AsyncTask<Void, String, String> {

	private ActionBarActivity context;

	public TrackingTask(final ActionBarActivity context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			List<TrackInfo> tracking = new Select().from(TrackInfo.class).execute();

			String radiosInfo = "";

			for (TrackInfo trackInfo : tracking) {
				// Each record becomes ",id.success.fail"; for example two records give
				// ",5.3.1,7.0.2".
				radiosInfo += "," + trackInfo.getRadioid() + "." + trackInfo.getSuccess() + "." + trackInfo.getFail();
			}

			// Removes only the leading comma, giving "5.3.1,7.0.2"; with no records the list stays
			// empty.
			radiosInfo = radiosInfo.replaceFirst(",", "");

			String url = Constants.RADIO_TRACKING_SERVICE + radiosInfo;

			HttpResponse response = HttpUtils.getInstance(context).getRequest(url, null);
			String sResponse = EntityUtils.toString(response.getEntity());

			Log.d(getClass().getSimpleName(), sResponse);

			// The URL is returned only as a success marker; onPostExecute checks only that it is not
			// null.
			return url;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Tracking rows are removed and counts reset only once the request went through, so unsent
		// counts are kept for the next try.
		if (result != null) {
			new Delete().from(TrackInfo.class).execute();
			Constants.resetCount();
		}
	}

}
