/*
 * Shows one Facebook post, passed in as JSON, in a WebView by filling placeholders in bundled HTML
 * assets, and keeps its comment list current. onCreate parses the post into obj and renders it
 * once with whatever comments are cached in the local database, then starts an asynchronous FQL
 * query. When the query returns, the callback writes the comment JSON to the database, saves the
 * current scroll fraction and renders the page again. The WebViewClient then scrolls back to that
 * fraction once the new page finishes. The render, the link handler and the callback all read obj,
 * so it must be set before any of them runs.
 */
package com.telroto.ORBA;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DateHelper;

public class FBDetails extends CustomActivity implements View.OnClickListener{
	Button backBtn;
	TextView headerTxt;
	WebView webView;
	JSONObject obj;
	
	 /**
	  * Set only by the comment callback just before it reloads the page; onPageFinished clears it,
	  * so the scroll restore happens once per reload.
	  */
	 private boolean mHasToRestoreState = false;
	 /**
	  * Scroll position as a fraction of content height, from calculateProgression, applied after
	  * the next page load finishes.
	  */
	 private float mProgressToRestore;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_view);
		
		// Must run first: the WebView setup below uses webView, which initViews assigns.
		initViews();
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		    // permitAll lifts StrictMode's thread checks, so disk or network access on the main
		    // thread, such as the database reads in loadPage, is not flagged.
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				try {
					// A link whose URL contains ?facebook=1 opens the post's permalink in an
					// outside activity. loadPage then loads the local HTML again, so the WebView
					// stays on the post instead of the tapped link.
					if (url.indexOf("?facebook=1") >= 0) {
						String link = obj.getString("permalink");
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
						
						loadPage(obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        
			}
			@Override
			public void onPageFinished(final WebView view, String url){

	            if (FBDetails.this.mHasToRestoreState) {
	                FBDetails.this.mHasToRestoreState = false;
	                // The 300 ms delay gives the new page time to lay out, so getContentHeight
	                // reflects the reloaded content.
	                view.postDelayed(new Runnable() {
	                	
	                    @Override
	                    public void run() {
	                        /**
	                         * We need to add the progression percentage to the
	                         * current WebView position
	                         */
	                        float webviewsize = (view.getContentHeight() - view
	                                .getTop());
	                        float positionInWV = webviewsize
	                                * mProgressToRestore;
	                        // Inverse of calculateProgression: with top 0, content height 2400 and
	                        // a saved fraction of 0.25, the target is 0 + 2400 * 0.25 = 600.
	                        int positionY = Math.round(view.getTop()
	                                + positionInWV);

	                        view.scrollTo(0, positionY);
	                    }
	                }, 300);
	            }

				
				super.onPageFinished(view, url);
			}
		 });
		
		String json = getIntent().getStringExtra("json");
		
		try {
			obj = new JSONObject(json);
			
			// The first render uses comments already cached in the database, so the page appears
			// before the network query returns.
			loadPage(obj);
			
			fetchFacebookComments(obj.getString("post_id"));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	
	}
	
	/**
	 * Builds the page from the fbdetails.html asset by replacing ###...### placeholders with
	 * HTML-encoded post fields and one copy of the fb-comment.html template per cached comment. It
	 * then loads the page with the asset folder as base URL, so relative files such as loading.gif
	 * resolve. Throws JSONException if a required key such as attachment, like_info or
	 * comment_info is absent.
	 */
	private void loadPage(JSONObject obj) throws JSONException {
		String html = null;
		String commentTemplate = null;
		try {
			InputStream stream = getAssets().open("fbdetails.html");
			int length = stream.available();
			byte[] bytes = new byte[length];

			stream.read(bytes);
			stream.close();
			html = new String(bytes);
			
			stream = getAssets().open("fb-comment.html");
			length = stream.available();
			bytes = new byte[length];

			stream.read(bytes);
			stream.close();
			commentTemplate = new String(bytes);
			
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		
		String image = Common.getFacebookImageURLFromMedia(obj.getJSONObject("attachment").getJSONArray("media"));
		
		// Stacks a loading spinner, the image and a second copy with class fbimage inside one
		// relatively positioned block.
		if (image != null && !image.equals("")) {
			String imgname = image.substring(image.lastIndexOf("/") + 1);
			
			if (imgname != null && !imgname.equals("")) {
				
				String encodedImage = TextUtils.htmlEncode(image);
				String imagetag = "<img src=\"" + encodedImage + "\" alt=\"\" width=\"100%\" />";
				String imageoverlaytag = "<img class=\"fbimage\" src=\""+ encodedImage + "\" alt=\"\" width=\"100%\" />";
				String loadingtag = "<img id=\"loadingimage\" class=\"loadingfbimage\" src=\"loading.gif\" alt=\"\" width=\"20px\" />";
				
				String tag = "<div style=\"position: relative;min-height:40px;text-align: center\">" 
							+ loadingtag
							+ imagetag
							+ imageoverlaytag
							+ "</div>";
				
				html = html.replace("###image###", tag);
				
			} else {
				html = html.replace("###image###", "");
			}
		}
		// Clears the placeholder when no image URL was found; after the branch above it finds
		// nothing left to replace.
		html = html.replace("###image###", "");
		
		html = html.replace("###description###", TextUtils.htmlEncode(obj.getString("message")));
		html = html.replace("###likes###", TextUtils.htmlEncode(obj.getJSONObject("like_info").getString("like_count")));
		html = html.replace("###comments###", TextUtils.htmlEncode(obj.getJSONObject("comment_info").getString("comment_count")));
		
		String created_time = obj.getString("created_time");
		// ###date### is left in place when created_time is empty.
		if (created_time != null && !created_time.equals("")) {
			
			created_time = DateHelper.getLongDate(created_time);
			html = html.replace("###date###", created_time);
		}
		
		String json_comments = null;
		
		DBAdapter db = new DBAdapter(FBDetails.this, "ORBA.db");
		db.open();
		Cursor cursor = db.getFacebookCommentJson(obj.getString("post_id"));
		// Only the first row's first column is read. With no row, json_comments stays null and the
		// page renders with no comments.
		if (cursor.moveToFirst()) {
			json_comments = cursor.getString(0);
		}
		
		db.close();
		
		
		String commentsHtml = "";
		if (json_comments != null) {
			
			JSONArray json_array = new JSONArray(json_comments);
			
			// The cached value is the data array of the two-part query from fetchFacebookComments:
			// element 0 holds comment rows and element 1 the profiles of their authors.
			JSONArray commentArray = json_array.getJSONObject(0).getJSONArray("fql_result_set");
			JSONArray userArray = json_array.getJSONObject(1).getJSONArray("fql_result_set");
			
			// Indexing profiles by id turns each comment's author lookup into one map get instead
			// of a scan of userArray.
			HashMap<String, JSONObject>userMap = new HashMap<String, JSONObject> ();
			for (int i = 0; i < userArray.length(); i++) {
    			JSONObject profile = userArray.getJSONObject(i);
    			
    			userMap.put(profile.getString("id"), profile);
    		}
			
			for (int i = 0; i < commentArray.length(); i++) {
				JSONObject comment = commentArray.getJSONObject(i);
				
				JSONObject profile = userMap.get(comment.getString("fromid"));
				
				String date = DateHelper.getLongDate(comment.getString("time"));
				String comments = commentTemplate.replace("###message###", TextUtils.htmlEncode(comment.getString("text")))
												  .replace("###date###", date);
				
				if (profile != null) {
					comments = comments.replace("###name###", TextUtils.htmlEncode(profile.getString("name")));
					comments = comments.replace("###image###", TextUtils.htmlEncode(profile.getString("pic_square")));
				} else {
					comments = comments.replace("###name###", "")
							  .replace("###image###", "");
				}
				
				commentsHtml += comments;
			}
			
			
		}
		
		if (commentsHtml.length() > 0) {
			html = html.replace("###fbcomments###", commentsHtml);
		} else {
			html = html.replace("###fbcomments###", "");
		}
		
		
		if (html != null) {
			
			webView
					.loadDataWithBaseURL("file:///android_asset/", html,
							"text/html", "utf-8", null);
		}
	}
	 /**
	  * Returns how far down the content the view is scrolled, as a fraction: scrollY 500 with top
	  * 0 and content height 2000 gives 0.25. A fraction still applies after a reload changes the
	  * content height.
	  */
	 private float calculateProgression(WebView content) {
	        float positionTopView = content.getTop();
	        float contentHeight = content.getContentHeight();
	        float currentScrollPosition = content.getScrollY();
	        float percentWebview = (currentScrollPosition - positionTopView)
	                / contentHeight;
	        return percentWebview;
	    }
	
	private void initViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		
		headerTxt = (TextView) findViewById(R.id.headerTxt);
		
		webView = (WebView) findViewById(R.id.webView);
		
		backBtn.setOnClickListener(this);
		
		headerTxt.setText("Facebook Updates");
	}
	public void fetchFacebookComments(String post_id) {
		
		String fqlQuery = "SELECT id, text, fromid, likes, time FROM comment WHERE post_id = \""+post_id+"\" LIMIT 100'";
		String fqlQuery2 = "SELECT id, name, pic_square FROM profile WHERE id in (SELECT fromid FROM #comments)";
		
		
	    Bundle params = new Bundle();
	    // Both statements go out as one FQL multi-query keyed comments and users. users selects
	    // the authors of the comments result through #comments, and loadPage reads the comment
	    // rows at index 0 and the profiles at index 1.
	    String fqlMultiQuery = "{'comments':'"+fqlQuery+","
	                           + "'users':'"+fqlQuery2+"'}";
	    params.putString("q", fqlMultiQuery);

	    Session session = Session.getActiveSession();
	    Request request = new Request(session,
	        "/fql",                         
	        params,                         
	        HttpMethod.GET,                 
	        new Request.Callback(){         
	            @Override
	            public void onCompleted(Response response) {
	            	
	            	// On error only the message is logged, and the page keeps showing the cached
	            	// comments.
	            	if (response.getError() != null) {
	            		Common.log(response.getError().getErrorMessage());
	            	} else {
	            
		                try {
		                		JSONArray result = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
		                		String json = result.toString();
		                		
		                		DBAdapter db = new DBAdapter(FBDetails.this, "ORBA.db");
		                		db.open();
		                		db.updateFacebookComment(obj.getString("post_id"), json);
		                		db.close();
		                		
		                		// The scroll fraction is taken before loadPage replaces the
		                		// content, and the flag makes onPageFinished restore it
		                		// afterwards.
		                		mHasToRestoreState = true;
		                		mProgressToRestore = calculateProgression(webView);
		                		
		                		loadPage(obj);
		                		
		                } catch (JSONException e) {
		                    e.printStackTrace();
		                }
	            	}
	            }                  
	     }); 
	    // Runs the request asynchronously; onCompleted fires when the response arrives.
	    Request.executeBatchAsync(request);                               
	}
	

	@Override
	public void onClick(View arg0) {
		// backBtn is the only view given this listener, so a button click closes the screen.
		if(arg0 instanceof Button) finish();
		
	}

}
