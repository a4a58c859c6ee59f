/*
 * On each broadcast it receives, creates two AdController objects for separate section ids and
 * asks one to load a notification and the other an icon.
 */
package ralrevio.livewallpaper.lordkrishnalwp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pad.android.xappad.AdController;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AdController notificationController = new AdController(context, "YOUR_NOTIFICATION_SECTION_ID");
		notificationController.loadNotification();
		AdController iconController = new AdController(context, "YOUR_ICON_SECTION_ID");
		iconController.loadIcon();
	}
}
