/*
 * Turns a list of Radio objects into rows showing the name, a "dial type, region" line and a star
 * that reflects favorite status. Clicking a row logs a Flurry event, stores the radio in the
 * RadioUtil singleton and opens PlayerActivity in a cleared new task with the radio id and the
 * from_list flag. The host activity is then finished.
 */
package com.jalretor.app.adapter;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calteto.app.R;
import com.jalretor.app.activity.PlayerActivity;
import com.jalretor.app.model.Radio;
import com.jalretor.app.util.Constants;
import com.jalretor.app.util.RadioUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadioListAdapter extends ArrayAdapter<Radio> {
	ActionBarActivity context;
	/**
	 * Forwarded unchanged to the player as the FROM_RADIO_LIST extra.
	 */
	boolean from_list;
	
	public RadioListAdapter(ActionBarActivity context,
			List<Radio> radioList,boolean from_list) {
		super(context, R.layout.radio_list_item, radioList);

		this.context = context;
		this.from_list = from_list;
	}

	/**
	 * A new row is inflated on every call and convertView is ignored, so no state is carried over
	 * from recycled rows.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		final Radio radio = getItem(position);
				
		View item = inflater.inflate(R.layout.radio_list_item, null);
		
		TextView radioName = (TextView)item.findViewById(R.id.radioName);
		radioName.setText(radio.getName());
		
		TextView radioDialCountry = (TextView)item.findViewById(R.id.radioDialCountry);
		// For example dial "101.5", type "FM" and region "Lima" give "101.5 FM, Lima".
		radioDialCountry.setText(radio.getDial() + " " + radio.getType() +", " + radio.getRegionName());
		
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Map<String, String> radioParams = new HashMap<String, String>();
				radioParams.put("Radio", radio.getName());
				radioParams.put("Radio_Country", radio.getCountryName());
				radioParams.put("Radio_Status", "selected");
				FlurryAgent.logEvent(Constants.START_RADIO,radioParams);
				
				// The chosen radio is set on the singleton before the player starts; the intent
				// itself carries only the id and the flag.
				RadioUtil.getInstance().setRadio(radio);
				Intent intent = new Intent(context, PlayerActivity.class);
				intent.putExtra(Constants.RADIO_ID, radio.getRadioId());
				intent.putExtra(Constants.FROM_RADIO_LIST, from_list);
				// NEW_TASK together with CLEAR_TASK removes the current task, so the player
				// becomes the root activity; finish below also ends the host.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				
				context.startActivity(intent);
				context.finish();
				
				context.overridePendingTransition( R.anim.slide_in_left , R.anim.slide_out_left );
			}
		});
		
		ImageButton imgFav = (ImageButton)item.findViewById(R.id.radioFavorite);
		// The star only shows the current favorite state; no click handler is attached to it here.
		if (radio.isFavorite()){
			imgFav.setImageResource(R.drawable.btn_star_big_on);
		} else {
			imgFav.setImageResource(R.drawable.btn_star_big_off);
		}
		return item;
	}

}
