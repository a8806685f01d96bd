/*
 * A SAX handler that writes a map XML feed into ORBA.db. The mapxml element opens the DBAdapter
 * and its end closes it, so every other element must sit inside it. Each map_data, point or branch
 * element starts a new Info, and its child tags fill it from collected text. On close, the row is
 * updated if its id exists and inserted otherwise. The active_branch and active_map lists delete
 * rows not named. date_time is saved as MapLastUpdateTime for the next map request.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MapParser extends DefaultHandler {

	SharedPreferences pref;
	/**
	 * Set false by every end tag, so the text between a child's close and the next tag is not
	 * collected.
	 */
	Boolean currentElement = false;
	/**
	 * Reset only after the known leaf tags. Whitespace after a container's start tag is gathered
	 * into the first child's text and removed by trim(): "\n 5" becomes "5".
	 */
	StringBuilder currentValue = new StringBuilder();
	private Context context;
	DBAdapter db;
	Info obj;

	MapParser(Context context) {
		this.context = context;
		pref = this.context.getSharedPreferences("ORBA", Context.MODE_PRIVATE);
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = true;

		if (localName.equals("mapxml")) {
			db = new DBAdapter(context, "ORBA.db");
			db.open();

		} else if (localName.equals("map_data") || localName.equals("point")
				|| localName.equals("branch")) {
			obj = new Info();
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;

		if (localName.equals("mapxml")) {
			
			db.close();
		} else if (localName.equals("id")) {
			obj.setId(currentValue.toString().trim());
			currentValue = new StringBuilder();
		} else if (localName.equals("map_center")) {
			obj.setMapCenter(currentValue.toString().trim());
			currentValue = new StringBuilder();
		} else if (localName.equals("spt")) {
			obj.setSPT(currentValue.toString().trim());
			currentValue = new StringBuilder();
		} else if (localName.equals("s_title")) {
			obj.setTitle(currentValue.toString().trim());
			currentValue = new StringBuilder();
		} else if (localName.equals("connected_to")) {
			obj.setConnectedTo(currentValue.toString().trim());
			currentValue = new StringBuilder();
		} else if (localName.equals("branch_ids")) {
			obj.setBranchIDs(currentValue.toString().trim());
			currentValue = new StringBuilder();
		} else if (localName.equals("pt")) {
			obj.setPoint(currentValue.toString().trim());
			currentValue = new StringBuilder();
		} else if (localName.equals("p_id")) {
			obj.setPostID(currentValue.toString().trim());
			currentValue = new StringBuilder();
		} else if (localName.equals("where")) {
			obj.setWhere(currentValue.toString().trim());
			currentValue = new StringBuilder();
		} else if (localName.equals("map_data")) {
			// Note the different argument order for update and insert.
			Cursor c = db.checkMapData(quote(obj.getId()));
			if (c.getCount() > 0) {
				db.updateMapData(obj.getId(), obj.getMapCenter(), obj.getSPT());
			} else {
				db.insertMapData(obj.getId(), obj.getSPT(), obj.getMapCenter());
			}
			c.close();
		} else if (localName.equals("point")) {
			Cursor c = db.checkMap(quote(obj.getId()));
			if (c.getCount() > 0) {
				db.updateMap(obj.getId(), obj.getPoint(), obj.getConnectedTo(), obj.getBranchIDs());
			} else {
				db.insertMap(obj.getId(), obj.getConnectedTo(), obj.getPoint(), obj.getBranchIDs());
			}
			c.close();
			// Clears this point's branch links and inserts one for each non-empty id: "3,,7"
			// splits to ["3","","7"] and links 3 and 7.
			db.deletePostToPointForPoint(quote(obj.getId()));
			String[] list = obj.getBranchIDs().trim().split(",");
			for (int i = 0; i < list.length; i++) {
				if (list[i].length() > 0) {
					db.insertPostToPoint(list[i], obj.getId());
				}
			}

		} else if (localName.equals("branch")) {
			Cursor c = db.checkBranch(quote(obj.getId()));
			if (c.getCount() > 0) {
				db.updateBranch(obj.getId(), obj.getPostID(), obj.getWhere(),
						obj.getTitle());
			} else {
				db.insertBranch(obj.getId(), obj.getPostID(), obj.getTitle(),
						obj.getWhere());
			}
			c.close();
		} else if (localName.equals("active_branch")) {
			// Rows whose first column is not listed are deleted. With "1,2" and rows 1, 2 and 3,
			// row 3 goes. Empty text splits to [""], which matches no non-empty id.
			String[] list = currentValue.toString().trim().split(",");
			List<String> ActivePages = Arrays.asList(list);
			Cursor c = db.getAllBranch();

			if (c.moveToFirst() && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					if (ActivePages.contains(c.getString(0)) == false) {
						db.deleteBranch(quote(c.getString(0)));
					}
					c.moveToNext();
				}
			}
			c.close();
			currentValue = new StringBuilder();
		} else if (localName.equals("active_map")) {
			// Same pruning as active_branch, applied to the map table.
			String[] list = currentValue.toString().trim().split(",");
			List<String> ActivePages = Arrays.asList(list);
			Cursor c = db.getAllMap();

			if (c.moveToFirst() && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					if (ActivePages.contains(c.getString(0)) == false) {
						db.deleteMap(quote(c.getString(0)));
					}
					c.moveToNext();
				}
			}
			c.close();
			currentValue = new StringBuilder();
		} else if (localName.equals("date_time")) {		
			// Saved with commit, so the next ReSync request sends this time.
			pref.edit().putString("MapLastUpdateTime", currentValue.toString().trim()).commit();			
			Log.e("MapLastUpdateTime", pref.getString("MapLastUpdateTime", null));
			currentValue = new StringBuilder();
		}		
	}

	private static String quote(String value) {
		// Wraps the value in single quotes and doubles inner ones: O'Neil becomes 'O''Neil'.
		// String.valueOf turns null into "null".
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * SAX may split one text node over several calls, so pieces are appended rather than replaced.
	 */
	public void characters(char[] ch, int start, int length)	throws SAXException {
		if (currentElement) {
			currentValue.append(ch, start, length);
		}
	}
}
