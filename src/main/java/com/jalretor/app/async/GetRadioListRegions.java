/*
 * Loads the list of regions into the activity's regions list, refreshing the local radio database
 * from the radio list service first when it is empty or the last refresh is old enough. The
 * refresh decision and the URL match those used for a single region's radios. In addition, the
 * download is used only when the status is 200 and the body is not HTML. onPostExecute binds a
 * RadioListRegionsAdapter and wires up search by region name, or shows a generic error dialog when
 * the result is null. A non-cancelable progress dialog is shown from onPreExecute until
 * onPostExecute.
 */
package com.jalretor.app.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.calteto.app.R;
import com.jalretor.app.adapter.RadioListRegionsAdapter;
import com.jalretor.app.database.DatabaseUtil;
import com.jalretor.app.model.Radio;
import com.jalretor.app.model.Region;
import com.jalretor.app.util.Constants;
import com.jalretor.app.util.DialogUtils;
import com.jalretor.app.util.HttpUtils;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Obtain radios on DB
 *
 */
public class GetRadioListRegions extends AsyncTask<Void, Void, List<Region>> {

	private ActionBarActivity context;
	/**
	 * Built in the constructor, shown by onPreExecute and closed only by onPostExecute, because it
	 * cannot be cancelled by the user.
	 */
	private ProgressDialog progressDialog;

	public GetRadioListRegions(final ActionBarActivity context) {
		this.context = context;
		progressDialog = new ProgressDialog(context);
	}

	@Override
	protected List<Region> doInBackground(Void... params) {
		List<Region> allRegions = null;

		try {
			// A stored radio means the database was filled before; null forces a download from
			// 2000-01-01.
			Radio oneRadio = DatabaseUtil.getInstance().getOneRadio();
			int updateDays = Integer.valueOf(Constants.getMetadata(Constants.DAYS_BTW_UPDATES, context));

			Date today = new Date(new java.util.Date().getTime());
			String url = Constants.RADIO_LIST_SERVICE + "?cc=" + Constants.getMetadata(Constants.RADIO_COUNTRY, context) + "&lastUpdate=";

			// A refresh runs when the database is empty or when at least updateDays whole days
			// have passed since the last refresh; a null last-refresh date gives 0 days.
			if (oneRadio == null || daysDiff(Constants.getLastRadioUpdate(context), today) >= updateDays) {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd", new Locale("en", "EN"));
				if (oneRadio != null) {
					url += df.format(Constants.getLastRadioUpdate(context));
				} else {
					url += "2000-01-01";
				}

				HttpResponse response = HttpUtils.getInstance(context).getRequest(url, null);

				String sResponse = EntityUtils.toString(response.getEntity());
				// 500 is kept when the status line cannot be read, so the body is then ignored and
				// the result is null.
				int code = 500;
				try {
					code = response.getStatusLine().getStatusCode();

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Only a 200 response whose body is not an HTML page is written to the database;
				// anything else leads to the generic error dialog.
				if (code == 200 && !sResponse.contains("<!DOCTYPE html")) {
					DatabaseUtil.getInstance().processRadiosXml(sResponse);
					allRegions = DatabaseUtil.getInstance().getAllRegions();

					if (allRegions.isEmpty() && oneRadio != null) {
						allRegions = DatabaseUtil.getInstance().getAllRegions();
					} else if (!allRegions.isEmpty()) {
						// The refresh date is saved only when at least one region exists after
						// processing, so an empty download is retried on the next run.
						Constants.setLastRadioUpdate(context);
					}
				} else {
					allRegions = null;
				}

			} else {
				allRegions = DatabaseUtil.getInstance().getAllRegions();
			}

		} catch (Exception e) {
			// Any exception, including a null response or a non-numeric refresh interval, ends as
			// a null result and the generic error.
			e.printStackTrace();
			allRegions = null;
		}

		return allRegions;
	}

	@Override
	protected void onPostExecute(List<Region> result) {
		if (result != null) {
			ListView regionsView = (ListView) context.findViewById(R.id.regions);
			regionsView.setFocusable(true);
			regionsView.setFocusableInTouchMode(true);
			regionsView.setFastScrollEnabled(true);

			RadioListRegionsAdapter adapter = new RadioListRegionsAdapter(context, result);
			regionsView.setAdapter(adapter);
			// The search holds on to the full region list and filters it on each change of the
			// search text.
			search(regionsView, result);
			regionsView.requestFocus();
		} else {
			DialogUtils.showAcceptDialog(context.getString(R.string.generic_error), context);
		}

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog.setCancelable(false);
		progressDialog.setMessage(context.getResources().getString(R.string.LOADING));
		progressDialog.show();
	}

	private void search(final ListView regionsView, final List<Region> regions) {
		final EditText searchBox = (EditText) context.findViewById(R.id.searchBox);

		final List<Region> searchResults = new ArrayList<Region>();

		searchBox.addTextChangedListener(new TextWatcher() {

			int textlength = 0;

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textlength = searchBox.getText().length();
				searchResults.clear();
				for (int i = 0; i < regions.size(); i++) {
					String name = regions.get(i).getName();
					// Regions with names shorter than the query are skipped, because they cannot
					// contain it.
					if (textlength <= name.length()) {
						// Case-insensitive substring match on the region name only; for example,
						// "sur" matches "Surrey" and "Zona Sur".
						if (name.toLowerCase().contains(searchBox.getText().toString().toLowerCase())) {
							searchResults.add(regions.get(i));
						}
					}
				}
				// The search results replace the adapter each time; searchResults is shared and
				// refilled on every change.
				regionsView.setAdapter(new RadioListRegionsAdapter(context, searchResults));
			}
		});

		searchBox.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The 9 key or Enter hides the soft keyboard, and returning false lets the key
				// event continue to the EditText.
				if (keyCode == KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(
						Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
				}

				return false;
			}
		});

	}

	/**
	 * Subtracts whole UTC day numbers, each timestamp divided by 86,400,000 ms, so it counts
	 * calendar-day boundaries crossed rather than elapsed 24-hour spans; either date being null
	 * gives 0.
	 */
	private int daysDiff(final Date earlierDate, final Date laterDate) {
		long SECOND_MILLIS = 1000;
		long MINUTE_MILLIS = SECOND_MILLIS * 60;
		long HOUR_MILLIS = MINUTE_MILLIS * 60;
		long DAY_MILLIS = HOUR_MILLIS * 24;

		return earlierDate != null && laterDate != null ? (int) (laterDate.getTime() / DAY_MILLIS - earlierDate.getTime()
			/ DAY_MILLIS) : 0;
	}
}
