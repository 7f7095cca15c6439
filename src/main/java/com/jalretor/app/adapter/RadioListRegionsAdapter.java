/*
 * Turns a list of Region objects into rows showing the name, a station count and a round badge
 * drawn in code. Each badge has the region's first letter in lower case, in white on a circle in
 * the region's color. Clicking a row opens RadioListActivity with the region name as the
 * REGION_ATTR extra. Unlike the radio adapter, it does not finish the host activity.
 */
package com.jalretor.app.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteto.app.R;
import com.jalretor.app.activity.RadioListActivity;
import com.jalretor.app.model.Region;
import com.jalretor.app.util.Constants;
import com.jalretor.app.util.FontCache;

import java.util.List;

public class RadioListRegionsAdapter extends ArrayAdapter<Region> {
	ActionBarActivity context;
	
	public RadioListRegionsAdapter(ActionBarActivity context,
			List<Region> regionList) {
		super(context, R.layout.radio_list_regions_item, regionList);

		this.context = context;
	}

	/**
	 * A new view is inflated on every call and convertView is not reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		final Region region = getItem(position);
				
		View item = inflater.inflate(R.layout.radio_list_regions_item, null);
		
		TextView regionName = (TextView)item.findViewById(R.id.regionName);
		regionName.setText(region.getName());
		
		TextView regionQuantity = (TextView)item.findViewById(R.id.regionStations);
		// For a quantity of 12 the text is "12 " followed by the STATIONS string.
		regionQuantity.setText(region.getQuantity() + " " +context.getResources().getString(R.string.STATIONS) );
		
		ImageView circle = (ImageView)item.findViewById(R.id.regionCircle);
		
		// The region name must not be empty because charAt(0) is read, and the color must be a
		// string Color.parseColor accepts.
		createCircle(String.valueOf(region.getName().charAt(0)),circle,region.getColor());
		
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The region list stays on the back stack here, because the host is not finished.
				Intent intent = new Intent(context, RadioListActivity.class);
				intent.putExtra(Constants.REGION_ATTR, region.getName());
				context.startActivity(intent);
				
				context.overridePendingTransition( R.anim.slide_in_left , R.anim.slide_out_left );
			}
		});
		
		return item;
	}
	
	private void createCircle(final String letter,ImageView imageView,String color){
		
		Bitmap bitMap = Bitmap.createBitmap(100, 100,Bitmap.Config.ARGB_8888);
		// Copying with true gives a mutable bitmap for the Canvas to draw into.
		bitMap = bitMap.copy(bitMap.getConfig(), true);
		Canvas canvas = new Canvas(bitMap);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor(color));
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(4.5f);
		
		
		// A circle of radius 30 centred at (50, 50) leaves a 20-pixel margin on each side of the
		// 100 by 100 bitmap.
		canvas.drawCircle(50, 50, 30, paint);
		
		Paint paintText = new Paint();
		paintText.setTextAlign(Paint.Align.CENTER);
		
		Typeface font = FontCache.get("fonts/Exo-Regular.otf", context);
		paintText.setTypeface(font);
		paintText.setColor(Color.WHITE);
		paintText.setStyle(Paint.Style.FILL);
		paintText.setAntiAlias(true);
		paintText.setTextSize(40);
		
		// Centre alignment places the text at x = 50, and the baseline at y = 60 with size 40 puts
		// the glyph near the middle; "Lima" gives "l".
		canvas.drawText(letter.toLowerCase(), 50, 60, paintText);
		imageView.setImageBitmap(bitMap);
	}

}
