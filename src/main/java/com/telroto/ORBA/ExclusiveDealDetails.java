/*
 * Shows one exclusive deal in a web view by loading the row for the static id from the local
 * database and filling the exclusive-deals.html asset with title, period date, secondary date and
 * description. Each value goes through Common.str first, and the template has no image step.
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

public class ExclusiveDealDetails extends CustomActivity implements View.OnClickListener {
	
	Button backBtn;
	TextView headerTxt;
	WebView webView;
	
	/**
	 * Read in onCreate only, so it is set before the activity starts.
	 */
	public static String id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_view);
		initViews();
		
		String title = null, period_date = null, secondary_date = null, description_html = null;
		DBAdapter db = new DBAdapter(ExclusiveDealDetails.this, "ORBA.db");
		db.open();
		// Unlike the other detail screens, the id is passed without surrounding quotes.
		Cursor c = db.getExclusive(id);
		if (c.getCount() > 0){
			if (c.moveToFirst()) {
				// Columns used: 1 title, 2 description, 4 secondary date, 5 period date.
				title = c.getString(1);
				period_date = c.getString(5);
				secondary_date = c.getString(4);
				description_html = c.getString(2);
			}
		}
		c.close();
		db.close();
		
		String html = null;
		try {
			InputStream is = getAssets().open("exclusive-deals.html");
	
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			html = new String(buffer);
			
			html = html.replace("###title###", Common.str(title));
			html = html.replace("###period_date###", Common.str(period_date));
			// The secondary date fills the template's secondary title placeholder.
			html = html.replace("###secondary_title###", Common.str(secondary_date));
			html = html.replace("###description_html###", Common.str(description_html));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (html != null){
			// Skipped when the template could not be read, leaving the view blank.
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
		}
	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		headerTxt = (TextView) findViewById(R.id.headerTxt);
		webView = (WebView)findViewById(R.id.webView);
		webView.setBackgroundColor(Color.TRANSPARENT);

		backBtn.setOnClickListener(ExclusiveDealDetails.this);
		headerTxt.setText("EXCLUSIVE DEALS");
	}

	@Override
	public void onClick(View v) {
		// The back button is the only registered view, so a Button click closes the screen and
		// calls back().
		if (v instanceof Button) {
			finish();
			back();
		}
	}

    
}
