/*
 * Builds three dialogs, each shown at once on the given activity: a title-less accept dialog with
 * a message, the more list that opens the store page or a support mail, and the share list that
 * sends the station's name and the app link to one of two targets. The list dialogs compare the
 * tapped index with the Constants values REVIEW, SUPPORT, FACEBOOK and GOOGLE. The order of the
 * string-array resources must therefore match those constants.
 */
package com.jalretor.app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calteto.app.R;
import com.jalretor.app.model.Radio;

/**
 * The app's dialogs: a message to accept, the more menu and the share menu.
 */
public class DialogUtils {

	public static void showAcceptDialog(String message, ActionBarActivity context) {
		final Dialog dialog = new Dialog(context);
		// This call must come before setContentView, because Android requires window features to
		// be requested before any content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_accept);

		TextView text = (TextView) dialog.findViewById(R.id.customDialogAcceptText);
		text.setText(message);

		// The button only dismisses the dialog; the caller gets no notice of it.
		dialog.findViewById(R.id.customDialogAcceptButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Rate the app on its store page, or write to support.
	 */
	public static void showMoreDialog(final ActionBarActivity context) {
		new AlertDialog.Builder(context).setTitle(R.string.MORE)
				.setItems(R.array.more_options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == Constants.REVIEW) {
							// The market scheme opens the store's page for this app. The package
							// name is read at runtime, so the link always matches the installed
							// build's id.
							context.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + context.getPackageName())));
						} else if (which == Constants.SUPPORT) {
							// ACTION_SENDTO with a mailto address limits the choice to mail apps;
							// the subject line comes from the string resources.
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Constants.EMAIL_SUPPORT));
							intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.SUPPORT_SUBJECT));
							context.startActivity(intent);
						}
					}
				}).show();
	}

	/**
	 * Shares the station's name with the app's link on Facebook or Google; Google's answer comes
	 * back under GOOGLE_REQUEST_CODE.
	 */
	public static void showShareDialog(final ActionBarActivity context, final Radio radio) {
		new AlertDialog.Builder(context).setTitle(R.string.SHARE)
				.setItems(R.array.share_options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						// The text is built once for both targets from the SHARE_TEXT format,
						// which takes the station name and the share link as its two arguments.
						intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.SHARE_TEXT, radio.getName(), Constants.SHARE_URL));
						if (which == Constants.FACEBOOK) {
							// Setting the package sends the intent straight to that one app
							// instead of through a chooser.
							intent.setPackage("com.facebook.katana");
							context.startActivity(intent);
						} else if (which == Constants.GOOGLE) {
							intent.setPackage("com.google.android.apps.plus");
							context.startActivityForResult(intent, Constants.GOOGLE_REQUEST_CODE);
						}
					}
				}).show();
	}
}
