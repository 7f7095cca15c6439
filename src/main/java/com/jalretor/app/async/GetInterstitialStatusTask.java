/*
 * Asks a remote service whether banners should be shown and stores the answer as a boolean in the
 * app's private shared preferences. doInBackground fetches the body only when the device is
 * online, and keeps it only if the status is 200 and the body is not an HTML page. onPostExecute
 * parses the trimmed body as an integer, stores true for any non-zero value under SHOW_BANNER, and
 * shows a generic error dialog when no usable answer came back.
 */
package com.jalretor.app.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.calteto.app.R;
import com.jalretor.app.util.Constants;
import com.jalretor.app.util.DialogUtils;
import com.jalretor.app.util.HttpUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class GetInterstitialStatusTask extends AsyncTask<Void, Void, String> {

	public static String PREFERENCES = "PREFERENCES";
	public static String SHOW_BANNER = "SHOW_BANNER";

	private ActionBarActivity context;

	public GetInterstitialStatusTask(ActionBarActivity context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		String sResponse = null;
		// When the device is offline no request is made, the result stays null and onPostExecute
		// shows the error dialog.
		if (Constants.isOnline(context)) {
			HttpResponse response = HttpUtils.getInstance(context).getRequest(Constants.RADIO_INTERSTITIAL_STATUS, null);
			// 500 is the fallback when the status line cannot be read, for instance when response
			// is null; the check below then discards the body.
			int code = 500;
			try {
				code = response.getStatusLine().getStatusCode();

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				sResponse = response != null ? EntityUtils.toString(response.getEntity()) : null;
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A body that contains an HTML doctype is treated as an error page rather than a
			// status value.
			if (code != 200 || sResponse == null || sResponse.contains("<!DOCTYPE html")) {
				sResponse = null;
			}
		}
		return sResponse;
	}

	@Override
	protected void onPostExecute(final String result) {
		Log.i("Display Interstitial", result != null ? result : "null");

		if (result != null) {
			// For example, a body of " 1\n" trims to "1" and stores true, while "0" stores false.
			boolean showBanner = Integer.parseInt(result.trim()) != 0;
			SharedPreferences.Editor settings = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
			settings.remove(SHOW_BANNER);
			settings.putBoolean(SHOW_BANNER, showBanner);
			settings.commit();
		} else {
			DialogUtils.showAcceptDialog(context.getString(R.string.generic_error), context);
		}
	}
}
