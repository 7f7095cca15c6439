/*
 * Keeps one Typeface per asset path in a static map; each font is created from assets on its first
 * request and shared after that. The method is synchronized so that two callers cannot both create
 * the same font.
 */
package com.jalretor.app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each asset font once.
 */
public class FontCache {

	private static final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

	public static synchronized Typeface get(String name, Context context) {
		Typeface font = fonts.get(name);
		if (font == null) {
			font = Typeface.createFromAsset(context.getAssets(), name);
			fonts.put(name, font);
		}
		return font;
	}
}
