/*
 * Runs as a background service that watches passive location fixes and raises location-triggered
 * messages. refreshMessagePoints joins message rows with map point rows from ORBA.db into
 * messagePoints, keyed by message id. MyLocationListener checks each fix against every point. When
 * one is near, it updates the message in the database and rebuilds the map, then either asks
 * MainActivity to show the text or posts a system notification. The static instance holds the live
 * service for the listener and generateNotification, and a new onCreate stops any earlier one
 * first.
 */
package com.telroto.ORBA;

import PathFinding.AStar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import utils.DateHelper;

public class LocationNotification extends Service {
  /**
   * Points to the most recently created service; the listener and generateNotification use it, and
   * onDestroy does not clear it.
   */
  public static LocationNotification instance;
  private NotificationManager mNM;

  public LocationManager lm;
  private LocationListener locationListener;
  private final DecimalFormat sevenSigDigits = new DecimalFormat("0.#######");
  private final DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
  private static final String tag = "GPSLoggerService";
  /**
   * Maps message id to its coordinates and row fields; each refresh replaces the whole map instead
   * of editing it.
   */
  private HashMap<Integer, MessagePoint> messagePoints;

  /**
   * Defaults passed to requestLocationUpdates when the listener starts; the static setters below
   * only affect listeners started afterwards.
   */
  private static long minTimeMillis = 5000;
  private static long minDistanceMeters = 50;
  private static float minAccuracyMeters = 50;
  private static boolean showingDebugToast = true;
  /**
   * Last provider status seen, so the status toast appears only when the status changes.
   */
  private int lastStatus = 0;

  private void startLoggerService() {
    lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    locationListener = new MyLocationListener();
    // The passive provider delivers fixes only when some other request produces them, throttled
    // here to at most one per 5000 ms and 50 m with the defaults.
    lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, minTimeMillis, minDistanceMeters, locationListener);
  }

  private void shutdownLoggerService() {
    lm.removeUpdates(locationListener);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Keeps a single listener: an older service is unregistered and stopped before this one takes
    // its place.
    if (instance != null) {
      instance.shutdownLoggerService();
      instance.stopSelf();
      instance = null;
    }
    instance = this;
    mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    messagePoints = new HashMap<Integer, MessagePoint>();
    refreshMessagePoints();
    startLoggerService();
  }

  public void refreshMessagePoints() {
    // Builds the map in two passes before closing the database: first message rows with columns 0
    // to 7 as id, content_id, content_type, message, title, date_received, point_id and
    // push_message, then point strings keyed by numeric point id.
    ArrayList<HashMap<String, String>> messageList = new ArrayList<HashMap<String, String>>();

    HashMap<Integer, MessagePoint> hashmap = new HashMap<Integer, MessagePoint>();

    DBAdapter db = new DBAdapter(this, "ORBA.db");
    db.open();
    Cursor c = db.getAllMessageMap();

    // moveToFirst is false on an empty cursor, which leaves the list empty; otherwise the loop
    // steps through getCount rows.
    if (c.moveToFirst()) {
      if (c.getCount() > 0) {
        for (int i = 0; i < c.getCount(); i++) {
          String id = c.getString(0);
          String content_id = c.getString(1);
          String content_type = c.getString(2);
          String message = c.getString(3);
          String title = c.getString(4);
          String date_received = c.getString(5);
          String point_id = c.getString(6);
          String push_message = c.getString(7);
          HashMap<String, String> hash = new HashMap<String, String>();
          hash.put("id", id);
          hash.put("content_id", content_id);
          hash.put("content_type", content_type);
          hash.put("message", message);
          hash.put("push_message", push_message);
          hash.put("title", title);
          hash.put("date_received", date_received);
          hash.put("point_id", point_id);
          messageList.add(hash);
          c.moveToNext();
        }

      }

    }
    c.close();

    HashMap<Integer, String> tempList = new HashMap<Integer, String>();
    Cursor mCursor = db.getAllMapMessage();

    if (mCursor.moveToFirst()) {
      if (mCursor.getCount() > 0) {
        for (int i = 0; i < mCursor.getCount(); i++) {
          // A point row whose id is not an integer is logged and skipped; a duplicate point id
          // keeps the later row's string.
          try {

            int point_id = Integer.parseInt(mCursor.getString(0));
            String point = mCursor.getString(1);
            tempList.put(point_id, point);
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }

          mCursor.moveToNext();
        }

      }

    }
    mCursor.close();
    db.close();
    // Points are stored as "lat:lng", so "1.29:103.85" gives lat 1.29 and lng 103.85. Messages
    // whose point id has no point row are left out, rows with unparsable numbers are logged and
    // skipped, and a repeated message id keeps the last row.
    for (HashMap<String, String> message : messageList) {
      try {
        int point_id = Integer.parseInt(message.get("point_id"));
        int push_id = Integer.parseInt(message.get("id"));
        String point = tempList.get(point_id);
        if (point != null) {
          String[] ary = point.split(":");
          MessagePoint mp = new MessagePoint();
          mp.lat = Double.parseDouble(ary[0]);
          mp.lng = Double.parseDouble(ary[1]);
          mp.message = message;
          hashmap.put(push_id, mp);
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }

    }
    // The new map is assigned only after it is fully built, so readers see either the old map or
    // the new one, never a partial one.
    messagePoints = hashmap;

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    shutdownLoggerService();
  }

  // This is the object that receives interactions from clients.
  private final IBinder mBinder = new LocalBinder();

  /**
   * Class for clients to access.
   */
  public class LocalBinder extends Binder {
    /**
     * Lets a client bound in the same process reach the service object directly.
     */
    LocationNotification getService() {
      return LocationNotification.this;
    }
  }

  public class MyLocationListener implements LocationListener {

    @Override
    public void onLocationChanged(Location loc) {
      if (loc == null) {
        return;
      }

      Boolean pointIsRecorded = true;

      try {
        if (loc.hasAccuracy() && loc.getAccuracy() <= minAccuracyMeters) {
          pointIsRecorded = true;
        }
      }
      catch (Exception ex) {
        Log.e(tag, ex.toString());
        pointIsRecorded = true;
      }

      if (pointIsRecorded) {
        // The loop keeps iterating the map it started with, so refreshMessagePoints replacing the
        // field mid-loop does not change the keys visited here; a handled message drops out only
        // from the next fix onward.
        for (int key : messagePoints.keySet()) {
          MessagePoint mp = messagePoints.get(key);
          double distance = AStar.getDistance(mp.lat, mp.lng, loc.getLatitude(), loc.getLongitude());
          Common.log(distance + "  " + mp.lat + "   " + mp.lng);
          Common.appendDebugStr("point:(" + mp.message.get("point_id") + ")  scalar: " + distance + "\nLat Lng: " + mp.lat + " " + mp.lng
              + "\nLat Lng 2: " + loc.getLatitude() + " " + loc.getLongitude() + "\nMessage: " + mp.message.get("message"));
          // A point fires when AStar.getDistance returns 0.2 or less for this fix and that point.
          if (distance <= 0.2) {
            String id = mp.message.get("id");
            String content_id = mp.message.get("content_id");
            String message = mp.message.get("message");
            String push_message = mp.message.get("push_message");
            String content_type = mp.message.get("content_type");
            String title = mp.message.get("title");
            HashMap<String, String> temp = new HashMap<String, String>();
            temp.put("msg", message);
            temp.put("id", id);
            temp.put("content_id", content_id);
            temp.put("content_type", content_type);
            temp.put("title", title);
            // The same map object is queued, so the "show" value added below is visible in
            // ServerUtilities.pending_news too.
            ServerUtilities.pending_news.add(temp);

            // *UPDATE MESSAGE to 1
            DBAdapter db = new DBAdapter(instance, "ORBA.db");
            db.open();

            // Records the receipt time, sets shown to 1 and read to 0, then rebuilds the points;
            // an id that is not an integer makes parseInt throw out of this method.
            long timestamp = DateHelper.getCurrentTimestamp();

            db.updateMessageReceivedDate(Integer.parseInt(id), timestamp);
            db.updateMessageShown(Integer.parseInt(id), 1);
            db.updateMessageRead(Integer.parseInt(id), 0);
            instance.refreshMessagePoints();
            db.close();

            // +CHECK WHETHER MENUACTIVITY IS RUNNING OR NOT.
            // +IF IS NOT RUNNING, THEN THE APP SHOULD BE TREATED AS NOT RUNNING AND PROCEED WITH MESSAGE NOTIFICATION.
            // +IF RUNNING, THEN DISPLAY THE MESSAGE ON A DIALOG RATHER THAN THROUGH MESSAGE NOTIFICATION.
            // show message on a dialog
            if (MenuActivity.instance != null && MenuActivity.instance.mRunning) {
              temp.put("show", "0");
              MenuActivity.instance.shouldResync = true;
              MainActivity.instance.ShowPush(MainActivity.instance, push_message);
            }
            else {
              // show message on notification area
              generateNotification(getBaseContext(), mp.message);
              temp.put("show", "1");
            }

          }

        }

      }

    }

    @Override
    public void onProviderDisabled(String provider) {
      // These provider toasts appear only while showingDebugToast is set, which it is by default.
      if (showingDebugToast)
        Toast.makeText(getBaseContext(), "onProviderDisabled: " + provider, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderEnabled(String provider) {
      if (showingDebugToast)
        Toast.makeText(getBaseContext(), "onProviderEnabled: " + provider, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
      String showStatus = null;
      // A status code outside the three known values leaves showStatus null, so the toast reads
      // "new status: null".
      if (status == LocationProvider.AVAILABLE)
        showStatus = "Available";
      if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
        showStatus = "Temporarily Unavailable";
      if (status == LocationProvider.OUT_OF_SERVICE)
        showStatus = "Out of Service";

      if (status != lastStatus && showingDebugToast) {
        Toast toast = Toast.makeText(getBaseContext(), "new status: " + showStatus, Toast.LENGTH_SHORT);
        toast.show();
      }
      lastStatus = status;
    }

  }

  /**
   * When the message has an id, marks it shown again and rebuilds the points, then posts a
   * notification with the push text that opens MainActivity.
   */
  private void generateNotification(Context context, HashMap<String, String> themessage) {
    int icon = R.drawable.notif_icon;
    long when = System.currentTimeMillis();
    String message = themessage.get("push_message");
    String id = themessage.get("id");

    if (id == null || id.isEmpty()) {
    }
    else {
      DBAdapter db = new DBAdapter(context, "ORBA.db");
      db.open();
      db.updateMessageShown(Integer.parseInt(id), 1);
      db.close();
      instance.refreshMessagePoints();
    }

    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = new Notification(icon, message, when);

    String title = context.getString(R.string.app_name);

    Intent notificationIntent = new Intent(context, MainActivity.class);
    // set intent so it does not start a new activity
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // The message id is passed through the static ServerUtilities.pending_id instead of as an
    // intent extra.
    ServerUtilities.pending_id = id;
    PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
    notification.setLatestEventInfo(context, title, message, intent);
    notification.flags |= Notification.FLAG_AUTO_CANCEL;

    // Play default notification sound
    notification.defaults |= Notification.DEFAULT_SOUND;

    // Vibrate
    notification.defaults |= Notification.DEFAULT_VIBRATE;
    // The fixed notification id 0 makes each new message replace the previous notification instead
    // of adding another.
    notificationManager.notify(0, notification);

  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  /**
   * These setters change the static defaults, which are read only when startLoggerService
   * registers a listener.
   */
  public static void setMinTimeMillis(long _minTimeMillis) {
    minTimeMillis = _minTimeMillis;
  }

  public static long getMinTimeMillis() {
    return minTimeMillis;
  }

  public static void setMinDistanceMeters(long _minDistanceMeters) {
    minDistanceMeters = _minDistanceMeters;
  }

  public static long getMinDistanceMeters() {
    return minDistanceMeters;
  }

  public static float getMinAccuracyMeters() {
    return minAccuracyMeters;
  }

  public static void setMinAccuracyMeters(float minAccuracyMeters) {
    LocationNotification.minAccuracyMeters = minAccuracyMeters;
  }

  public static void setShowingDebugToast(boolean _showingDebugToast) {
    showingDebugToast = _showingDebugToast;
  }

  public static boolean isShowingDebugToast() {
    return showingDebugToast;
  }
}
