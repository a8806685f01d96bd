/*
 * Checks the Instagram feed, Facebook updates and details, and the Settings buttons by driving
 * MenuActivity under Robolectric. Facebook tests log in first through loggedInFacebook, which
 * waits for the list adapter to be replaced and for two token-bearing FQL queries. Results are
 * read from list adapters, from HTML loaded into WebViews, from the app's SQLite store through
 * DBAdapter, and from the stub server's request LOG, which fql() and count() filter. The active
 * Facebook session is cleared before and after each test, so no login state passes between them.
 */
package com.telroto.ORBA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.Session;

import stubs.StubServers;

/** The Instagram feed, Facebook updates with FBDetails, and the Settings screen's three buttons. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	@Before
	@After
	public void freshSession() {
		// the stand-in keeps the active session statically; each test starts (and leaves) as a new user
		Session.setActiveSession(null);
	}

	/**
	 * After this, a pull must send exactly one more tag request and rebuild the same eight rows.
	 */
	@Test
	public void instagramListShowsEventMessageThenPostsAndPullFetchesAgain() {
		MenuActivity menu = AppHost.startApp();
		menu.findViewById(R.id.instagramFeedLayout).performClick();
		PullToRefreshListView list = (PullToRefreshListView) menu.findViewById(R.id.pulltorefreshListView);
		ListAdapter a = list.getAdapter();
		// the message row, then seven posts, one of them without an id
		assertEquals(8, a.getCount());
		assertEquals("Share your Orchard Road look on Instagram with #fashionstepsout",
				text(a.getView(0, null, list), R.id.instagramMessage));
		View row = a.getView(1, null, list);
		assertEquals("Wei Ling Tan", text(row, R.id.userName));
		assertEquals("Snow at the mall #fashionstepsout #xmas", text(row, R.id.feedText));
		assertEquals("58 Likes", text(row, R.id.totalLikes));
		// Post times read as a number followed by "Year ago"; the actual text is the message if
		// the match fails.
		assertTrue(text(row, R.id.timeOfPost), text(row, R.id.timeOfPost).matches("\\d+ Year ago"));
		ImageView image = (ImageView) row.findViewById(R.id.feedImage), avatar = (ImageView) row.findViewById(R.id.proPic);
		// Images load in the background; the wait needs both the post image and the avatar drawn
		// before the cached files are checked.
		AppHost.waitFor(() -> image.getDrawable() != null && avatar.getDrawable() != null, 20000);
		assertTrue(new File("/sdcard/ORBA/Images/ig06.jpg").exists() && new File("/sdcard/ORBA/Images/u2.jpg").exists());

		// Tag requests are counted before the pull so one new request can be told apart.
		int fetches = count("GET api.instagram.com /v1/tags/fashionstepsout/media/recent");
		AppHost.pull(list);
		AppHost.waitFor(() -> !list.isRefreshing(), 20000);
		assertEquals(fetches + 1, count("GET api.instagram.com /v1/tags/fashionstepsout/media/recent"));
		PullToRefreshListView again = (PullToRefreshListView) menu.findViewById(R.id.pulltorefreshListView);
		// Eight rows again, so the pull replaces the list instead of adding to it.
		assertEquals(8, again.getAdapter().getCount());
	}

	@Test
	public void facebookLoginShowsPostsNewestFirstAndLoadMoreOnlyWhileOlderPostsExist() throws Exception {
		MenuActivity menu = AppHost.startApp();
		menu.findViewById(R.id.fbLayout).performClick();
		View login = menu.findViewById(R.id.btnFBUpdatesLogin);
		PullToRefreshListView list = (PullToRefreshListView) menu.findViewById(R.id.pulltorefreshListView);
		// Before login the login button and fbView show while the list stays hidden.
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.fbView).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		ListAdapter before = list.getAdapter();
		// Counts token-bearing FQL queries already sent, so the wait below sees the two new ones.
		int sent = fql("access_token=");
		login.performClick();
		// the page's posts, then the probe for older ones
		AppHost.waitFor(() -> list.getAdapter() != before && fql("access_token=") >= sent + 2, 20000);
		assertEquals(View.GONE, login.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		// 20 newest posts, one without permalink dropped, then the "load more" row
		ListAdapter a = list.getAdapter();
		assertEquals(20, a.getCount());
		View first = a.getView(0, null, list);
		assertEquals("Christmas on A Great Street starts this weekend!", text(first, R.id.feedText));
		assertEquals("0", text(first, R.id.totalLikes));
		assertEquals("3", text(first, R.id.totalComments));
		// Expects the date formatted by DateHelper.getLongDate from the post's created_time.
		assertEquals(utils.DateHelper.getLongDate("1386000000"), text(first, R.id.created_time));
		assertEquals("Catch the light-up parade along Orchard Road tonight.", text(a.getView(1, null, list), R.id.feedText));
		assertEquals("Spend & Redeem with MasterCard this month.", text(a.getView(18, null, list), R.id.feedText));
		// The last row is a bare TextView reading "Load more", not a post row.
		assertEquals("Load more", ((TextView) a.getView(19, null, list)).getText().toString());

		// Both parts are URL-encoded "created_time <" clauses: the first pages back from the last
		// post shown, the second probes back from the oldest post on the next page.
		int page = fql("created_time+%3C+1385179200+"), probe = fql("created_time+%3C+1384963200+");
		list.performItemClick(a.getView(19, null, list), 19, 19);
		// posts before the last one shown, then the probe before the oldest of those
		AppHost.waitFor(() -> list.getAdapter() != a && fql("created_time+%3C+1384963200+") > probe, 20000);
		// Exactly one page query was sent for the click.
		assertEquals(page + 1, fql("created_time+%3C+1385179200+"));
		// the five oldest posts, and nothing older: no "load more" row
		ListAdapter older = list.getAdapter();
		// Five rows and no load-more row, because the probe found nothing older.
		assertEquals(5, older.getCount());
		assertEquals("Countdown to Christmas: 30 days to go.", text(older.getView(0, null, list), R.id.feedText));
		assertEquals("Welcome to the official page of A Great Street!", text(older.getView(4, null, list), R.id.feedText));
	}

	/**
	 * The first post's details page is built from the stored post and its fetched comments, and a
	 * start of the page's own URL opens the post's permalink in a viewer.
	 */
	@Test
	public void facebookPostOpensDetailsWithCommentsStoredAndPermalink() throws Exception {
		MenuActivity menu = loggedInFacebook();
		FBDetails details = openFirstPost(menu);
		WebView web = (WebView) details.findViewById(R.id.webView);
		// Comments arrive after the page first loads, so the test waits for a commenter's name in
		// the HTML.
		AppHost.waitFor(() -> html(web).contains("Amelia Lim"), 20000);
		String html = html(web);
		assertTrue(html.contains("<img src=\"https://www.mall-app.example/fb/fb10001_s.jpg\""));
		assertTrue(html.contains("<p>Christmas on A Great Street starts this weekend!</p>"));
		assertTrue(html.contains("Likes: 0 &middot; Comments: 3"));
		assertTrue(html.contains(utils.DateHelper.getLongDate("1386000000")));
		assertTrue(html.contains("<b>Daniel Ong</b>") && html.contains("Can&#39;t wait!") && html.contains("See you there"));
		assertTrue(html.contains("https://www.mall-app.example/fb/p200003.jpg"));
		// The fetched comments are also stored in the database under the post id.
		assertTrue(stored(details, "120640447957850_10001").contains("\"fromid\":\"200002\""));

		// Fires the page-start callback for the details page itself with facebook=1, which makes
		// the activity start ACTION_VIEW.
		shadowOf(web).getWebViewClient().onPageStarted(web, "file:///android_asset/fbdetails.html?facebook=1", null);
		Intent view = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.facebook.com/atgreatstreet/posts/10001", view.getDataString());

		// a text-only post (10005) still fills in its text, counts and date
		PullToRefreshListView list = (PullToRefreshListView) menu.findViewById(R.id.pulltorefreshListView);
		// Row 4 holds post 10005, which has no image.
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		html = html((WebView) AppHost.follow(menu, FBDetails.class).findViewById(R.id.webView));
		assertTrue(html.contains("<p>Late-night shopping till 11 pm every Friday in December.</p>"));
		assertTrue(html.contains("Likes: 28 &middot; Comments: 0"));
		// No "###" may survive anywhere in the HTML, or the HTML itself is shown on failure.
		assertTrue(html, !html.contains("###"));
	}

	/**
	 * The proxy change is global, so the finally block restores the normal selector even if an
	 * assert fails.
	 */
	@Test
	public void commentsComeFromTheStoredReplyWhenTheFetchFails() throws Exception {
		MenuActivity menu = loggedInFacebook();
		ProxySelector normal = ProxySelector.getDefault();
		try {
			FBDetails online = openFirstPost(menu);
			// The first, online open must have stored the comments before the fetch is cut off.
			AppHost.waitFor(() -> stored(online, "120640447957850_10001") != null, 20000);

			// offline: the Graph API cannot be reached, the page keeps the stored comments
			ProxySelector.setDefault(deadGraphApi(normal));
			// The offline fetch never reaches the stub server, so this count must stay the same.
			int fetches = count("GET graph.facebook.com /fql");
			FBDetails again = openFirstPost(menu);
			// The failure is only visible as a ConnectException logged under the ORBA tag, so the
			// test waits for that log line.
			AppHost.waitFor(() -> ShadowLog.getLogsForTag("ORBA").stream().anyMatch(l -> l.msg.contains("ConnectException")), 20000);
			WebView web = (WebView) again.findViewById(R.id.webView);
			assertTrue(html(web).contains("<b>Amelia Lim</b>"));
			assertTrue(html(web).contains("See you there"));
			assertEquals(fetches, count("GET graph.facebook.com /fql"));
		} finally {
			ProxySelector.setDefault(normal);
		}
	}

	/**
	 * The email button wraps an ACTION_SEND in a chooser, with the support address and subject in
	 * its extras.
	 */
	@Test
	public void settingsEmailOpensChooserForSupport() {
		MenuActivity menu = AppHost.startApp();
		menu.findViewById(R.id.settingLayout).performClick();
		menu.findViewById(R.id.btnEmail).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "support@mall-app.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("@Mall Feedback (Android)", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/**
	 * Login runs the OAuth redirect through VotingFormCallBack and returns to the menu with a new
	 * intent; logout removes the stored token.
	 */
	@Test
	public void settingsTwitterLogsInThroughCallbackAndOut() throws Exception {
		MenuActivity menu = AppHost.startApp();
		menu.findViewById(R.id.settingLayout).performClick();
		Button twitter = (Button) menu.findViewById(R.id.btnTwitter);
		// Each state has its own text and background color; assertButton checks both.
		assertButton(twitter, "Login Twitter", 0xff898989);

		twitter.performClick();
		VotingFormCallBack page = AppHost.follow(menu, VotingFormCallBack.class);
		HttpURLConnection c = (HttpURLConnection) new URL(page.getIntent().getStringExtra("uri")).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String redirect = c.getHeaderField("Location");
		c.disconnect();
		assertTrue(redirect, redirect.startsWith("oauth://menuview?"));
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// The client must claim the callback URL itself, which also finishes the page and starts
		// the menu.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		assertTrue(page.isFinishing());
		Intent back = shadowOf(page).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), back.getComponent().getClassName());
		// The menu intent is handed to the menu as a new intent, as a running activity would
		// receive it.
		new Instrumentation().callActivityOnNewIntent(menu, back);

		// The access token is saved in shared preferences under "oauth_token".
		assertTrue(menu.getSharedPreferences(Common.PREFERENCE_NAME, Context.MODE_PRIVATE).getString("oauth_token", "").startsWith("1001-at"));
		assertButton(twitter, "Logout Twitter", 0xff00abee);

		twitter.performClick();
		// Logout removes the key entirely, so the null default comes back.
		assertNull(menu.getSharedPreferences(Common.PREFERENCE_NAME, Context.MODE_PRIVATE).getString("oauth_token", null));
		assertButton(twitter, "Login Twitter", 0xff898989);
	}

	/**
	 * Login completes in the background, so the wait watches the button text before the colors and
	 * session are checked.
	 */
	@Test
	public void settingsFacebookLogsInAndOut() {
		MenuActivity menu = AppHost.startApp();
		menu.findViewById(R.id.settingLayout).performClick();
		Button fb = (Button) menu.findViewById(R.id.btnFacebook);
		assertButton(fb, "Login Facebook", 0xff898989);
		fb.performClick();
		AppHost.waitFor(() -> "Logout Facebook".equals(fb.getText().toString()), 20000);
		assertButton(fb, "Logout Facebook", 0xff3c5a95);
		assertTrue(Session.getActiveSession().isOpened());

		fb.performClick();
		assertButton(fb, "Login Facebook", 0xff898989);
		// Logging out closes the active session rather than clearing it.
		assertTrue(Session.getActiveSession().isClosed());
	}

	// ---- helpers

	/** Stored posts that all lack a permalink, with older ones still to come: the load-more row alone,
	 *  which has no post to page back from. */
	@Test
	public void loadMoreRowAloneLoadsNothing() throws Exception {
		// Login must have reported older posts, or no load-more row would be built.
		MenuActivity menu = loggedInFacebook();
		assertTrue(MainActivity._fb_has_next);
		DBAdapter db = new DBAdapter(menu, "ORBA.db");
		db.open();
		// Replaces the stored posts with one post whose permalink is empty.
		db.updateFacebook("[{\"permalink\": \"\", \"created_time\": \"1386000000\"}]");
		db.close();
		// Rebuilds the list from the store; the post without a permalink is dropped, leaving just
		// the load-more row.
		menu.refreshFacebookList();
		PullToRefreshListView list = (PullToRefreshListView) menu.findViewById(R.id.pulltorefreshListView);
		assertEquals(1, list.getAdapter().getCount());
		int fetches = count("GET graph.facebook.com /fql");
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking it sends no FQL query and starts no activity, since no post is shown to page
		// back from.
		assertEquals(fetches, count("GET graph.facebook.com /fql"));
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}

	/**
	 * Same steps as in the login test; returns once the posts and the probe for older ones are in.
	 */
	private static MenuActivity loggedInFacebook() {
		MenuActivity menu = AppHost.startApp();
		menu.findViewById(R.id.fbLayout).performClick();
		PullToRefreshListView list = (PullToRefreshListView) menu.findViewById(R.id.pulltorefreshListView);
		ListAdapter before = list.getAdapter();
		int sent = fql("access_token=");
		menu.findViewById(R.id.btnFBUpdatesLogin).performClick();
		// The two token-bearing queries are the first page of posts and the probe.
		AppHost.waitFor(() -> list.getAdapter() != before && fql("access_token=") >= sent + 2, 20000);
		return menu;
	}

	/**
	 * Clicks row 0 and follows the started FBDetails activity.
	 */
	private static FBDetails openFirstPost(MenuActivity menu) {
		PullToRefreshListView list = (PullToRefreshListView) menu.findViewById(R.id.pulltorefreshListView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return AppHost.follow(menu, FBDetails.class);
	}

	/**
	 * Reads the stored comment JSON for a post, or null when the query finds no row.
	 */
	private static String stored(Activity a, String postId) {
		DBAdapter db = new DBAdapter(a, "ORBA.db");
		db.open();
		Cursor c = db.getFacebookCommentJson(postId);
		String json = c.getCount() > 0 ? c.getString(0) : null;
		c.close();
		db.close();
		return json;
	}

	/**
	 * Sends only graph.facebook.com requests to a local port so their connections fail, and leaves
	 * other hosts on the normal selector.
	 */
	private static ProxySelector deadGraphApi(ProxySelector normal) {
		return new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return "graph.facebook.com".equals(uri.getHost())
						? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)))
						: normal.select(uri);
			}

			// Left empty so failed connections are not reported anywhere.
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		};
	}

	/**
	 * Only the latest loadDataWithBaseURL call is visible, so a check made before the comments
	 * arrive sees the earlier page.
	 */
	private static String html(WebView web) {
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Assumes the button background is a ColorDrawable and compares its exact ARGB value.
	 */
	private static void assertButton(Button b, String text, int color) {
		assertEquals(text, b.getText().toString());
		assertEquals(color, ((ColorDrawable) b.getBackground()).getColor());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Graph API queries whose text holds the given part (the session's token: "access_token="). */
	private static int fql(String part) {
		// Locks the LOG so server threads cannot add lines while the stream counts.
		synchronized (StubServers.LOG) {
			return (int) StubServers.LOG.stream().filter(l -> l.startsWith("GET graph.facebook.com /fql") && l.contains(part)).count();
		}
	}

	/**
	 * Matches by prefix, so the method and host at the start of each line must be included.
	 */
	private static int count(String prefix) {
		synchronized (StubServers.LOG) {
			return (int) StubServers.LOG.stream().filter(l -> l.startsWith(prefix)).count();
		}
	}
}
