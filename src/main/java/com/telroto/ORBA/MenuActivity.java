/*
 * Hosts the app's main screen: a sliding side menu whose entries each swap a screen into the front
 * frame absRootframeLayout, with the header title tracking which screen is showing. Each setXView
 * method clears the frame, inflates a layout, and fills it from a processX method. The data comes
 * from the local database, Common's cached store, carpark and traffic JSON, or a cached Instagram
 * file, and is bound through one of the inner BaseAdapter classes. The side menu also carries a
 * prefix store search, and the settings screen has Facebook and Twitter login toggles whose state
 * lives in the Facebook Session and the shared preferences. Pushed or stored messages name a
 * content_type and content_id, which launchArticle resolves into the matching detail activity.
 * onCreate must run initBehindViews before sizing the menu, because that call sets the static
 * screen width used there and by the image loaders.
 */
package com.telroto.ORBA;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.facebook.SessionState;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.slidingmenu.lib.app.SlidingActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterStream;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import utils.DateHelper;

/**
 * Extends the SlidingMenu library's SlidingActivity, which supplies the setBehindContentView and
 * getSlidingMenu calls used in onCreate to give the activity a front pane and a menu pane behind
 * it.
 */
public class MenuActivity extends SlidingActivity {

	/**
	 * Screen size in pixels, read from the default display by initBehindViews. It is static, so it
	 * is shared across instances, and it feeds the menu offset, the database image queries and the
	 * image download sizes.
	 */
	static int width, height;
	Button menuLauncherBtn, menuSearchBtn, cancelBtn, clearBtn;
	EditText searchInput;
	TextView headerTxt;
	RelativeLayout headerLayout, searchResultLayout;
	FrameLayout absRootframeLayout;
	LinearLayout eventLayout;
	ListView listView, searchResultListView;

	SlidingMenu slidingMenu;
	LayoutInflater inflater;
	/**
	 * True between onResume and onPause.
	 */
	boolean mRunning = true;
	/**
	 * Read once in each onResume to decide whether MainActivity should resync, then reset to false
	 * at the end of that onResume.
	 */
	boolean shouldResync = false;
	Timer timer = new Timer();
	Button btnEmail, btnTwitter, btnFacebook;
	LinearLayout votingcontest;
	int category;

	/**
	 * The most recently created activity, set in onCreate; it lets the static refreshListView
	 * reach the live instance's voting-contest list.
	 */
	static MenuActivity instance = null;
	/**
	 * Voting-contest screen built on the first visit and kept across visits, so later visits only
	 * merge database changes into it instead of inflating it again.
	 */
	static View _votingContestView;

	/**
	 * Copy of Common.allStoreData that the menu search scans. It is filled on the first focus of
	 * the search box, and only while it is still empty.
	 */
	ArrayList<Info> allStoreitemList = new ArrayList<Info>();
	/**
	 * Records that initBehindViews has been rerun once after parsing finished, so later onResume
	 * calls do not redo it.
	 */
	boolean behindViewInitiated1 = false;
	Fragment googleFragment;
	ProgressBar loadingBar;
	VotingContestAdapter adapter;
	/**
	 * Maps a nominee id to the Info held in _votingContestAry, so updateVotingContest can update
	 * rows in place instead of replacing them.
	 */
	HashMap<String, Info> _votingContestMap;
	/**
	 * Contest header at index 0 followed by its nominees; this is the same list the
	 * VotingContestAdapter on listView was built with.
	 */
	ArrayList<Info> _votingContestAry;

	/**
	 * Subcategory names for each store category. setStoreDirectoryView rebuilds them, and the four
	 * toggle buttons swap them into the list.
	 */
	ArrayList<String> shoplist = new ArrayList<String>();
	ArrayList<String> dinelist = new ArrayList<String>();
	ArrayList<String> staylist = new ArrayList<String>();
	ArrayList<String> playlist = new ArrayList<String>();

	private boolean running = false;

	/**
	 * Twitter client and the pending request token from askOAuth. Both are static so the OAuth
	 * callback handled in onNewIntent or initSettings can finish the exchange against the same
	 * token.
	 */
	private static TwitterStream twitterStream;
	private static Twitter twitter;
	private static SharedPreferences mSharedPreferences;
	private static RequestToken requestToken;

	/**
	 * Builds the Facebook session first and reopens it without UI when a token was cached. It then
	 * sets up both menu panes, the menu offset, the map fragment, the welcome screen and the
	 * search box, in that order.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Common.loadWayPoints(this);

		mSharedPreferences = getSharedPreferences(Common.PREFERENCE_NAME,
				MODE_PRIVATE);

		// Only when no session is active is a new one created and made active. The
		// CREATED_TOKEN_LOADED state means a saved token exists, so the session is opened for
		// reading, with statusCallback receiving the result.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			}
		}

		setContentView(R.layout.front_layout);
		setBehindContentView(R.layout.menu_layout);

		initFrontViews();

		// initBehindViews sets the static width and height that the offset branches below read. It
		// also finds searchInput and the other menu widgets that setSearchFeature and the close
		// listener use later.
		initBehindViews();
		inflater = getLayoutInflater();
		slidingMenu = getSlidingMenu();
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		 // The behind offset is how much of the front screen stays visible while the menu is open.
		 // For widths 320 to 479 the menu is 280 px wide, for 480 to 639 it is 420, and from 640
		 // up it is 560; for example, width 720 leaves 720 − 560 = 160 px. Narrower screens keep
		 // just the width of the menu button's background image.
		 if((width) >= 320 && (width) < 480){
			 Log.e("1st", "="+width);
			 slidingMenu.setBehindOffset(width-280);
		 }
		 
		 else if((width) >= 480 && (width) < 640){
			 Log.e("2nd", "="+width);
			 slidingMenu.setBehindOffset(width-420);
		 }
		 
		 else if((width) >= 640){
			 Log.e("3rd", "="+width);
			 slidingMenu.setBehindOffset(width-560);
		 }
		 
		 else{
			Log.e("4th", "="+width);
			slidingMenu.setBehindOffset(menuLauncherBtn.getBackground().getIntrinsicWidth());
		 }

		// The map fragment is created once here and kept in googleFragment; showMapView later adds
		// its view to the frame when the map entry is chosen.
		googleFragment = new GoogleMapActivity();// create the map fragment

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.add(R.id.absRootFrameLayout, googleFragment).commit();

		absRootframeLayout.removeAllViews();

		// Closing the menu hides the keyboard, empties the search box and hides the result list,
		// so a reopened menu starts without a stale search.
		slidingMenu.setOnCloseListener(new OnCloseListener() {

			public void onClose() {
				InputMethodManager inMethMan = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inMethMan.hideSoftInputFromWindow(searchInput.getWindowToken(),
						0);
				searchInput.setText("");
				if (searchResultLayout.getVisibility() == View.VISIBLE)
					searchResultLayout.setVisibility(View.GONE);
			}

		});

		// Opens on the welcome screen; onKeyUp treats the WELCOME title as the root screen and
		// finishes the activity from there.
		setWelcomeView(R.layout.welcome);

		setSearchFeature();

		searchResultLayout.setVisibility(View.GONE);

		// The dialog only warns. onCreate carries on, and the screens still read whatever the
		// local database already holds.
		if (!isOnline()) {
			buildAlertMessageNoInternet();
		}

		// Looked up last; onResume makes it visible and SyncDone hides it again.
		loadingBar = (ProgressBar) findViewById(R.id.progressBar);

	}

	/**
	 * True when an active network exists and is connected or connecting; a null NetworkInfo means
	 * there is no active network.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * The dialog cannot be cancelled, so the user must pick Settings, which opens the system
	 * wireless settings, or Dismiss.
	 */
	private void buildAlertMessageNoInternet() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"There is no internet connectivity.")
				.setCancelable(false)

				.setPositiveButton("Settings",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startActivity(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS));
							}

						})
				.setNegativeButton("Dismiss",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setTitle("Internet Disabled");
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Receives the Twitter OAuth redirect when it reaches the running activity. The verifier from
	 * the callback URI is exchanged, using the static twitter client and requestToken set by
	 * askOAuth, for an access token whose token and secret go into the shared preferences.
	 * isConnected then finds oauth_token, and onTweet restyles the settings button. Any failure in
	 * the exchange is only logged, and nothing is stored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();

		if (uri != null && uri.toString().startsWith("oauth://menuview")) {
			String verifier = uri.getQueryParameter("oauth_verifier");

			try {

				AccessToken accessToken = twitter.getOAuthAccessToken(
						requestToken, verifier);

				Editor e = mSharedPreferences.edit();
				e.putString("oauth_token", accessToken.getToken());
				e.putString("oauth_token_secret", accessToken
						.getTokenSecret());
				e.commit();

			} catch (Exception e) {
				Common.log(e.getMessage());
			}

			if (isConnected()) {
				onTweet();
			}

		}
	}

	/**
	 * Marks the activity as no longer in front; onResume sets the flag back.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mRunning = false;
	}

	/**
	 * Each time the activity returns to the front it reloads the menu header from the database and
	 * rebuilds the side menu once after parsing has finished. It also shows the loading bar until
	 * SyncDone, reloads any message list already built, and opens pending pushed articles.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.mRunning = true;
		RefreshMenuView(true);

		// initBehindViews first ran in onCreate, possibly before Info.ALL_PARSE_FINISHED was set.
		// This reruns it once on a later resume, and the flag prevents further reruns.
		if (Info.ALL_PARSE_FINISHED && !behindViewInitiated1) {
			initBehindViews();
			behindViewInitiated1 = true;
			Log.e("ORBA", "behindViewInitiated");
		}

		loadingBar.setVisibility(View.VISIBLE);

		if(shouldResync){
			MainActivity.instance.ReSync();
		}

		// Has no effect until the messages screen has been opened, because refreshMessageList
		// first checks ptlMessage.
		instance.refreshMessageList();
		launchPendingArticles();

		shouldResync = false;
	}

	/**
	 * Reloads the store cache off the main thread through LoadAllStores.
	 */
	public void RefreshStore() {
		new LoadAllStores(this).execute();
	}

	/**
	 * Drains ServerUtilities.pending_news from the front. Each entry is removed before
	 * launchArticle tries it. On the first entry that cannot be opened the method returns, so that
	 * entry is gone while later ones stay queued for the next call from onResume or SyncDone. An
	 * empty list does nothing.
	 */
	public void launchPendingArticles() {

		ArrayList<HashMap<String, String>> list = ServerUtilities.pending_news;
		if(!list.isEmpty()){
			while(!list.isEmpty()){
				HashMap<String, String> push = list.remove(0);
				String msg = push.get("msg");
				String postId = push.get("post_id");
				String show = push.get("show");
				boolean launch = launchArticle(push);
				if(!launch) return;
			}
		}
	}

	/**
	 * Ends the loading state. It hides the bar onResume showed, opens queued articles whose
	 * content may now be in the database, and refreshes the message points and the unread count in
	 * the side menu.
	 */
	public void SyncDone() {
		loadingBar.setVisibility(View.GONE);
		launchPendingArticles();
		LocationNotification.instance.refreshMessagePoints();
		refreshSideMenuMessageCount();
	}

	/**
	 * Re-reads the event title and first menu image for the current width, then shows or hides the
	 * event section by comparing the event's end time with now, both in seconds since the epoch.
	 * With no event row nothing in the menu changes. The voting entry is hidden first and shown
	 * again only while the event runs and the current contest has started; for example, end 1000,
	 * contest start 900 and now 950 show it. When the welcome screen is up its poster is reloaded
	 * too.
	 */
	public void RefreshMenuView(Boolean forcedb) {

		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();
		String eventTitle = "";
		String menuImage1 = "";

		Cursor c = db.getEventTitleAndMenuImage1(width);
		if (c.moveToFirst() && c.getCount() > 0) {
			eventTitle = c.getString(0);
			menuImage1 = c.getString(1);
			
			TextView eventName = (TextView) MenuActivity.this
					.findViewById(R.id.fashionStepOut);
			eventName.setText(eventTitle.toUpperCase());

			c.close();

			ImageView menuimg1 = (ImageView) MenuActivity.this
					.findViewById(R.id.menuimg1);
			if (menuImage1 != null && !menuImage1.equals("")) {
				ImageDownload imgDownload = new ImageDownload(this, menuImage1,
						menuimg1, width, true, 420, 128);
				imgDownload.execute();
			}

			// Column 10 of the first event row holds the end time as a numeric string. With no
			// row, endDate stays 0 and the event section is hidden.
			c = db.getAllEventInfo();
			long endDate = 0;
			if (c.moveToFirst()) {
				endDate = Long.parseLong(c.getString(10));
			}
			c.close();

			long currentDate = System.currentTimeMillis() / 1000L;

			Common.log("currentDate=" + currentDate);

			Common.log("eventLayout " + eventLayout);

			LinearLayout votingLayout = (LinearLayout) MenuActivity.this
					.findViewById(R.id.votingContestLayout);
			LinearLayout settingLayout = (LinearLayout) MenuActivity.this
					.findViewById(R.id.settingLayout);
			votingLayout.setVisibility(View.GONE);
			settingLayout.setVisibility(View.VISIBLE);

			// An event whose end time has passed hides the whole event block, the voting entry
			// included.
			if (endDate < currentDate) {
				eventLayout.setVisibility(View.GONE);
			} else {
				eventLayout.setVisibility(View.VISIBLE);

				Info votingContest = db.getCurrentVotingContest();
				if (votingContest != null) {
					long startDate = Long.parseLong(votingContest.start_time);

					if (startDate <= currentDate) {
						TextView votingContestTitle = (TextView) MenuActivity.this
								.findViewById(R.id.votingcontest_title);
						votingContestTitle.setText(votingContest.nav_tab_title);

						votingLayout.setVisibility(View.VISIBLE);
						settingLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			absRootframeLayout.setFocusableInTouchMode(true);
		} else {
			c.close();
		}

		// Only when the welcome screen is showing, because the poster view exists only in that
		// layout.
		if (headerTxt != null && headerTxt.getText().equals("WELCOME")) {
			c = db.getEventWelcomeImageAndMenuImage2(width);
			String welcomeImage = null;
			if (c.moveToFirst() && c.getCount() > 0) {
				welcomeImage = c.getString(0);
			}

			c.close();
			Log.e("welcomeImg", "=" + welcomeImage);
			final ImageView welcomeImg = (ImageView) MenuActivity.this
					.findViewById(R.id.poster);
			if (welcomeImage != null && !welcomeImage.equals("")) {
				// The poster gets the full screen width and the screen height minus the pink
				// header image's height; for example, a 1280 px tall screen with a 96 px header
				// leaves 1184 px.
				ImageDownload imgDownload = new ImageDownload(this,
						welcomeImage, welcomeImg, width, false, width, height
								- getResources().getDrawable(
										R.drawable.global__pink_header)
										.getIntrinsicHeight());
				imgDownload.execute();
			}
		}
		db.close();
	}

	private void setTitleTxt(String titleTxt) {
		headerTxt.setText(titleTxt);
	}

	/**
	 * Looks up the header title, header layout and content frame, and wires the header button to
	 * open or close the side menu.
	 */
	private void initFrontViews() {
		// Instantiating header title and menu views

		headerTxt = (TextView) findViewById(R.id.headerTxt);
		headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);

		absRootframeLayout = (FrameLayout) findViewById(R.id.absRootFrameLayout);
		menuLauncherBtn = (Button) findViewById(R.id.menuLauncherBtn);

		menuLauncherBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});

	}

	/**
	 * Reads the screen size and loads the event title and the two menu images from the database.
	 * It then finds the side-menu widgets and gives each entry a click listener. Every entry
	 * follows the same steps: set the front touch mode, toggle the menu closed, then build its
	 * screen in the frame. It finishes by refreshing the unread message count. When it runs a
	 * second time from onResume, the same listeners replace the earlier ones.
	 */
	private void initBehindViews() {

		String eventTitle = "";
		String menuImage1 = null;
		String menuImage2 = null;

		// Display.getWidth and getHeight give raw pixels; these static values feed the database
		// image queries and the later layout sizes.
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();

		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();

		Cursor c = db.getEventTitleAndMenuImage1(width);

		if (c.moveToFirst() && c.getCount() > 0) {
			eventTitle = c.getString(0);
			menuImage1 = c.getString(1);

		}
		Log.e("MenuImage1", "=" + menuImage1);
		c.close();

		// Only the second column, menuImage2, is used from this query; the welcome image itself is
		// loaded by setWelcomeView.
		c = db.getEventWelcomeImageAndMenuImage2(width);
		if (c.moveToFirst() && c.getCount() > 0) {
			String welcomeImage = c.getString(0);
			menuImage2 = c.getString(1);
		}

		Log.e("MenuImage2", "=" + menuImage2);
		c.close();
		db.close();

		searchInput = (EditText) findViewById(R.id.searchEditText);
		menuSearchBtn = (Button) findViewById(R.id.menuSearchIcon);
		cancelBtn = (Button) findViewById(R.id.cancelSearchBtn);
		cancelBtn.setVisibility(View.GONE);

		clearBtn = (Button) findViewById(R.id.clearTxtBtn);
		eventLayout = (LinearLayout) findViewById(R.id.eventLayout);

		searchResultLayout = (RelativeLayout) findViewById(R.id.searchResultLayout);
		searchResultListView = (ListView) findViewById(R.id.searchList);

		RelativeLayout wc = (RelativeLayout) findViewById(R.id.welcomeLayout);
		wc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				slidingMenu.toggle();
				setWelcomeView(R.layout.welcome);
			}
		});

		ImageView menuimg1 = (ImageView) findViewById(R.id.menuimg1);
		if (menuImage1 != null && !menuImage1.equals("")) {
			ImageDownload imgDownload = new ImageDownload(this, menuImage1,
					menuimg1, width, true, 420, 128);
			imgDownload.execute();
		}

		TextView eventName = (TextView) findViewById(R.id.fashionStepOut);
		// eventTitle stays empty when no event row exists.
		eventName.setText(eventTitle.toUpperCase());

		LinearLayout eh = (LinearLayout) findViewById(R.id.eventHighlightsLayout);
		eh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				slidingMenu.toggle();
				setEventHighlightsView(R.layout.listlayout);
			}
		});

		LinearLayout ed = (LinearLayout) findViewById(R.id.exclusiveDealLayout);
		ed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				slidingMenu.toggle();
				setExclusiveDealsView(R.layout.listlayout);
			}
		});

		LinearLayout mg = (LinearLayout) findViewById(R.id.mediaGalleryLayout);
		mg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				slidingMenu.toggle();
				setMediaGalleryView(R.layout.listlayout);
			}
		});

		LinearLayout instagram = (LinearLayout) findViewById(R.id.instagramFeedLayout);
		instagram.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				slidingMenu.toggle();
				setInstagramView(R.layout.pulltorefresh_test);

			}
		});

		votingcontest = (LinearLayout) findViewById(R.id.votingContestLayout);
		votingcontest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The voting and map screens switch to TOUCHMODE_NONE, so a drag on the front
				// screen cannot pull the menu open and stays with the list or map. Every other
				// entry allows full-screen drags.
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				slidingMenu.toggle();
				setVotingContestView(R.layout.voting_contest_listview);
			}
		});

		ImageView menuimg2 = (ImageView) findViewById(R.id.menuimg2);
		if (menuImage2 != null && !menuImage2.equals("")) {
			ImageDownload imgDownload = new ImageDownload(this, menuImage2,
					menuimg2, width, true, 420, 128);
			imgDownload.execute();
		}

		LinearLayout map = (LinearLayout) findViewById(R.id.mapsLayout);
		map.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				slidingMenu.toggle();
				setMapView(R.layout.map_webview);
			}
		});

		LinearLayout sd = (LinearLayout) findViewById(R.id.storeDirectoryLayout);
		sd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				slidingMenu.toggle();
				setStoreDirectoryView(R.layout.store_directory_lv1);
			}
		});

		LinearLayout promotions = (LinearLayout) findViewById(R.id.promotionsLayout);
		promotions.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				slidingMenu.toggle();
				setPromotionsView(R.layout.listlayout);
			}
		});

		LinearLayout ec = (LinearLayout) findViewById(R.id.eventCalendarLayout);
		ec.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				slidingMenu.toggle();
				setEventCalendarView(R.layout.event_calendar);
			}
		});

		LinearLayout information = (LinearLayout) findViewById(R.id.informationLayout);
		information.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				slidingMenu.toggle();
				setInformationView(R.layout.listlayout);
			}
		});

		LinearLayout setting = (LinearLayout) findViewById(R.id.settingLayout);
		setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				slidingMenu.toggle();
				setSettingView(R.layout.settings_view);
			}
		});
		
		RelativeLayout message = (RelativeLayout) findViewById(R.id.messageLayout);
		message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				slidingMenu.toggle();
				setMessageView(R.layout.pulltorefresh_test);
			}
		});
		
		LinearLayout facebook = (LinearLayout)findViewById(R.id.fbLayout);
		facebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				slidingMenu.toggle();
				setFacebookView(R.layout.pulltorefresh_test);
			}
		});
		
		LinearLayout traffic = (LinearLayout) findViewById(R.id.trafficLayout);
		traffic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				slidingMenu.toggle();
				setTrafficView(R.layout.pulltorefresh_test);
			}
		});
		
		LinearLayout carpark = (LinearLayout) findViewById(R.id.carparkLayout);
		carpark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				slidingMenu.toggle();
				setCarparkView(R.layout.pulltorefresh_test);
			}
		});
		
		refreshSideMenuMessageCount();
	}

	/**
	 * Labels the messages entry with the database's unread count, for example Messages (3), or
	 * plain Messages when the count is zero or below.
	 */
	public void refreshSideMenuMessageCount() {
		TextView msgMenu = (TextView) findViewById(R.id.menu_message);
		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();
		int count = db.getUnreadMessageCount();
		db.close();
		
		if(count > 0) msgMenu.setText("Messages (" + count + ")");
		else msgMenu.setText("Messages");
	}

	/**
	 * Wires the search box in the side menu. Focus or a tap shows the result list and swaps the
	 * search icon for the clear button, and every text change reruns the prefix search. The
	 * keyboard's search action also reports zero results in a toast, and picking a result opens
	 * StoreDetails.
	 */
	private void setSearchFeature() {
		searchInput.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchResultLayout.setVisibility(View.VISIBLE);
				menuSearchBtn.setVisibility(View.GONE);
				clearBtn.setVisibility(View.VISIBLE);

			}

		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});
		menuSearchBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchInput.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);

			}
		});

		// Clearing resets the search to its idle state: the text and the adapter are dropped, the
		// result list is hidden, the search icon returns, and the keyboard closes.
		clearBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchInput.setText("");
				searchResultListView.setAdapter(null);
				searchResultLayout.setVisibility(View.GONE);
				clearBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				menuSearchBtn.setVisibility(View.VISIBLE);

				InputMethodManager inMethMan = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inMethMan.hideSoftInputFromWindow(searchInput.getWindowToken(),
						0);
			}
		});

		// Returning true only for IME_ACTION_SEARCH lets other editor actions keep their default
		// handling.
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager inMethMan = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inMethMan.hideSoftInputFromWindow(searchInput
							.getWindowToken(), 0);

					if (searchInput.getText().length() > 0) {
						int count = performSearch();
						if (count == 0) {
							Toast t = Toast.makeText(MenuActivity.this,
									"No Search Result Found.", Toast.LENGTH_SHORT);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();

						}
					} else {// search key pressed with empty input

						// With nothing typed, the search key closes the menu and shows the front
						// screen.
						slidingMenu.showContent();

					}
					handled = true;
				}
				return handled;
			}
		});

		searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					menuSearchBtn.setVisibility(View.GONE);
					clearBtn.setVisibility(View.VISIBLE);
					searchResultLayout.setVisibility(View.VISIBLE);
					// The cache is copied once. While the list is non-empty, later focus keeps the
					// earlier copy, so stores loaded afterwards are not part of the search.
					if (allStoreitemList.size() == 0) {
						allStoreitemList.addAll(Common.allStoreData);
						Log.e("allStoreitemList", "="
								+ allStoreitemList.size() + " "
								+ Common.allStoreData.size());
					}

				} else {

					menuSearchBtn.setVisibility(View.VISIBLE);
					cancelBtn.setVisibility(View.GONE);
					clearBtn.setVisibility(View.GONE);
					searchResultLayout.setVisibility(View.GONE);
				}
			}
		});

		// The result's Info, details and images go into StoreDetails' static fields before the
		// activity starts, since the intent itself carries only the previous class name.
		searchResultListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View rowView,
					int position, long arg3) {

				Info obj = (Info) adapterView.getAdapter().getItem(position);
				StoreDetails.infoData = obj;
				StoreDetails.description = obj.getDetails();
				StoreDetails.images = obj.getImages();
				startNewActivity(MenuActivity.this, StoreDetails.class,
						MenuActivity.class);

			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				performSearch();

			}
		});
	}

	/**
	 * Matches the typed text, ignoring case, against the start of every cached store name,
	 * rebuilds the result adapter each time, and returns the number of matches. For example,
	 * typing ca keeps Cafe Rio and drops Arcade, because only the start of a name counts. Names
	 * shorter than the typed text are skipped before the comparison.
	 */
	private int performSearch() {
		ArrayList<Info> sorted_arraylist = new ArrayList<Info>();
		sorted_arraylist.clear();
		searchResultLayout.setVisibility(View.VISIBLE);
		for (Info obj : allStoreitemList) {
			if (searchInput.getText().length() <= obj.getName().length()) {

				if (obj.getName().toLowerCase()
						.startsWith(
								searchInput.getText().toString().toLowerCase())) {
					sorted_arraylist.add(obj);
				}
			}
		}
		searchResultListView.setAdapter(new SearchListAdapter(this,
				sorted_arraylist));
		return sorted_arraylist.size();
	}

	/**
	 * Shows one store name per row using search_row, reusing recycled row views when the list
	 * offers them.
	 */
	private class SearchListAdapter extends BaseAdapter {
		ArrayList<Info> searchList = new ArrayList<Info>();

		Context context;
		LayoutInflater inflater;

		public SearchListAdapter(Context context,
				ArrayList<Info> storeDirectoryList) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.searchList = storeDirectoryList;

		}

		public int getCount() {
			return searchList.size();
		}

		public Object getItem(int position) {
			return searchList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup root) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_row, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.title);

			title.setText(searchList.get(position).getName());
			return convertView;
		}

	}

	/**
	 * Shows the common pattern of the screen builders: set the header title, clear the frame,
	 * inflate and add the layout, then fill it. Here the filling is the welcome poster for the
	 * current width, downloaded only when the stored path is not empty.
	 */
	private void setWelcomeView(int layoutId) {

		setTitleTxt("WELCOME");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}

		View genericView = inflater.inflate(layoutId, null);

		absRootframeLayout.addView(genericView);

		String welcomeImage = null;

		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();
		Cursor c = db.getEventWelcomeImageAndMenuImage2(width);
		if (c.moveToFirst() && c.getCount() > 0) {
			welcomeImage = c.getString(0);

		}
		c.close();
		db.close();

		Log.e("welcomeImg", "=" + welcomeImage);

		final ImageView welcomeImg = (ImageView) findViewById(R.id.poster);
		if (welcomeImage != null && !welcomeImage.equals("")) {

			ImageDownload imgDownload = new ImageDownload(this, welcomeImage,
					welcomeImg, width, false, width, height
							- getResources().getDrawable(
									R.drawable.global__pink_header)
									.getIntrinsicHeight());
			imgDownload.execute();
		}
	}

	/**
	 * Rows come from processEventHighLights. A tap hands the row's id to EventHighlightsDetails
	 * through its static id field rather than through the intent.
	 */
	private void setEventHighlightsView(int layoutId) {

		setTitleTxt("EVENT HIGHLIGHTS");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}

		View genericView = inflater.inflate(layoutId, null);

		absRootframeLayout.addView(genericView);

		final ListView list = (ListView) findViewById(R.id.list);

		final ArrayList<Info> eh = processEventHighLights();

		list.setAdapter(new EventHighlightsAdapter(this, eh));

		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Info obj = (Info) list.getItemAtPosition(position);
				EventHighlightsDetails.id = obj.getId();
				startNewActivity(MenuActivity.this,
						EventHighlightsDetails.class, MenuActivity.class);

			}
		});
	}

	/**
	 * Maps each highlight row to an Info, using columns 0, 1, 3 and 10 for id, title, details and
	 * thumbnail, in query order. With no rows it returns an empty list.
	 */
	public ArrayList<Info> processEventHighLights() {

		ArrayList<Info> eh = new ArrayList<Info>();

		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();

		Info obj;
		Cursor c = db.getAllHighlights();
		if (c.moveToFirst() && c.getCount() > 0) {
			for (int i = 0; i < c.getCount(); i++) {

				obj = new Info();
				obj.setId(c.getString(0));
				obj.setTitle(c.getString(1));
				obj.setDetails(c.getString(3));
				obj.setMediaThumb(c.getString(10));

				// Only the first of several comma-separated thumbnails is used
				if ((obj.getMediaThumb() != null)
						&& (obj.getMediaThumb().trim().contains(",")))
					obj.setMediaThumb(obj.getMediaThumb().split(",")[0].trim());

				eh.add(obj);
				c.moveToNext();

			}

		}
		c.close();
		db.close();
		return eh;
	}

	private void setExclusiveDealsView(int layoutId) {

		setTitleTxt("EXCLUSIVE DEALS");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}

		View genericView = inflater.inflate(layoutId, null);

		absRootframeLayout.addView(genericView);

		final ListView list = (ListView) findViewById(R.id.list);

		final ArrayList<Info> ed = processExclusiveDeals();
		list.setAdapter(new ExclusiveDealsAdapter(this, ed));

		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Info obj = (Info) list.getItemAtPosition(position);
				ExclusiveDealDetails.id = obj.getEd_id();
				startNewActivity(MenuActivity.this, ExclusiveDealDetails.class,
						MenuActivity.class);

			}
		});
	}

	/**
	 * Inflates the settings layout, then initSettings binds the email, Twitter and Facebook
	 * buttons found in it.
	 */
	private void setSettingView(int layoutId) {

		setTitleTxt("Settings");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}

		View genericView = inflater.inflate(layoutId, null);

		absRootframeLayout.addView(genericView);

		initSettings();

	}

	/**
	 * Starts newClass with the caller's class name stored under the extra previous.
	 * FLAG_ACTIVITY_SINGLE_TOP makes an instance already on top of the task receive the intent
	 * instead of a new copy being started.
	 */
	public void startNewActivity(Context context, Class newClass,
			Class prevClass) {
		Intent i = new Intent(context, newClass);
		i.putExtra("previous", prevClass.getName());
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);

	}

	/**
	 * Same as the method above, but also copies each string extra under its own key. For example,
	 * the key is json for the carpark and Facebook details, or CateoryId and SubCateory for the
	 * store directory.
	 */
	public void startNewActivity(Context context, Class newClass,
			Class prevClass, HashMap<String, String> extras) {
		Intent i = new Intent(context, newClass);
		i.putExtra("previous", prevClass.getName());
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		for (String key : extras.keySet()) {
			String val = extras.get(key);
			i.putExtra(key, val);
		}
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}

	/**
	 * Builds the deal list from two queries. Rows from getAllExclusive_including2title come first,
	 * then rows from getAllExclusive_excluding2title, each mapped through columns 0 to 9. The
	 * order within each part is the query's own.
	 */
	public ArrayList<Info> processExclusiveDeals() {

		ArrayList<Info> ed = new ArrayList<Info>();

		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();

		Info obj;
		Cursor c = db.getAllExclusive_including2title();
		if (c.moveToFirst() && c.getCount() > 0) {
			for (int i = 0; i < c.getCount(); i++) {

				obj = new Info();
				obj.setEd_id(c.getString(0));
				obj.setEd_title(c.getString(1));
				obj.setEd_descriptionHtml(c.getString(2));
				obj.setEd_description(c.getString(3));
				obj.setEd_secondaryTitle(c.getString(4));
				obj.setEd_periodDate(c.getString(5));
				obj.setEd_publishDate(c.getString(6));
				obj.setEd_createdAt(c.getString(7));
				obj.setEd_updatedAt(c.getString(8));
				obj.setEd_status(c.getString(9));

				ed.add(obj);
				c.moveToNext();

			}

		}
		c.close();
		c = db.getAllExclusive_excluding2title();
		if (c.getCount() > 0 && c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				obj = new Info();

				obj.setEd_id(c.getString(0));
				obj.setEd_title(c.getString(1));
				obj.setEd_descriptionHtml(c.getString(2));
				obj.setEd_description(c.getString(3));
				obj.setEd_secondaryTitle(c.getString(4));
				obj.setEd_periodDate(c.getString(5));
				obj.setEd_publishDate(c.getString(6));
				obj.setEd_createdAt(c.getString(7));
				obj.setEd_updatedAt(c.getString(8));
				obj.setEd_status(c.getString(9));

				ed.add(obj);
				c.moveToNext();

			}

		}
		c.close();
		db.close();
		return ed;
	}

	/**
	 * A row whose media type is Photos, in any letter case, opens MediaPhotoDetails, and every
	 * other type opens MediaVideoDetails. Both receive the header text and the id through static
	 * fields.
	 */
	private void setMediaGalleryView(int layoutId) {

		setTitleTxt("MEDIA GALLERY");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}

		View genericView = inflater.inflate(layoutId, null);

		absRootframeLayout.addView(genericView);

		final ListView list = (ListView) findViewById(R.id.list);

		final ArrayList<Info> mg = processMediaGallery();

		list.setAdapter(new MediaGalleryAdapter(this, mg));

		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Info obj = (Info) list.getItemAtPosition(position);
				if (obj.getMediaType().equalsIgnoreCase("Photos")) {
					MediaPhotoDetails.HEADER = "MEDIA GALLERY";
					MediaPhotoDetails.id = obj.getId();
					startNewActivity(MenuActivity.this,
							MediaPhotoDetails.class, MenuActivity.class);

				} else {

					MediaVideoDetails.HEADER = "MEDIA GALLERY";
					MediaVideoDetails.id = obj.getId();
					startNewActivity(MenuActivity.this,
							MediaVideoDetails.class, MenuActivity.class);

				}

			}
		});

	}

	/**
	 * Keeps only the first entry of the comma-separated image and thumbnail lists; for example,
	 * a.jpg, b.jpg becomes a.jpg. A null column raises a NullPointerException that is caught
	 * outside the loop, so rows read before it are kept and the remaining rows are skipped.
	 */
	public ArrayList<Info> processMediaGallery() {

		ArrayList<Info> mg = new ArrayList<Info>();

		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();

		Info obj;
		Cursor c = db.getAllMedia();
		if (c.moveToFirst() && c.getCount() > 0) {
			try {
				for (int i = 0; i < c.getCount(); i++) {

					obj = new Info();
					obj.setId(c.getString(0));
					obj.setName(c.getString(1));
					obj.setDetails(c.getString(3));
					obj.setYouTubeLink(c.getString(5));

					String[] imagelist = c.getString(10).split(",");
					String[] thumblist = c.getString(11).split(",");

					obj.setImageName(imagelist[0].trim());
					obj.setMediaThumb(thumblist[0]);

					obj.setMediaType(c.getString(4));
					mg.add(obj);
					c.moveToNext();

				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		c.close();
		db.close();
		return mg;

	}

	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";

	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	private boolean pendingPublishReauthorization = false;

	/**
	 * Orders nominees by name with String.compareTo, so uppercase letters sort before lowercase
	 * ones; any pair where either name is null compares as equal.
	 */
	class NomineeNameComparator implements Comparator<Info> {
		public int compare(Info left, Info right) {
			if (left.nominee_name != null && right.nominee_name != null)
				return left.nominee_name.compareTo(right.nominee_name);
			else
				return 0;
		}
	}

	/**
	 * Builds the contest screen on the first call, reading the contest and its nominees through
	 * processVotingContest into a VotingContestAdapter. Later calls reuse the cached static view
	 * and merge database changes into the same list. Either way, that one view is then added to
	 * the cleared frame.
	 */
	public void setVotingContestView(int layoutId) {
		setTitleTxt("CONTEST");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}

		if (_votingContestView != null && _votingContestAry != null) {
			refreshListView();
		} else {

			_votingContestView = inflater.inflate(layoutId, null);
			listView = (ListView) _votingContestView
					.findViewById(R.id.votingContestListView);

			_votingContestAry = instance.processVotingContest();
			adapter = new VotingContestAdapter(instance, _votingContestAry);
			adapter.setNotifyOnChange(true);
			listView.setAdapter(adapter);
		}

		absRootframeLayout.addView(_votingContestView);
	}

	/**
	 * Static entry point for refreshing the contest list; it does nothing before an activity has
	 * been created.
	 */
	public static void refreshListView() {
		if (instance != null) {
			instance.updateVotingContest();
		}
	}

	/**
	 * Merges the database state into _votingContestAry without replacing the list. Contest fields
	 * are copied onto the header at index 0. Each nominee row updates the matching Info found
	 * through _votingContestMap, or is appended and mapped when new. Any non-header entry not seen
	 * in this pass is then removed from the list, the map and the adapter. Finally the list and
	 * adapter are re-sorted by nominee name and the adapter is set again. An exception is printed
	 * and leaves the list as merged so far.
	 */
	private ArrayList<Info> updateVotingContest() {
		Info obj;
		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();

		ArrayAdapter<Info> adp = (ArrayAdapter<Info>) listView.getAdapter();

		ArrayList<Info> temp = new ArrayList<Info>();

		Info votingContest = db.getCurrentVotingContest();

		if (_votingContestAry.size() > 0 && votingContest != null) {

			Info vc = _votingContestAry.get(0);
			vc.id = votingContest.id;
			vc.nav_tab_title = votingContest.nav_tab_title;
			vc.section_title = votingContest.section_title;

			vc.voting_instruction = votingContest.voting_instruction;
			vc.left_content = votingContest.left_content;
			vc.right_button = votingContest.right_button;
			vc.left_button = votingContest.left_button;
			vc.right_content = votingContest.right_content;
		}

		try {

			Cursor c = db.getNomineeByContest(votingContest.id);

			if (c.moveToFirst() && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					obj = new Info();
					Info nominee = new Info();
					nominee.id = c.getString(0);
					nominee.nominee_name = c.getString(1);
					nominee.photo = c.getString(2);
					nominee.votes = c.getString(3);
					nominee.voting_time = c.getString(4);
					nominee.voting_contest_id = c.getString(5);
					c.moveToNext();

					// Updating the existing Info in place keeps the same object the adapter
					// already holds, so its row keeps its identity.
					Info existed = _votingContestMap.get(nominee.id);
					if (existed != null) {
						existed.nominee_name = nominee.nominee_name;
						existed.photo = nominee.photo;
						existed.votes = nominee.votes;
						existed.voting_time = nominee.voting_time;
						existed.voting_contest_id = nominee.voting_contest_id;

						temp.add(existed);

					} else {
						_votingContestAry.add(nominee);
						_votingContestMap.put(nominee.id, nominee);
						temp.add(nominee);
					}
				}
			}
			c.close();

			// index 0 holds the contest itself; drop nominees no longer in the database
			for (int i = 1; i < _votingContestAry.size(); i++) {

				// The i-- offsets the removal so the element that shifted into slot i is checked
				// next. For example, removing index 2 of 5 moves the old index 3 down to 2, which
				// the next pass then visits.
				Info inf = _votingContestAry.get(i);
				if (!temp.contains(inf)) {
					_votingContestAry.remove(inf);
					_votingContestMap.remove(inf.id);
					adp.remove(inf);
					i--;
				}
			}

			Collections.sort(_votingContestAry, new NomineeNameComparator());
			adp.sort(new NomineeNameComparator());
			adp.notifyDataSetChanged();
			adapter.sort(new NomineeNameComparator());
			listView.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return _votingContestAry;
	}

	/**
	 * Starts a fresh id map and puts the current contest at index 0. It then appends the contest's
	 * nominees, read from columns 0 to 5 in query order, and registers each one in
	 * _votingContestMap.
	 */
	private ArrayList<Info> processVotingContest() {
		_votingContestMap = new HashMap<String, Info>();

		Info obj;
		ArrayList<Info> list = new ArrayList<Info>();

		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();

		Info votingContest = db.getCurrentVotingContest();
		list.add(votingContest);

		try {

			Cursor c = db.getNomineeByContest(votingContest.id);

			if (c.moveToFirst() && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					obj = new Info();
					Info nominee = new Info();
					nominee.id = c.getString(0);
					nominee.nominee_name = c.getString(1);
					nominee.photo = c.getString(2);
					nominee.votes = c.getString(3);
					nominee.voting_time = c.getString(4);
					nominee.voting_contest_id = c.getString(5);
					c.moveToNext();
					list.add(nominee);
					_votingContestMap.put(nominee.id, nominee);

				}
			}
			c.close();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return list;
	}

	/**
	 * Rows use big_list_row with a ViewHolder, so recycled rows skip the view lookups. A thumbnail
	 * is read from the images folder by its stored name when the file is present. Otherwise
	 * ImageSync is given that name and the full web address to fetch it.
	 */
	public class EventHighlightsAdapter extends BaseAdapter {

		Context context;
		private ArrayList<Info> datalist = null;
		private LayoutInflater inflater;

		public EventHighlightsAdapter(Context context,
				ArrayList<Info> datalist) {

			this.context = context;
			this.datalist = datalist;
			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.big_list_row, parent,
						false);
				holder = new ViewHolder();

				holder.img = (ImageView) convertView
						.findViewById(R.id.refImageId);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.details = (TextView) convertView
						.findViewById(R.id.details);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			File dir = new File("/sdcard/ORBA/Images");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (datalist.get(position).getMediaThumb() != null) {

				File file = new File(dir, datalist.get(position).getMediaThumb());
				if (file.exists()) {// show stored image

					Bitmap bitmap = decodeFile(file, 113);
					holder.img.setImageBitmap(bitmap);
					// decodeFile returns null when the file is missing or memory runs out, so the
					// placeholder image replaces the empty bitmap.
					if (bitmap == null)
						holder.img.setImageResource(R.drawable.image_placeholder);

				} else {// download image and show
					String strurl = "http://www.mall-app.example/wp-content/uploads/media/"
							+ datalist.get(position).getMediaThumb();

					// re-encode the URL so that unsafe characters are escaped
					URL url = null;
					try {
						url = new URL(strurl);
						url = new URL(url.toURI().toASCIIString());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}

					ImageSync sync = new ImageSync(context, datalist
							.get(position).getMediaThumb(), url.toString(),
							holder.img, 113);
					sync.execute();
				}
			}
			holder.name.setText(datalist.get(position).getTitle());
			holder.details.setText(datalist.get(position).getDetails());

			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView name;
			TextView details;

		}

		/**
		 * Decodes the file at a power-of-two sample size. The first pass reads only the bounds.
		 * The target is reqSize scaled by MainActivity.DENSITY_FACTOR and capped at 350, and scale
		 * doubles while halving both sides would still stay at or above the target. For example, a
		 * 1000 x 800 image with target 226 gives scale 2, since 1000/4 = 250 still fits but 800/4
		 * = 200 falls below. It returns null when the file is missing or memory runs out.
		 */
		private Bitmap decodeFile(File f, int reqSize) {
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(f), null, o);
				int REQUIRED_SIZE = (int) ((reqSize * MainActivity.DENSITY_FACTOR));
				if (REQUIRED_SIZE > 350) {
					REQUIRED_SIZE = 350;
				}

				int scale = 1;
				while (o.outWidth / scale / 2 >= REQUIRED_SIZE
						&& o.outHeight / scale / 2 >= REQUIRED_SIZE) {
					scale *= 2;
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				return BitmapFactory.decodeStream(new FileInputStream(f), null,
						o2);
			} catch (FileNotFoundException e) {
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Text-only rows showing each deal's title and period date, with recycled rows and a
	 * ViewHolder.
	 */
	public class ExclusiveDealsAdapter extends BaseAdapter {

		Context context;
		private ArrayList<Info> datalist = null;
		private LayoutInflater inflater;

		public ExclusiveDealsAdapter(Context context, ArrayList<Info> datalist) {

			this.context = context;
			this.datalist = datalist;
			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.medium_list_row, null);
				holder = new ViewHolder();

				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.details = (TextView) convertView
						.findViewById(R.id.details);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(datalist.get(position).getEd_title());
			holder.details.setText(datalist.get(position).getEd_periodDate());

			return convertView;
		}

		class ViewHolder {

			TextView name;
			TextView details;

		}

	}

	/**
	 * Photo rows hide the play icon and use the stored thumbnail name. Video rows show the play
	 * icon and use a thumbnail named after the YouTube video id.
	 */
	public class MediaGalleryAdapter extends BaseAdapter {

		Context context;
		private ArrayList<Info> datalist = null;
		private LayoutInflater inflater;

		public MediaGalleryAdapter(Context context, ArrayList<Info> datalist) {

			this.context = context;
			this.datalist = datalist;
			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.media_list_row, parent,
						false);
				holder = new ViewHolder();

				holder.img = (ImageView) convertView
						.findViewById(R.id.refImageId);
				holder.playicon = (ImageView) convertView
						.findViewById(R.id.playicon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.details = (TextView) convertView
						.findViewById(R.id.details);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			File dir = new File("/sdcard/ORBA/Images");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			if (datalist.get(position).getMediaType().equals("Photos")) {// image
				holder.playicon.setVisibility(View.GONE);
				File file = new File(dir, datalist.get(position).getMediaThumb());

				if (file.exists()) {// show stored image
					Bitmap bitmap = decodeFile(file, 113);
					holder.img.setImageBitmap(bitmap);
					if (bitmap == null)
						holder.img.setImageResource(R.drawable.image_placeholder);
				} else {// download image and show
					String url = "http://www.mall-app.example/wp-content/uploads/media/"
							+ datalist.get(position).getMediaThumb();
					ImageSync sync = new ImageSync(context, datalist.get(
							position).getMediaThumb(), url, holder.img, 113);
					sync.execute();
				}

			} else {// video
				holder.playicon.setVisibility(View.VISIBLE);
				String youtubeLink = datalist.get(position).getYouTubeLink();

				String youtubeID = null;

				// To extract YouTube video ID
				String pattern = "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";
				Pattern compiledPattern = Pattern.compile(pattern,
						Pattern.CASE_INSENSITIVE);
				// group(1) is the 11-character id captured after either the short youtu.be host or
				// a youtube.com path. The lookaheads stop it being taken from the middle of a
				// longer token or from inside an HTML anchor.
				Matcher matcher = compiledPattern.matcher(youtubeLink);
				if (matcher.find())
					youtubeID = matcher.group(1);

				// The video thumbnail is cached as the id plus .jpg, in the same folder as the
				// photo thumbnails; on a cache miss it is fetched from YouTube's thumbnail
				// service.
				File file = new File(dir, youtubeID + ".jpg");
				if (file.exists()) {// show stored image

					Bitmap bitmap = decodeFile(file, 113);
					holder.img.setImageBitmap(bitmap);
					if (bitmap == null)
						holder.img.setImageResource(R.drawable.image_placeholder);

				} else {// download image and show

					String url = "https://img.youtube.com/vi/" + youtubeID
							+ "/0.jpg";
					ImageSync sync = new ImageSync(context, youtubeID + ".jpg",
							url, holder.img, 113);
					sync.execute();
				}
			}

			holder.name.setText(datalist.get(position).getName());
			holder.details.setText(datalist.get(position).getDetails());

			return convertView;
		}

		class ViewHolder {
			ImageView img, playicon;
			TextView name;
			TextView details;
		}

		/**
		 * Uses the same sampling as the event-highlights decoder: the target is reqSize times the
		 * density factor, capped at 350, and the sample size is the largest power of two that
		 * keeps both sides at or above it.
		 */
		private Bitmap decodeFile(File f, int reqSize) {
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(f), null, o);
				BitmapFactory.decodeStream(new FileInputStream(f), null, o);
				int REQUIRED_SIZE = (int) ((reqSize * MainActivity.DENSITY_FACTOR));
				if (REQUIRED_SIZE > 350) {
					REQUIRED_SIZE = 350;
				}

				int scale = 1;
				while (o.outWidth / scale / 2 >= REQUIRED_SIZE
						&& o.outHeight / scale / 2 >= REQUIRED_SIZE) {
					scale *= 2;
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				return BitmapFactory.decodeStream(new FileInputStream(f), null,
						o2);
			} catch (FileNotFoundException e) {
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Shows the last stored carpark data at once through refreshCarparkList, then marks the list
	 * as refreshing and asks MainActivity for a new carpark sync. Pulling the list down asks
	 * again.
	 */
	public void setCarparkView(int layoutId) {
		setTitleTxt("CARPARK");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}

		View genericView = inflater.inflate(layoutId, null);
		absRootframeLayout.addView(genericView);

		ptlCarpark = (PullToRefreshListView) findViewById(R.id.pulltorefreshListView);
		ptlCarpark.setShowLastUpdatedText(true);
		ptlCarpark.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				MainActivity.instance.syncCarpark();
			}
		});

		refreshCarparkList();
		ptlCarpark.setRefreshing();
		MainActivity.instance.syncCarpark();

	}

	/**
	 * Reloads the list from Common's carpark JSON and ends the refresh spinner. It changes nothing
	 * while ptlCarpark is null, that is, before the carpark screen was built. A tap passes the
	 * row's JSON text to CarparkDetail under the key json. An empty list only shows a toast and
	 * keeps the old adapter.
	 */
	public void refreshCarparkList() {
		final ArrayList<JSONObject> arrayList = processCarpark();
		if (ptlCarpark != null) {
			ptlCarpark.onRefreshComplete();
			if (arrayList != null && arrayList.size() > 0) {
				ptlCarpark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View rowView,
							int position, long id) {
						JSONObject jsonObj = arrayList.get(position);
						String json = jsonObj.toString();
						HashMap<String, String> extras = new HashMap<String, String>();
						extras.put("json", json);
						startNewActivity(getApplicationContext(),
								CarparkDetail.class, MenuActivity.class, extras);
					}
				});
				ptlCarpark.setAdapter(new CarparkAdapter(this, arrayList));
			} else {
				Toast.makeText(getApplicationContext(), "No carpark information",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Inflates a new carpark_dynamic_row for every position, without recycling rows.
	 */
	public class CarparkAdapter extends BaseAdapter {
		Context context;
		private ArrayList<JSONObject> datalist = null;
		private LayoutInflater inflater;

		public CarparkAdapter(Context context, ArrayList<JSONObject> datalist) {

			this.context = context;

			this.datalist = datalist;

			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = inflater.inflate(R.layout.carpark_dynamic_row, null);

			TextView title = (TextView) view.findViewById(R.id.title);
			TextView lots = (TextView) view.findViewById(R.id.lots);

			JSONObject obj = datalist.get(position);

			try {
				title.setText(obj.getString("development"));

				try {
					// Set availability of parking lots
					int lotscount = Integer.parseInt(obj.getString("lots"));

					// Zero or fewer free lots shows FULL in white; for example, a lots value of -1
					// gives FULL. A value that is not a number leaves the lots text as inflated.
					if (lotscount <= 0) {
						lots.setText("FULL");
						lots.setTextColor(Color.WHITE);
					} else
						lots.setText(lotscount + "");
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * Entries may be JSON objects or strings holding JSON. Strings are parsed, and entries that
	 * fail to parse are skipped. The result is sorted by the development field with
	 * String.compareTo, which is case-sensitive.
	 */
	private ArrayList<JSONObject> processCarpark() {
		ArrayList<JSONObject> carparkList = new ArrayList<JSONObject>();

		JSONArray jsonArray = Common.getCarparkJSON();

		if (jsonArray != null) {

			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject obj;
					if (jsonArray.get(i).getClass() == String.class) {
						obj = new JSONObject(jsonArray.get(i).toString());
						carparkList.add(obj);
					} else {
						obj = (JSONObject) jsonArray.get(i);
						carparkList.add(obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		Comparator<JSONObject> comperator = new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				String valA = null, valB = null;
				try {
					valA = a.getString("development");
					valB = b.getString("development");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return valA.compareTo(valB);
			}
		};
		Collections.sort(carparkList, comperator);

		return carparkList;
	}

	/**
	 * Follows the same flow as the carpark screen: show the stored traffic data, mark the list as
	 * refreshing, and ask MainActivity for a road-information sync, again on each pull.
	 */
	public void setTrafficView(int layoutId) {
		setTitleTxt("TRAFFIC UPDATES");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}

		View genericView = inflater.inflate(layoutId, null);
		absRootframeLayout.addView(genericView);

		ptlTraffic = (PullToRefreshListView) findViewById(R.id.pulltorefreshListView);
		ptlTraffic.setShowLastUpdatedText(true);
		ptlTraffic.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				MainActivity.instance.syncRoadInfo();
			}
		});

		refreshTrafficList();
		ptlTraffic.setRefreshing();
		MainActivity.instance.syncRoadInfo();
	}

	/**
	 * Ends the refresh spinner and rebinds the list. An empty list shows a toast and keeps the old
	 * adapter, and traffic rows have no click handler.
	 */
	public void refreshTrafficList() {
		final ArrayList<JSONObject> arrayList = processTraffic();
		if (ptlTraffic != null) {
			ptlTraffic.onRefreshComplete();
			if (arrayList != null && arrayList.size() > 0) {
				ptlTraffic.setAdapter(new TrafficAdapter(this, arrayList));
			} else {
				Toast.makeText(getApplicationContext(),
						"No traffic information", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Each row shows the entry's type field as its title and the entry's title field as its
	 * summary.
	 */
	public class TrafficAdapter extends BaseAdapter {

		Context context;
		private ArrayList<JSONObject> datalist = null;
		private LayoutInflater inflater;

		public TrafficAdapter(Context context, ArrayList<JSONObject> datalist) {

			this.context = context;

			this.datalist = datalist;

			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.traffic_dynamic_row, null);

			TextView title = (TextView) view.findViewById(R.id.traffic_title);
			TextView summary = (TextView) view
					.findViewById(R.id.traffic_summary);

			JSONObject obj = datalist.get(position);

			try {
				title.setText(obj.getString("type"));
				summary.setText(obj.getString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	
	/**
	 * Uses the same object-or-string parsing as processCarpark, but keeps the source order without
	 * sorting. With no JSON it returns an empty list.
	 */
	private ArrayList<JSONObject> processTraffic() {
		ArrayList<JSONObject> trafficList = new ArrayList<JSONObject>();

		JSONArray jsonArray = Common.getTrafficJSON();
		if (jsonArray != null) {

			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject obj;
					if (jsonArray.get(i).getClass() == String.class) {
						obj = new JSONObject((String) jsonArray.get(i));
						trafficList.add(obj);
					} else {
						obj = (JSONObject) jsonArray.get(i);
						trafficList.add(obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return trafficList;
		}

		return trafficList;
	}

	/**
	 * Resolves a content_type, compared ignoring case, and a content_id into the matching database
	 * row, then opens the detail activity for that type, handing over the id through static
	 * fields. It returns true only when a row was found and an activity started. An unknown type
	 * or a missing row returns false, which is what makes launchPendingArticles stop.
	 */
	public boolean launchArticle(final HashMap<String, String> data) {
		boolean handled = true;
		String content_type = data.get("content_type");
		String content_id = data.get("content_id");
		Common.log("launchArticle : " + data.toString());
		if (content_type.equalsIgnoreCase("promotion")) {
			DBAdapter db = new DBAdapter(this, "ORBA.db");
			db.open();
			Cursor c = db.getPromotion(content_id);
			Info obj = null;
			if (c.moveToFirst()) {
				obj = new Info();
				obj.setId(c.getString(0));
				obj.setPr_Title(c.getString(1));
				obj.setPr_Details(c.getString(2));
				obj.setPr_Image(c.getString(3));
				obj.setTimestamp(c.getString(5));
				obj.setMediaThumb(c.getString(6));
			}
			c.close();
			db.close();
			if (obj != null) {
				PromotionDetails.id = obj.getId();
				startNewActivity(MenuActivity.this, PromotionDetails.class,
						MenuActivity.class);
				return handled;
			}
		} else if (content_type.equalsIgnoreCase("deal")) {
			DBAdapter db = new DBAdapter(this, "ORBA.db");
			db.open();
			Cursor c = db.getExclusive(content_id);
			Info obj = null;
			if (c.moveToFirst()) {
				obj = new Info();
				obj.setEd_id(c.getString(0));
				obj.setEd_title(c.getString(1));
				obj.setEd_descriptionHtml(c.getString(2));
				obj.setEd_description(c.getString(3));
				obj.setEd_secondaryTitle(c.getString(4));
				obj.setEd_periodDate(c.getString(5));
				obj.setEd_publishDate(c.getString(6));
				obj.setEd_createdAt(c.getString(7));
				obj.setEd_updatedAt(c.getString(8));
				obj.setEd_status(c.getString(9));
			}
			c.close();
			db.close();
			if (obj != null) {
				ExclusiveDealDetails.id = obj.getEd_id();
				startNewActivity(MenuActivity.this, ExclusiveDealDetails.class,
						MenuActivity.class);
				return handled;
			}
		} else if (content_type.equalsIgnoreCase("directory")) {
			DBAdapter db = new DBAdapter(this, "ORBA.db");
			db.open();
			Cursor c = db.getStore(content_id);
			Info obj = null;
			if (c.moveToFirst()) {
				obj = new Info();
				obj.setId(c.getString(0));
				obj.setName(c.getString(1));
				obj.setDetails(c.getString(2));
				obj.setImages(c.getString(3));
				obj.setCategory(c.getString(4));
				obj.setSubCategory(c.getString(5));
			}
			c.close();
			db.close();
			if (obj != null) {
				// Store details take the full Info, description and images as statics, the same
				// way the search result handler passes them.
				StoreDetails.infoData = obj;
				StoreDetails.description = obj.getDetails();
				StoreDetails.images = obj.getImages();
				startNewActivity(MenuActivity.this, StoreDetails.class,
						MenuActivity.class);

				return handled;
			}
		} else if (content_type.equalsIgnoreCase("tourist_info")) {
			DBAdapter db = new DBAdapter(this, "ORBA.db");
			db.open();
			Cursor c = db.getInformationById(content_id);
			Info obj = null;
			if (c.moveToFirst()) {
				obj = new Info();
				obj.setId(c.getString(0));
				obj.setPr_Title(c.getString(1));
				obj.setPr_Details(c.getString(2));
				obj.setPr_Image(c.getString(3));
				obj.setTimestamp(c.getString(5));
				obj.setMediaThumb(c.getString(6));
			}
			c.close();
			db.close();
			if (obj != null) {
				InformationDetails.id = obj.getId();
				startNewActivity(MenuActivity.this, InformationDetails.class,
						MenuActivity.class);
				return handled;
			}
		} else if (content_type.equalsIgnoreCase("event_highlight")) {
			DBAdapter db = new DBAdapter(this, "ORBA.db");
			db.open();
			Cursor c = db.getHighlights(content_id);
			Info obj = null;
			if (c.moveToFirst()) {
				obj = new Info();
				obj.setId(c.getString(0));
				obj.setTitle(c.getString(1));
				obj.setDetails(c.getString(3));
				obj.setMediaThumb(c.getString(10));
				if ((obj.getMediaThumb() != null)
						&& (obj.getMediaThumb().trim().contains(",")))
					obj.setMediaThumb(obj.getMediaThumb().split(",")[0].trim());
			}
			c.close();
			db.close();
			if (obj != null) {
				EventHighlightsDetails.id = obj.getId();
				startNewActivity(MenuActivity.this,
						EventHighlightsDetails.class, MenuActivity.class);
				return handled;
			}
		} else if (content_type.equalsIgnoreCase("event_calendar")) {
			DBAdapter db = new DBAdapter(this, "ORBA.db");
			db.open();
			Cursor c = db.getEvent(content_id);
			Info obj = null;
			if (c.moveToFirst()) {
				obj = new Info();
				obj.setId(c.getString(0));
				obj.setImageUrl(c.getString(3));
				obj.setName(c.getString(1));
				obj.setDetails(c.getString(2));
				obj.setCategory(c.getString(5));
				obj.setTimestamp(c.getString(6));
				obj.setMonthCatagory(c.getString(7));
				obj.setMediaThumb(c.getString(8));
			}
			c.close();
			db.close();
			if (obj != null) {

				EventCalendarDetails.id = obj.getId();
				startNewActivity(MenuActivity.this, EventCalendarDetails.class,
						MenuActivity.class);
				return handled;
			}
		} else if (content_type.equalsIgnoreCase("media_gallery")) {
			DBAdapter db = new DBAdapter(this, "ORBA.db");
			db.open();
			Cursor c = db.getMedia(content_id);
			Info obj = null;
			if (c.moveToFirst()) {
				obj = new Info();
				obj.setId(c.getString(0));
				obj.setName(c.getString(1));
				obj.setDetails(c.getString(3));
				obj.setYouTubeLink(c.getString(5));
				String[] imagelist = c.getString(10).split(",");
				String[] thumblist = c.getString(11).split(",");
				obj.setImageName(imagelist[0].trim());
				obj.setMediaThumb(thumblist[0]);
				obj.setMediaType(c.getString(4));
			}
			c.close();
			db.close();
			if (obj != null) {
				// Same choice as the media gallery list: Photos in any case opens the photo
				// viewer, and every other type opens the video viewer.
				if (obj.getMediaType().equalsIgnoreCase("Photos")) {
					MediaPhotoDetails.HEADER = "MEDIA GALLERY";
					MediaPhotoDetails.id = obj.getId();
					startNewActivity(MenuActivity.this,
							MediaPhotoDetails.class, MenuActivity.class);
					return handled;
				} else {
					MediaVideoDetails.HEADER = "MEDIA GALLERY";
					MediaVideoDetails.id = obj.getId();
					startNewActivity(MenuActivity.this,
							MediaVideoDetails.class, MenuActivity.class);
					return handled;
				}
			}
		}
		return false;
	}

	/**
	 * Runs the same lookup as launchArticle for the given type without opening anything. It
	 * returns true when the query yields a row, and false for an unknown type or a missing row.
	 * MessageAdapter calls it for each row to hide the arrow of messages that cannot be opened.
	 */
	public boolean itemExist(HashMap<String, String> data) {
		boolean hasKey = false;
		String content_type = data.get("content_type");
		String content_id = data.get("content_id");
		if (content_type.equalsIgnoreCase("promotion")) {
			DBAdapter db = new DBAdapter(this, "ORBA.db");
			db.open();
			Cursor c = db.getPromotion(content_id);
			hasKey = c.moveToFirst();
			c.close();
			db.close();
		} else if (content_type.equalsIgnoreCase("deal")) {
			DBAdapter db = new DBAdapter(this, "ORBA.db");
			db.open();
			Cursor c = db.getExclusive(content_id);
			hasKey = c.moveToFirst();
			c.close();
			db.close();
		} else if (content_type.equalsIgnoreCase("directory")) {
			DBAdapter db = new DBAdapter(this, "ORBA.db");
			db.open();
			Cursor c = db.getStore(content_id);
			hasKey = c.moveToFirst();
			c.close();
			db.close();
		} else if (content_type.equalsIgnoreCase("tourist_info")) {
			DBAdapter db = new DBAdapter(this, "ORBA.db");
			db.open();
			Cursor c = db.getInformationById(content_id);
			hasKey = c.moveToFirst();
			c.close();
			db.close();
		} else if (content_type.equalsIgnoreCase("event_highlight")) {
			DBAdapter db = new DBAdapter(this, "ORBA.db");
			db.open();
			Cursor c = db.getHighlights(content_id);
			hasKey = c.moveToFirst();
			c.close();
			db.close();
		} else if (content_type.equalsIgnoreCase("event_calendar")) {
			DBAdapter db = new DBAdapter(this, "ORBA.db");
			db.open();
			Cursor c = db.getEvent(content_id);
			hasKey = c.moveToFirst();
			c.close();
			db.close();
		} else if (content_type.equalsIgnoreCase("media_gallery")) {
			DBAdapter db = new DBAdapter(this, "ORBA.db");
			db.open();
			Cursor c = db.getMedia(content_id);
			hasKey = c.moveToFirst();
			c.close();
			db.close();
		}
		return hasKey;
	}
	
	/**
	 * List views of the carpark, traffic and messages screens built most recently. They stay set
	 * after the user leaves a screen, so the refresh methods keep updating the last list built.
	 */
	private PullToRefreshListView ptlCarpark;
	private PullToRefreshListView ptlTraffic;
	private PullToRefreshListView ptlMessage;
	private LinearLayout emptyMessageView;
	
	/**
	 * Lists the stored messages, then marks all messages read and refreshes the side-menu count,
	 * so the count drops to zero once this screen has been opened. Pull-to-refresh only rereads
	 * the database.
	 */
	public void setMessageView(int layoutId) {
		setTitleTxt("MESSAGES");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}

		View genericView = inflater.inflate(layoutId, null);
		absRootframeLayout.addView(genericView);

		emptyMessageView = (LinearLayout) genericView.findViewById(R.id.emptyMessageView);
		ptlMessage = (PullToRefreshListView) findViewById(R.id.pulltorefreshListView);
		ptlMessage.setShowLastUpdatedText(true);
		ptlMessage.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshMessageList();
			}
		});
		refreshMessageList();
		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();
		db.markMessagesRead();
		db.close();
		
		refreshSideMenuMessageCount();
	}

	/**
	 * Does nothing before setMessageView has run. With messages it hides the empty view and binds
	 * a new adapter, plus a click handler that passes the row's map to launchArticle. With none it
	 * shows the empty view and leaves the previous adapter in place.
	 */
	public void refreshMessageList() {
		if (ptlMessage != null){
			final ArrayList<HashMap<String, String>> arrayList = processMessage();
			ptlMessage.onRefreshComplete();
			if (arrayList != null && arrayList.size() > 0) {
				if (emptyMessageView != null) emptyMessageView.setVisibility(View.GONE);
				ptlMessage.setAdapter(new MessageAdapter(this, arrayList));
				
				ptlMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View rowView,
							int position, long id) {
						HashMap<String, String> data = arrayList.get(position);
						launchArticle(data);
					}
				});

			} else {
				if (emptyMessageView != null) emptyMessageView.setVisibility(View.VISIBLE);
			}

		}
	}
	
	/**
	 * Turns each row of getAllMessageShown into a map keyed id, content_id, content_type, message,
	 * title and date_received, the keys that launchArticle and MessageAdapter read.
	 */
	private ArrayList<HashMap<String, String>> processMessage() {
		ArrayList<HashMap<String, String>> messageList = new ArrayList<HashMap<String, String>>();

		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();
		Cursor c = db.getAllMessageShown();
		if (c.moveToFirst() && c.getCount() > 0) {
			for (int i = 0; i < c.getCount(); i++) {
				String id, content_id, content_type, message, title, date_received;
				id = c.getString(0);
				content_id = c.getString(1);
				content_type = c.getString(2);
				message = c.getString(3);
				title = c.getString(4);
				date_received = c.getString(5);
				
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("id", id);
				hash.put("content_id", content_id);
				hash.put("content_type", content_type);
				hash.put("message", message);
				hash.put("title", title);
				hash.put("date_received", date_received);
				
				messageList.add(hash);
				
				c.moveToNext();
			}
		}
		c.close();
		db.close();
		return messageList;
	}

	/**
	 * Inflates a fresh message_dynamic_row for each position and fills it with the message's
	 * title, text and received date.
	 */
	public class MessageAdapter extends BaseAdapter {
		Context context;
		private ArrayList<HashMap<String, String>> datalist = null;
		private LayoutInflater inflater;

		public MessageAdapter(Context context, ArrayList<HashMap<String, String>> datalist) {

			this.context = context;

			this.datalist = datalist;

			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = inflater.inflate(R.layout.message_dynamic_row, null);

			TextView title = (TextView) view.findViewById(R.id.message_title);
			TextView summary = (TextView) view.findViewById(R.id.message_summary);
			TextView txtDate = (TextView) view.findViewById(R.id.message_date);
			ImageView imgArrow = (ImageView) view.findViewById(R.id.message_arrow);
			
			HashMap<String, String> obj = datalist.get(position);
			
			title.setText(obj.get("title"));
			summary.setText(obj.get("message"));
			// date_received is stored in seconds and is converted to milliseconds before
			// formatting; for example, 1,000,000 s becomes 1,000,000,000 ms.
			Long date_received = Long.parseLong(obj.get("date_received")) * 1000l;
			String str_date = DateHelper.getLongDate(date_received);
			txtDate.setText(str_date);
			
			if(!itemExist(obj)) imgArrow.setVisibility(View.GONE);
			
			return view;
		}
	}
	
	/**
	 * When checkFBLogin holds, the login button and its panel are hidden and a fetch from the
	 * current time is requested. Otherwise the login button opens the Facebook session. Either way
	 * the stored posts are shown at once, and the refresh spinner runs only when logged in.
	 */
	public void setFacebookView(int layoutId) {
		setTitleTxt("Facebook Updates");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}

		View genericView = inflater.inflate(layoutId, null);
		absRootframeLayout.addView(genericView);
		
		fbLogin = (Button) findViewById(R.id.btnFBUpdatesLogin);
		fbView = (LinearLayout) findViewById(R.id.fbView);
		fbPullToList = (PullToRefreshListView) findViewById(R.id.pulltorefreshListView);
		fbPullToList.setShowLastUpdatedText(true);
		fbPullToList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				int timestamp = (int) DateHelper.getCurrentTimestamp();
				MainActivity.instance.updateFacebook(timestamp);
			}
		});

		if(checkFBLogin()){
			fbLogin.setVisibility(View.GONE);
			fbView.setVisibility(View.GONE);
			fbPullToList.setVisibility(View.VISIBLE);
			int timestamp = (int) DateHelper.getCurrentTimestamp();
			MainActivity.instance.updateFacebook(timestamp);
		}
		else{
			fbLogin.setVisibility(View.VISIBLE);
			fbView.setVisibility(View.VISIBLE);
			fbPullToList.setVisibility(View.GONE);	
			fbLogin.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onClickLogin();
			   }
			});
		}
		
		refreshFacebookList();
		if(checkFBLogin()) fbPullToList.setRefreshing();
	}
	
	/**
	 * Binds the stored posts and a click handler. The last row is the load-more placeholder while
	 * more pages exist; any other row opens FBDetails with the post's JSON under the key json. An
	 * empty list only shows a toast.
	 */
	public void refreshFacebookList() {
		final ArrayList<JSONObject> arrayList = processFacebook();
		if(fbPullToList != null){
			if(fbPullToList != null) fbPullToList.onRefreshComplete();
			if (arrayList != null && arrayList.size() > 0) {
				fbPullToList.setAdapter(new FacebookAdapter(this, arrayList));
				fbPullToList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View rowView,
							int position, long id) {
						// with more pages, the last row loads older posts
						if(MainActivity._fb_has_next && position == arrayList.size() - 1){
							// a lone placeholder has no post above it; its own empty entry has no time, so nothing loads
							JSONObject jsonObj = arrayList.get(Math.max(position - 1, 0));
							try {
								String timestamp = jsonObj.getString("created_time");
								int int_timestamp = Integer.parseInt(timestamp);
								// Scrolls back to the top and shows the spinner before requesting
								// posts older than the chosen time.
								fbPullToList.setSelection(0);
								fbPullToList.setRefreshing();
								MainActivity.instance.updateFacebook(int_timestamp);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch(NumberFormatException e){
								e.printStackTrace();
							}
						}
						else{
							JSONObject jsonObj = arrayList.get(position);
							String json = jsonObj.toString();
							HashMap<String, String> extras = new HashMap<String, String>();
							extras.put("json", json);
							startNewActivity(getApplicationContext(),
									FBDetails.class, MenuActivity.class, extras);
						}
					}
				});
			} else {
				Toast.makeText(getApplicationContext(), "No post to show",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Reads the stored posts JSON from the first column of getFacebook and keeps posts whose
	 * permalink is not empty. While MainActivity._fb_has_next is set, it appends an empty object
	 * as the load-more row. A JSON error stops the scan and keeps the posts already added.
	 */
	private ArrayList<JSONObject> processFacebook() {
		ArrayList<JSONObject> fbList = new ArrayList<JSONObject>();
		
		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();
		Cursor c = db.getFacebook();
		String json = c.getString(0);
		c.close();
		db.close();
		
		JSONObject obj;
		try {
			if(!json.isEmpty()){
				JSONArray jsonArray = new JSONArray(json);

				for (int i = 0; i < jsonArray.length(); i++) {
					obj = (JSONObject) jsonArray.get(i);
					String permalink = obj.getString("permalink");
					if(!permalink.isEmpty()) fbList.add(obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(MainActivity._fb_has_next){
			obj = new JSONObject();
			fbList.add(obj);
		}

		return fbList;
	}

	/**
	 * Rows are rebuilt on every call. A post's image comes from its attachment media and is cached
	 * in the images folder under the last segment of its path. When that file is missing,
	 * ImageSync fetches it and the row's loading indicator is shown.
	 */
	public class FacebookAdapter extends BaseAdapter {
		Context context;
		private ArrayList<JSONObject> datalist = null;
		private LayoutInflater inflater;

		public FacebookAdapter(Context context, ArrayList<JSONObject> datalist) {

			this.context = context;

			this.datalist = datalist;

			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * With more pages, the last position uses the static row layout, matching the placeholder
		 * added in processFacebook.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			if(MainActivity._fb_has_next && position == datalist.size() - 1){
				view = inflater.inflate(R.layout.fb_static_row, null);
			}
			else{
				view = inflater.inflate(R.layout.faceabook_dynamic_row, null);
				ImageView feedImage = (ImageView) view.findViewById(R.id.feedImage);
				TextView txt_created_time = (TextView) view.findViewById(R.id.created_time);
				TextView feedText = (TextView) view.findViewById(R.id.feedText);
				TextView likes = (TextView) view.findViewById(R.id.totalLikes);
				TextView comments = (TextView) view.findViewById(R.id.totalComments);

				File dir = new File("/sdcard/ORBA/Images");
				if (!dir.exists()) dir.mkdirs();
				
				JSONObject obj = datalist.get(position);
				try {
					// org.json's getJSONObject throws instead of returning null when the key is
					// absent, so a post without an attachment goes to the catch and keeps no
					// image.
					if((obj.getJSONObject("attachment")) != null){
						JSONArray media = obj.getJSONObject("attachment")
								.getJSONArray("media");
						String image = Common.getFacebookImageURLFromMedia(media);
						if(image != null && !image.equals("")){
							int lastIndex = image.lastIndexOf("/");
							String imgname = image.substring(lastIndex + 1);
							File file = new File(dir, imgname);
							try{
								if (file.exists()) {// show stored image

									Bitmap bitmap = decodeFile(new File(file.getAbsolutePath()), 300);
									feedImage.setImageBitmap(bitmap);

								} else {// download image and show
									ImageSync sync = new ImageSync(context, imgname, image, feedImage, 300);	
									sync.execute();
									view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
								}
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					feedText.setText(obj.getString("message"));
					likes.setText(obj.getJSONObject("like_info").getString("like_count"));
					comments.setText(obj.getJSONObject("comment_info").getString("comment_count"));
					String created_time = obj.getString("created_time");
					if(created_time != null && !created_time.equals("")) txt_created_time.setText(DateHelper.getLongDate(created_time));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return view;
		}
		/**
		 * Unlike the other decoders, the cap here is reqSize itself. With a density factor of 2
		 * and reqSize 300, the target stays 300 rather than 600 or 350.
		 */
		private Bitmap decodeFile(File f, int reqSize) {
			Bitmap bitmap = null;
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(f), null, o);
				int REQUIRED_SIZE = (int) ((reqSize * MainActivity.DENSITY_FACTOR));
				if (REQUIRED_SIZE > reqSize) {
					REQUIRED_SIZE = reqSize;
				}

				int scale = 1;
				while (o.outWidth / scale / 2 >= REQUIRED_SIZE
						&& o.outHeight / scale / 2 >= REQUIRED_SIZE) {
					scale *= 2;
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null,
						o2);
			} catch (FileNotFoundException e) {
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return bitmap;
		}
	}

	private Button fbLogin;
	private LinearLayout fbView;
	private PullToRefreshListView fbPullToList;

	/**
	 * Shows the cached feed straight away; pulling the list down starts InstagramAsycTask with
	 * this activity and the list.
	 */
	public void setInstagramView(int layoutId) {
		setTitleTxt("INSTAGRAM FEED");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}

		View genericView = inflater.inflate(layoutId, null);
		absRootframeLayout.addView(genericView);
		final PullToRefreshListView pullToList = (PullToRefreshListView) MenuActivity.this
				.findViewById(R.id.pulltorefreshListView);
		pullToList.setShowLastUpdatedText(true);

		final MenuActivity activity = this;

		pullToList
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						InstagramAsycTask itask = new InstagramAsycTask(
								activity, MenuActivity.this, pullToList);
						itask.execute();
					}
				});

		ArrayList<Info> arrayList = processInstaFeed();
		pullToList.setAdapter(new InstagramAdapter(this, arrayList));

	}

	/**
	 * Position 0 is the static header row showing InstagramAsycTask.MESSAGE. Other rows show the
	 * post image, profile picture, name, caption, likes and age, with both images cached under the
	 * last path segment of their URLs.
	 */
	public class InstagramAdapter extends BaseAdapter {

		Context context;
		private ArrayList<Info> datalist = null;
		private LayoutInflater inflater;

		public InstagramAdapter(Context context, ArrayList<Info> datalist) {

			this.context = context;

			this.datalist = datalist;

			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (position == 0) {
				view = inflater.inflate(R.layout.instagram_static_row, null);
				TextView instaMessage = (TextView) view
						.findViewById(R.id.instagramMessage);
				instaMessage.setText(InstagramAsycTask.MESSAGE + "");

			} else {
				view = inflater.inflate(R.layout.instagram_dynamic_row, null);
				ImageView feedImage = (ImageView) view
						.findViewById(R.id.feedImage);
				ImageView proPic = (ImageView) view
						.findViewById(R.id.proPic);
				TextView userName = (TextView) view
						.findViewById(R.id.userName);
				TextView feedText = (TextView) view.findViewById(R.id.feedText);
				TextView likes = (TextView) view.findViewById(R.id.totalLikes);
				TextView timeOfPost = (TextView) view
						.findViewById(R.id.timeOfPost);

				File dir = new File("/sdcard/ORBA/Images");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				if (datalist.get(position).getImageUrl() != null
						&& !datalist.get(position).getImageUrl().equals("")) {
					int lastIndex = datalist.get(position).getImageUrl()
							.lastIndexOf("/");
					String imgname = datalist.get(position).getImageUrl()
							.substring(lastIndex + 1);
					File file = new File(dir, imgname);
					try {
						if (file.exists()) {// show stored image

							Bitmap bitmap = decodeFile(
									new File(file.getAbsolutePath()), 301);
							feedImage.setImageBitmap(bitmap);

						} else {// download image and show

							ImageSync sync = new ImageSync(context, imgname,
									datalist.get(position).getImageUrl(),
									feedImage, 301);
							sync.execute();

						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}

				if (datalist.get(position).getProfilePictureUrl() != null
						&& !datalist.get(position).getProfilePictureUrl()
								.equals("")) {
					int lastIndex = datalist.get(position)
							.getProfilePictureUrl().lastIndexOf("/");
					String imgname = datalist.get(position)
							.getProfilePictureUrl().substring(lastIndex + 1);
					File file = new File(dir, imgname);
					try {
						if (file.exists()) {// show stored image

							Bitmap bitmap = decodeFile(
									new File(file.getAbsolutePath()), 43);
							proPic.setImageBitmap(bitmap);

						} else {// download image and show

							ImageSync sync = new ImageSync(context, imgname,
									datalist.get(position).getProfilePictureUrl(),
									proPic, 43);
							sync.execute();

						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}

				userName.setText(datalist.get(position).getUserFullName());
				feedText.setText(datalist.get(position).getCaption());
				likes.setText(datalist.get(position).getLikes());
				if (datalist.get(position).getCreatedTime() != null
						&& !datalist.get(position).getCreatedTime().equals("")) {
					long createdAt = Long.parseLong(datalist.get(position)
							.getCreatedTime());
					long now = System.currentTimeMillis() / 1000L;
					// The age in seconds is shown in the largest whole unit below the next
					// threshold, with a year counted as 365 days. For example, 5400 s shows 1 Hour
					// and 200000 s shows 2 Day.
					long difference = now - createdAt;
					if (difference < 60) {
						timeOfPost.setText(difference + " Second" + " ago");
					} else if (difference < 60 * 60) {
						timeOfPost.setText(difference / 60 + " Min" + " ago");
					} else if (difference < 60 * 60 * 24) {
						timeOfPost.setText(difference / (60 * 60) + " Hour"
								+ " ago");
					} else if (difference < 60 * 60 * 24 * 365) {
						timeOfPost.setText(difference / (60 * 60 * 24) + " Day"
								+ " ago");
					} else {
						timeOfPost.setText(difference / (60 * 60 * 24 * 365)
								+ " Year" + " ago");
					}
				}
			}

			return view;
		}

		private Bitmap decodeFile(File f, int reqSize) {
			try {

				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(f), null, o);
				int REQUIRED_SIZE = (int) ((reqSize * MainActivity.DENSITY_FACTOR));
				if (REQUIRED_SIZE > 350) {
					REQUIRED_SIZE = 350;
				}

				int scale = 1;
				while (o.outWidth / scale / 2 >= REQUIRED_SIZE
						&& o.outHeight / scale / 2 >= REQUIRED_SIZE) {
					scale *= 2;
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				return BitmapFactory.decodeStream(new FileInputStream(f), null,
						o2);
			} catch (FileNotFoundException e) {
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Reads the cached feed file whole and parses its data array into Info rows after the header
	 * placeholder. Each missing field falls back on its own: likes to 0 Likes; image, caption,
	 * time, picture and name to empty strings; and id to -1. A read failure or a top-level parse
	 * failure returns just the header row.
	 */
	private ArrayList<Info> processInstaFeed() {
		final ArrayList<Info> instaList = new ArrayList<Info>();

		// first row is the static header row
		instaList.add(new Info());

		String str = "";
		try {

			InputStream is = new BufferedInputStream(new FileInputStream(
					"/data/data/com.telroto.ORBA/ORBA/Instgram.txt"));
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			str = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			return instaList;
		}
		try {

			JSONObject json = new JSONObject(str);
			JSONArray data = json.getJSONArray("data");
			int count = 0;

			if (data != null) {
				count = data.length();
			}
			JSONObject standardResolution;
			Info obj;
			for (int i = 0; i < count; i++) {
				obj = new Info();
				JSONObject item = data.getJSONObject(i);
				try {
					JSONObject likes = item.getJSONObject("likes");
					obj.setLikes(likes.getString("count") + " Likes");
				} catch (JSONException e) {
					obj.setLikes("0 Likes");
				}
				try {
					JSONObject images = item.getJSONObject("images");
					standardResolution = images.getJSONObject("standard_resolution");
					obj.setImageUrl(standardResolution.getString("url"));
				} catch (JSONException e) {
					obj.setImageUrl("");
				}
				try {
					JSONObject caption = item.getJSONObject("caption");
					obj.setCreatedTime(caption.getString("created_time"));
					obj.setCaption(caption.getString("text"));

				} catch (JSONException e) {
					obj.setCreatedTime("");
					obj.setCaption("");
				}
				try {
					obj.setId(item.getString("id"));
				} catch (JSONException e) {
					obj.setId("-1");
				}
				try {
					JSONObject user = item.getJSONObject("user");
					obj.setProfilePictureUrl(user.getString("profile_picture"));
					obj.setUserFullName(user.getString("full_name"));
				} catch (JSONException e) {
					obj.setProfilePictureUrl("");
					obj.setUserFullName("");
				}
				instaList.add(obj);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return instaList;
		}

		return instaList;
	}

	/**
	 * The map screen is the fragment created in onCreate rather than an inflated layout.
	 */
	private void setMapView(int layoutId) {

		setTitleTxt("WALKING MAP");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}
		
		showMapView();

	}
	
	/**
	 * Tells the kept fragment to show its views, adds the fragment's view back into the cleared
	 * frame, then loads the markers with a null argument.
	 */
	public void showMapView(){
		((GoogleMapActivity) googleFragment).showViews();
		absRootframeLayout.addView(googleFragment.getView());
		
		((GoogleMapActivity) googleFragment).loadMarkers(null);
	}

	/**
	 * Builds the four subcategory lists, then makes the four toggles act as a single choice. A tap
	 * on an unchecked toggle unchecks the others, sets category to 1, 2, 3 or 4, and swaps in that
	 * list. A tap on the checked toggle re-checks it, so one toggle always stays selected. Shop is
	 * selected at the start.
	 */
	private void setStoreDirectoryView(int layoutId) {
		setTitleTxt("STORE DIRECTORY");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}

		View genericView = inflater.inflate(layoutId, null);
		absRootframeLayout.addView(genericView);

		shoplist.clear();
		dinelist.clear();
		staylist.clear();
		playlist.clear();

		shoplist = processStoreDirectory("Shop");
		dinelist = processStoreDirectory("Dine");
		staylist = processStoreDirectory("Stay");
		playlist = processStoreDirectory("Play");

		final ToggleButton shop = (ToggleButton) findViewById(R.id.shopBtn);

		final ToggleButton dine = (ToggleButton) findViewById(R.id.dineBtn);
		final ToggleButton stay = (ToggleButton) findViewById(R.id.stayBtn);
		final ToggleButton play = (ToggleButton) findViewById(R.id.playBtn);
		final ListView list = (ListView) findViewById(R.id.list);

		// The tapped subcategory and the current category number go to StoreAlphabetic under the
		// extras CateoryId and SubCateory; for example, category 2 after Dine was chosen.
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String obj = (String) list.getItemAtPosition(position);
				HashMap<String, String> extras = new HashMap<String, String>();
				extras.put("CateoryId", category + "");
				extras.put("SubCateory", obj);

				startNewActivity(getApplicationContext(),
						StoreAlphabetic.class, MenuActivity.class, extras);
			}
		});

		shop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (shop.isChecked()) {
					dine.setChecked(false);
					stay.setChecked(false);
					play.setChecked(false);
					category = 1;
					list.setAdapter(null);
					list.setAdapter(new StoreDirectoryAdapter(v.getContext(),
							shoplist));
				} else {
					shop.setChecked(true);
				}
			}
		});
		dine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dine.isChecked()) {
					shop.setChecked(false);
					stay.setChecked(false);
					play.setChecked(false);
					category = 2;
					list.setAdapter(null);
					list.setAdapter(new StoreDirectoryAdapter(v.getContext(),
							dinelist));
				} else {
					dine.setChecked(true);
				}

			}
		});
		stay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (stay.isChecked()) {
					shop.setChecked(false);
					dine.setChecked(false);
					play.setChecked(false);
					category = 3;
					list.setAdapter(null);
					list.setAdapter(new StoreDirectoryAdapter(v.getContext(),
							staylist));
				} else {
					stay.setChecked(true);
				}
			}
		});
		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (play.isChecked()) {
					shop.setChecked(false);
					dine.setChecked(false);
					stay.setChecked(false);
					category = 4;
					list.setAdapter(null);
					list.setAdapter(new StoreDirectoryAdapter(v.getContext(),
							playlist));
				} else {
					play.setChecked(true);
				}
			}
		});

		list.setAdapter(null);
		list.setAdapter(new StoreDirectoryAdapter(this, shoplist));
		shop.setChecked(true);
		category = 1;
	}

	/**
	 * Collects the distinct subcategories of stores in the given category from
	 * Common.allStoreData, matching the category ignoring case, and sorts them ignoring case.
	 */
	public ArrayList<String> processStoreDirectory(String category) {
		ArrayList<String> list;
		if (category.equalsIgnoreCase("Shop")) {
			// malls and departmental stores are always listed first
			ArrayList<String> templist = new ArrayList<String>();
			for (Info obj : Common.allStoreData) {
				if (obj.getCategory().equalsIgnoreCase(category)
						&& !obj.getSubCategory().equalsIgnoreCase("Shopping Malls")
						&& !obj.getSubCategory().equalsIgnoreCase("Departmental Stores")) {
					templist.add(obj.getSubCategory());
				}
			}
			// Example for Shop: subcategories fashion, Books, fashion and Shopping Malls give
			// Shopping Malls, Departmental Stores, Books, fashion. The two fixed names are added
			// whether or not any store uses them.
			Set<String> unique = new HashSet<String>(templist);
			List<String> uniquelist = new ArrayList<String>(unique);
			Comparator<String> comparator = new Comparator<String>() {
				public int compare(String object1, String object2) {
					return object1.compareToIgnoreCase(object2);
				}
			};
			Collections.sort(uniquelist, comparator);
			list = new ArrayList<String>();
			list.add("Shopping Malls");
			list.add("Departmental Stores");
			list.addAll(uniquelist);
			return list;
		}

		ArrayList<String> templist = new ArrayList<String>();
		for (int i = 0; i < Common.allStoreData.size(); i++) {
			if (Common.allStoreData.get(i).getCategory().equalsIgnoreCase(category)) {
				templist.add(Common.allStoreData.get(i).getSubCategory());
			}
		}
		Set<String> unique = new HashSet<String>(templist);
		list = new ArrayList<String>(unique);
		Comparator<String> comparator = new Comparator<String>() {
			public int compare(String object1, String object2) {
				return object1.compareToIgnoreCase(object2);
			}
		};
		Collections.sort(list, comparator);
		return list;
	}

	/**
	 * One small_list_row per subcategory name, inflated fresh for each position.
	 */
	public class StoreDirectoryAdapter extends BaseAdapter {
		Context context;
		private ArrayList<String> datalist = null;
		private LayoutInflater inflater;

		public StoreDirectoryAdapter(Context context, ArrayList<String> datalist) {

			this.context = context;

			this.datalist = datalist;

			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = inflater.inflate(R.layout.small_list_row, null);

			TextView txt = (TextView) view.findViewById(R.id.txt);
			txt.setText(datalist.get(position));

			return view;
		}
	}

	/**
	 * Rows come from processPromotions. A tap hands the promotion's id to PromotionDetails through
	 * its static id field.
	 */
	private void setPromotionsView(int layoutId) {
		setTitleTxt("PROMOTIONS");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}

		View genericView = inflater.inflate(layoutId, null);
		absRootframeLayout.addView(genericView);

		final ListView list = (ListView) findViewById(R.id.list);

		final ArrayList<Info> promotions = processPromotions();

		list.setAdapter(new PromotionsAdapter(this, promotions));

		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Info obj = (Info) list.getItemAtPosition(position);
				PromotionDetails.id = obj.getId();
				startNewActivity(MenuActivity.this, PromotionDetails.class,
						MenuActivity.class);
			}
		});
	}

	/**
	 * Reads promotions newer than a cut-off of 60 × 86,400 = 5,184,000 seconds before now. It then
	 * sorts them newest first by numeric timestamp; for example, timestamps 200 and 100 come out
	 * as 200, then 100.
	 */
	public ArrayList<Info> processPromotions() {

		// only promotions from the last 60 days
		long past60thdayTSInSecondsFromEpoch = System.currentTimeMillis() / 1000L - 5184000L;

		ArrayList<Info> promotions = new ArrayList<Info>();

		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();

		Info obj;
		Cursor c = db.getAllPromotion(past60thdayTSInSecondsFromEpoch);
		if (c.moveToFirst() && c.getCount() > 0) {
			for (int i = 0; i < c.getCount(); i++) {

				obj = new Info();
				obj.setId(c.getString(0));
				obj.setPr_Title(c.getString(1));
				obj.setPr_Details(c.getString(2));
				obj.setPr_Image(c.getString(3));
				obj.setTimestamp(c.getString(5));
				obj.setMediaThumb(c.getString(6));
				promotions.add(obj);
				c.moveToNext();

			}

		}
		c.close();
		db.close();

		Comparator<Info> comperator = new Comparator<Info>() {
			public int compare(Info object1, Info object2) {
				return (Long.parseLong(object1.getTimestamp()) < Long
						.parseLong(object2.getTimestamp())) ? 1 : (Long
						.parseLong(object1.getTimestamp()) > Long
						.parseLong(object2.getTimestamp())) ? -1 : 0;
			}
		};
		Collections.sort(promotions, comperator);

		return promotions;
	}

	/** The first paragraph of a list row's details; details without a paragraph are shown whole. */
	static String firstParagraph(String details) {
		// Cuts from the first <p> through the first </p>, with the + 4 keeping the closing tag;
		// for example, <p>A</p><p>B</p> gives <p>A</p>.
		if (details.contains("<p>") && details.contains("</p>"))
			return details.substring(details.indexOf("<p>"), details.indexOf("</p>") + 4);
		return details;
	}

	/**
	 * The thumbnail file name is the last path segment of the stored thumbnail URL. It names the
	 * cache file, and together with the full URL it is passed to ImageSync when the file is
	 * missing.
	 */
	public class PromotionsAdapter extends BaseAdapter {

		Context context;
		private ArrayList<Info> datalist = null;
		private LayoutInflater inflater;

		public PromotionsAdapter(Context context, ArrayList<Info> datalist) {

			this.context = context;
			this.datalist = datalist;
			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.big_list_row, parent,
						false);
				holder = new ViewHolder();

				holder.img = (ImageView) convertView
						.findViewById(R.id.refImageId);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.details = (TextView) convertView
						.findViewById(R.id.details);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String imagename = null;
			if (datalist.get(position).getMediaThumb() != null) {
				int lastIndex = datalist.get(position).getMediaThumb()
						.lastIndexOf("/");
				imagename = datalist.get(position).getMediaThumb()
						.substring(lastIndex + 1);
			}

			File dir = new File("/sdcard/ORBA/Images");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			if (imagename != null) {
				File file = new File(dir, imagename);
				if (file.exists()) {// show stored image

					Bitmap bitmap = decodeFile(new File(file.getAbsolutePath()), 113);
					holder.img.setImageBitmap(bitmap);
					if (bitmap == null)
						holder.img.setImageResource(R.drawable.image_placeholder);

				} else {// download image and show
					ImageSync sync = new ImageSync(context, imagename, datalist
							.get(position).getMediaThumb(), holder.img, 113);
					sync.execute();
				}
			}

			holder.name.setText(datalist.get(position).getPr_Title());
			String substring = firstParagraph(datalist.get(position).getPr_Details());

			// Html.fromHtml renders the paragraph markup as styled text instead of showing the
			// tags.
			holder.details.setText(Html.fromHtml(substring));

			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView name;
			TextView details;

		}
		private Bitmap decodeFile(File f, int reqSize) {
			try {

				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(f), null, o);
				int REQUIRED_SIZE = (int) ((reqSize * MainActivity.DENSITY_FACTOR));
				if (REQUIRED_SIZE > 350) {
					REQUIRED_SIZE = 350;
				}

				int scale = 1;
				while (o.outWidth / scale / 2 >= REQUIRED_SIZE
						&& o.outHeight / scale / 2 >= REQUIRED_SIZE) {
					scale *= 2;
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				return BitmapFactory.decodeStream(new FileInputStream(f), null,
						o2);
			} catch (FileNotFoundException e) {
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Month title rows have row type 1 and ignore taps; event rows open EventCalendarDetails with
	 * the event's id.
	 */
	private void setEventCalendarView(int layoutId) {
		setTitleTxt("EVENT CALENDAR");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}

		View genericView = inflater.inflate(layoutId, null);
		absRootframeLayout.addView(genericView);


		final ListView list = (ListView) findViewById(R.id.list);

		final ArrayList<Info> ec = processEventCalendar();

		list.setAdapter(new EventCalendarAdapter(this, ec));

		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Info obj = (Info) list.getItemAtPosition(position);
				if (obj.getRowType() != 1) {
					EventCalendarDetails.id = obj.getId();
					startNewActivity(MenuActivity.this,
							EventCalendarDetails.class, MenuActivity.class);
				}
			}
		});
	}

	/**
	 * When there are events from the last 180 days (15,552,000 seconds), it reads the distinct
	 * months and sorts both the months and the events newest first. It then emits each month's
	 * title row followed by that month's events. Months are matched against each event's month
	 * category ignoring case, and an event whose month has no title row does not appear. For
	 * example, months April and March give April, its events, March, its events.
	 */
	public ArrayList<Info> processEventCalendar() {

		// only events from the last 180 days
		long past6MonthsTSInSecondsFromEpoch = System.currentTimeMillis() / 1000L - 15552000L;

		ArrayList<Info> ec = new ArrayList<Info>();

		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();

		Cursor c = db.getAllEvents(past6MonthsTSInSecondsFromEpoch);
		if (c.moveToFirst() && c.getCount() > 0) {

			// month headers, newest first
			ArrayList<Info> category = new ArrayList<Info>();
			Cursor c1 = db.getDistinctEventsMonth(past6MonthsTSInSecondsFromEpoch);
			if (c1.moveToFirst() && c1.getCount() > 0) {
				for (int i = 0; i < c1.getCount(); i++) {
					Info obj = new Info();
					obj.setCategory(c1.getString(0));
					obj.setTimestamp(c1.getString(1));
					category.add(obj);
					c1.moveToNext();
				}
				Comparator<Info> comperator = new Comparator<Info>() {
					public int compare(Info object1, Info object2) {
						return (Long.parseLong(object1.getTimestamp()) < Long
								.parseLong(object2.getTimestamp())) ? 1 : (Long
								.parseLong(object1.getTimestamp()) > Long
								.parseLong(object2.getTimestamp())) ? -1 : 0;
					}
				};
				Collections.sort(category, comperator);
			}
			c1.close();

			ArrayList<Info> dataList = new ArrayList<Info>();
			for (int i = 0; i < c.getCount(); i++) {
				Info obj = new Info();
				obj.setId(c.getString(0));
				obj.setImageUrl(c.getString(3));
				obj.setName(c.getString(1));
				obj.setDetails(c.getString(2));
				obj.setCategory(c.getString(5));
				obj.setTimestamp(c.getString(6));
				obj.setMonthCatagory(c.getString(7));
				obj.setMediaThumb(c.getString(8));
				dataList.add(obj);
				c.moveToNext();
			}

			Comparator<Info> comperator = new Comparator<Info>() {
				public int compare(Info object1, Info object2) {
					return (Long.parseLong(object1.getTimestamp()) < Long
							.parseLong(object2.getTimestamp())) ? 1 : (Long
							.parseLong(object1.getTimestamp()) > Long
							.parseLong(object2.getTimestamp())) ? -1 : 0;
				}
			};
			Collections.sort(dataList, comperator);

			// a title row (type 1) per month followed by its events (type 2)
			for (int i = 0; i < category.size(); i++) {
				Info info = new Info();
				info.setRowType(1);
				info.setTitle(category.get(i).getCategory());
				ec.add(info);
				for (int j = 0; j < dataList.size(); j++) {
					if (category.get(i).getCategory()
							.equalsIgnoreCase(dataList.get(j).getMonthCatagory())) {
						Info info1 = new Info();
						info1.setRowType(2);
						info1.setId(dataList.get(j).getId());
						info1.setName(dataList.get(j).getName());
						info1.setDetails(dataList.get(j).getDetails());
						info1.setImageUrl(dataList.get(j).getImageUrl());
						info1.setMediaThumb(dataList.get(j).getMediaThumb());
						ec.add(info1);
					}
				}
			}
		}
		c.close();
		db.close();
		return ec;
	}

	/**
	 * A type-1 row inflates the date title layout. Any other row inflates big_list_row with a
	 * cached or downloaded thumbnail and the first paragraph of its details.
	 */
	public class EventCalendarAdapter extends BaseAdapter {

		Context context;
		private ArrayList<Info> datalist = null;
		private LayoutInflater inflater;

		public EventCalendarAdapter(Context context, ArrayList<Info> datalist) {

			this.context = context;
			this.datalist = datalist;
			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view;

			if (datalist.get(position).getRowType() == 1) {// Title

				view = inflater.inflate(R.layout.title_date_layout, null);

				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(datalist.get(position).getTitle());

			} else {// details

				view = inflater.inflate(R.layout.big_list_row, parent, false);

				String imagename = null;

				ImageView img = (ImageView) view.findViewById(R.id.refImageId);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView details = (TextView) view.findViewById(R.id.details);

				if (datalist.get(position).getMediaThumb() != null) {

					int lastIndex = datalist.get(position).getMediaThumb()
							.lastIndexOf("/");
					imagename = datalist.get(position).getMediaThumb()
							.substring(lastIndex + 1);
				}

				File dir = new File("/sdcard/ORBA/Images");
				if (!dir.exists()) {
					dir.mkdirs();
				}

				if (imagename != null) {
					File file = new File(dir, imagename);
					if (file.exists()) {// show stored image

						Bitmap bitmap = decodeFile(new File(file
								.getAbsolutePath()), 113);
						img.setImageBitmap(bitmap);
						if (bitmap == null)
							img.setImageResource(R.drawable.image_placeholder);

					} else {// download image and show
						ImageSync sync = new ImageSync(context, imagename, datalist
								.get(position).getMediaThumb(), img, 113);
						sync.execute();
					}
				}

				name.setText(datalist.get(position).getName());
				String substring = firstParagraph(datalist.get(position).getDetails());

				details.setText(Html.fromHtml(substring));
			}

			return view;
		}
		private Bitmap decodeFile(File f, int reqSize) {
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(f), null, o);
				int REQUIRED_SIZE = (int) ((reqSize * MainActivity.DENSITY_FACTOR));
				if (REQUIRED_SIZE > 350) {
					REQUIRED_SIZE = 350;
				}

				int scale = 1;
				while (o.outWidth / scale / 2 >= REQUIRED_SIZE
						&& o.outHeight / scale / 2 >= REQUIRED_SIZE) {
					scale *= 2;
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				return BitmapFactory.decodeStream(new FileInputStream(f), null,
						o2);
			} catch (FileNotFoundException e) {
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Uses the same row layout, ViewHolder and thumbnail caching as PromotionsAdapter, showing
	 * each entry's title and the first paragraph of its details.
	 */
	public class InformationAdapter extends BaseAdapter {

		Context context;
		private ArrayList<Info> datalist = null;
		private LayoutInflater inflater;

		public InformationAdapter(Context context, ArrayList<Info> datalist) {

			this.context = context;
			this.datalist = datalist;
			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.big_list_row, parent,
						false);
				holder = new ViewHolder();

				holder.img = (ImageView) convertView
						.findViewById(R.id.refImageId);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.details = (TextView) convertView
						.findViewById(R.id.details);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String imagename = null;
			if (datalist.get(position).getMediaThumb() != null) {
				int lastIndex = datalist.get(position).getMediaThumb()
						.lastIndexOf("/");
				imagename = datalist.get(position).getMediaThumb()
						.substring(lastIndex + 1);
			}

			File dir = new File("/sdcard/ORBA/Images");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			if (imagename != null) {
				File file = new File(dir, imagename);
				if (file.exists()) {// show stored image
					Bitmap bitmap = decodeFile(new File(file.getAbsolutePath()), 113);
					holder.img.setImageBitmap(bitmap);
					if (bitmap == null)
						holder.img.setImageResource(R.drawable.image_placeholder);
				} else {// download image and show

					ImageSync sync = new ImageSync(context, imagename, datalist
							.get(position).getMediaThumb(), holder.img, 113);
					sync.execute();

				}
			}
			holder.name.setText(datalist.get(position).getPr_Title());
			String substring = "NULL";

			try {
				substring = datalist
						.get(position)
						.getPr_Details()
						.substring(
								datalist.get(position).getPr_Details()
										.indexOf("<p>"),
								datalist.get(position).getPr_Details()
										.indexOf("</p>") + 4);

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (StringIndexOutOfBoundsException ec) {
				ec.printStackTrace();
			}

			holder.details.setText(Html.fromHtml(substring));

			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView name;
			TextView details;

		}
		private Bitmap decodeFile(File f, int reqSize) {
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(f), null, o);
				int REQUIRED_SIZE = (int) ((reqSize * MainActivity.DENSITY_FACTOR));
				if (REQUIRED_SIZE > 350) {
					REQUIRED_SIZE = 350;
				}

				int scale = 1;
				while (o.outWidth / scale / 2 >= REQUIRED_SIZE
						&& o.outHeight / scale / 2 >= REQUIRED_SIZE) {
					scale *= 2;
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				return BitmapFactory.decodeStream(new FileInputStream(f), null,
						o2);
			} catch (FileNotFoundException e) {
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Rows come from processInformation. A tap hands the entry's id to InformationDetails through
	 * its static id field.
	 */
	private void setInformationView(int layoutId) {
		setTitleTxt("TOURIST INFO & PRIVILEGES");

		if (absRootframeLayout.getChildCount() > 0) {
			absRootframeLayout.removeAllViews();
		}

		View genericView = inflater.inflate(layoutId, null);
		absRootframeLayout.addView(genericView);

		final ListView list = (ListView) findViewById(R.id.list);

		final ArrayList<Info> informationList = processInformation();

		list.setAdapter(new InformationAdapter(this, informationList));

		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Info obj = (Info) list.getItemAtPosition(position);
				InformationDetails.id = obj.getId();
				startNewActivity(MenuActivity.this, InformationDetails.class, MenuActivity.class);
			}
		});
	}

	/**
	 * Unlike promotions, every information row is read with no age limit, then sorted newest first
	 * by timestamp.
	 */
	public ArrayList<Info> processInformation() {

		ArrayList<Info> informationList = new ArrayList<Info>();

		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();

		Info obj;
		Cursor c = db.getAllInformation();
		if (c.moveToFirst() && c.getCount() > 0) {
			for (int i = 0; i < c.getCount(); i++) {

				obj = new Info();
				obj.setId(c.getString(0));
				obj.setPr_Title(c.getString(1));
				obj.setPr_Details(c.getString(2));
				obj.setPr_Image(c.getString(3));
				obj.setTimestamp(c.getString(5));
				obj.setMediaThumb(c.getString(6));
				informationList.add(obj);
				c.moveToNext();

			}

		}
		c.close();
		db.close();

		Comparator<Info> comperator = new Comparator<Info>() {
			public int compare(Info object1, Info object2) {
				return (Long.parseLong(object1.getTimestamp()) < Long
						.parseLong(object2.getTimestamp())) ? 1 : (Long
						.parseLong(object1.getTimestamp()) > Long
						.parseLong(object2.getTimestamp())) ? -1 : 0;
			}
		};
		Collections.sort(informationList, comperator);

		return informationList;
	}

	/**
	 * Back steps out one level at a time: hide open search results, then close the menu, then
	 * return to the welcome screen. Only from the welcome screen does it finish the activity.
	 * Returning true consumes every key-up, whether it is back or not.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if ((event.getAction() == KeyEvent.ACTION_UP)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {

			if (slidingMenu.isMenuShowing()
					&& searchResultLayout.getVisibility() == View.VISIBLE) {
				searchResultLayout.setVisibility(View.GONE);
			} else if (slidingMenu.isMenuShowing()) {
				slidingMenu.toggle();
			} else {

				if (!slidingMenu.isMenuShowing()) {

					if (headerTxt.getText().toString().equalsIgnoreCase(
							"WELCOME")) {
						finish();
					} else {
						setTitleTxt("WELCOME");
						slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
						setWelcomeView(R.layout.welcome);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Attaches statusCallback to the active session while the activity is started (onStop detaches
	 * it), and asks MainActivity to resync on every start.
	 */
	@Override
	public void onStart() {
		super.onStart();

		Session.getActiveSession().addCallback(statusCallback);
		
		MainActivity.instance.ReSync();

	}

	@Override
	public void onStop() {
		super.onStop();

		Session.getActiveSession().removeCallback(statusCallback);
	}

	/**
	 * Forwards each activity result to the active Facebook session so a login started from here
	 * can finish opening.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	/**
	 * Saves the active session into the bundle so its state survives the activity being recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	/**
	 * On OPENED, a Facebook screen that has already been built switches from the login panel to
	 * the feed and requests posts from now. fb_login is then stored as true, which checkFBLogin
	 * requires. The settings button is restyled only once initSettings has found it.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {

			if (state == SessionState.OPENED) {
				Common.log("Login");
				if (fbLogin != null && fbPullToList != null){
					fbLogin.setVisibility(View.GONE);
					fbView.setVisibility(View.GONE);
					fbPullToList.setVisibility(View.VISIBLE);
					int timestamp = (int) DateHelper.getCurrentTimestamp();
					MainActivity.instance.updateFacebook(timestamp);
				}
				mSharedPreferences.edit().putBoolean("fb_login", true).commit();
			}

			if (btnFacebook != null) {
				if (state == SessionState.OPENED) {
					onFB();

				}
			}

		}
	}

	/**
	 * Binds the settings screen: it styles the Facebook and Twitter buttons by their current login
	 * state, finishes a Twitter redirect carried by the launch intent, and wires the three
	 * buttons.
	 */
	public void initSettings() {

		// Permits all operations on this thread on API levels above Froyo, so the blocking Twitter
		// token call below can run on the main thread without StrictMode objecting.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		btnEmail = (Button) findViewById(R.id.btnEmail);
		btnTwitter = (Button) findViewById(R.id.btnTwitter);
		btnFacebook = (Button) findViewById(R.id.btnFacebook);

		// Login/Logout state of Facebook and Twitter
		if (checkFBLogin())
			onFB();
		else
			offFB();

		if (isConnected()) {
			onTweet();
		} else
			offTweet();

		if (instance != null)
			instance = this;
		Uri uri = getIntent().getData();

		// Handles the OAuth redirect when the activity was started with it; onNewIntent handles
		// the same redirect when it is delivered to a running instance.
		if (uri != null && uri.toString().startsWith("oauth://menuview")) {
			String verifier = uri.getQueryParameter("oauth_verifier");
			try {

				AccessToken accessToken = twitter.getOAuthAccessToken(
						requestToken, verifier);

				Editor e = mSharedPreferences.edit();
				e.putString("oauth_token", accessToken.getToken());
				e.putString("oauth_token_secret", accessToken
						.getTokenSecret());
				e.commit();

			} catch (Exception e) {
				Common.log(e.getMessage());
			}

		}

		btnEmail.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				String aEmailList[] = { "support@mall-app.example" };
				emailIntent.setType("text/html");
				emailIntent
						.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						"@Mall Feedback (Android)");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(emailIntent, "Send Email"));
			}
		});

		// The Twitter button toggles. Without a stored token it starts OAuth; with one it forgets
		// the token and restyles the button as logged out.
		btnTwitter.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				if (isConnected() == false) {
					askOAuth();
				} else {
					disconnectTwitter();
					offTweet();
				}

			}

		});

		btnFacebook.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (checkFBLogin() == false) {
					onClickLogin();
				} else
					logoutFB();
			}

		});

	}

	/**
	 * Closes the session and clears its token if it is still open, stores fb_login as false,
	 * restyles the button and detaches statusCallback.
	 */
	private void logoutFB(){
		Session session = Session.getActiveSession();
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
		mSharedPreferences.edit().putBoolean("fb_login", false).commit();
		offFB();
		session.removeCallback(statusCallback);
	}
	
	/**
	 * A session that is neither opened nor closed, such as one just created, is opened for reading
	 * in place. Otherwise openActiveSession, with allowLoginUI true, makes and opens a new active
	 * session and shows the login UI if needed.
	 */
	private void onClickLogin() {
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this)
					.setCallback(statusCallback));
		} else {
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	/**
	 * Logged in means both a session that is not closed and fb_login set to true in the
	 * preferences; if either is missing it returns false.
	 */
	private boolean checkFBLogin() {
		Session session = Session.getActiveSession();
		if (session.isClosed() == true)
			return false;
		else {
			if (mSharedPreferences.getBoolean("fb_login", false) == false) {
				return false;
			} else {
				return true;
			}
		}
	}

	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Creates the Twitter client from Common's consumer key and secret and gets a request token
	 * bound to the callback URI that onNewIntent matches. It then opens VotingFormCallBack with
	 * the authentication URL under the extra uri. The client and token are kept static for the
	 * callback; on a TwitterException the error is printed and nothing opens.
	 */
	private void askOAuth() {

		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey(Common.CONSUMER_KEY);
		configurationBuilder.setOAuthConsumerSecret(Common.CONSUMER_SECRET);
		Configuration configuration = configurationBuilder.build();

		twitter = new TwitterFactory(configuration).getInstance();
		try {
			requestToken = twitter
					.getOAuthRequestToken("oauth://menuview");

			Intent intent = new Intent(this, VotingFormCallBack.class);
			intent.putExtra(
					"uri",
					requestToken.getAuthenticationURL());
			startActivity(intent);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A stored oauth_token alone counts as connected; the secret is not checked.
	 */
	private boolean isConnected() {
		return mSharedPreferences.getString("oauth_token", null) != null;
	}

	/**
	 * Removes both token entries, so isConnected returns false afterwards.
	 */
	private void disconnectTwitter() {

		Editor editor = mSharedPreferences.edit();
		editor.remove("oauth_token");
		editor.remove("oauth_token_secret");
		editor.commit();

	}

	/**
	 * offTweet, onTweet, offFB and onFB only restyle the settings buttons, so they rely on
	 * initSettings having looked those buttons up.
	 */
	public void offTweet() {
		btnTwitter.setBackgroundColor(0xff898989);
		btnTwitter.setText("Login Twitter");
	}

	public void onTweet() {
		btnTwitter.setBackgroundColor(0xff00abee);
		btnTwitter.setText("Logout Twitter");
	}

	public void offFB() {
		btnFacebook.setBackgroundColor(0xff898989);
		btnFacebook.setText("Login Facebook");
	}

	public void onFB() {
		btnFacebook.setBackgroundColor(0xff3c5a95);
		btnFacebook.setText("Logout Facebook");
	}

	/**
	 * Runs Common.loadAllStore on a background thread through doInBackground, logging when it
	 * starts and when onPostExecute reports the end.
	 */
	public class LoadAllStores extends AsyncTask<URL, Integer, Long> {
		Activity activity;

		public LoadAllStores(Activity a) {
			activity = a;
		}

		@Override
		protected Long doInBackground(URL... urls) {
			Log.e("Load XML", "Load All Stores start");
			Common.loadAllStore(activity);
			return null;
		}

		public void onProgressUpdate(String... args) {
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Long result) {
			Log.e("Load XML", "Load All Stores End");
		}
	}

}
