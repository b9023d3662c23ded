/*
 * Keeps track of the notifications posted under the tag "NOTIFY" so they can be cancelled later.
 * The ids are kept in a persisted string joined by FixUtils.SEPARATOR. postNotification shows a
 * notification and appends its id. cancelFyiNotifications splits the stored string, cancels each
 * id and then clears the stored value. onLaunch runs that cancel step.
 */
package atws.shared.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import atws.shared.persistent.PersistentSettings;

import com.connection.fix.FixUtils;

import java.util.Iterator;
import java.util.List;

import common.StringUtils;

import utils.Logger;
import utils.CodecUtils;

public abstract class FyiNotifications {

	/**
	 * The user opened the application from its launcher: the notifications posted meanwhile have
	 * been seen.
	 */
	public static void onLaunch(Context ctx) {
		cancelFyiNotifications(ctx);
	}
	
	public static void cancelFyiNotifications(Context ctx) {

		NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String fyiSystemNotifyIds = PersistentSettings.instance.getFyiSystemNotifyIds();
		// A stored null is treated as an empty list of ids.
		fyiSystemNotifyIds = StringUtils.notNull(fyiSystemNotifyIds);

		Logger.log("fyiSystemNotifyIds: '" + fyiSystemNotifyIds + "'");
		List ids = CodecUtils.split(fyiSystemNotifyIds, FixUtils.SEPARATOR);
		Iterator It = ids.iterator();
		while (It.hasNext()) {
			String next = (String)It.next();
			
			// Skips empty pieces, such as those that come from splitting an empty string or from
			// two separators in a row.
			if ( !StringUtils.isNotEmpty(next)) {
				continue;
			}
			
			// A piece that is not an integer is logged and skipped, and the loop goes on with the
			// remaining ids.
			try {
				mgr.cancel("NOTIFY", Integer.parseInt(next));				
			} catch (Exception e) {
				Logger.err("Error cancelling FYI notifications with id=" + next);
			}			
		}
		// Cleared even when some cancels failed, so failed ids are not retried on the next launch.
		PersistentSettings.instance.setFyiSystemNotifyIds("");
	}
	
	public static void postNotification(NotificationManager nManager, int id, Notification notification) {
		if ( nManager != null ) {
			nManager.notify("NOTIFY", id, notification);
			
			// add notification id to the fyiSystemNotifyIds			
			String fyiSystemNotifyIds = PersistentSettings.instance.getFyiSystemNotifyIds();
			fyiSystemNotifyIds = StringUtils.notNull(fyiSystemNotifyIds);

			// The separator goes only between ids: "" plus 5 gives "5", and then adding 7 gives
			// "5", the separator, "7".
			if (fyiSystemNotifyIds.length() > 0) {
				fyiSystemNotifyIds += FixUtils.SEPARATOR;
			}

			fyiSystemNotifyIds += id;
			PersistentSettings.instance.setFyiSystemNotifyIds(fyiSystemNotifyIds);
		} else {
			Logger.err("null NotificationManager");
		}
	}
}
