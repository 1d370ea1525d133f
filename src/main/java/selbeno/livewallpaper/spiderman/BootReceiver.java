/*
 * Handles an incoming broadcast by loading a Leadbolt notification ad and, on newer platform
 * levels, starting Airpush with fixed app and key strings.
 */
package selbeno.livewallpaper.spiderman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.Leadbolt.AdController;
import com.airpush.android.Airpush;

public class BootReceiver extends BroadcastReceiver {



	@Override
	public void onReceive(Context context, Intent intent) {

		AdController myController= new AdController(context, "LEADBOLT_NOTIFICATION_SECTION_ID");
		myController.loadNotification();

		// Build.VERSION.SDK is a string, so it is parsed to compare with CUPCAKE (3); Airpush
		// starts only on level 4 or higher.
		int mysdk=Integer.parseInt(Build.VERSION.SDK);
		
		if (mysdk > Build.VERSION_CODES.CUPCAKE)
		{
			new Airpush(context,"AIRPUSH_APP_ID","AIRPUSH_API_KEY",false,true,true); 
		}					
	}

}
