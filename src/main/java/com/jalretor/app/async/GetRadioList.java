/*
 * Loads the radios of one region into the activity's radios list. Before that, it refreshes the
 * local database from the radio list service when the database is empty or the last refresh is old
 * enough. doInBackground decides whether to download, feeds the response body to
 * DatabaseUtil.processRadiosXml and reads the region back. onPostExecute binds the list and wires
 * up the search box, or shows a generic error dialog when the result is null. A non-cancelable
 * progress dialog is shown from onPreExecute until onPostExecute.
 */
package com.jalretor.app.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.calteto.app.R;
import com.jalretor.app.adapter.RadioListAdapter;
import com.jalretor.app.database.DatabaseUtil;
import com.jalretor.app.model.Radio;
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
 */
public class GetRadioList extends AsyncTask<Void, Void, List<Radio>> {

	private ActionBarActivity context;
	private ProgressDialog progressDialog;
	/**
	 * Passed unchanged to every DatabaseUtil.getAllRadios call, so the database and the download
	 * path both return only this region's radios.
	 */
	private String region;

	public GetRadioList(final ActionBarActivity context, String region) {
		this.context = context;
		progressDialog = new ProgressDialog(context);
		this.region = region;
	}

	@Override
	protected List<Radio> doInBackground(Void... params) {
		List<Radio> allRadios = null;

		try {
			// Any stored radio shows that the database has been filled before; null means nothing
			// is stored yet, which forces a full download.
			Radio oneRadio = DatabaseUtil.getInstance().getOneRadio();
			// The refresh interval in days comes from metadata as text; a non-numeric value
			// throws, and the catch below turns that into a null result and the error dialog.
			int updateDays = Integer.valueOf(Constants.getMetadata(Constants.DAYS_BTW_UPDATES, context));

			Date today = new Date(new java.util.Date().getTime());

			// The URL carries the country code and ends with lastUpdate=, to which a date is
			// appended below.
			String url = Constants.RADIO_LIST_SERVICE + "?cc=" + Constants.getMetadata(Constants.RADIO_COUNTRY, context) + "&lastUpdate=";

			Log.d(getClass().getSimpleName(), Constants.getLastRadioUpdate(context).toString());
			// For example, with updateDays 7, a last refresh on day 100 and today on day 107,
			// daysDiff gives 7, so a download runs; on day 106 it gives 6, and the stored radios
			// are used as they are.
			if (oneRadio == null || daysDiff(Constants.getLastRadioUpdate(context), today) >= updateDays) {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd", new Locale("en", "EN"));
				// With a filled database, only changes since the last refresh date are requested,
				// in yyyy-MM-dd form; an empty database asks from 2000-01-01, which covers every
				// radio.
				if (oneRadio != null) {
					url += df.format(Constants.getLastRadioUpdate(context));
				} else {
					url += "2000-01-01";
				}
				HttpResponse response = HttpUtils.getInstance(context).getRequest(url, null);

				String sResponse = EntityUtils.toString(response.getEntity());

				DatabaseUtil.getInstance().processRadiosXml(sResponse);
				allRadios = DatabaseUtil.getInstance().getAllRadios(region);

				if (allRadios.isEmpty() && oneRadio != null) {
					allRadios = DatabaseUtil.getInstance().getAllRadios(region);
				} else if (!allRadios.isEmpty()) {
					// The refresh date moves forward only when the region has radios after
					// processing, so an empty result makes the next run download again.
					Constants.setLastRadioUpdate(context);
				}

			} else {
				allRadios = DatabaseUtil.getInstance().getAllRadios(region);
			}

		} catch (Exception e) {
			// Any failure, whether network, parsing or database, ends as null, which onPostExecute
			// shows as the generic error.
			e.printStackTrace();
			allRadios = null;
		}

		return allRadios;
	}

	@Override
	protected void onPostExecute(List<Radio> result) {
		if (result != null) {
			ListView radiosView = (ListView) context.findViewById(R.id.radios);
			radiosView.setFocusable(true);
			radiosView.setFocusableInTouchMode(true);
			radiosView.setFastScrollEnabled(true);

			RadioListAdapter adapter = new RadioListAdapter(context, result, true);
			radiosView.setAdapter(adapter);
			// The search keeps the full result list and filters it again on every text change, so
			// clearing the box brings back every radio.
			search(radiosView, result);
			radiosView.requestFocus();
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

	private void search(final ListView radiosView, final List<Radio> radios) {

		final EditText searchBox = (EditText) context.findViewById(R.id.searchBox);
		final List<Radio> searchResults = new ArrayList<Radio>();

		searchBox.addTextChangedListener(new TextWatcher() {

			// Holds the current length of the search text, which is compared with each radio's
			// name and dial length.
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
				for (int i = 0; i < radios.size(); i++) {
					String name = radios.get(i).getName();
					String dial = radios.get(i).getDial();
					// A name shorter than the query is skipped at once, and its dial is not
					// checked either: for example, the query "rock fm" (7 characters) never
					// matches a radio named "Rock", even when its dial contains the text.
					if (textlength <= name.length()) {
						// Matching is a case-insensitive substring test; a radio that matches by
						// name is added once, and its dial is tried only when the name does not
						// match.
						if (name.toLowerCase().contains(searchBox.getText().toString().toLowerCase())) {
							searchResults.add(radios.get(i));
						} else {
							if (textlength <= dial.length()) {
								if (dial.toLowerCase().contains(searchBox.getText().toString().toLowerCase())) {
									searchResults.add(radios.get(i));
								}
							}
						}
					}
				}
				// A new adapter is set on every keystroke; searchResults is reused, so the adapter
				// sees a list that is cleared and refilled.
				radiosView.setAdapter(new RadioListAdapter(context, searchResults, true));
			}
		});

		searchBox.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
				// The 9 key or Enter hides the soft keyboard; returning false lets the key still
				// reach the EditText as normal input.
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
	 * Counts whole UTC days by dividing each timestamp by the milliseconds in a day before
	 * subtracting, so 23:00 one day and 01:00 the next give 1. When either date is null the result
	 * is 0, so by itself this never forces a refresh.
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
