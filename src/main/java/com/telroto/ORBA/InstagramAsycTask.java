/*
 * Downloads a tag's recent-media feed into a private file, then either starts the store sync or
 * refreshes a pull-to-refresh list. The one-argument constructor reads the hashtag and message
 * from the settings table and rebuilds the shared static URL. The three-argument constructor
 * reuses whatever URL is already stored there. doInBackground writes the response to Instgram.txt;
 * onPostExecute picks its follow-up by Flag, and cancellation always chains into StoreSync.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class InstagramAsycTask extends AsyncTask<URL, Integer, Long> {

	  /**
	   * Static, so the message read from settings replaces this default for every later reader.
	   */
	  public static String MESSAGE = "Contribute to Instagram stream now! Simply use the hashtag #HASHTAG to see it in this stream.";
	  /**
	   * 1 marks the startup path built by the one-argument constructor; 2 marks the refresh path
	   * that has an activity and list to update.
	   */
	  int Flag;
	  MenuActivity activity;
	  PullToRefreshListView pullToList;
	  private String HASHTAG = "fashionstepsout";
	  Context context;
	  DBAdapter db;
	  /**
	   * Static and rewritten by each one-argument construction, so a Flag 2 task fetches the
	   * hashtag that was loaded last.
	   */
	  static String urlString = "https://api.instagram.com/v1/tags/fashionstepsout/media/recent?access_token=YOUR_ACCESS_TOKEN&client_id=YOUR_CLIENT_ID";
	  InstagramAsycTask(Context context) {
	    this.context = context;
	    Flag = 1;
	    db = new DBAdapter(this.context, "ORBA.db");
	    db.open();
	    
	    Cursor c = db.getAllSettings();
	    if (c.moveToFirst()) {
	      MESSAGE = c.getString(1);
	      // When the stored tag contains '#', its first character is dropped, so "#summer" becomes
	      // "summer"; otherwise the tag is only trimmed.
	      if (c.getString(0).contains("#")) {
	        HASHTAG = c.getString(0).substring(1).trim();
	      }
	      else {
	        HASHTAG = c.getString(0).trim();
	      }
	    }
	    c.close();
	    db.close();
	    urlString = "https://api.instagram.com/v1/tags/" + HASHTAG +"/media/recent?access_token=YOUR_ACCESS_TOKEN&client_id=YOUR_CLIENT_ID";

	  }

	  InstagramAsycTask(Context context, MenuActivity activity, PullToRefreshListView pullToList) {
	    this.context = context;    
	    this.activity = activity;
	    this.pullToList = pullToList;
	    Flag = 2;
	  }

	  @Override
	  protected void onPreExecute() {
	  }

	  @Override
	  protected Long doInBackground(URL... urls) {
	    Log.e("InstagramAsycTask", "Start");
	    // The target folder under the app's data directory is created on demand so the
	    // FileOutputStream below can open its file.
	    File directory = new File("/data/data" + File.separator + "com.telroto.ORBA" + File.separator + "ORBA");
	    if (!directory.exists()) {
	      directory.mkdirs();
	    }
	    try {

	      URL url = new URL(urlString);

	      // This connection is only connected; the data is read through url.openStream, which
	      // opens its own stream.
	      URLConnection conexion = url.openConnection();
	      conexion.connect();

	      // download the file
	      InputStream input = new BufferedInputStream(url.openStream());
	      OutputStream output = new FileOutputStream("/data/data/com.telroto.ORBA/ORBA/Instgram.txt");

	      byte data[] = new byte[1024];

	      long total = 0;
	      int count;

	      // Copies in 1024-byte chunks, overwriting any previous file; total counts the bytes but
	      // is never reported.
	      while ((count = input.read(data)) != -1) {
	        total += count;
	        
	        output.write(data, 0, count);
	      }

	      output.flush();
	      output.close();
	      input.close();
	    }
	    catch (MalformedURLException e1) {
	      e1.printStackTrace();
	    }
	    catch (IOException e1) {
	      e1.printStackTrace();
	    }

	    return null;
	  }

	  public void onProgressUpdate(String... progress) {

	  }

	  @Override
	  protected void onCancelled() {
	    startNextSync();

	  }

	  @Override
	  protected void onPostExecute(Long result) {
	    Log.e("InstagramAsycTask", "Finish");

	    if (Flag == 2) {
			
			  activity.setInstagramView(R.layout.pulltorefresh_test);
	      pullToList.onRefreshComplete();
	    
	    }
	    else {
	      startNextSync();
	    }
	    // Set on every completion, whatever the Flag.
	    MainActivity.isCopyingDatabaseFinished = true;
	    

	  }

	  private void startNextSync() {
	    SharedPreferences pref = context.getSharedPreferences("ORBA", Context.MODE_PRIVATE);
	    // The saved last-update time is appended as the time parameter; with none saved,
	    // concatenation yields "null". When SKIP_STORE_SYNC is set, an empty URL goes to StoreSync
	    // instead.
	    String url = "http://www.shopping-district.example/feed/shopfeed_1_2.php?time=" + pref.getString("StoreLastUpdateTime", null);
	    if (Common.SKIP_STORE_SYNC) {
	      url = "";
	    }
	    Common.log("Store Url:" + url);
	    new StoreSync(context, url).execute(new URL[] {});
	  }

	}
