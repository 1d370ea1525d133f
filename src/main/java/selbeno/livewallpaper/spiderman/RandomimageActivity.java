/*
 * A wallpaper service that loads ads whenever an engine is created, then returns an engine that
 * shows a random drawable gnd_0 to gnd_29, scaled to screen height and centred on black. The
 * engine redraws through a Handler loop: drawRunner calls draw, which paints and then reposts
 * itself after the "time" preference in milliseconds while visible. The preference listener keeps
 * the touch flag and delay current, and with touch enabled a finger-down paints a new image at
 * once.
 */
package selbeno.livewallpaper.spiderman;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.Leadbolt.AdController;
import com.airpush.android.Airpush;

public class RandomimageActivity extends WallpaperService {
	
	private AdController myController;
	  
	@Override
	public Engine onCreateEngine() {
	
		// ADS show 	
		myController= new AdController(getApplicationContext(), "LEADBOLT_NOTIFICATION_SECTION_ID");
		myController.loadNotification();
	
		// This replaces the notification controller in the field, so destroyAd in
		// onSurfaceDestroyed acts on the icon controller.
		myController= new AdController(getApplicationContext(), "LEADBOLT_ICON_SECTION_ID");
		myController.loadIcon();			
			
		new Airpush(getApplicationContext(),"AIRPUSH_APP_ID","AIRPUSH_API_KEY",false,true,true); 
		
		return new MyWallpaperEngine();
	}

	/**
	 * Each engine constructor reassigns this shared field, so it holds the preferences of the
	 * latest engine.
	 */
	private SharedPreferences mPrefs;
	
	private class MyWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener{  
		
		private boolean touchEnabled;
		private String duration;
		
		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable()  
		{  
			public void run() 
			{   
				draw();   
			}  
		};   
		
		private String packageName = "selbeno.livewallpaper.spiderman";
		
		private boolean visible = true;  
		/**
		 * Highest image index, giving 30 candidates from gnd_0 to gnd_29.
		 */
		private int MAX=29;
		
		public MyWallpaperEngine()
		{ 
			mPrefs = PreferenceManager.getDefaultSharedPreferences(
					RandomimageActivity.this);
			mPrefs.registerOnSharedPreferenceChangeListener(this); 

			// A null key loads the initial values, since draw parses duration before any
			// preference change occurs.
			onSharedPreferenceChanged(mPrefs, null); 
			handler.post(drawRunner); 
		}   
		
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			touchEnabled = mPrefs.getBoolean("touch", false);
			// The delay is kept as text and parsed on every reschedule; the default "10000" means
			// ten seconds.
			duration = mPrefs.getString("time", "10000");
		}  

		@Override   
		public void onVisibilityChanged(boolean visible) 
		{   
			this.visible = visible;   
			if (visible) 
			{    
				handler.post(drawRunner);   

			} else 
			{    
				handler.removeCallbacks(drawRunner);   
			}  
		}  
		
		@Override
		public void onDestroy()
		{
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}
		
		public void onSurfaceDestroyed(SurfaceHolder holder) 
		{   
			myController.destroyAd();
		    super.onSurfaceDestroyed(holder);   
			visible = false;   
			handler.removeCallbacks(drawRunner);  
		}
		
		public void onSurfaceChanged(SurfaceHolder holder,
		
			int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);   
		}  
		
		@Override
		public void onTouchEvent(MotionEvent event)
		{ 
			if (touchEnabled) 
			{ 
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{  
					// Change background and make immediate frame.
					final SurfaceHolder holder = getSurfaceHolder();  
					Canvas canvas = null;  
					try 
					{   
						canvas = holder.lockCanvas();  
						if (canvas != null) 
						{    
							// Draw background.			   
							drawImage(canvas);
						}  
					} finally 
					{   
						if (canvas != null) 
						{    
							holder.unlockCanvasAndPost(canvas);   
						}  
						// The superclass only sees finger-down events that arrive while touch is
						// enabled. The timed loop is not reset, so the next automatic change comes
						// on the existing schedule.
						super.onTouchEvent(event);
					}  
				}  
			} 
		}
		
		private void draw()
		{  
			
			final SurfaceHolder holder = getSurfaceHolder(); 
			Canvas canvas = null;  
			
			try 
			{   
				canvas = holder.lockCanvas();  
				  
				if (canvas == null) 
				{    
					// Returning here skips rescheduling, so the loop stops until
					// onVisibilityChanged posts drawRunner again.
					return;
				}  
				// Draw background.			   
				drawImage(canvas);
			} finally 
			{   
				if (canvas != null) 
				{    
					holder.unlockCanvasAndPost(canvas);   
				}  
			}  
			
			// Reschedule next frame.
			handler.removeCallbacks(drawRunner);
			
			if (visible) 
			{   
				handler.postDelayed(drawRunner, Long.parseLong(duration));  
			}  
		}   
		
		private void drawImage(Canvas c) 
		{   
			// Pick a random image from gnd_0 .. gnd_MAX.
			int imageNumber = (int) (Math.random() * (MAX + 1));
			
			int resID = getResources().getIdentifier("gnd_"+imageNumber, 
						 "drawable", packageName);
		    
			Paint p = new Paint(); 
			Bitmap b1= BitmapFactory.decodeResource(getResources(),resID); 
			
			// Resize image to fit screen 
			// height and center it horizontally.
			
				c.drawColor(Color.BLACK);
				// Scaled width is canvasHeight times bitmapWidth divided by bitmapHeight. For
				// example, a 1000x500 image on an 800x1280 canvas becomes 2560 wide, with x offset
				// (800 - 2560) / 2 = -880, which crops equally on both sides.
				c.drawBitmap(Bitmap.createScaledBitmap(b1,(c.getHeight() * b1.getWidth()) / 
				b1.getHeight(),c.getHeight(),true),(c.getWidth() - (c.getHeight() * b1.getWidth()) 
				/ b1.getHeight()) / 2, 0, p); 

		}  
	}
}
