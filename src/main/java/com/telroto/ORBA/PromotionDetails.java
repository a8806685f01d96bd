/*
 * Shows one promotion in a web view. The promotion is looked up in the local database by the
 * static `id`, and its image and HTML description are filled into the "promotions.html" asset
 * template. The same HTML, title, image URL and post id are passed to the inherited `initShare`.
 * `id` must be set before the activity starts.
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

public class PromotionDetails extends ShareActivity implements View.OnClickListener {
	Button backBtn;
	TextView headerTxt;
	WebView webView;
	
	
	/**
	 * Static, so it holds the promotion id across activity instances rather than arriving through
	 * the intent.
	 */
	public static String id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_view);
		
		initViews();
		
		String content = null;
		String imageurl = null;
		String description_html = null;
		String title = "";
		int post_id = 0;
		
		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();
		// The id is wrapped in single quotes before being passed to the query.
		Cursor c = db.getPromotion("'"+id+"'");
		if(c.getCount()>0)
		{
			if(c.moveToFirst())
			{ 
				// Read by column position: 0 post id, 1 title, 2 description HTML, 3 image URL.
				// With no match, the defaults above remain.
				imageurl = c.getString(3);
				description_html = c.getString(2);
				post_id = c.getInt(0);
				title = c.getString(1);
			}
		}
		c.close();
		db.close();
		
		try {
			InputStream is = getAssets().open("promotions.html");
			// The asset is read whole in one call into a buffer sized from `available()`.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			String str = new String(buffer);
			
			if(imageurl!=null && !imageurl.equals("")){
				// The width limit keeps a wide image inside the page.
				str = str.replace("###image###", "<img src=\"" + imageurl + "\" style=\"max-width:93.75%; margin-top:9px;\"  />");
			} else {
				str = str.replace("###image###", "");
			}
			str = str.replace("###description_html###", Common.str(description_html));
			
			content = str;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(content!=null){
			// The asset base URL lets relative links in the template load from the app's assets.
			webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
		}
		
		// Runs even when the template failed to load, passing null content.
		initShare(title,content,imageurl,post_id);
	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		headerTxt = (TextView) findViewById(R.id.headerTxt);
		webView = (WebView) findViewById(R.id.webView);
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		backBtn.setOnClickListener(this);
		headerTxt.setText("PROMOTIONS");
	}
	
	
	@Override
	public void onClick(View v) {
		// Any button click closes the screen; only the back button is registered.
		if(v instanceof Button){
			finish();
		}
		
	}
}
