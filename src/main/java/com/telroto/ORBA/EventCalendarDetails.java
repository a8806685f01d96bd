/*
 * Shows one event's details in a web view. When the activity is created it reads the row for the
 * static id from the local database. It fills the event-calendar.html asset template with that
 * row's image and description, loads the page, and passes title, page, image and post id to
 * initShare from the parent class.
 */
package com.telroto.ORBA;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class EventCalendarDetails extends ShareActivity implements View.OnClickListener {

	Button backBtn;
	TextView headerTxt;
	WebView webView;

	/**
	 * Read once in onCreate, so callers set it before starting the activity; a later change does
	 * not refresh an open screen.
	 */
	public static String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_view);
		initViews();

		// title starts as an empty string so initShare gets "" rather than null when no row
		// matches; imageurl and description_html stay null in that case.
		String imageurl = null, description_html = null, title="";
		int post_id = 0;
		DBAdapter db = new DBAdapter(EventCalendarDetails.this, "ORBA.db");
		db.open();
		// The id is wrapped in single quotes here, so getEvent receives a quoted literal such as
		// '42'.
		Cursor c = db.getEvent("'" + id + "'");
		if (c.getCount() > 0){
			if (c.moveToFirst()) {
				// Column order relied on: 0 post id, 1 title, 2 description HTML, 3 image URL.
				imageurl = c.getString(3);
				description_html = c.getString(2);
				post_id = c.getInt(0);
				title = c.getString(1);
			}
		}
		c.close();
		db.close();

		String html = null;
		try {
			InputStream is = getAssets().open("event-calendar.html");

			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			html = new String(buffer);

			// A null or empty URL removes the placeholder instead of emitting an img tag with no
			// source.
			if(imageurl != null && !imageurl.equals("")){
				html = html.replace("###image###", "<img src=\"" + imageurl + "\" style=\"max-width:93.75%; margin-top:9px;\"  />");
			}else{
				html = html.replace("###image###", "");
			}
			html = html.replace("###description_html###", description_html);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (html != null){
			// The asset base URL lets relative references in the template resolve against bundled
			// assets.
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
		}

		initShare(title, html, imageurl, post_id);
	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		headerTxt = (TextView) findViewById(R.id.headerTxt);
		webView = (WebView)findViewById(R.id.webView);
		webView.setBackgroundColor(Color.TRANSPARENT);

		backBtn.setOnClickListener(EventCalendarDetails.this);

		headerTxt.setText("EVENT CALENDAR");
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view this activity registers, so any Button click closes the
		// screen and calls back() from the parent class.
		if (v instanceof Button) {
			finish();
			back();
		}
	}


}
