/*
 * Runs a live wallpaper whose engine draws a background picture scaled to the screen height, with
 * falling flower sprites over it. The engine reads its preferences at construction and listens for
 * changes, which set the sprite spawn rate, fall speed, background, touch, sound and automatic
 * background change. Each frame, doNextFrame paints the background into an off-screen buffer made
 * in onSurfaceChanged, moves and draws the sprites, copies the result to the surface and reposts
 * itself while visible. Sprites are added by self-rescheduling RefreshHandler loops, while the
 * background index is cycled by taps and by a Timer task that take the engine's lock.
 */
package ralrevio.livewallpaper.lordkrishnalwp;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.pad.android.xappad.AdController;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SnowWallpaper extends WallpaperService {

	/**
	 * Sprite cap: doNextFrame drops the oldest sprites once the list grows past it.
	 */
	private static final int MAX_NSNOWS = 250;
	/**
	 * With zero delay the next frame runs as soon as the handler's queue reaches it.
	 */
	private static final int FRAME_DELAY = 0;
	public static final String SHARED_PREFS_NAME = "snowsettings";
	public static float DPI;
	/**
	 * Set in onCreate; toDP multiplies by it, so before onCreate toDP returns 0.
	 */
	public static float SCALE;
	/**
	 * Held on the service, so only the very first visibility change among all its engines is
	 * ignored.
	 */
	int visibilityChanges = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		DPI = getResources().getDisplayMetrics().densityDpi;
		SCALE = getResources().getDisplayMetrics().density;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static int toDP(float f) {
		// Rounds to the nearest pixel: with SCALE 1.5, toDP(25) is (int)(37.5 + 0.5) = 38.
		return (int) (f * SCALE + 0.5f);
	}

	@Override
	public Engine onCreateEngine() {
		return new SnowEngine(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	class SnowEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		private AdController notificationController;
		private AdController iconController;
		/**
		 * -1 means no background chosen yet; loadBgBitmap loads nothing for values outside 0 to 6
		 * and keeps the current picture.
		 */
		private Integer mBitSelect = -1;
		private SharedPreferences mPrefs = null;
		private final List<Snow> mSnow = new ArrayList<Snow>();
		private final Paint mPaint = new Paint();
		private Canvas mCanvas = null;
		public Bitmap mBitmap = null;
		private boolean mVisible = true;
		private int mHeight = 0;
		private int mWidth = 0;
		private int mXOffPix = 0;
		private int mYOffPix = 0;
		private WallpaperService mContext = null;
		private int mMaxNumSnow = MAX_NSNOWS;
		private boolean mShowSnow = true;
		/**
		 * Volatile because ChangeTimerTask replaces it from the timer's thread while frames read
		 * it.
		 */
		private volatile Bitmap mBgBitmap = null;
		private SoundManager mSounds = null;
		private boolean touchEnabled = true;
		private boolean soundEnabled = true;
		private boolean changeEnabled = true;
		private int changeSpeed = 0;
		Random random;
		Timer mTimerChange, mTimer;
		Timer t1, t2, t3, t4;
		SnowTimerTask et1, et2, et3, et4, et5;
		/**
		 * Each handler binds to the looper of the thread that builds the engine, so sprites are
		 * added on that thread.
		 */
		private RefreshHandler refreshHandler = new RefreshHandler();
		private RefreshHandler refreshHandler1 = new RefreshHandler();
		private RefreshHandler refreshHandler2 = new RefreshHandler();
		private RefreshHandler refreshHandler3 = new RefreshHandler();
		private RefreshHandler refreshHandler4 = new RefreshHandler();
		private RefreshHandler refreshHandler5 = new RefreshHandler();

		private final Runnable mDoNextFrame = new Runnable() {
			@Override
			public void run() {
				doNextFrame();
			}
		};

		private class SnowTimerTask extends TimerTask {
			public void run() {
				// Posts to cHandler rather than adding directly, so the list is changed on the
				// handler's thread and not the timer's.
				if (mVisible) {
					cHandler.sendEmptyMessage(0);
				}
			}
		}

		/**
		 * Plain messages add a sprite here; mDoNextFrame is also posted through this handler, and
		 * posted runnables bypass handleMessage.
		 */
		private Handler cHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mSnow.add(generateSnow(random.nextInt(mWidth)));
			}
		};

		SnowEngine(WallpaperService ws) {
			super();
			mPaint.setColor(Color.WHITE);
			mPaint.setAntiAlias(true);
			mContext = ws;

			WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = window.getDefaultDisplay();
			// Provisional size only; onSurfaceChanged replaces it with the real surface size.
			mWidth = display.getWidth();
			mHeight = display.getHeight();
			random = new Random();

			mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			mSounds = new SoundManager(mContext);

			this.touchEnabled = mPrefs.getBoolean("touch", true);
			this.changeEnabled = mPrefs.getBoolean("autom", true);
			this.changeSpeed = Integer.parseInt(mPrefs.getString(
					"sliderDurationPref", "0"));
			this.soundEnabled = mPrefs.getBoolean("soundOnOffPref", true);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// A null key runs the branch that applies every preference, so the engine starts with
			// the saved settings.
			onSharedPreferenceChanged(mPrefs, null);
		}

		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			notificationController = new AdController(getApplicationContext(), "YOUR_NOTIFICATION_SECTION_ID");
			notificationController.loadNotification();
			iconController = new AdController(getApplicationContext(), "YOUR_ICON_SECTION_ID");
			iconController.loadIcon();
			try {
				// Values 0 to 3 give periods of 5, 10, 15 and 20 seconds, each first firing after
				// 100 ms; any other value leaves mTimerChange null, and changeDurationPref then
				// creates no timer later.
				switch (changeSpeed) {
				case 0:
					mTimerChange = new Timer();
					mTimerChange.schedule(new ChangeTimerTask(), 100, 5000);
					break;
				case 1:
					mTimerChange = new Timer();
					mTimerChange.schedule(new ChangeTimerTask(), 100, 10000);
					break;
				case 2:
					mTimerChange = new Timer();
					mTimerChange.schedule(new ChangeTimerTask(), 100, 15000);
					break;
				case 3:
					mTimerChange = new Timer();
					mTimerChange.schedule(new ChangeTimerTask(), 100, 20000);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// On any failure above, falls back to the 5-second period.
				mTimerChange = new Timer();
				mTimerChange.schedule(new ChangeTimerTask(), 100, 5000);
			}
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			cHandler.removeCallbacks(mDoNextFrame);
			if (mTimerChange != null)
				mTimerChange.cancel();
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			// Clears each handler's pending tick, which ends its self-reposting loop.
			for (Handler handler : new Handler[] { refreshHandler, refreshHandler1, refreshHandler2,
					refreshHandler3, refreshHandler4, refreshHandler5 })
				handler.removeCallbacksAndMessages(null);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// The first call only counts and cancels; drawing starts on a later visible call,
			// which runs doNextFrame and so starts the frame loop.
			if (visibilityChanges == 0) {
				visibilityChanges++;
				cHandler.removeCallbacks(mDoNextFrame);
			} else if (visible) {
				doNextFrame();
			} else {
				cHandler.removeCallbacks(mDoNextFrame);
			}
		}

		@Override
		public synchronized void onTouchEvent(MotionEvent event) {
			if (touchEnabled) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Cycles the background index: -1 and 6 go to 0, 0 to 5 step up by one, giving
					// seven pictures.
					if (mBitSelect <= 5 && mBitSelect != -1) {
						mBitSelect++;
					} else {
						mBitSelect = 0;
					}
					loadBgBitmap();
					if (soundEnabled)
						mSounds.play();
					break;
				default:
					break;
				}
				// The base handler sees the event only while touch is enabled.
				super.onTouchEvent(event);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mWidth = width;
			mHeight = height;
			// Replaces the off-screen buffer on every size change; doNextFrame draws into it. The
			// background is scaled again to the new height.
			mCanvas = createCanvasBuffer(format, width, height);
			loadBgBitmap();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			cHandler.removeCallbacks(mDoNextFrame);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			if (mBgBitmap != null) {
				// The scaled picture is at least screen-wide, so the difference is zero or
				// negative and slides the picture left as xOffset goes from 0 to 1: screen 720,
				// picture 1080, offset 0.5 gives -180. Height equals mHeight after scaling, so
				// mYOffPix stays 0.
				mXOffPix = (int) ((mWidth - mBgBitmap.getWidth()) * xOffset);
				mYOffPix = (int) ((mHeight - mBgBitmap.getHeight()) * yOffset);
				if (mCanvas != null)
					mCanvas.drawBitmap(mBgBitmap, mXOffPix, mYOffPix, mPaint);
			}
			// Redraws at once so the new offset shows without waiting for the next frame.
			doNextFrame();
		}

		private Snow generateSnow(float xco) {
			// nextInt(5) gives types 0 to 4, so only the first five of Snow's nine flower
			// drawables appear.
			return new Snow(mContext, (int) xco, random.nextInt(5));
		}

		Canvas createCanvasBuffer(int fmt, int w, int h) {
			// Always ARGB_8888 at the surface size; doNextFrame copies this bitmap to the screen.
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			return new Canvas(mBitmap);
		}

		void doNextFrame() {

			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;

			// Loads the picture on demand, for a first frame run before any preference or tap set
			// one.
			if(mBgBitmap == null)
				loadBgBitmap();
			if (mBgBitmap != null) {
				mCanvas.drawBitmap(mBgBitmap, mXOffPix, mYOffPix, mPaint);
			}

			if (mCanvas != null) {
				
				// Update snow positions
				for(Snow snow: mSnow) snow.update();
				if (mShowSnow) {
					// Draw the snow
					for (Snow snow: mSnow)
						snow.draw(mCanvas, mPaint, mBitmap);
				}
			}
			
			try {
				// lockCanvas can return null when the surface is not ready; the frame then skips
				// the screen but still trims and reposts.
				c = holder.lockCanvas();
				if (c != null) {
					c.drawBitmap(mBitmap, 0, 0, mPaint);
					if (mShowSnow) {
						for (Snow snow : mSnow) {
							snow.draw(c, mPaint, mBitmap);
						}
					}
				}
			}

			finally {
				// Posting in finally releases the surface lock even if drawing throws.
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}

			int nsnow = mSnow.size();
			// Removes the first excess entries in list order, which are the oldest added: 260
			// sprites with a cap of 250 drop the first 10. Sprites are removed only here, so
			// fallen ones stay listed until the cap is passed.
			if (nsnow > mMaxNumSnow) {
				List<Snow> toDeleteList = new ArrayList<Snow>();
				int nToDelete = nsnow - mMaxNumSnow;
				Snow[] snows = mSnow.toArray(new Snow[1]);
				int ndeleted = 0;
				for (int i = 0; i < nsnow; i++) {
					toDeleteList.add(snows[i]);
					if (++ndeleted >= nToDelete)
						break;
				}
				mSnow.removeAll(toDeleteList);
			}

			// Removing before posting keeps at most one pending frame, and the loop stops once the
			// wallpaper is hidden.
			cHandler.removeCallbacks(mDoNextFrame);
			if (mVisible)
				cHandler.postDelayed(mDoNextFrame, FRAME_DELAY);
		}

		
		/**
		 * Advances the background on each timer period with the same 0 to 6 cycle as touch, while
		 * automatic change is on.
		 */
		private class ChangeTimerTask extends TimerTask {
			public void run() {
				if (!changeEnabled)
					return;
				// Runs on the timer's thread: the engine's lock keeps a tap from changing the same
				// background at once.
				synchronized (SnowEngine.this) {
					if (mBitSelect <= 5 && mBitSelect != -1) {
						mBitSelect++;
					} else {
						mBitSelect = 0;
					}
					loadBgBitmap();
				}
			}
		}

		/**
		 * Each instance is a spawn loop: sleep posts message 0 after the delay, and handleMessage
		 * adds a sprite while visible and calls sleep again with the stored ms, so it repeats
		 * until its messages are removed.
		 */
		class RefreshHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				if (mVisible) {
					mSnow.add(generateSnow(random.nextInt(mWidth)));
				}
				sleep(ms);
			}

			public void sleep(long delayMillis) {
				// Replaces any pending tick, so calling sleep again changes the rate instead of
				// running two ticks at once.
				this.removeMessages(0);
				ms = delayMillis;
				sendMessageDelayed(obtainMessage(0), delayMillis);
			}

			long ms;
		}

		/**
		 * Synchronized on the engine, the same lock taken by taps and the change timer, so the
		 * index and the picture change together.
		 */
		private synchronized void loadBgBitmap() {
			Bitmap bmp = null;
			switch (mBitSelect) {
			case 0:
				bmp = (BitmapFactory.decodeResource(getResources(),
						R.drawable.lordkrishna0));
				break;
			case 1:
				bmp = (BitmapFactory.decodeResource(getResources(),
						R.drawable.lordkrishna1));
				break;
			case 2:
				bmp = (BitmapFactory.decodeResource(getResources(),
						R.drawable.lordkrishna2));
				break;
			case 3:
				bmp = (BitmapFactory.decodeResource(getResources(),
						R.drawable.lordkrishna3));
				break;
			case 4:
				bmp = (BitmapFactory.decodeResource(getResources(),
						R.drawable.lordkrishna4));
				break;
			case 5:
				bmp = (BitmapFactory.decodeResource(getResources(),
						R.drawable.lordkrishna5));
				break;

			case 6:
				bmp = (BitmapFactory.decodeResource(getResources(),
						R.drawable.lordkrishna6));
				break;
			default:
				break;
			}

			if (bmp != null) {
				mBgBitmap = scaleBgBitmap(bmp);
			}

		}

		/**
		 * Fits the picture to the screen height, keeps its aspect, then widens it to at least the
		 * screen width: on 720x1280, a 800x1200 source becomes 853x1280 and a 600x1200 source
		 * becomes 720x1280, stretched sideways.
		 */
		private Bitmap scaleBgBitmap(Bitmap source) {
			int bw = source.getWidth();
			int bh = source.getHeight();
			double scale = ((double) mHeight / bh);
			int newW = (int) (bw * scale);
			if (newW < mWidth)
				newW = mWidth;
			return Bitmap.createScaledBitmap(source, newW, mHeight,
					false);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {

			if (key != null) {
				if (key.equals("snowStylePref")) {
					String str = prefs.getString("snowStylePref", "0");
					changeShowPref(str);
				} else if (key.equals("backStylePref")) {

					String str = prefs.getString("backStylePref", "0");
					changeBackStylePref(str);
				} else if (key.equals("snowSpeedStylePref")) {

					String str = prefs.getString("snowSpeedStylePref", "0");
					changeSpeedPref(str);

				} else if (key.equals("touch")) {
					boolean value = prefs.getBoolean("touch", true);
					changeTouchPref(value);

				} else if (key.equals("autom")) {
					boolean value = prefs.getBoolean("autom", true);
					changeAutomPref(value);

				} else if (key.equals("sliderDurationPref")) {
					String value = prefs.getString("sliderDurationPref", "0");
					changeDurationPref(value);

				} else if (key.equals("soundOnOffPref")) {
					boolean enabled = prefs.getBoolean("soundOnOffPref", true);
					changeSoundPref(enabled);

				} else if (key.equals("soundStylePref")) {
					String str = prefs.getString("soundStylePref", "0");
					changeSoundsPref(str);

				}
			} else {
				// A null key comes from the constructor and applies every preference in turn,
				// touching the sound manager and timer the same way single changes do.
				String str = prefs.getString("backStylePref", "0");
				changeBackStylePref(str);

				str = prefs.getString("snowSpeedStylePref", "0");
				changeSpeedPref(str);

				str = prefs.getString("snowStylePref", "0");
				changeShowPref(str);

				boolean enabled = prefs.getBoolean("soundOnOffPref", true);
				changeSoundPref(enabled);

				str = prefs.getString("soundStylePref", "0");
				changeSoundsPref(str);

				boolean value = prefs.getBoolean("touch", true);
				changeTouchPref(value);

				value = prefs.getBoolean("autom", true);
				changeAutomPref(value);

				String vl = prefs.getString("sliderDurationPref", "0");
				changeDurationPref(vl);

			}
		}

		private void changeAutomPref(boolean value) {
			this.changeEnabled = value;
			if (!changeEnabled) {

				if (mTimerChange != null) {
					// A cancelled Timer cannot be rescheduled, so re-enabling creates a new one at
					// the sliderDurationPref interval, and does nothing if no timer was ever made.
					mTimerChange.cancel();
				}
			} else {
				// Re-enabling goes through changeDurationPref, which builds a fresh timer only if
				// one already exists.
				changeDurationPref(mPrefs.getString("sliderDurationPref", "0"));
			}
		}

		private void changeDurationPref(String value) {
			// parseInt throws NumberFormatException for a non-integer string.
			int i = Integer.parseInt(value);
			// Without an existing timer this does nothing; for values outside 0 to 3 the old timer
			// stays cancelled and none replaces it.
			if (mTimerChange != null) {
				mTimerChange.cancel();

				switch (i) {
				case 0:
					mTimerChange = new Timer();
					mTimerChange.schedule(new ChangeTimerTask(), 100, 5000);
					break;
				case 1:
					mTimerChange = new Timer();
					mTimerChange.schedule(new ChangeTimerTask(), 100, 10000);
					break;
				case 2:
					mTimerChange = new Timer();
					mTimerChange.schedule(new ChangeTimerTask(), 100, 15000);
					break;
				case 3:
					mTimerChange = new Timer();
					mTimerChange.schedule(new ChangeTimerTask(), 100, 20000);
					break;
				default:
					break;
				}
			}
		}

		private void changeTouchPref(boolean value) {
			this.touchEnabled = value;
		}

		private void changeSpeedPref(String value) {
			// Maps 0, 1, 2 to Snow.speed 1, 2, 5 and keeps the current speed otherwise; only
			// sprites built afterwards take it up.
			int i = Integer.parseInt(value);
			switch (i) {
			case 0:
				Snow.speed = 1;
				break;
			case 1:
				Snow.speed = 2;
				break;
			case 2:
				Snow.speed = 5;
				break;
			default:
				break;
			}
		}

		private void changeSoundPref(boolean enabled) {
			// Stored here for onTouchEvent and also forwarded to SoundManager.
			this.soundEnabled = enabled;
			if (soundEnabled)
				mSounds.on();
			else
				mSounds.off();
		}

		private void changeSoundsPref(String value) {
			mSounds.setScheme(value);
		}

		private void changeShowPref(String value) {
			int i = Integer.parseInt(value);
			Log.i("wallpaper ", "snow count " + i);
			// Style 0 leaves only refreshHandler1 spawning every 1500 ms; style 1 runs
			// refreshHandler every 800 ms and refreshHandler1 every 1200 ms, about two sprites a
			// second; style 2 starts refreshHandler2 every 500 ms without stopping any loop
			// already running.
			switch (i) {
			case 0:
				try {
					refreshHandler.removeCallbacksAndMessages(null);
					refreshHandler1.sleep(1500);
					refreshHandler2.removeCallbacksAndMessages(null);
					refreshHandler3.removeCallbacksAndMessages(null);
					refreshHandler4.removeCallbacksAndMessages(null);
					refreshHandler5.removeCallbacksAndMessages(null);
				} catch (Exception e) {

				}
				break;
			case 1:
				try {
					refreshHandler.removeCallbacksAndMessages(null);
					refreshHandler.sleep(800);
					refreshHandler1.sleep(1200);
					refreshHandler2.removeCallbacksAndMessages(null);
					refreshHandler4.removeCallbacksAndMessages(null);
					refreshHandler5.removeCallbacksAndMessages(null);
				} catch (Exception e) {

				}
				break;
			case 2:
				refreshHandler2.sleep(500);
				break;
			default:
				break;
			}
		}

		private synchronized void changeBackStylePref(String value) {
			// Sets the index directly, so a later tap continues the cycle from this picture;
			// out-of-range values keep the current background.
			mBitSelect = Integer.parseInt(value);
			loadBgBitmap();
		}

	}
	// class end

}
// class end
