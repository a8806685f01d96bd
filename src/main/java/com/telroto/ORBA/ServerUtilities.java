/*
 * Posts registration changes to the app server as form-encoded UTF-8 bodies. register sends regId
 * and email, then marks the device registered with GCMRegistrar and broadcasts DISPLAY_MESSAGE;
 * unregister sends regId and clears the mark. Both go through post, which throws on any status
 * other than 200, so the mark changes only after a successful reply, and a failure is only logged.
 * pending_news and pending_id are not used by the methods here.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tells the app server about this device's GCM registration id, and holds the pushes waiting
 * to be opened.
 */
public final class ServerUtilities {

	static final String SERVER_URL = "http://www.mall-feeds.example/gcm";

	/** Shared by the GCM worker thread and the main thread. */
	static ArrayList<HashMap<String, String>> pending_news = new ArrayList<HashMap<String, String>>() {
		public synchronized boolean add(HashMap<String, String> e) { return super.add(e); }
		public synchronized HashMap<String, String> get(int i) { return super.get(i); }
		public synchronized HashMap<String, String> remove(int i) { return super.remove(i); }
		public synchronized int size() { return super.size(); }
		public synchronized boolean isEmpty() { return super.isEmpty(); }
	};

	static String pending_id;

	static void register(Context context, String email, String regId) {
		Common.log("registering device (regId = " + regId + ")");
		try {
			// A null email is sent as an empty field rather than the text null.
			post(SERVER_URL + "/register.php", "regId=" + URLEncoder.encode(regId, "UTF-8")
					+ "&email=" + URLEncoder.encode(email != null ? email : "", "UTF-8"));
			GCMRegistrar.setRegisteredOnServer(context, true);
			Intent intent = new Intent("com.telroto.ORBA.DISPLAY_MESSAGE");
			intent.putExtra("message", "Registered on server");
			context.sendBroadcast(intent);
		} catch (IOException e) {
			Common.log("Failed to register on server: " + e);
		}
	}

	static void unregister(Context context, String regId) {
		Common.log("unregistering device (regId = " + regId + ")");
		try {
			post(SERVER_URL + "/unregister.php", "regId=" + URLEncoder.encode(regId, "UTF-8"));
			GCMRegistrar.setRegisteredOnServer(context, false);
		} catch (IOException e) {
			Common.log("Failed to unregister on server: " + e);
		}
	}

	private static void post(String endpoint, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Any status but 200, including other 2xx codes, becomes an IOException, so the caller
			// skips the GCMRegistrar update.
			if (status != HttpURLConnection.HTTP_OK) throw new IOException("Post failed with error code " + status);
		} finally {
			// Disconnects after a failure as well as after success.
			conn.disconnect();
		}
	}
}
