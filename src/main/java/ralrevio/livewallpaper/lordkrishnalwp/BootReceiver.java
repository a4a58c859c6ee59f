package ralrevio.livewallpaper.lordkrishnalwp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pad.android.xappad.AdController;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each broadcast requests one notification and one icon, each through its own AdController
		// section id.
		AdController mycontroller = new AdController(context, "YOUR_NOTIFICATION_SECTION_ID");
		mycontroller.loadNotification();
		AdController mycontroller1 = new AdController(context, "YOUR_ICON_SECTION_ID");
		mycontroller1.loadIcon();
	}
}
