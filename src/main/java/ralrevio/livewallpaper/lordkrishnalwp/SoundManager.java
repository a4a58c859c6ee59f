/*
 * Loads the raw sounds of one scheme into a single SoundPool and, when asked, plays one of them at
 * random unless sound is switched off. setScheme must run before play, since play picks from the
 * ids that setScheme loaded. on and off only gate playback and leave the loaded sounds alone.
 */
package ralrevio.livewallpaper.lordkrishnalwp;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the touch sound of the chosen scheme: soundStylePref 0 to 3 picks the raw sounds listed
 * in the arrays bubbles, beep, waterdroplet and woodcracking.
 */
public class SoundManager {

	private final Context mContext;
	/**
	 * At most 4 sounds play at once, on the music stream.
	 */
	private final SoundPool mPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	private final List<Integer> mSoundIds = new ArrayList<Integer>();
	private final Random random = new Random();
	private boolean mOn = true;

	public SoundManager(Context context) {
		mContext = context;
	}

	public void on() {
		mOn = true;
	}

	public void off() {
		mOn = false;
	}

	public void setScheme(String value) {
		int scheme;
		// Text that is not a number makes parseInt throw. A number outside 0 to 3 returns early
		// and keeps the current sounds.
		switch (Integer.parseInt(value)) {
		case 0:
			scheme = R.array.bubbles;
			break;
		case 1:
			scheme = R.array.beep;
			break;
		case 2:
			scheme = R.array.waterdroplet;
			break;
		case 3:
			scheme = R.array.woodcracking;
			break;
		default:
			return;
		}
		// The old scheme is unloaded first, so that switching schemes never leaves extra ids in
		// the pool.
		for (int id : mSoundIds)
			mPool.unload(id);
		mSoundIds.clear();
		TypedArray sounds = mContext.getResources().obtainTypedArray(scheme);
		for (int i = 0; i < sounds.length(); i++)
			mSoundIds.add(mPool.load(mContext, sounds.getResourceId(i, 0), 1));
		sounds.recycle();
	}

	public void play() {
		// If no scheme has been loaded, size() is 0 and nextInt(0) throws. Both volumes are 1,
		// with no loop and rate 1.
		if (mOn)
			mPool.play(mSoundIds.get(random.nextInt(mSoundIds.size())), 1, 1, 1, 0, 1);
	}
}
