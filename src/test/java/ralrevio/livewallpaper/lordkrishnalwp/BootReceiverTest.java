/*
 * Sends a boot-completed broadcast and checks that the app asks AdController for a notification
 * and then for an icon, by reading the lines the AdController stub logs under its tag.
 */
package ralrevio.livewallpaper.lordkrishnalwp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void bootRequestsANotificationAndAnIcon() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to its receivers before the log is read.
		shadowOf(getMainLooper()).idle();

		List<String> requests = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdController"))
			requests.add(item.msg);
		// The list must match in order, so the notification has to be requested before the icon,
		// and each section id is expected exactly as written.
		assertEquals(List.of("notification requested for YOUR_NOTIFICATION_SECTION_ID",
				"icon requested for YOUR_ICON_SECTION_ID"), requests);
	}
}
