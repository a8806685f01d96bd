/*
 * Shows an HTML page from the app's assets in a WebView, filling its placeholders with the static
 * title and description that callers must set before starting it. The back button closes it.
 */
package com.telroto.ORBA;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class SimpleContent extends CustomActivity implements View.OnClickListener{
	/**
	 * These are static, so a value set for one launch stays for the next until a caller overwrites
	 * it.
	 */
	public static String description="", title="";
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
		String _content = null;
		InputStream is=null;
		int size;
		byte[] buffer = null;
		try {
			is = getAssets().open("simple-content.html");
            size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
            _content = new String(buffer);
            // Empty-paragraph markers in the description become line breaks before it is inserted
            // into the template.
            _content=_content.replace("###description###", description.replace("<p>&nbsp;</p>", "<br>"));
            _content=_content.replace("###title###", title);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// After an IOException the content stays null and the WebView is left empty. The asset
		// base URL lets the page load relative files from the assets folder.
		if(_content!=null)
			webView.loadDataWithBaseURL("file:///android_asset/", _content,"text/html", "utf-8",null);
	}
	
	private void initViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		headerTxt = (TextView) findViewById(R.id.headerTxt);
		webView = (WebView) findViewById(R.id.webView);
		
		backBtn.setOnClickListener(this);
		
		headerTxt.setText("CONTEST");
	}
	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			finish();
			back();
		}
	}
	
}
