/*
 * Shows one store's details in a WebView by filling an HTML asset template with the static image
 * and description, and turns custom links in that page into app navigation. A point:id,name link
 * sets AStar's end point and opens StartNavigation, while a map:id,name link opens the map screen
 * with a marker for that id. infoData must be set before the activity is created, because onCreate
 * reads its name and id without a null check.
 */
package com.telroto.ORBA;

import PathFinding.AStar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class StoreDetails extends ShareActivity implements
View.OnClickListener {
	Button backBtn;
	TextView headerTxt;
	WebView webView;
	public static Info infoData;
	public static String description = "";
	public static String images = "";
	
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_view);
		initViews();
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
		// Returns true for every URL, so the WebView never follows a link itself. Only the point:
		// and map: prefixes lead to app actions, and both are checked in turn.
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				int index = url.indexOf("point:");
				if (index >= 0) {
					// Skips the 6-character prefix, so "point:12,Food Court" gives id 12 and the
					// name "Food Court". Without a name, "Destination" is used; a non-numeric id
					// only prints a stack trace and does not navigate.
					String strData = url.substring(index + 6);
					String[] arr_data = strData.split(",");
					try {
						int point_id = Integer.parseInt(arr_data[0]);
						String point_name = "Destination";
						if (arr_data.length > 1) {
							point_name = arr_data[1];
						}
						AStar.setEndName(point_name);
						AStar.SetEndPoint(point_id);
						startNewActivity(getApplicationContext(), StartNavigation.class, StoreDetails.class);
						super.shouldOverrideUrlLoading(view, url);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				index = url.indexOf("map:");
				if (index >= 0) {
					String strData = url.substring(index + 4);
					String[] arr_data = strData.split(",");
					try {
						
						int point_id = Integer.parseInt(arr_data[0]);
						String point_name = "Destination";
						if (arr_data.length > 1) {
							point_name = arr_data[1];
						}
						Intent intent = new Intent(getApplicationContext(), GoogleMapFragmentActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						// The marker id and the new-start flag reach the map activity through its
						// static members, not through the intent.
						GoogleMapFragmentActivity.ShouldLoadMarker(true, point_id);
						GoogleMapFragmentActivity._start_new = true;
						super.shouldOverrideUrlLoading(view, url);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				
				return true;
			}
			
		});
		InputStream is;
		String str = null;
		try {
			is = getAssets().open("store-directory.html");
			int size = is.available();	 
		    byte[] buffer = new byte[size];
		    is.read(buffer);
		    is.close();	 
		    str = new String(buffer);
		    // A non-empty image path becomes a full-width img tag. Otherwise the placeholder is
		    // removed, so no marker text shows in the page.
		    if (images != null && !images.equals("")) {
		    	str = str.replace("###image###", "<img src=\"" + images + "\" style=\"width:100%; margin-top:0px;\"  />");
		    } else {
		    	str = str.replace("###image###", "");
		    }
		    str = str.replace("###description###", description);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (str != null) {
			// The asset base URL lets relative URLs in the template resolve against the app's
			// assets folder.
			webView.loadDataWithBaseURL("file:///android_asset/", str, "text/html", "utf-8", null);
		}
		// The store id must be numeric text, since it is parsed to int here. The HTML passed on is
		// null if the template failed to load.
		initShare(infoData.getName(), str, images, Integer.parseInt(infoData.getId()));
	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		headerTxt = (TextView) findViewById(R.id.headerTxt);
		webView = (WebView) findViewById(R.id.webView);
		backBtn.setOnClickListener(this);
		headerTxt.setText("STORE DIRECTORY");
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			this.finish();
			back();
		}
	}

}
