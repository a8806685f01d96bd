/*
 * Orders JSON objects by their "updated" string, ignoring case.
 */
package com.telroto.ORBA;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class SortHashMapStringString implements Comparator {
	public int compare(Object o1, Object o2) {
		JSONObject h1 = (JSONObject) o1;
		JSONObject h2 = (JSONObject) o2;
		
		String updated1 = "";
		String updated2 = "";
		try {
			updated1 = h1.getString("updated");
			updated2 = h2.getString("updated");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		// If a key is missing, the exception is printed and any value not yet read stays empty, so
		// that side sorts first.
		return updated1.compareToIgnoreCase(updated2);
	}
}
