// Stand-in for the Airpush ad SDK, which no registry serves: it shows no ads and only logs that
// the app asked for them, with the app id it was given.
package com.airpush.android;

import android.content.Context;
import android.util.Log;

public class Airpush {

	public Airpush(Context context, String appId, String apiKey, boolean firstOption,
			boolean secondOption, boolean thirdOption) {
		Log.i("Airpush", "ads requested for app " + appId);
	}
}
