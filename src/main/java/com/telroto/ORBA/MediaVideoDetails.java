/*
 * Shows one video record from the local database as an HTML page built from the media-video.html
 * asset, using the static id and HEADER set before launch. It extracts a YouTube video id from the
 * record's link and draws a play indicator centred on the cached thumbnail
 * /sdcard/ORBA/Images/<id>.jpg. The result is saved as <id>_btn.jpg and embedded as a link.
 * MVDClient intercepts every link tap, opens the video in a YouTube-capable app, and falls back to
 * viewing the tapped URL.
 */
package com.telroto.ORBA;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaVideoDetails extends CustomActivity implements
		View.OnClickListener {
	public static String HEADER = "";
	public static String id = "";

	Button backBtn;
	TextView headerTxt;
	WebView webView;
	/**
	 * Set in onCreate and read later by MVDClient; it stays null when the link does not match the
	 * pattern.
	 */
	String youtubeID = null;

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
		String youtubelink = null;

		// Column 1 holds the title, column 2 the description and column 5 the video link.
		Cursor c = db.getMedia(MediaVideoDetails.id);
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {
				title = c.getString(1);
				description = c.getString(2);
				youtubelink = c.getString(5);
			}
		}

		c.close();

		db.close();

		try {
			InputStream is = getAssets().open("media-video.html");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			html = new String(buffer);
			html = html.replace("###title###", "<h1>" + TextUtils.htmlEncode(String.valueOf(title)) + "</h1>");
			// The description is placed into the template unencoded, as HTML.
			html = html.replace("###description###", description);
			// extracts the 11 character video id from youtu.be and youtube.com links
			String pattern = "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";

			Pattern compiledPattern = Pattern.compile(pattern,
					Pattern.CASE_INSENSITIVE);

			// A null link makes the matcher throw a NullPointerException, which the catch below
			// turns into a page without an image.
			Matcher matcher = compiledPattern.matcher(youtubelink);

			if (matcher.find()) {
				youtubeID = matcher.group(1);
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// decodeFile returns null when the cached thumbnail is missing, and the getWidth call
			// below then throws into the same NullPointerException handler.
			Bitmap main = BitmapFactory.decodeFile("/sdcard/ORBA/Images/"
					+ youtubeID + ".jpg", options);
			Bitmap button = BitmapFactory.decodeResource(getResources(),
					R.drawable.media_gallery__video_play_indicator_1);

			Bitmap finalbmp = Bitmap.createBitmap(main.getWidth(),
					main.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(finalbmp);
			canvas.drawBitmap(main, 0, 0, null);
			// Centres the indicator. For example, a 480x360 thumbnail and a 100x100 indicator
			// place it at (190, 130).
			canvas.drawBitmap(button,
					(main.getWidth() / 2) - (button.getWidth() / 2),
					(main.getHeight() / 2) - (button.getHeight() / 2), null);

			FileOutputStream out = new FileOutputStream("/sdcard/ORBA/Images/"
					+ youtubeID + "_btn.jpg");
			finalbmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();

			// The bitmaps are recycled once the JPEG is written, since the page loads the saved
			// file rather than these objects.
			main.recycle();
			button.recycle();
			finalbmp.recycle();
			String img = "<a href=\""+TextUtils.htmlEncode(youtubelink)+"\"><img src=\"/sdcard/ORBA/Images/" + youtubeID+ "_btn.jpg"
					+ "\" width=\"289px\" /></a>";

			html = html.replace("###images###", img);

			Log.e("Processed HTML", "" + html);
		} catch (IOException e) {
			// On failure the images placeholder is cleared, so the page shows only the title and
			// description.
			html = html.replace("###images###", "");
			e.printStackTrace();
			Log.e("Exception", "IOException");
		} catch (NullPointerException e){
			html = html.replace("###images###", "");
			e.printStackTrace();
			Log.e("Exception", "NullPointerException");
		}

		if (html != null)
			webView.loadDataWithBaseURL("file:///android_asset/", html,
					"text/html", "utf-8", null);
	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		headerTxt = (TextView) findViewById(R.id.headerTxt);
		webView = (WebView) findViewById(R.id.webView);

		webView.setWebViewClient(new MVDClient());

		backBtn.setOnClickListener(this);
		headerTxt.setText(HEADER);
	}

	@Override
	public void onClick(View arg0) {
		if (arg0 instanceof Button) {
			finish();
			back();
		}
	}

	private class MVDClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation opens the extracted video through the vnd.youtube scheme, whatever
			// URL was tapped; the force_fullscreen extra asks the receiving app for full screen.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("vnd.youtube:" + youtubeID)).putExtra(
						"force_fullscreen", true));
			} catch (ActivityNotFoundException e) {
				// Reached when no app handles vnd.youtube; the original link is then handed to
				// whatever app views that URL.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(url)));
			}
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
