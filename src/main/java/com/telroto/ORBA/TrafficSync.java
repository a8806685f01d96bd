/*
 * Gathers traffic data from three child sync tasks, for incidents, road works and alarm info, and
 * merges their results. It sorts them and writes them as a JSON array to traffic.json in external
 * storage, then refreshes the menu's traffic list. doInBackground only starts the children and
 * returns at once; the merging happens in doneSync.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class TrafficSync extends AsyncTask<URL, Integer, Long> {

	Context context;
	int count = 0;
	ArrayList resultsList = new ArrayList();
	IncidentSyncTask incidentSync;
	RoadWorkSyncTask roadworkSync;
	AlarmInfoSyncTask alarmInfoSync;
	
	public TrafficSync(Context c){
		context = c;
	}
		
	protected Long doInBackground(URL... urls) {
		Common.log("Traffic sync Start");
		incidentSync = new IncidentSyncTask(context, "http://datamall.mytransport.sg/ltaodataservice.svc/IncidentSet?Latitude=1.30151&Longitude=103.838482&Distance=2000");
		incidentSync.setParent(this);
		incidentSync.execute();
		
		roadworkSync = new RoadWorkSyncTask(context, "http://datamall.mytransport.sg/ltaodataservice.svc/RoadWorkSet?Latitude=1.30151&Longitude=103.838482&Distance=2000");
		roadworkSync.setParent(this);
		roadworkSync.execute();
		
		alarmInfoSync = new AlarmInfoSyncTask(context, "http://datamall.mytransport.sg/ltaodataservice.svc/AlarmInfoSet?Latitude=1.30151&Longitude=103.838482&Distance=2000");
		alarmInfoSync.setParent(this);
		alarmInfoSync.execute();
		
		return null;
	}

	
	/**
	 * Counts calls and collects non-null results. A null result still counts toward the three. On
	 * the third call, and on any later one, it sorts everything gathered and rewrites the file,
	 * since count and resultsList are never reset.
	 */
	public void doneSync(ArrayList result) {
		count += 1;
		if (result != null) resultsList.addAll(result);
		if (count >= 3) {
			Common.log("Done All traffic sync");
			
			Collections.sort(resultsList, new SortHashMapStringString());
			// org.json turns the sorted list into one JSON array string, which is then written as
			// bytes in the platform default charset.
			JSONArray jsonAry = new JSONArray(resultsList);
			String json = jsonAry.toString();

			try {
				OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()
						+ '/' + "traffic.json");
				output.write(json.getBytes());
				output.flush();
				output.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (MenuActivity.instance != null) {
				MenuActivity.instance.refreshTrafficList();
			}
		}
	}
	
	
	
	public void onProgressUpdate(String... progress) {
		
				
	}

	@Override
	protected void onCancelled() {
		Common.log("Traffic Sync Canceled");
		
	}

	@Override
	protected void onPostExecute(Long result) {
		Common.log("Traffic Sync Finish");
		
		
	}
}
