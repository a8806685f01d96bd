/*
 * On any broadcast it receives, starts the LocationNotification service with the receiver's
 * context and ignores the intent's contents.
 */
package com.telroto.ORBA;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startServiceIntent = new Intent(context, LocationNotification.class);
		context.startService(startServiceIntent);
	}
}
