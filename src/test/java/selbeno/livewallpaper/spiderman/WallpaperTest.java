/*
 * Tests the wallpaper engine by counting the frames it posts to an in-memory surface while the
 * main looper clock is advanced by hand. Ad behaviour is checked through the log lines the ad
 * classes write. Each test begins with exactly one frame already drawn, so every count starts from
 * one.
 */
package selbeno.livewallpaper.spiderman;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

	/**
	 * Filled by the surface from WallpaperLauncher.attach, so its size is the number of frames
	 * posted so far.
	 */
	private final List<Bitmap> frames = new ArrayList<>();
	/**
	 * A single touch-down at (10, 10), reused for every tap.
	 */
	private final MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
	private WallpaperService.Engine engine;

	@Before
	public void start() {
		engine = Robolectric.setupService(RandomimageActivity.class).onCreateEngine();
		// This canvas is 800x480, landscape, unlike the launcher's portrait one.
		WallpaperLauncher.attach(engine, Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888), frames);
		// Runs the tasks due now, which posts the first frame every test counts from.
		idle(0);
	}

	/**
	 * Advances the paused main looper clock by millis and runs every task due by then; 0 runs only
	 * the tasks already due.
	 */
	private static void idle(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void touchOn() {
		// commit writes synchronously, so the value is stored before the next line runs.
		PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putBoolean("touch", true).commit();
	}

	private static boolean logged(String tag, String msg) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
	}

	@Test
	public void frameShowsOneImageScaledToHeightAndCentredOnBlack() {
		assertTrue(logged("AdController", "loadIcon LEADBOLT_ICON_SECTION_ID"));
		// Columns 237 and 562 lie a few pixels outside the image on either side, so both must show
		// the background.
		Bitmap frame = frames.get(0);
		// A 2:3 image on an 800x480 canvas is 320 wide, drawn from x = 240 to 560.
		assertEquals(Color.BLACK, frame.getPixel(237, 240));
		assertEquals(Color.BLACK, frame.getPixel(562, 240));
		// The top row just inside the left edge and the bottom row just inside the right edge must
		// share one colour.
		int colour = frame.getPixel(243, 0);
		assertEquals(colour, frame.getPixel(556, 479));
		Resources resources = getApplication().getResources();
		int images = 0;
		// Compares that colour with the top-left pixel of each drawable from gnd_0 to gnd_29;
		// exactly one match means the frame shows a single one of those images.
		for (int i = 0; i <= 29; i++) {
			int id = resources.getIdentifier("gnd_" + i, "drawable", getApplication().getPackageName());
			images += BitmapFactory.decodeResource(resources, id).getPixel(0, 0) == colour ? 1 : 0;
		}
		assertEquals(1, images);
	}

	@Test
	public void redrawsAfterTime() {
		// Nothing is drawn at 9999 ms and the second frame appears at exactly 10000 ms.
		idle(9999);
		assertEquals(1, frames.size());
		idle(1);
		assertEquals(2, frames.size());
	}

	@Test
	public void visibilityOffStopsRedrawsAndOnDrawsAtOnce() {
		// While the engine is hidden, 30 seconds pass with no frame, three timed delays' worth;
		// becoming visible again draws at once, with no wait.
		engine.onVisibilityChanged(false);
		idle(30000);
		assertEquals(1, frames.size());
		engine.onVisibilityChanged(true);
		idle(0);
		assertEquals(2, frames.size());
	}

	@Test
	public void surfaceDestroyedStopsAndDestroysIconAd() {
		// Once the surface is gone, no timed redraw runs and the icon ad is torn down.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		idle(30000);
		assertEquals(1, frames.size());
		assertTrue(logged("AdController", "destroyAd LEADBOLT_ICON_SECTION_ID"));
	}

	@Test
	public void tapDrawsOnlyWhenTouchIsOn() {
		// The touch setting starts off, so this first tap draws nothing.
		engine.onTouchEvent(tap);
		assertEquals(1, frames.size());
		touchOn();
		engine.onTouchEvent(tap);
		assertEquals(2, frames.size());
	}

	@Test
	public void destroyedEngineNoLongerFollowsSettings() {
		// After onDestroy, turning touch on and tapping still draws nothing.
		engine.onDestroy();
		touchOn();
		engine.onTouchEvent(tap);
		assertEquals(1, frames.size());
	}

	@Test
	public void bootAsksForTheAds() {
		// Clears the ad log lines from engine setup, so only those from the boot broadcast count.
		ShadowLog.clear();
		// Sent through the application so the receiver registered for boot runs on the looper
		// during idle(0).
		getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		assertTrue(logged("AdController", "loadNotification LEADBOLT_NOTIFICATION_SECTION_ID"));
		assertTrue(logged("Airpush", "ads requested for app AIRPUSH_APP_ID"));
	}

	@Test
	public void settingsScreenChangesTheRunningWallpaper() throws Exception {
		Intent bind = new Intent(WallpaperService.SERVICE_INTERFACE);
		// Finds the settings screen as the system does: the wallpaper service's meta data names
		// the activity, which is then started as a PreferenceActivity.
		ResolveInfo service = getApplication().getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA).get(0);
		String settings = new WallpaperInfo(getApplication(), service).getSettingsActivity();
		PreferenceActivity screen = Robolectric.setupActivity(Class.forName(settings).asSubclass(PreferenceActivity.class));
		// Settings change while the engine is hidden; showing it again draws frame two and starts
		// timing with the new 5000 ms delay.
		engine.onVisibilityChanged(false);
		((CheckBoxPreference) screen.findPreference("touch")).setChecked(true);
		((ListPreference) screen.findPreference("time")).setValue("5000");
		engine.onVisibilityChanged(true);
		idle(0);
		// The third frame comes at exactly 5000 ms, and the tap then draws frame four because
		// touch is now on.
		idle(4999);
		assertEquals(2, frames.size());
		idle(1);
		assertEquals(3, frames.size());
		engine.onTouchEvent(tap);
		assertEquals(4, frames.size());
	}
}
