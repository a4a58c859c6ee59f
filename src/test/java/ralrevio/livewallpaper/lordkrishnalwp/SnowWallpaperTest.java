/*
 * Runs SnowWallpaper's engine under Robolectric on a surface the size of the display and checks
 * flower drawing and the flower cap, background changes by tap, timer and settings, panning, touch
 * sounds and teardown. Each test drives the engine through its lifecycle callbacks and the shared
 * preferences file. It then reads the engine's mBitmap buffer, or reads the private fields mSnow,
 * mBitSelect, mXOffPix and mSounds by reflection. A background is recognised by comparing a drawn
 * pixel with the top-left pixel of each background drawable.
 */
package ralrevio.livewallpaper.lordkrishnalwp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SnowWallpaperTest {

	private SnowWallpaper service;
	private SnowWallpaper.SnowEngine engine;
	private SharedPreferences prefs;
	private int width;
	private int height;

	@Before
	public void startEngine() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
				SnowWallpaper.SHARED_PREFS_NAME, 0);
		// With automatic change off, only the test changes the background.
		prefs.edit().putBoolean("autom", false).commit();
		// The calls follow the framework's order: create, then surface created, then surface
		// changed, with the display size, so the buffer covers the whole screen.
		service = Robolectric.setupService(SnowWallpaper.class);
		engine = (SnowWallpaper.SnowEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		width = service.getResources().getDisplayMetrics().widthPixels;
		height = service.getResources().getDisplayMetrics().heightPixels;
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
	}

	@Test
	public void drawsTheBackgroundWithFallingFlowers() {
		engine.onVisibilityChanged(true);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
		engine.onVisibilityChanged(true);
		int top = topFlowerRow();
		// Runs exactly one queued task. The assertion expects that task to be a frame that moves
		// the highest flower down by one row.
		shadowOf(getMainLooper()).runOneTask();

		assertTrue(top >= 0);
		assertEquals(top + 1, topFlowerRow());
		assertEquals(color(R.drawable.lordkrishna0), engine.mBitmap.getPixel(width - 1, height - 1));
	}

	@Test
	public void keepsAtMost250Flowers() throws Exception {
		prefs.edit().putString("snowStylePref", "2").commit();
		// While the looper idles, the flower list is expected to grow past 250, and one explicit
		// frame is expected to cut it to exactly 250. So the cap is applied inside doNextFrame.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(100));
		assertTrue(((List<?>) field(engine, "mSnow")).size() > 250);
		engine.doNextFrame();
		assertEquals(250, ((List<?>) field(engine, "mSnow")).size());
	}

	@Test
	public void destroyedEngineStopsItsTimerFlowersAndSettings() throws Exception {
		prefs.edit().putBoolean("autom", true).commit(); // the timer's first change is 100 ms away
		engine.onDestroy();
		int flowers = ((List<?>) field(engine, "mSnow")).size();
		prefs.edit().putString("backStylePref", "3").commit();
		// The real sleep gives the timer's first change time to come due, and the looper idle runs
		// any posted frames. After onDestroy, neither may change the background or add flowers.
		Thread.sleep(300);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

		// A mBitSelect still at 0 shows that neither the timer nor the backStylePref change
		// reached the destroyed engine.
		assertEquals(0, field(engine, "mBitSelect"));
		assertEquals(flowers, ((List<?>) field(engine, "mSnow")).size());
	}

	@Test
	public void tapShowsTheNextBackgroundAndWrapsAfterTheLast() throws InterruptedException {
		Thread.sleep(300); // the timer has run by now, and with automatic change off moved nothing
		tap();
		assertEquals(color(R.drawable.lordkrishna1), shown());

		// Choosing background 6 and then tapping should show lordkrishna0, so the test treats 6 as
		// the last index and expects the tap to wrap to 0.
		prefs.edit().putString("backStylePref", "6").commit();
		tap();
		assertEquals(color(R.drawable.lordkrishna0), shown());
	}

	@Test
	public void timerAdvancesTheBackgroundAtTheChosenInterval() throws InterruptedException {
		// The check at the end treats value 1 as a 10 second interval. The loop polls for up to 3
		// seconds for the timer's first change.
		prefs.edit().putString("sliderDurationPref", "1").commit();
		prefs.edit().putBoolean("autom", true).commit();
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end
				&& shown() != color(R.drawable.lordkrishna1);)
			Thread.sleep(50);
		assertEquals(color(R.drawable.lordkrishna1), shown());
		Thread.sleep(5500); // past a 5 second period, short of the chosen 10
		assertEquals(color(R.drawable.lordkrishna1), shown());
	}

	@Test
	public void offsetsPanAWideBackground() throws Exception {
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		int backgroundWidth = height * 3 / 4;
		assertTrue(backgroundWidth > width);
		// Offset 0.5 is expected to shift the background left by half its overflow. For example,
		// on a 320 by 470 surface the background is 352 wide, so the expected offset is (320 -
		// 352) / 2 = -16.
		assertEquals((width - backgroundWidth) / 2, field(engine, "mXOffPix"));
	}

	@Test
	public void tapPlaysTheSchemeSoundUnlessSoundIsOff() throws Exception {
		ShadowSoundPool pool = soundPool();
		tap();
		// The default scheme 0 loads R.array.bubbles, which the test expects to include
		// R.raw.bubble.
		assertTrue(pool.wasResourcePlayed(R.raw.bubble));

		pool.clearPlayed();
		prefs.edit().putBoolean("soundOnOffPref", false).commit();
		tap();
		assertFalse(pool.wasResourcePlayed(R.raw.bubble));
	}

	@Test
	public void soundSchemeChangePlaysTheOtherSound() throws Exception {
		ShadowSoundPool pool = soundPool();
		// Scheme 1 maps to R.array.beep in setScheme. Bubble must not be played, which shows the
		// old scheme's sounds were unloaded.
		prefs.edit().putString("soundStylePref", "1").commit();
		tap();
		assertTrue(pool.wasResourcePlayed(R.raw.beep));
		assertFalse(pool.wasResourcePlayed(R.raw.bubble));
	}

	@Test
	public void settingsScreenChangesTheRunningEngine() throws Exception {
		// The settings activity is found through the wallpaper metadata of the manifest's
		// wallpaper service, so the test follows what the manifest declares.
		WallpaperInfo info = new WallpaperInfo(service, service.getPackageManager()
				.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE),
						PackageManager.GET_META_DATA).get(0));
		PreferenceActivity screen = (PreferenceActivity) Robolectric.buildActivity(
				Class.forName(info.getSettingsActivity()).asSubclass(Activity.class)).setup().get();
		// Every key the engine reads must exist on the settings screen.
		for (String key : new String[] { "snowStylePref", "backStylePref", "snowSpeedStylePref",
				"sliderDurationPref", "soundStylePref", "touch", "autom", "soundOnOffPref" })
			assertNotNull(key, screen.findPreference(key));

		((ListPreference) screen.findPreference("backStylePref")).setValue("3");
		// setValue writes to the shared file that the settings screen points at, and the running
		// engine is expected to switch to background 3 at once.
		assertEquals(color(R.drawable.lordkrishna3), shown());

		((CheckBoxPreference) screen.findPreference("touch")).setChecked(false);
		tap();
		// With touch off, the tap must leave background 3 in place.
		assertEquals(color(R.drawable.lordkrishna3), shown());
	}

	private void tap() {
		// The arguments are down time 0, event time 0, a press at x 1 and y 1, and no meta state.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/** Draws a frame and returns the buffer's bottom-right pixel, below the falling flowers. */
	private int shown() {
		engine.doNextFrame();
		return engine.mBitmap.getPixel(width - 1, height - 1);
	}

	private int color(int drawable) {
		// The colour is the top-left pixel of the unscaled drawable, so a match with the buffer's
		// bottom-right pixel assumes the drawable has the same colour in both corners after
		// scaling.
		return BitmapFactory.decodeResource(service.getResources(), drawable).getPixel(0, 0);
	}

	/** The first row of the buffer that holds a pixel other than the background's, or -1. */
	private int topFlowerRow() {
		int background = color(R.drawable.lordkrishna0);
		// Rows are scanned from the top, so the first mismatch gives the highest flower. The scan
		// costs one getPixel call per pixel.
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				if (engine.mBitmap.getPixel(x, y) != background)
					return y;
		return -1;
	}

	private ShadowSoundPool soundPool() throws Exception {
		return shadowOf((SoundPool) field(field(engine, "mSounds"), "mPool"));
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on the owner's own class, not inherited
		// ones. setAccessible makes private fields readable, and the value comes back boxed.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
