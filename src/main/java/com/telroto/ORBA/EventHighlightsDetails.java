/*
 * Shows one event highlight in a web view. It loads the row for the static id from the local
 * database, keeping the first name from a comma-separated image list. It then fills the
 * event-highlights.html asset with an img tag, title, date, secondary title and description. The
 * image value is treated as a file name under a fixed remote uploads folder, not as a full URL.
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

public class EventHighlightsDetails extends CustomActivity implements View.OnClickListener {
	
	Button backBtn;
	TextView headerTxt;
	WebView webView;
	
	/**
	 * Read once in onCreate, so it has to be set before the activity starts.
	 */
	public static String id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_view);
		initViews();
		
		String image = null, title = null, highlight_date = null, secondary_title = null, description_html = null;
		DBAdapter db = new DBAdapter(EventHighlightsDetails.this, "ORBA.db");
		db.open();
		// The id is quoted before the call, giving getHighlights a literal such as '7'.
		Cursor c = db.getHighlights( "'" + id + "'");
		if (c.getCount() > 0){
			if (c.moveToFirst()) {
				// Columns used: 1 title, 2 description, 4 secondary title, 9 image list, 11 date.
				// For example, "a.jpg, b.jpg" becomes "a.jpg".
				image = c.getString(9);
				// only the first of several comma separated images is shown
				if(image != null && image.trim().contains(","))
					image = image.split(",")[0].trim();
				title = c.getString(1);
				highlight_date = c.getString(11);
				secondary_title = c.getString(4);
				description_html = c.getString(2);
			}
		}
		c.close();
		db.close();
		
		String html = null;
		try {
			InputStream is = getAssets().open("event-highlights.html");
	
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			html = new String(buffer);
			
			if(image != null && !image.equals("")){
				// The stored name is appended to the uploads folder path to form the full image
				// source.
				html = html.replace("###image###", "<img src=\"http://www.shopping-district.example/wp-content/uploads/media/" + image + "\" style=\"max-width:93.75%; margin-top:9px;\"  />");
			}else{
				html = html.replace("###image###", "");
			}
			
			// The date is blanked here directly, while the other text fields are passed through
			// Common.str before substitution.
			if(highlight_date == null)
				highlight_date = "";
			
			html = html.replace("###title###", Common.str(title));
			html = html.replace("###date###", highlight_date);
			html = html.replace("###secondary_title###", Common.str(secondary_title));
			html = html.replace("###description_html###", Common.str(description_html));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (html != null){
			// Nothing is loaded if reading the template threw, leaving the web view empty.
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
		}
	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		headerTxt = (TextView) findViewById(R.id.headerTxt);
		webView = (WebView)findViewById(R.id.webView);
		webView.setBackgroundColor(Color.TRANSPARENT);

		backBtn.setOnClickListener(EventHighlightsDetails.this);
		
		headerTxt.setText("EVENT HIGHLIGHTS");
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so a Button click closes the screen and calls
		// back().
		if (v instanceof Button) {
			finish();
			back();
		}
	}

    
}
