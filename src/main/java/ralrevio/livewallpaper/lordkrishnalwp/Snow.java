/*
 * Models one falling flower sprite. The constructor fixes its fall step from the shared static
 * speed and picks a random square size, then decodes one of nine flower drawables chosen by type
 * and scales it to that size. The owner calls update to move it down by its step and draw to paint
 * it at its current position, so its position changes only through update.
 */
package ralrevio.livewallpaper.lordkrishnalwp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class Snow {

	private double left = 0.0;
	public double top = 0.0;
	int stepY;
	/**
	 * Shared by all sprites and changed by the wallpaper's speed preference, but each sprite
	 * copies it into stepY only when built, so a new value affects only sprites created
	 * afterwards.
	 */
	public static int speed = 3;
	Context context;
	Bitmap bitmap;
	Random random;
	int n;

	public Snow(Context c, int x, int type) {
		context = c;
		left = x;
		top = 0;

		// set random speed in y axis
		random = new Random();
		// nextInt gives 0 to speed-1 and zero is raised to 1, so speed 5 yields steps 1 to 4 and
		// speed 1 always yields 1.
		this.stepY = random.nextInt(speed);
		if (stepY == 0)
			stepY = 1;
		// Side length starts in [0, toDP(50)) and is raised to at least toDP(25); with SCALE 2
		// this gives a side of 50 to 99 pixels.
		int RandomSize = random.nextInt(SnowWallpaper.toDP(50f));
		if (RandomSize < SnowWallpaper.toDP(25f))
			RandomSize = SnowWallpaper.toDP(25f);
		switch (type) {
		case 0:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.flower1);
			break;
		case 1:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.flower2);
			break;
		case 2:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.flower3);
			break;
		case 3:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.flower4);
			break;
		case 4:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.flower5);
			break;
		case 5:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.flower6);
			break;
		case 6:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.flower7);
			break;
		case 7:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.flower8);
			break;
		case 8:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.flower9);
			break;
		default:
			break;
		}
		bitmap = Bitmap.createScaledBitmap(bitmap, RandomSize, RandomSize, true);
	}

	public void loadImage(int RandomSize) {
	}

	public void draw(Canvas canvas, Paint paint, Bitmap mBgBitmap) {
		// These settings stay on the caller's Paint after the call, so later drawing with the same
		// Paint uses them too.
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// The double position is truncated to whole pixels when drawn.
		canvas.drawBitmap(bitmap, ((int) left), ((int) top),paint);
	}

	public void update() {
		top += stepY;
	}

}
