/*
 * Stand-in for the Flurry analytics SDK (an outside service, not rebuilt): sessions need init
 * first, and logged events are kept in memory instead of being sent.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	/** The events logged so far, in order. */
	public static final List<String> events = new ArrayList<String>();
	private static boolean initialized = false;

	private FlurryAgent() {
	}

	public static void init(Context context, String apiKey) {
		initialized = true;
	}

	public static void onStartSession(Context context, String apiKey) {
		if (!initialized) {
			throw new IllegalStateException("FlurryAgent.init must be called first");
		}
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String event, Map<String, String> parameters) {
		events.add(event);
	}
}
