/*
 * Loads the favourite radios from the local database on a background thread and shows them in the
 * activity's radios list, with a modal loading dialog covering the work. onPreExecute shows the
 * dialog, doInBackground queries DatabaseUtil, and onPostExecute either binds a RadioListAdapter
 * or, when there are no favourites, shows an accept dialog whose button moves on to
 * RadioListRegionsActivity. The progress dialog is built in the constructor, so all three
 * callbacks work on the same instance.
 */
package com.jalretor.app.async;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calteto.app.R;
import com.jalretor.app.activity.RadioListRegionsActivity;
import com.jalretor.app.adapter.RadioListAdapter;
import com.jalretor.app.database.DatabaseUtil;
import com.jalretor.app.model.Radio;

import java.util.List;

/**
 * Obtain favs on DB
 */
public class GetFavRadioList extends AsyncTask<Void, Void, List<Radio>> {

	private ActionBarActivity context;
	/**
	 * Created in the constructor and shown by onPreExecute; because it is made non-cancelable
	 * there, only onPostExecute closes it.
	 */
	private ProgressDialog progressDialog;

	public GetFavRadioList(final ActionBarActivity context) {
		this.context = context;
		progressDialog = new ProgressDialog(context);
	}

	@Override
	protected List<Radio> doInBackground(Void... params) {
		return DatabaseUtil.getInstance().getFavorites();
	}

	@Override
	protected void onPostExecute(List<Radio> result) {
		// A null result and an empty list take the same path: both lead to the no-favourites
		// message.
		if (result != null && !result.isEmpty()) {
			ListView radiosView = (ListView) context.findViewById(R.id.radios);
			radiosView.setFocusable(true);
			radiosView.setFocusableInTouchMode(true);
			radiosView.setFastScrollEnabled(true);

			// The favourites list passes false as the adapter flag, where the full radio list
			// passes true.
			RadioListAdapter adapter = new RadioListAdapter(context, result, false);
			radiosView.setAdapter(adapter);
		} else {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The loading dialog is dismissed just before this, so it is gone before the message
			// appears.
			showAcceptDialog(context.getResources().getString(R.string.NO_FAVS_TO_SHOW));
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

	private void showAcceptDialog(final String message) {
		final Dialog dialog = new Dialog(context);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.custom_dialog_accept);

		TextView text = (TextView) dialog.findViewById(R.id.customDialogAcceptText);
		text.setText(message);

		Button dialogButton = (Button) dialog.findViewById(R.id.customDialogAcceptButton);
		dialogButton.setText(context.getResources().getString(R.string.ACCEPT));

		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Accepting closes the dialog, opens the regions screen and finishes this
				// activity, so Back does not return to the empty favourites screen.
				dialog.dismiss();
				Intent intent = new Intent(context, RadioListRegionsActivity.class);
				context.startActivity(intent);
				context.finish();
			}
		});

		dialog.show();
	}
}
