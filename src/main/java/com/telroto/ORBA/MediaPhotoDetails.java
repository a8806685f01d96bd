/*
 * Shows one photo album record from the local database as an HTML page built from the
 * media-gallery.html asset. Callers set the static HEADER and id before the activity starts: id
 * selects the database row and HEADER fills the title bar. Each thumbnail is a link whose target
 * is its position in the album; MPDClient turns a tap on it into Images.currentIndex and opens the
 * Images activity.
 */
package com.telroto.ORBA;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class MediaPhotoDetails extends CustomActivity implements
		View.OnClickListener {
	/**
	 * Static, so the value set by the launching code stays in place until something assigns it
	 * again.
	 */
	public static String HEADER = "";
	public static String id = "";

	Button backBtn;
	TextView headerTxt;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_view);
		initViews();

		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
		String html = null;

		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();

		String title = null;
		String description = null;
		String images = null;

		// Reads column 1 as the title, column 2 as the description and column 11 as a
		// comma-separated list of image file names; when no row matches, all three stay null.
		Cursor c = db.getMedia(MediaPhotoDetails.id);
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {
				title = c.getString(1);
				description = c.getString(2);
				
				c.getString(10);
				images = c.getString(11);
			}
		}

		c.close();

		db.close();

		try {
			InputStream is = getAssets().open("media-gallery.html");
			// The buffer is sized by available() and filled by a single read, and the bytes are
			// turned into text with the platform default charset.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			html = new String(buffer);
			// A null title becomes the text "null" through String.valueOf; the title is
			// HTML-encoded before insertion.
			html = html.replace("###title###", "<h1>" + TextUtils.htmlEncode(String.valueOf(title)) + "</h1>");
			html = html.replace("###description###", Common.str(description));
			
			// A null image column yields no thumbnails. For example, "a.jpg, b.jpg" yields two
			// links with href "0" and "1", pointing at the trimmed names "a.jpg" and "b.jpg".
			String[] thumbList = images == null ? new String[0] : images.split(",");
			
			StringBuilder stringbuilder = new StringBuilder();
			for (int i=0; i<thumbList.length; i++) {
				stringbuilder.append("<a href=\""+i+"\"><img src=\"http://www.shopping-street.example/wp-content/uploads/media/"+TextUtils.htmlEncode(thumbList[i].trim())+"\" width=\"92px\" height=\"92px\" /></a>");
			}
			
			html = html.replace("###images###", stringbuilder.toString());

			Log.e("Processed HTML", "" + html);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// html stays null when the asset cannot be read, and then nothing is loaded.
		if (html != null)
			webView.loadDataWithBaseURL("file:///android_asset/", html,
					"text/html", "utf-8", null);
	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		headerTxt = (TextView) findViewById(R.id.headerTxt);
		webView = (WebView) findViewById(R.id.webView);

		webView.setWebViewClient(new MPDClient());

		backBtn.setOnClickListener(this);
		headerTxt.setText(HEADER);
	}

	@Override
	public void onClick(View arg0) {
		// Any button in the layout closes the screen, not only backBtn.
		if (arg0 instanceof Button) {
			finish();
			back();
		}
	}

	private class MPDClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			int lastIndex = url.lastIndexOf("/");
			String index = url.substring(lastIndex+1);
			// Only the album's own links are numbers; any other link loads in the view.
			if (!index.matches("\\d+"))
				return false;
			Images.currentIndex = Integer.parseInt(index);
			startNewActivity(MediaPhotoDetails.this, Images.class,
					MediaPhotoDetails.class);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}
}
