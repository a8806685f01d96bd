/*
 * Coordinates the carpark lot download. doInBackground starts one CarparkLotSyncTask for a fixed
 * query, and that task reports back through doneSync. doneSync merges the results and writes them
 * as a JSON array to carparklots.json on external storage. It then asks MenuActivity to refresh
 * its list if an instance exists.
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

import org.json.JSONArray;

public class CarparkLotSync extends AsyncTask<URL, Integer, Long> {
	/**
	 * Number of doneSync calls so far; with one child task, the threshold of 1 means the first
	 * report finishes the sync.
	 */
	int count=0;
	Context context;
	/**
	 * Grows across doneSync calls and is never cleared, so a second report on the same object
	 * appends to the earlier results.
	 */
	ArrayList resultsList = new ArrayList();
	CarparkLotSyncTask carparkLotSync;
	public CarparkLotSync(Context c){
		context = c;
	}

	@Override
	protected Long doInBackground(URL... arg0) {
		
		Common.log("CarparkLot sync Start");
		carparkLotSync = new CarparkLotSyncTask(context, "http://datamall.mytransport.sg/ltaodataservice.svc/CarParkSet?Latitude=1.30151&Longitude=103.838482&Distance=2000");
		carparkLotSync.setParent(this);
		carparkLotSync.execute(new URL[0]);
		
		
		return null;
	}
	
	public void doneSync(ArrayList result){
		count++;
		if(result != null)
			resultsList.addAll(result);
		
		if(count >= 1){
			Common.log("Done All carparklot sync");
			
			
			JSONArray jsonAry = new JSONArray(resultsList);
			String json = jsonAry.toString();
			
			// A failed sync (no result) keeps the saved list.
			if(result != null) {
				try {
					OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + '/' + "carparklots.json");
					output.write(json.getBytes());
					output.flush();
					output.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(MenuActivity.instance != null)
				MenuActivity.instance.refreshCarparkList();
		}
		
	}
	public void onProgressUpdate(String...args){
		
	}
	@Override
    protected void onCancelled()
    {
    	Common.log("CarparkLot Sync Canceled");
    }

	@Override
    protected void onPostExecute(Long result) {
		Common.log("CarparkLot Sync Finish");
	}

}
