/*
 * Robolectric tests that start the whole app through AppHost.startApp, open side-menu entries, and
 * check each list's rows, each detail screen's HTML and each shared text against the feed data the
 * app synced. Helpers turn views into comparable values: rows flattens a list into strings, html
 * takes the last page the detail WebView loaded, and share follows the chooser to the sent text.
 * Detail screens are reached with AppHost.follow, which builds the activity the menu asked to
 * start. Some tests edit the database with AppHost.sql and then reopen a list or row, to see how
 * the screens treat missing or plain fields.
 */
package com.telroto.ORBA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;

/** The side menu and the screens it swaps in, on the data the stand-in servers serve (stubs/data/app.txt and
 *  events.txt), with their detail screens. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

	/** Opens the menu, clicks an entry; the menu closes and the entry's list is shown under its title. */
	static ListView open(MenuActivity menu, int entry, String title) {
		// The first click shows the side menu, so the entry is clicked while the menu is showing.
		menu.findViewById(R.id.menuLauncherBtn).performClick();
		menu.findViewById(entry).performClick();
		// Runs pending main-thread work, such as closing the menu and swapping the screen, before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.getSlidingMenu().isMenuShowing());
		assertEquals(title, text(menu, R.id.headerTxt));
		// Looked up after the swap, so the list belongs to the entry just opened.
		return (ListView) menu.findViewById(R.id.list);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Each row as "name | details", or "# title" for a heading row. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Views are built fresh from the adapter rather than read from the screen, so rows
			// below the visible area are included too.
			View v = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) v.findViewById(R.id.name);
			// A row without R.id.name is taken as a heading and read from R.id.title; details are
			// trimmed so that trailing whitespace does not affect the comparison.
			rows.add(name == null ? "# " + ((TextView) v.findViewById(R.id.title)).getText()
					: name.getText() + " | " + ((TextView) v.findViewById(R.id.details)).getText().toString().trim());
		}
		return rows;
	}

	/** Clicks a row and starts the detail screen it asked for. */
	static <T extends Activity> T row(MenuActivity menu, ListView list, int position, Class<T> detail) {
		// Passes the position as both position and id; the click should make MenuActivity ask for
		// the detail screen, which follow then builds and sets up.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return AppHost.follow(menu, detail);
	}

	static String html(Activity a) {
		// The HTML most recently passed to loadDataWithBaseURL on the detail screen's WebView.
		return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
	}

	/** Clicks share, which shows only on screens that share; returns the text the chooser offers. */
	static String share(Activity a) {
		assertEquals(View.VISIBLE, a.findViewById(R.id.shareBtn).getVisibility());
		a.findViewById(R.id.shareBtn).performClick();
		// The share click should start a chooser, whose EXTRA_INTENT carries the ACTION_SEND
		// intent whose text is returned.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Detail screens that cannot share keep the Share button hidden. */
	static void noShare(Activity a) {
		// Expects the layout's INVISIBLE state, which initShare would change to VISIBLE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.shareBtn).getVisibility());
	}

	static void back(MenuActivity menu) {
		// Calls onKeyUp directly with a back-key release, as the key would reach the activity.
		menu.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Swipes right from the left edge of the content; whether that opened the menu (closed again after). */
	static boolean swipeOpens(SlidingMenu sm) {
		long t = SystemClock.uptimeMillis();
		// The down at x 5 starts at the left edge; the move to 250 and the up there make a 245 px
		// drag to the right.
		sm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
		sm.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 200, 0));
		sm.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 250, 200, 0));
		// Read before showContent so the result reflects only the swipe; closing the menu
		// afterwards leaves it shut for the next step.
		boolean open = sm.isMenuShowing();
		sm.showContent();
		return open;
	}

	@Test
	public void sideMenuSwapsScreensAndBackStepsOut() {
		MenuActivity menu = AppHost.startApp();
		SlidingMenu sm = menu.getSlidingMenu();
		assertEquals("WELCOME", text(menu, R.id.headerTxt));
		// The launcher button toggles the menu: one click shows it and a second hides it.
		menu.findViewById(R.id.menuLauncherBtn).performClick();
		assertTrue(sm.isMenuShowing());
		menu.findViewById(R.id.menuLauncherBtn).performClick();
		assertFalse(sm.isMenuShowing());

		// Contest turns swipe-to-open off; Promotions, Calendar, Info, Settings and back to Welcome turn it on
		MenuActivity._votingContestView = null; // kept statically, maybe from an earlier menu
		// Entry 0 means leaving Contest with back, which should return to Welcome; the other
		// entries leave it through the menu. Each pass reopens Contest first, so every way out is
		// checked for turning swipe-to-open back on.
		for (int entry : new int[] { R.id.promotionsLayout, R.id.eventCalendarLayout, R.id.informationLayout,
				R.id.settingLayout, 0 }) {
			open(menu, R.id.votingContestLayout, "CONTEST");
			// While Contest is shown, a swipe from the edge must not open the menu.
			assertFalse(swipeOpens(sm));
			if (entry == 0) back(menu);
			else {
				// Swiping is off in Contest, so the menu is shown in code to reach the next entry.
				sm.showMenu();
				menu.findViewById(entry).performClick();
			}
			assertTrue(swipeOpens(sm));
		}
		// The last pass left Contest with back, so Welcome is shown again.
		assertEquals("WELCOME", text(menu, R.id.headerTxt));

		open(menu, R.id.exclusiveDealLayout, "EXCLUSIVE DEALS");
		// back: search results, then the menu, then Welcome, then leave
		sm.showMenu();
		// Clicking the search field while the menu is open shows the results panel, which is the
		// first layer back should close.
		menu.findViewById(R.id.searchEditText).performClick();
		View results = menu.findViewById(R.id.searchResultLayout);
		assertEquals(View.VISIBLE, results.getVisibility());
		back(menu);
		assertEquals(View.GONE, results.getVisibility());
		assertTrue(sm.isMenuShowing());
		// The second back closes the menu and leaves Exclusive Deals on screen.
		back(menu);
		assertFalse(sm.isMenuShowing());
		assertEquals("EXCLUSIVE DEALS", text(menu, R.id.headerTxt));
		back(menu);
		assertEquals("WELCOME", text(menu, R.id.headerTxt));
		// Welcome is the last screen before leaving: one more back finishes the activity.
		assertFalse(menu.isFinishing());
		back(menu);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void noNetworkShowsInternetDisabledDialog() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network is set before the app starts, so the app finds no
		// connection during startup.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		MenuActivity menu = AppHost.startApp();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Internet Disabled", shadowOf(dialog).getTitle().toString());
		// The negative button only dismisses; the dialog is then shown again to try the other
		// button.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// shown again: Settings opens the network settings
		dialog.show();
		// Positive should start the wireless settings screen from the menu activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
	}

	@Test
	public void eventHighlights() {
		MenuActivity menu = AppHost.startApp();
		ListView list = open(menu, R.id.eventHighlightsLayout, "EVENT HIGHLIGHTS");
		// Highlights are listed in the order of the synced data, so position 1 is Late Night
		// Shopping.
		assertEquals(Arrays.asList("Designer Meet and Greet | Meet the designers behind this year's runway collections.",
				"Late Night Shopping | Participating malls open until midnight on Fridays."), rows(list));
		EventHighlightsDetails d = row(menu, list, 1, EventHighlightsDetails.class);
		// Highlight details never get a share button.
		noShare(d);
		String html = html(d);
		// The page must hold the title, the secondary title, the location text, the description
		// paragraph and the image URL.
		for (String s : new String[] { "Late Night Shopping", "Fridays, till midnight", "All along Orchard Road",
				"<p>Participating malls open until midnight on Fridays.</p>",
				"http://www.shopping-district.example/wp-content/uploads/media/fso_latenight.jpg" })
			assertTrue(s, html.contains(s));

		// a highlight without a secondary title opens without one
		AppHost.sql(menu, "UPDATE Highlights SET secondary_title = NULL WHERE title = ?", "Designer Meet and Greet");
		// The row is edited after the list was built, and opening row 0 reads it again; the page
		// must show the title and have no ### left in it.
		html = html(row(menu, list, 0, EventHighlightsDetails.class));
		assertTrue(html.contains("Designer Meet and Greet") && !html.contains("###"));
	}

	/** A detail screen whose item has gone from the database since its row was shown opens empty. */
	@Test
	public void detailScreensOfRemovedItemsOpenEmpty() {
		AppHost.startApp();
		// The static id fields are set straight to 999, the id used here for an item that is not
		// in the database.
		EventHighlightsDetails.id = PromotionDetails.id = InformationDetails.id = ExclusiveDealDetails.id = MediaPhotoDetails.id = "999";
		// Each screen is built without an intent and must load a page with no ### left in it.
		for (Class<? extends Activity> c : Arrays.asList(EventHighlightsDetails.class, PromotionDetails.class,
				InformationDetails.class, ExclusiveDealDetails.class, MediaPhotoDetails.class))
			assertFalse(c.getSimpleName(), html(Robolectric.buildActivity(c).setup().get()).contains("###"));
	}

	@Test
	public void exclusiveDeals() {
		MenuActivity menu = AppHost.startApp();
		ListView list = open(menu, R.id.exclusiveDealLayout, "EXCLUSIVE DEALS");
		// the two named deals list first
		assertEquals(Arrays.asList("Shop, Dine & Win Draw | Throughout the event",
				"Spend & Redeem with MasterCard\ufffd | Weekends only", "Free Valet Parking | Weekdays, 10am to 6pm"),
				rows(list));
		// Row 2 is the third deal, after the two that the order puts first.
		ExclusiveDealDetails d = row(menu, list, 2, ExclusiveDealDetails.class);
		noShare(d);
		String html = html(d);
		for (String s : new String[] { "Free Valet Parking", "Weekdays, 10am to 6pm", "Park with ease",
				"<p>Free valet parking with S$300 spent at Orchard Central.</p>" })
			assertTrue(s, html.contains(s));
	}

	@Test
	public void mediaGallery() throws Exception {
		MenuActivity menu = AppHost.startApp();
		ListView list = open(menu, R.id.mediaGalleryLayout, "MEDIA GALLERY");
		// newest first; the video row shows a play mark and fetches its YouTube thumbnail
		assertEquals(Arrays.asList("Fashion Steps Out Video | The festival in two minutes.",
				"Street Style Snaps | Shoppers in their best looks along Orchard Road.",
				"Runway Night One | Highlights from the opening runway show."), rows(list));
		// Row 0 is the video, so it shows the play icon; row 2 is a photo album and hides the icon
		// with GONE.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.playicon).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.playicon).getVisibility());
		// photo rows cache their thumbnail under its own name
		AppHost.waitFor(() -> new File("/sdcard/ORBA/Images/Xy7Hd3kQ2aB.jpg").length() > 0
				&& new File("/sdcard/ORBA/Images/fso_runway_1_thumb.jpg").length() > 0, 30000);

		// Opening the album keeps the list's title in the detail header.
		MediaPhotoDetails album = row(menu, list, 2, MediaPhotoDetails.class);
		assertEquals("MEDIA GALLERY", text(album, R.id.headerTxt));
		noShare(album);
		String html = html(album);
		// Each of the three thumbnails links to its zero-based index: thumbnail 1 to href 0,
		// thumbnail 3 to href 2.
		for (int i = 1; i <= 3; i++)
			assertTrue(html.contains("<a href=\"" + (i - 1) + "\"><img src=\"http://www.shopping-street.example/"
					+ "wp-content/uploads/media/fso_runway_" + i + "_thumb.jpg\""));
		WebView web = (WebView) album.findViewById(R.id.webView);
		// a link in the description loads in the page; the album's own links open its images
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.shopping-street.example/runway"));
		// Returning false lets the page load the outside link itself, so no activity is started.
		assertEquals(null, shadowOf(album).getNextStartedActivity());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/1");
		Images images = AppHost.follow(album, Images.class);
		assertEquals("2 of 3", text(images, R.id.images_title));
		ImageGallery gallery = (ImageGallery) images.findViewById(R.id.img_gallery);
		// Index 2 is the third and last image, hence 3 of 3; the leftward fling from x 300 to x 20
		// at velocity -2000 must not move past it.
		gallery.setSelection(2);
		long t = SystemClock.uptimeMillis();
		gallery.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0),
				MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 100, 0), -2000, 0);
		assertEquals("3 of 3", text(images, R.id.images_title));
		// an image that downloads within the second before its spinner shows gets no spinner
		new File("/sdcard/ORBA/EventImages/fso_runway_3.jpg").delete();
		// Deleting the cached file makes getView download the third image again.
		View item = gallery.getAdapter().getView(2, null, gallery);
		// Waits in real time until the downloaded image is set on the item.
		AppHost.waitFor(() -> ((ImageView) item.findViewById(R.id.itemimage)).getDrawable() != null, 30000);
		// Then runs two seconds of main-looper time, past the one-second spinner delay, so a
		// spinner that was still due would have shown by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.INVISIBLE, item.findViewById(R.id.loading).getVisibility());

		MediaVideoDetails video = row(menu, list, 0, MediaVideoDetails.class);
		noShare(video);
		// The video page uses the cached button image named after the video id with an _btn
		// suffix.
		assertTrue(html(video).contains("<img src=\"/sdcard/ORBA/Images/Xy7Hd3kQ2aB_btn.jpg\""));
		web = (WebView) video.findViewById(R.id.webView);
		// A watch link is turned into a vnd.youtube intent that carries only the video id.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.youtube.com/watch?v=Xy7Hd3kQ2aB");
		Intent view = shadowOf(video).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("vnd.youtube:Xy7Hd3kQ2aB", view.getDataString());
		// without the YouTube app only a browser takes the link: the video opens on the web
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
		http.addCategory(Intent.CATEGORY_DEFAULT);
		http.addDataScheme("http");
		http.addDataScheme("https");
		// Registers a browser for http and https VIEW intents, so the web link is the one that
		// resolves.
		shadowOf(video.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(video.getPackageManager()).addIntentFilterForActivity(browser, http);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.youtube.com/watch?v=Xy7Hd3kQ2aB");
		// The intent started this time carries the original watch link.
		assertEquals("https://www.youtube.com/watch?v=Xy7Hd3kQ2aB", shadowOf(video).getNextStartedActivity().getDataString());
	}

	@Test
	public void promotionsOfTheLast60DaysNewestFirst() {
		MenuActivity menu = AppHost.startApp();
		ListView list = open(menu, R.id.promotionsLayout, "PROMOTIONS");
		// 204 (90 days old) is left out
		assertEquals(Arrays.asList("Year-End Fashion Sale | Up to 70% off at participating fashion stores in ION Orchard.",
				"1-for-1 Coffee Mornings | Buy one coffee and get a second free before 11am at Orchard Central cafes.",
				"Beauty Week | Free makeovers and gifts with purchase at the Plaza Singapura beauty counters."), rows(list));
		// Row 1 is the middle promotion, id 202, as its image name and permalink show.
		PromotionDetails d = row(menu, list, 1, PromotionDetails.class);
		String html = html(d);
		assertTrue(html.contains("http://www.mall-app.example/wp-content/uploads/promotions/promo-202.jpg"));
		assertTrue(html.contains("<p>Buy one coffee and get a second free before 11am at Orchard Central cafes.</p>"));
		// The shared text is the title, a space and the post's permalink from the database.
		assertEquals("1-for-1 Coffee Mornings http://www.mall-feeds.example/?p=202", share(d));
		// details without a paragraph are listed whole
		AppHost.sql(menu, "UPDATE Promotion SET description = ? WHERE id = 202", "Buy one coffee, get one free.");
		// Reopening the entry rebuilds the list from the edited row; text without a paragraph tag
		// is shown in full as the row's details.
		list = open(menu, R.id.promotionsLayout, "PROMOTIONS");
		assertEquals("1-for-1 Coffee Mornings | Buy one coffee, get one free.", rows(list).get(1));
	}

	@Test
	public void eventCalendarOfTheLast180DaysUnderMonths() {
		MenuActivity menu = AppHost.startApp();
		ListView list = open(menu, R.id.eventCalendarLayout, "EVENT CALENDAR");
		// events.txt, newest first, with days before now; 107 (200 days old) is left out. Six events over 115
		// days share at most five months, so at least one heading has two events.
		Object[][] events = { { 106, -40, "Chinese New Year Countdown Bazaar" }, { 105, -12, "Kids Art Carnival" },
				{ 104, 3, "Food Trail at Orchard Central" }, { 103, 20, "Fashion Steps Out Runway" },
				{ 102, 45, "Street Buskers Weekend" }, { 101, 75, "Orchard Road Christmas Light-Up" } };
		// English month names, so the expected headings do not depend on the host's locale.
		SimpleDateFormat month = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
		List<String> expected = new ArrayList<String>();
		for (Object[] e : events) {
			// Each month comes from now minus the event's day offset; a negative offset lies
			// ahead, so -40 gives a date 40 days from now.
			String m = "# " + month.format(new Date(System.currentTimeMillis() - (Integer) e[1] * 86400000L));
			// A heading is added only before the first event of its month, as the list shows each
			// month once.
			if (!expected.contains(m)) expected.add(m);
			expected.add(e[2] + " | ");
		}
		List<String> rows = rows(list);
		// Everything after the separator is cut from each row, leaving "name | ", since only names
		// and headings are compared.
		for (int i = 0; i < rows.size(); i++) rows.set(i, rows.get(i).replaceAll(" \\| .*", " | "));
		assertEquals(expected, rows);

		// Finding the row by its name works wherever the month headings fall.
		EventCalendarDetails d = row(menu, list, rows.indexOf("Street Buskers Weekend | "), EventCalendarDetails.class);
		assertTrue(html(d).contains("<p>Local musicians and performers along the Orchard Road pedestrian night.</p>"));
		// The shared text is the event's title and its permalink, id 102.
		assertEquals("Street Buskers Weekend http://www.mall-feeds.example/?p=102", share(d));
	}

	@Test
	public void touristInfoNewestFirst() {
		MenuActivity menu = AppHost.startApp();
		ListView list = open(menu, R.id.informationLayout, "TOURIST INFO & PRIVILEGES");
		assertEquals(Arrays.asList(
				"Tourist Refund Scheme | Visitors can claim GST refunds on purchases of S$100 or more at participating stores.",
				"Getting Around Orchard | Orchard, Somerset and Dhoby Ghaut MRT stations serve the shopping belt.",
				"Visitor Centre | The visitor centre at Orchard Road and Cairnhill Road is open daily from 9.30am to 10.30pm."),
				rows(list));
		// Row 2 is the oldest entry, id 303 by its image name and permalink.
		InformationDetails d = row(menu, list, 2, InformationDetails.class);
		assertTrue(html(d).contains("http://www.mall-app.example/wp-content/uploads/info/info-303.jpg"));
		// The shared text is the title and the permalink for id 303.
		assertEquals("Visitor Centre http://www.mall-feeds.example/?p=303", share(d));
	}
}
