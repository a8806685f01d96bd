/*
 * Parses the message feed JSON and upserts each object in location_messages into the database. It
 * then calls deleteMessages with the active_messages string and saves last_modified, trimmed, as
 * MsgLastUpdateTime in MainActivity's preferences. The database is opened and closed inside
 * parseData, so each call owns its own connection.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParse {

	String input;

	public MessageParse(String data) {
		input = data;
	}

	public void parseData(Context context) {
		try {
			JSONObject dataList = new JSONObject(input);
			DBAdapter db = new DBAdapter(context, "ORBA.db");
			db.open();
			try {
				// A missing location_messages array goes to the inner catch, which skips both the
				// message loop and the deleteMessages call, yet last_modified is still recorded
				// below.
				JSONArray ary = dataList.getJSONArray("location_messages");
				for (int i = 0; i < ary.length(); i++) {

					JSONObject jsonobj = ary.getJSONObject(i);
					// id is read with getInt, so a message without one throws, ending the loop and
					// skipping deleteMessages for the rest of the feed.
					int id = jsonobj.getInt("id");
					String push_message = Common.getJsonString(jsonobj,
							"push_message");
					String message = Common.getJsonString(jsonobj, "message");
					String push_title = Common.getJsonString(jsonobj,
							"push_title");

					int point_id = Common.getJsonInt(jsonobj, "point_id");
					String content_type = Common.getJsonString(jsonobj,
							"content_type");
					int content_id = Common.getJsonInt(jsonobj, "content_id");
					String type = Common.getJsonString(jsonobj, "type");
					// Checks for an existing row with this id to choose between update and insert,
					// so repeated ids in the feed update the same row.
					Cursor c = db.getMessage(id);
					if (c.moveToFirst()) {
						db.updateMessage(id, content_id, point_id,
								push_message, message, push_title,
								content_type, type);
					} else {
						db.insertMessage(id, content_id, point_id,
								push_message, message, push_title,
								content_type, type);
					}
					// shown and date_received are optional; when shown is missing, the exception
					// also skips date_received, because both are read in one try.
					try {
						int shown = jsonobj.getInt("shown");
						db.updateMessageShown(id, shown);

						int date_received = jsonobj.getInt("date_received");
						db.updateMessageReceivedDate(id, date_received);
					} catch (JSONException ex) {

					} catch (Throwable ex1) {

					}
					c.close();
				}
				String activeList = dataList.getString("active_messages");
				db.deleteMessages(activeList);
			} catch (JSONException ex) {
				Common.log(ex.getMessage());
			}
			db.close();

			// A missing last_modified throws into the outer catch, leaving the stored time
			// unchanged; the database changes made above remain.
			String time = dataList.getString("last_modified");
			MainActivity.instance.pref.edit()
					.putString("MsgLastUpdateTime", time.trim())
					.commit();
			Common.log("MsgLastUpdateTime "
					+ MainActivity.instance.pref.getString("MsgLastUpdateTime",
							null));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies every key of the object with its value turned into text; a key whose value cannot be
	 * read is logged and left out.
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
