// Stand-in for the LeadBolt ad SDK, which no registry serves: it shows no ads and only logs what
// the app asked for, with the section id it was given.
package com.Leadbolt;

import android.content.Context;
import android.util.Log;

public class AdController {

	private final String sectionId;

	public AdController(Context context, String sectionId) {
		this.sectionId = sectionId;
	}

	public void loadNotification() {
		Log.i("AdController", "loadNotification " + sectionId);
	}

	public void loadIcon() {
		Log.i("AdController", "loadIcon " + sectionId);
	}

	public void destroyAd() {
		Log.i("AdController", "destroyAd " + sectionId);
	}
}
