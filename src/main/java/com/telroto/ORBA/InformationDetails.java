/*
 * Shows one information record as an HTML page. onCreate reads the row for the static id from the
 * ORBA.db information table and fills the promotions.html asset template with that row's image and
 * description. It loads the result into the WebView with the asset folder as base URL, then passes
 * the title, HTML, image URL and post id to initShare. id must be set before the activity is
 * created, and the back button ends the activity.
 */
package com.telroto.ORBA;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class InformationDetails extends ShareActivity implements View.OnClickListener {

	Button backBtn;
	TextView headerTxt;
	WebView webView;

	/**
	 * Row key set by the code that opens this screen; being static, it is shared by every instance
	 * and keeps the last value written.
	 */
	public static String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_view);

		initViews();

		

		String description_html = null;

		// **0 id
		// **1 title
		// **2 description_html
		// **3 image_url

		String title = "";
		String imageurl = null;
		int post_id = 0;

		// **GET INFORMATION FROM TABLE

		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();

		// The id is wrapped in single quotes before the call, so getInformation receives a quoted
		// literal such as '12' for id 12.
		Cursor c = db.getInformation("'" + id + "'");

		// With no matching row, title stays "", imageurl null and post_id 0, so the page gets no
		// image and initShare receives those defaults.
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {
				imageurl = c.getString(3);
				description_html = c.getString(2);
				post_id = c.getInt(0);
				title = c.getString(1);
			}

		}

		c.close();
		db.close();

		String description = null;
		try {
			// *LOAD FROM ASSETS
			InputStream is = getAssets().open("promotions.html");
			// The buffer is sized from available() and filled by a single read; the bytes are
			// decoded with the platform default charset.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			description = new String(buffer);

			// A non-empty image URL is HTML-escaped and inserted as an img tag at ###image###;
			// otherwise the marker is removed so it does not appear as text.
			if (imageurl != null && !imageurl.equals("")) {
				// **Replace with imageURL
				description = description
						.replace(
								"###image###",
								"<img src=\""
										+ TextUtils.htmlEncode(imageurl)
										+ "\" style=\"max-width:93.75%; margin-top:9px;\"  />");

			} else {

				description = description.replace("###image###", "");
			}
			description = description.replace("###description_html###",
					Common.str(description_html));

		} catch (IOException ex) {
			ex.printStackTrace();

		}

		// If the asset could not be opened or read, description stays null and the WebView is left
		// empty, but initShare still runs with that null.
		if (description != null) {
			webView.loadDataWithBaseURL("file:///android_asset/", description,
					"text/html", "utf-8", null);
		}
		
		initShare(title, description, imageurl, post_id);
		

	}
	private void initViews(){
		
		backBtn= (Button) findViewById(R.id.backBtn);
		
		headerTxt= (TextView) findViewById(R.id.headerTxt);
		
		webView= (WebView) findViewById(R.id.webView);
		webView.setBackgroundColor(Color.TRANSPARENT);
		backBtn.setOnClickListener(this);
		headerTxt.setText("TOURIST INFO & PRIVILEGES");
		headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.informationHeaderTextSize));
	}

	@Override
	public void onClick(View v) {
		// Only the back button is given this listener, so any Button click here closes the screen.
		if(v instanceof Button){
			finish();
		}
	}
}
