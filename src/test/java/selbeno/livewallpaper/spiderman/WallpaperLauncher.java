/*
 * Runs the wallpaper service under Robolectric with native graphics and replaces the engine's
 * surface with one backed by an in-memory bitmap. The main looper is then advanced by hand, and
 * every frame the engine posts is saved as a PNG file.
 */
package selbeno.livewallpaper.spiderman;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Starts the wallpaper on a 480x800 surface and writes its first frame and one redraw to target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperLauncher {

	/** Attaches the engine to a surface that draws into screen; each posted frame is copied to frames. */
	static void attach(WallpaperService.Engine engine, final Bitmap screen, final List<Bitmap> frames) {
		// The holder is reached by reflection because the engine exposes no way to set its
		// surface; it has to be replaced before the looper runs the first draw.
		BaseSurfaceHolder holder = ReflectionHelpers.getField(engine, "mSurfaceHolder");
		// Each lockCanvas ignores dirty and returns a new canvas over the same screen bitmap, so
		// every frame paints over the one before.
		holder.mSurface = new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				// Copying at post time keeps each stored frame fixed when later draws change
				// screen.
				frames.add(screen.copy(Bitmap.Config.ARGB_8888, false));
			}
		};
		// Gives the holder the bitmap's size as the surface frame size.
		holder.setSurfaceFrameSize(screen.getWidth(), screen.getHeight());
		// The framework sets this flag only once it has made a real surface, so it is set by hand
		// here.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
	}

	@Test
	public void start() throws Exception {
		// Sends the app's log lines to the console while the test runs.
		ShadowLog.stream = System.out;
		WallpaperService service = Robolectric.setupService(RandomimageActivity.class);
		List<Bitmap> frames = new ArrayList<>();
		attach(service.onCreateEngine(), Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888), frames);
		// idle runs the work already posted, which includes the first draw; idleFor then advances
		// the clock ten seconds and runs every task that falls due by then.
		shadowOf(getMainLooper()).idle();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10000));
		// Files are numbered in posting order, so frame-0 is the first draw.
		for (int i = 0; i < frames.size(); i++) {
			try (FileOutputStream out = new FileOutputStream("target/frame-" + i + ".png")) {
				frames.get(i).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
