/*
 * Runs the splash screen and start-up work. onCreate stores this activity in the static instance
 * and registers for GCM push messages. It fades in the splash layout, prepares the local database
 * and starts the feed syncs. It also fetches Facebook posts and starts the LocationNotification
 * service. When the fade ends, store data is loaded and toWelcomeScreen waits for
 * isCopyingDatabaseFinished before it opens MenuActivity. RegisterGCM and showSimpleAlert go
 * through the static instance, so that field must be set before either runs.
 */
package com.telroto.ORBA;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DateHelper;

public class MainActivity extends Activity {

	/**
	 * Compared with the stored "DBVersionChecked" value, so raising it makes the bundled database
	 * be copied again on the next launch.
	 */
	private static int dbVersion = 35;
	SharedPreferences pref;
	/**
	 * Filled from the display metrics in onCreate and stays 0 until then.
	 */
	public static float DENSITY_FACTOR = 0;
	/**
	 * The most recently created MainActivity, which the static RegisterGCM and the dialogs use in
	 * place of this.
	 */
	public static MainActivity instance;

	private Context context = null;
	private Handler handler = new Handler();
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	RelativeLayout rl;
	Animation fadein;
	LocationNotification gpsLogger;
	static String email;
	/**
	 * Set by initDB once the bundled database has been copied; toWelcomeScreen keeps reposting
	 * itself until it reads true.
	 */
	static boolean isCopyingDatabaseFinished = false;

	/**
	 * True when a query for posts older than the cutoff post returned any rows.
	 */
	static boolean _fb_has_next = false;
	
	/**
	 * Passed to openForRead; its body ignores every session state change.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before RegisterGCM, which reads MainActivity.instance for its context,
		// receiver and task fields.
		MainActivity.instance = this;
		this.setContentView(R.layout.activity_main);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Pixels per dp, for example 2.0 on a 320 dpi screen, so 10 dp becomes 20 px.
		DENSITY_FACTOR = metrics.density;
		context = this;

		// pref must be loaded before initDB and ReSync, which read and write sync times and the
		// database version through it.
		pref = this.getSharedPreferences("ORBA", MODE_PRIVATE);		
		RegisterGCM();

		rl = (RelativeLayout) findViewById(R.id.splashscreen);
		fadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);

		// The switch to the menu happens only at the end of the fade, after Common.loadAllStore
		// has run on this activity.
		fadein.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				Common.loadAllStore(MainActivity.this);
				handler.post(toWelcomeScreen);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		rl.startAnimation(fadein);

		// Runs synchronously in onCreate, so the database copy is done before the syncs start.
		initDB();
		// start Facebook Login
		Session session = Session.getActiveSession();
		// A session is made only when none is active, and it is opened for reading only if a
		// cached token was loaded; otherwise it stays unopened.
		if (session == null) {
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			}
		}

		long timestamp = DateHelper.getCurrentTimestamp();
		// Passing the current time asks for the 20 posts created before now.
		updateFacebook((int) timestamp);
		Intent service = new Intent(this, LocationNotification.class);
		startService(service);
	}

	/**
	 * Sends an FQL query for up to 20 posts from a fixed source and actor created before
	 * last_timestamp. On success it stores the raw row array through DBAdapter.updateFacebook. It
	 * then uses one row's created_time as the cutoff for checkFacebookHasNext. An error response
	 * is only logged.
	 */
	public void updateFacebook(final int last_timestamp) {

		String fqlQuery;

		fqlQuery = "SELECT post_id, message, like_info, permalink, attachment, app_data, comment_info, created_time "
				+ "FROM stream where source_id=120640447957850 AND actor_id=120640447957850 "
				+ "AND timeline_visibility=\"normal\" " + " AND created_time < "
				+ last_timestamp + " LIMIT 20";

		Bundle params = new Bundle();
		params.putString("q", fqlQuery);
		Session session = Session.getActiveSession();
		Request request = new Request(session, "/fql", params, HttpMethod.GET, new Request.Callback() {
					public void onCompleted(Response response) {
						if (response.getError() != null)
							Common.log(response.getError().getErrorMessage());
						else {
							// The "data" key holds the array of result rows.
							JSONArray   arr = (JSONArray) response.getGraphObject().asMap().get("data");
							String json = arr.toString();

							DBAdapter db = new DBAdapter(context, "ORBA.db");
							db.open();
							db.updateFacebook(json);
							db.close();

							if (arr.length() > 0) {
								// Walks from the last row back. The first row with a non-empty
								// permalink gives the cutoff, and break stops the walk. A row that
								// throws a JSON or number error is skipped. For rows [A, B, C]
								// where only A has a permalink, C and B are passed over and A's
								// time is used.
								for (int i = arr.length() - 1; i >= 0; i--) {
									JSONObject post;
									try {
										post = (JSONObject) arr.get(i);

										if (post.getString("permalink").isEmpty()) {
											continue;
										}
										String timestamp = post.getString("created_time");
										// A created_time that is not an int throws
										// NumberFormatException, which is caught, and the walk
										// moves to the next row.
										int int_timestamp = Integer.parseInt(timestamp);
										checkFacebookHasNext(int_timestamp);

										break;
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				});
		Request.executeBatchAsync(request);
	}

	/**
	 * Runs the same query with the new cutoff but looks only at the row count and does not store
	 * the rows. It then sets _fb_has_next and asks MenuActivity to refresh if one exists.
	 */
	public void checkFacebookHasNext(final int last_timestamp) {

		String fqlQuery;

		fqlQuery = "SELECT post_id, message, like_info, permalink, attachment, app_data, comment_info, created_time "
				+ "FROM stream where source_id=120640447957850 AND actor_id=120640447957850 "
				+ "AND timeline_visibility=\"normal\" " + " AND created_time < "
				+ last_timestamp + " LIMIT 20";

		Bundle params = new Bundle();
		params.putString("q", fqlQuery);
		Session session = Session.getActiveSession();
		Request request = new Request(session, "/fql", params,
				HttpMethod.GET, new Request.Callback() {
					public void onCompleted(Response response) {
						if (response.getError() != null)
							Common.log(response.getError().getErrorMessage());
						else {
							JSONArray arr = (JSONArray) response.getGraphObject().asMap().get("data");

							_fb_has_next = arr.length() > 0;
							if (MenuActivity.instance != null) {
								MenuActivity.instance.refreshFacebookList();
							}
						}
					}
				});
		Request.executeBatchAsync(request);
	}
	
	/**
	 * Each repost puts the check back in the main-thread queue, so other messages run between
	 * checks. Once the copy flag is true, it opens MenuActivity and finishes the splash.
	 */
	Runnable toWelcomeScreen = new Runnable() {
		@Override
		public void run() {
			if (isCopyingDatabaseFinished) {
				Intent Menu = new Intent(MainActivity.this, MenuActivity.class);
				startActivity(Menu);
				finish();
			} else {
				handler.post(toWelcomeScreen);
			}
		}
	};

	/**
	 * Opens PushAlertActivity from the given activity with the message as the "message" extra and
	 * request code 1.
	 */
	public void ShowPush(Activity context, String push_msg) {
		Intent i = new Intent(context, PushAlertActivity.class);
		i.putExtra("message", push_msg);
		context.startActivityForResult(i, 1);
	}
	
	ConnectionDetector cd;
	/**
	 * Takes the first account name that matches the email pattern as email, and leaves email
	 * unchanged if none matches. If the device or manifest check throws
	 * UnsupportedOperationException, it returns before registering the receiver. With no
	 * registration id it asks GCM to register; otherwise it shows a toast or sends the id to the
	 * server in the background.
	 */
	public static void RegisterGCM() {
		final Context context = MainActivity.instance.getApplicationContext();
		MainActivity.instance.cd = new ConnectionDetector(context);

		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				email = possibleEmail;
				break;
			}
		}

		try {
			GCMRegistrar.checkDevice(MainActivity.instance);
			GCMRegistrar.checkManifest(MainActivity.instance);
		} catch (UnsupportedOperationException ex) {
			ex.printStackTrace();
			return;
		}

		// If this line is never reached, unregisterReceiver in onDestroy throws, and its catch
		// block logs that.
		MainActivity.instance.registerReceiver(MainActivity.instance.mHandleMessageReceiver, new IntentFilter(
				"com.telroto.ORBA.DISPLAY_MESSAGE"));
		final String regId = GCMRegistrar.getRegistrationId(MainActivity.instance);
		
		if (regId.equals("")) {
			GCMRegistrar.register(MainActivity.instance, "YOUR_GCM_SENDER_ID");
		} else {
			if (GCMRegistrar.isRegisteredOnServer(MainActivity.instance)) {
				Toast.makeText(context, "Already registered with GCM", Toast.LENGTH_LONG).show();
			} else {
				MainActivity.instance.mRegisterTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// email may still be null here when no account name matched.
						ServerUtilities.register(context, email, regId);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Clearing the field keeps onDestroy from cancelling a task that has
						// already finished.
						MainActivity.instance.mRegisterTask = null;
					}

				};
				MainActivity.instance.mRegisterTask.execute(null, null, null);
			}
		}
	}
	
	AsyncTask<Void, Void, Void> mRegisterTask;
	public void ShowNotification(String msg) {
		showSimpleAlert(msg);
	}

	@Override
	protected void onDestroy() {
		// cancel(true) may interrupt a server registration that is still running.
		if (mRegisterTask != null)
			mRegisterTask.cancel(true);
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the "message" extra and shows it as a toast while a wake lock is held.
			String newMessage = intent.getExtras().getString("message");
			WakeLocker.acquire(getApplicationContext());
			Toast.makeText(getApplicationContext(), "New Message: " + newMessage, Toast.LENGTH_LONG).show();
			WakeLocker.release();
		}
	};

	/**
	 * Builds the dialog on MainActivity.instance rather than this, so it belongs to the most
	 * recently created activity.
	 */
	public void showSimpleAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
		builder.setMessage(msg)
			   .setCancelable(false)
			   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				   		public void onClick(DialogInterface dialog, int id) {
				   			dialog.cancel();
				   		}
			   }).setTitle("");
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void initDB() {
		// Copies when the stored version is lower or the file is missing. For example, stored 34
		// against 35 causes a copy, and 35 is then saved. The version is saved even if the copy
		// logged a failure.
		if (pref.getInt("DBVersionChecked", 0) < dbVersion || fileexist() == false) {
			shiftDatabase();
			pref.edit().putInt("DBVersionChecked", dbVersion).commit();
			isCopyingDatabaseFinished = true;
		}
		
		// ReSync runs its feeds only while this flag is true.
		Info.ALL_PARSE_FINISHED = true;
		ReSync();
		syncRoadInfo();
		syncCarpark();
	}

	/**
	 * Each feed URL ends in "?time=" plus the last update time saved in prefs. A key that was
	 * never saved adds the text "null".
	 */
	public void ReSync() {
		if (Info.ALL_PARSE_FINISHED) {
			String url;
			
			url = "http://www.mall-feeds.example/feed/eventxmlfeed.php?time=" + pref.getString("EventsLastUpdateTime", null);
			// Only the assignment depends on the skip flag: the log and the sync task always run,
			// given an empty URL when skipped.
			if (Common.SKIP_EVENT_SYNC) url = ""; Log.e("EventXMLFeed Url", url); new EventXMLFeedSync(this, url).execute();
			
			url = "http://www.mall-feeds.example/feed/mapfeed.php?time=" + pref.getString("MapLastUpdateTime", null);
			if (Common.SKIP_MAP_SYNC) url = ""; Log.e("Map Url", url); new MapSync(this, url).execute();
			
			// The connector feed uses the same MapLastUpdateTime key that MapParser saves.
			url = "http://www.mall-feeds.example/feed/connectorfeed.php?time=" + pref.getString("MapLastUpdateTime", null);
			if (Common.SKIP_CONNECTOR_SYNC) url = ""; Log.e("Connectors Url", url); new ConnectorSync(this, url).execute();
			
			url = "http://www.mall-feeds.example/feed/permalinkjson.php?time=" + pref.getString("PerLastUpdateTime", null);
			Log.e("PermalinkJsonFeed Url", url); new PermalinkFeedSync(this, url).execute();
			
			url = "http://www.mall-feeds.example/feed/locationmessagejson.php?time=" + pref.getString("MsgLastUpdateTime", null);
			Log.e("Location Message JsonFeed Url", url); new MessageFeedSync(this, url).execute();
			
			new CarparkFeedSync(this).execute();
		}
	}
	
	public void syncRoadInfo() {
		new TrafficSync(this).execute();
	}
	
	public void syncCarpark() {
		new CarparkLotSync(this).execute();
	}
	
	/**
	 * Copies the app database to database.sqlite at the root of external storage, 1 KB at a time;
	 * IOExceptions go to the caller.
	 */
	public void backupDatabase() throws IOException {
		// Open your local db as the input stream
		String inFileName = getDatabasePath("ORBA.db").getPath();
		File dbFile = new File(inFileName);
		@SuppressWarnings("resource")
		FileInputStream fis = new FileInputStream(dbFile);

		// Open the empty db as the output stream
		String outFileName = Environment.getExternalStorageDirectory() + "/database.sqlite";
		OutputStream output = new FileOutputStream(outFileName);

		// Transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of file, which ends the loop.
		while ((length = fis.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}

		// Close the streams
		output.flush();
		output.close();
		fis.close();
	}

	/**
	 * Shows a welcome dialog that can be closed only with OK. It then replaces the database file
	 * with the bundled ORBA.db asset and calls Common.ClearTimeStamp. A copy failure is logged and
	 * not rethrown.
	 */
	public void shiftDatabase() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage("Welcome to @Orchard! This app will be updated periodically when there is Internet connectivity. It is recommended that you preload the Walking Map feature for better offline usage by browsing the map on different zoom levels using WiFi. Thank you & have fun!")
			   .setCancelable(false)
			   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				   		public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
			   	}).setTitle("Welcome!");
		AlertDialog alert = builder.create();
		alert.show();
		
		File directory = getDatabasePath("ORBA.db").getParentFile();

		// make sure db folder is created, so we can use for storing db's
		directory.mkdir();
		String database_path = getDatabasePath("ORBA.db").getPath();
		
		// Let's delete the old db
		File fileCheck = new File(database_path);
		try {
			if (fileCheck.exists()) {
				fileCheck.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			OutputStream dbOut;

			InputStream dbIn = getAssets().open("ORBA.db");
			dbOut = new FileOutputStream(database_path);
			byte[] buffer = new byte[1024];
			int remainingData;
			while ((remainingData = dbIn.read(buffer)) > 0) {
				dbOut.write(buffer, 0, remainingData);
			}

			dbOut.flush();
			dbOut.close();
			dbIn.close();
			Log.e("TelroTo", "New ORBA created...");
		} catch (Exception e1) {
			Log.e("TelroTo", "Could not create new ORBA...");
			e1.printStackTrace();
		}
		
		Common.ClearTimeStamp(this);
		
	}

	public boolean fileexist() {
		String database_path = getDatabasePath("ORBA.db").getPath();
		File fileCheck = new File(database_path);
		return fileCheck.exists();
	}

	public void shiftXML() {
		// mkdir creates only the last folder, so the package data folder must already exist.
		File directory = new File("/data/data/" + getPackageName() + "/ORBA/");
		// make sure the folder is created, so we can use for storing xml's
		directory.mkdir();
		File fileCheck = new File(directory.getAbsolutePath() + File.separator
				+ "StoreDirectory1.xml");
		try {
			if (fileCheck.exists()) {
				fileCheck.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// copy the bundled xml file
		try {
			OutputStream dbOut;

			// Copies the bundled StoreDirectory1.xml over any older copy; a failure is only
			// logged.
			InputStream dbIn = getAssets().open("StoreDirectory1.xml");
			dbOut = new FileOutputStream(directory.getAbsolutePath()
					+ File.separator + "StoreDirectory1.xml");

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int remainingData;
			while ((remainingData = dbIn.read(buffer)) > 0) {
				dbOut.write(buffer, 0, remainingData);
			}

			// Close the streams
			dbOut.flush();
			dbOut.close();
			dbIn.close();
			Log.e("TelroTo", "XML Shifted...");
		} catch (Exception e) {
			Log.e("TelroTo", "Could not shift XML...");
			e.printStackTrace();
		}
	}
}
