/*
 * Loads a carpark rate JSON document into the local database and records its modification time.
 * parseData walks the "carparkrates" array and upserts each row by its numeric id. It then stores
 * the trimmed "last_modified" value in MainActivity's preferences, so MainActivity.instance must
 * exist when it runs.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarparkRateParse {

	String input;
	public CarparkRateParse(String data){
		input = data;
	}
	public void parseData(Context context){
		try {
			JSONObject dataList = new JSONObject(input);
			

	    	DBAdapter db = new DBAdapter(context, "ORBA.db");
	    	db.open();

				// This inner catch stops at the first bad entry. Rows already written stay, the
				// database is still closed, and the timestamp is still saved.
				try {
		    	JSONArray ary = dataList.getJSONArray("carparkrates");
		        for(int i=0; i<ary.length(); i++) {
		            JSONObject jsonobj = ary.getJSONObject(i);
		            
		            int id = jsonobj.getInt("id");
		            String carpark = jsonobj.getString("carpark");
		            String summary = jsonobj.getString("summary");
		            String weekdayrate1 = jsonobj.getString("weekdayrate1");
		            String weekdayrate2 = jsonobj.getString("weekdayrate2");
		            String saturdayrate = jsonobj.getString("saturdayrate");
		            String sundayrate = jsonobj.getString("sundayrate");
		            String create_date = jsonobj.getString("create_date");
		            String category = jsonobj.getString("category");
		            // Upsert: if a row is found for this id it is updated in place, otherwise a
		            // new one is inserted, so an id already present is not inserted again.
		            Cursor c = db.getCarparkRate(id);
		            if(c.moveToFirst()){
		            	db.updateCarparkRate(id, carpark, category, create_date, summary, weekdayrate1, weekdayrate2, saturdayrate, sundayrate);
		            }else{
		            	db.insertCarparkRate(id, carpark, category, create_date, summary, weekdayrate1, weekdayrate2, saturdayrate, sundayrate);
		            }
		            c.close();
		        }
		    	} catch (JSONException e) {
	            Common.log(e.getMessage());
		    	}  

	        db.close();
	        
	        // Read only after the rates are written; if the key is missing, the rates are kept but
	        // no time is recorded.
	        String time = dataList.getString("last_modified");
            
            MainActivity.instance.pref.edit().putString("CarparkRateLastUpdateTime", time.trim()).commit();
            Common.log("CarparkRateLastUpdateTime "+MainActivity.instance.pref.getString("CarparkRateLastUpdateTime", null));
            
	    	} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
/**
 * Copies every key into a string map using each value's toString, so a number 3 becomes "3"; keys
 * that fail are logged and left out.
 */
private HashMap<String, String> getHashMap(JSONObject jsonobj){
	HashMap<String, String> values = new HashMap<String, String>();
    Iterator<?> keys= jsonobj.keys();
    while( keys.hasNext() ){
        String key = (String) keys.next();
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
