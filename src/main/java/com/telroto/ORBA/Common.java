package com.telroto.ORBA;

import PathFinding.AStar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {

	public static final String PREFERENCE_NAME = "ORBA-Twitter";
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	// When true the feed URL becomes "" and that sync is skipped.
	public static boolean SKIP_EVENT_SYNC = false;
	public static boolean SKIP_MAP_SYNC = false;
	public static boolean SKIP_CONNECTOR_SYNC = false;
	public static boolean SKIP_APP_SYNC = false;
	public static boolean SKIP_STORE_SYNC = false;

	public static ArrayList<Info> allStoreData = new ArrayList<Info>();

	/**
	 * The buffer is guarded by its own monitor, which appendDebugStr takes for each append and
	 * trim.
	 */
	private static final StringBuilder debugStr = new StringBuilder();

	public static void log(String msg) {
		Log.d("ORBA", String.valueOf(msg));
	}

	/**
	 * Keeps only the last few thousand characters of the trace.
	 */
	public static void appendDebugStr(String str) {
		synchronized (debugStr) {
			debugStr.append(str).append('\n');
			// Only the newest 4000 characters are kept. For example, at 4100 characters the first
			// 100 are dropped, so the trace can start part-way through a line.
			if (debugStr.length() > 4000) debugStr.delete(0, debugStr.length() - 4000);
		}
	}

	/**
	 * Builds a new list from the Store table and swaps it in, so readers iterating the old list
	 * are not disturbed.
	 */
	public static void loadAllStore(Activity activity) {
		ArrayList<Info> list = new ArrayList<Info>();
		// Columns are read by position: 0 id, 1 name, 2 details, 3 images, 4 category, 5
		// subCategory. Each null becomes "" through str().
		DBAdapter db = new DBAdapter(activity, "ORBA.db");
		db.open();
		Cursor c = db.getAllStore();
		if (c.moveToFirst()) {
			do {
				Info obj = new Info();
				obj.setId(str(c.getString(0)));
				obj.setName(str(c.getString(1)));
				obj.setDetails(str(c.getString(2)));
				obj.setImages(str(c.getString(3)));
				obj.setCategory(str(c.getString(4)));
				obj.setSubCategory(str(c.getString(5)));
				list.add(obj);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		// Only the reference is replaced. A caller still iterating the old list finishes on it
		// unchanged.
		allStoreData = list;
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	public static Info getStore(String id) {
		for (Info obj : allStoreData) {
			// Ids are never null here because loadAllStore maps null to "". A null id therefore
			// finds nothing, and with duplicate ids the first match wins.
			if (obj.getId().equals(id)) return obj;
		}
		return null;
	}

	/**
	 * MapData.map_center is "lat:lng"; without a valid one the area centre is used.
	 */
	public static LatLng getMapCenter(Context context) {
		DBAdapter db = new DBAdapter(context, "ORBA.db");
		db.open();
		Cursor c = db.getAllMapData();
		// Only column 1 of the first MapData row is read.
		String center = c.moveToFirst() ? c.getString(1) : null;
		c.close();
		db.close();
		try {
			// A null centre, a value without ":" or a non-number all fall to the catch.
			// "1.3:103.8" gives LatLng(1.3, 103.8), and anything after a second ":" is ignored.
			String[] ary = center.split(":");
			return new LatLng(Double.parseDouble(ary[0]), Double.parseDouble(ary[1]));
		} catch (Exception e) {
			return new LatLng(1.30151, 103.838482);
		}
	}

	/**
	 * Rebuilds the path-finding graph from the spt of every MapData row ({} when none is valid).
	 */
	public static void loadWayPoints(Activity activity) {
		JSONObject arc = new JSONObject();
		DBAdapter db = new DBAdapter(activity, "ORBA.db");
		db.open();
		Cursor c = db.getAllMapData();
		if (c.moveToFirst()) {
			do {
				try {
					// Rows merge in cursor order, so a key repeated in a later row overwrites the
					// earlier value. A row whose spt does not parse is logged and the other rows
					// still load.
					JSONObject spt = new JSONObject(c.getString(2));
					Iterator<String> keys = spt.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						arc.put(key, spt.get(key));
					}
				} catch (Exception e) {
					log("Invalid spt: " + e.getMessage());
				}
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		AStar.constructWayPoint(arc, activity);
	}

	public static JSONArray getCarparkJSON() {
		return readJSONArray("carparklots.json");
	}

	public static JSONArray getTrafficJSON() {
		return readJSONArray("traffic.json");
	}

	private static JSONArray readJSONArray(String name) {
		try {
			// A missing or unparsable file gives null, not an empty array, so callers must check
			// for null.
			return new JSONArray(getStringFromFile(Environment.getExternalStorageDirectory().getPath() + "/" + name));
		} catch (Exception e) {
			return null;
		}
	}

	public static String getStringFromFile(String path) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		FileInputStream fis = new FileInputStream(file);
		try {
			// read may return fewer bytes than asked, so the loop runs until the buffer is full or
			// the stream ends.
			int off = 0, n;
			while (off < data.length && (n = fis.read(data, off, data.length - off)) != -1) off += n;
		} finally {
			fis.close();
		}
		return new String(data, "UTF-8");
	}

	public static String getJsonString(JSONObject obj, String key) {
		// An absent key or a JSON null gives null rather than a string.
		return obj.isNull(key) ? null : obj.optString(key);
	}

	public static int getJsonInt(JSONObject obj, String key) {
		// A missing or non-numeric value gives 0, so 0 cannot be told apart from an absent key.
		return obj.optInt(key, 0);
	}

	/**
	 * The NRIC saved with the voting form, URL-encoded; "" when none.
	 */
	public static String getNRIC(Context context) {
		// The value is encoded so it can be appended to a URL query as it is; a space, for
		// example, becomes "+". An empty value stays "".
		String nric = context.getSharedPreferences("ORBA-MA", Context.MODE_PRIVATE).getString("nric", "");
		try {
			return URLEncoder.encode(nric, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Forgets the feeds' last update times, so the next sync fetches everything.
	 */
	public static void ClearTimeStamp(Context context) {
		// commit writes synchronously, so a sync started right after this reads the cleared times.
		context.getSharedPreferences("ORBA", Context.MODE_PRIVATE).edit()
				.remove("EventsLastUpdateTime").remove("AppLastUpdateTime")
				.remove("MapLastUpdateTime").remove("StoreLastUpdateTime")
				.remove("PerLastUpdateTime").remove("MsgLastUpdateTime")
				.remove("CarparkRateLastUpdateTime").commit();
	}

	/**
	 * The "src" of the first media entry that has one, or null.
	 */
	public static String getFacebookImageURLFromMedia(JSONArray media) throws JSONException {
		for (int i = 0; i < media.length(); i++) {
			JSONObject obj = media.getJSONObject(i);
			// Empty "src" strings are skipped as well as missing or null ones.
			if (!obj.isNull("src") && obj.getString("src").length() > 0) return obj.getString("src");
		}
		return null;
	}

	/**
	 * Opens the Facebook page in the Facebook app when one is installed, else in the browser.
	 */
	public static Intent getFacebookIntent(Context context) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/120640447957850"));
		if (i.resolveActivity(context.getPackageManager()) == null) {
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/120640447957850"));
		}
		return i;
	}

	/**
	 * True when the vote time (epoch seconds) is unset or at least a day old.
	 */
	public static boolean passOneDay(String time) {
		try {
			long t = Long.parseLong(time);
			// Times are epoch seconds, and exactly 86400 seconds after the vote counts as passed.
			// A future t gives a negative difference and false. A null or non-numeric time throws
			// NumberFormatException and so returns true.
			return t == 0 || System.currentTimeMillis() / 1000 - t >= 86400;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * AES/CBC/PKCS5Padding with the key and IV the vote server shares, Base64 without line breaks.
	 */
	public static String EncryptText(String text) throws GeneralSecurityException, UnsupportedEncodingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Both strings must stay 16 ASCII bytes, because AES needs a 16-byte IV and a key of 16,
		// 24 or 32 bytes. The vote server must use the same values.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("ORBAvote2013Key!".getBytes("US-ASCII"), "AES"),
				new IvParameterSpec("ORBAvote2013IV!!".getBytes("US-ASCII")));
		// NO_WRAP keeps the output on one line, with no newline every 76 characters.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
