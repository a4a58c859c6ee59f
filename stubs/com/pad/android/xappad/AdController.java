/*
 * A plain stand-in for the ad SDK's AdController: it logs each request with its section id and
 * shows no ads. It makes no network calls.
 */
package com.pad.android.xappad;

import android.content.Context;
import android.util.Log;

public class AdController {

	private static final String TAG = "AdController";
	private final String sectionId;

	public AdController(Context context, String sectionId) {
		this.sectionId = sectionId;
	}

	public void loadNotification() {
		Log.i(TAG, "notification requested for " + sectionId);
	}

	public void loadIcon() {
		Log.i(TAG, "icon requested for " + sectionId);
	}
}
