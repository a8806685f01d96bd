/*
 * Receives push messages through the GCM base service and records each one in the local database
 * and in an in-memory pending list. It then either shows the message inside the running menu
 * screen or posts a system notification. Registration and unregistration are passed to
 * ServerUtilities, and the error callbacks only log.
 */
package com.telroto.ORBA;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.HashMap;

import utils.DateHelper;

public class GCMIntentService extends GCMBaseIntentService {

    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Common.log("Device registered: regId = " + registrationId);
        // Passes the new registration id to the server together with MainActivity.email.
        ServerUtilities.register(context, MainActivity.email, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Common.log("Device unregistered");
        ServerUtilities.unregister(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Common.log("Received message");
       
        MenuActivity instance = MenuActivity.instance;
        
        String message = intent.getExtras().getString("message");
        String id = intent.getExtras().getString("id");
        String content_id = intent.getExtras().getString("content_id");
        String content_type = intent.getExtras().getString("content_type");
        String title = intent.getExtras().getString("title");
        
        HashMap<String, String> temp = new HashMap<String, String>();
        temp.put("msg", message);
        temp.put("id", id);
        temp.put("content_id", content_id);
        temp.put("content_type", content_type);
        temp.put("title", title);
        
        // Skips adding a message whose id is already pending, compared ignoring case, so a
        // repeated push makes one entry; the database step below still runs for it.
        boolean add = true;
        for (int i = 0; i < ServerUtilities.pending_news.size(); i++) {
        	if (ServerUtilities.pending_news.get(i).get("id").equalsIgnoreCase(id)) {
        		add = false;
        		break;
        	}
        }
        
        if (add) {
        	ServerUtilities.pending_news.add(temp);
        }
        
		// Upserts the message by numeric id with status scheduled, then stamps the received time
		// and marks it shown. Integer.parseInt throws NumberFormatException unless id and
		// content_id are decimal integers.
		DBAdapter db = new DBAdapter(GCMIntentService.this, "ORBA.db");
		db.open();
		Cursor cursor = db.getMessage(Integer.parseInt(id));
		
		long timestamp = DateHelper.getCurrentTimestamp();
		if (cursor.moveToFirst()) {
			db.updateMessage(Integer.parseInt(id), Integer.parseInt(content_id), 0, message, "", title, content_type, "scheduled");
		} else {
			db.insertMessage(Integer.parseInt(id), Integer.parseInt(content_id), 0, message, "", title, content_type, "scheduled");
		}
		
		cursor.close();
		
		db.updateMessageReceivedDate(Integer.parseInt(id), timestamp);
		db.updateMessageShown(Integer.parseInt(id), 1);
		db.close();
		
		// temp is the same map object that was added to pending_news, so the show flag set here
		// lands in that entry; for a duplicate it goes nowhere. 0 means the message was shown in
		// the running app, 1 that it went to the notification bar.
		if (instance != null && instance.mRunning) {
			temp.put("show", "0");
			// Tells the menu screen to sync again and shows the message through
			// MainActivity.instance.
			instance.shouldResync = true;
			MainActivity.instance.ShowPush(MainActivity.instance, message);
		} else {
      
			generateNotification(context, intent);
			temp.put("show", "1");
		}
        
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Common.log("Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Common.log("Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	
        // log message
        Common.log("Received recoverable error: " + errorId);
        // Returns the base class's answer on whether to retry.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, Intent intent) {
        int icon = R.drawable.notif_icon;
        long when = System.currentTimeMillis();
        String message = intent.getExtras().getString("message");
        String id = intent.getExtras().getString("id");
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // The notification intent carries no extras, so this static field is what ties a tap on
        // the notification to the message id.
        ServerUtilities.pending_id = id;
        // Request code 0 and no flags give the same PendingIntent each time, and notify id 0 below
        // replaces any earlier notification, so only the latest message stays in the bar.
        PendingIntent nintent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, title, message, nintent);
        // Tapping dismisses the notification, and sound and vibration follow the device defaults.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        
        notificationManager.notify(0, notification);        
    }

}
