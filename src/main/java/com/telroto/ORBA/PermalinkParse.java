/*
 * Turns the permalink JSON text into database rows. The JSON object is expected to hold a
 * "permalinks" array of {id, permalink} items and a "last_modified" string. Each item updates the
 * row for its id if one exists, or inserts one otherwise. Afterwards the trimmed timestamp is
 * saved in the main activity's preferences as "PerLastUpdateTime".
 */
package com.telroto.ORBA;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermalinkParse {

	String input;
	public PermalinkParse(String data) {
		input = data;
	}
	
	public void parseData(Context context){
		try {
			JSONObject dataList = new JSONObject(input);

			int post_id = 0;
			String permalink = null;
			DBAdapter db = new DBAdapter(context, "ORBA.db");
			db.open();

			// A bad item ends the loop at that point: earlier items stay written, later ones are
			// skipped, and the timestamp is still saved below.
			try {
				JSONArray ary= dataList.getJSONArray("permalinks");			
				for (int i = 0; i < ary.length(); i++) {
					JSONObject jsonobj = ary.getJSONObject(i);
					
					post_id = jsonobj.getInt("id");
					permalink = jsonobj.getString("permalink");
					
					Cursor c = db.getPermalink(post_id);
					// An existing row for the id makes this an update, so a repeated id in the
					// feed just overwrites the earlier permalink.
					if (c.moveToFirst()) {
						db.updatePermalink(post_id, permalink);
					} else {
						db.insertPermalink(post_id, permalink);
					}
		
					c.close();
				}
			} catch (JSONException ex) {
				Common.log(ex.getMessage());
			}
			
			db.close();
			
			// A missing "last_modified" throws to the outer catch, leaving the stored timestamp
			// unchanged.
			String time = dataList.getString("last_modified");
			MainActivity.instance.pref.edit().putString("PerLastUpdateTime", time.trim()).commit();
			Common.log("PerLastUpdateTime " + MainActivity.instance.pref.getString("PerLastUpdateTime", null));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Flattens one JSON object into string pairs; nested objects and arrays become their JSON text
	 * through `toString`.
	 */
	private HashMap<String, String> getHashMap(JSONObject jsonobj) {
        HashMap<String, String> values = new HashMap<String, String>();
        Iterator<String> keys = jsonobj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                String value = jsonobj.get(key).toString();
                values.put(key, value);

            } catch (Exception e) {
                Common.log("exception when parsing jsonobject");

            }
        }

        return values;
    }
}
