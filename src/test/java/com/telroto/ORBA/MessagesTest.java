/*
 * Checks location and push messages end to end under Robolectric: tests start the app through
 * AppHost, feed it GPS fixes or GCM broadcasts, then pause and resume MenuActivity the way a user
 * leaving and coming back would. Results are read from the menu's unread label, from the
 * activities the menu or MainActivity start, from posted notifications, and from
 * ServerUtilities.pending_news, the static queue of articles still to open. The stub server's
 * request LOG shows when a resync ran, and back() waits for that sync chain before a test goes on.
 */
package com.telroto.ORBA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import stubs.StubServers;

/** Location messages, push messages, queued articles and the messages screen. Map point 1 is
 *  1.3040:103.8318 (message 1, promotion 201), point 5 is 1.3008:103.8397 (message 2, deal 603). The feed
 *  also lists two scheduled messages the server has pushed (stubs/data/messages.txt): 11 (deal 603) and
 *  12 (promotion 200, since taken down); the app starts with both unread. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/** The pushed texts of scheduled messages 11 and 12, as the feed lists them. */
	private static final String VALET = "Free valet parking at Orchard Central this week";
	private static final String SALE = "The Great Singapore Sale starts today";

	/**
	 * Each test can assert exact queue sizes, such as one entry after a single fix, only because
	 * this empties the queue first.
	 */
	@Before
	public void clearQueue() {
		// the queue is static and outlives earlier tests in this JVM
		while (!ServerUtilities.pending_news.isEmpty()) ServerUtilities.pending_news.remove(0);
	}

	/**
	 * A fix while the menu is in front shows the in-app alert, adds one unread message to the two
	 * scheduled ones, and queues promotion 201 for the next return to the menu.
	 */
	@Test
	public void aFixNearAMessagePointShowsItInAppCountsItUnreadAndOpensItsArticle() {
		MenuActivity menu = AppHost.startApp();
		// About 0.0005 north of point 1, well inside the radius that the outside-the-radius test
		// probes.
		fix(1.3045, 103.8318);
		PushAlertActivity alert = AppHost.follow(MainActivity.instance, PushAlertActivity.class);
		assertEquals("Up to 70% off at participating fashion stores in ION Orchard.", text(alert));
		// Location-message requests are counted here so the next assert can show that closing the
		// alert started a new sync.
		int syncs = count("locationmessagejson");
		close(menu, alert);
		assertTrue(count("locationmessagejson") > syncs);
		// Two scheduled unread messages plus message 1 give the count of 3.
		assertEquals("Messages (3)", label(menu));
		// The queued article starts only when back() resumes the menu, and PromotionDetails.id
		// then holds the promotion's content id.
		assertEquals(PromotionDetails.class.getName(), next(menu).getComponent().getClassName());
		assertEquals("201", PromotionDetails.id);
	}

	/**
	 * Runs with the app paused, so a matching fix must produce a system notification instead of
	 * the in-app alert.
	 */
	@Test
	public void bootStartsTheServiceWhichNotifiesWhileTheAppIsAway() {
		MenuActivity menu = AppHost.startApp();
		// The boot broadcast replaces LocationNotification.instance, so the old reference lets the
		// wait see the restarted service.
		LocationNotification before = LocationNotification.instance;
		// Pausing the menu marks the app as away; without it the fix below would open the alert
		// instead of notifying.
		instr().callActivityOnPause(menu);
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.waitFor(() -> LocationNotification.instance != before, 10000);
		// Differs from point 5 only by 0.0002 in longitude, so message 2 and deal 603 are the ones
		// matched.
		fix(1.3008, 103.8399);
		Notification n = notification();
		assertEquals(app().getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Free valet parking with S$300 spent at Orchard Central.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// No activity was started in the app; the only trace of the fix is the notification.
		assertNull(shadowOf(MainActivity.instance).getNextStartedActivity());
		// Tapping the notification leads back through MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		back(menu);
		// As in the foreground case, the location message raises the unread count from 2 to 3, and
		// its deal opens on return.
		assertEquals("Messages (3)", label(menu));
		assertEquals(ExclusiveDealDetails.class.getName(), next(menu).getComponent().getClassName());
	}

	/**
	 * Both fixes lie due north of point 1, 0.0015 and 0.0014 away; the existing comments give
	 * their scaled distances on each side of 0.2.
	 */
	@Test
	public void aFixOutsideTheRadiusDoesNothing() {
		MenuActivity menu = AppHost.startApp();
		fix(1.3055, 103.8318); // scaled squared distance 0.225 > 0.2
		// Outside the radius there is no alert, no notification and no queued article.
		assertNull(shadowOf(MainActivity.instance).getNextStartedActivity());
		assertTrue(shadowOf(nm()).getAllNotifications().isEmpty());
		assertTrue(ServerUtilities.pending_news.isEmpty());
		fix(1.3026, 103.8318); // 0.196, just inside
		// The fix just inside opens the alert and queues exactly one article.
		assertNotNull(AppHost.follow(MainActivity.instance, PushAlertActivity.class));
		assertEquals(1, ServerUtilities.pending_news.size());
	}

	/**
	 * Registration runs in the background after start, so the test polls for up to 20 s before
	 * reading the id.
	 */
	@Test
	public void atStartGcmRegistersAndTheAppServerLearnsTheId() {
		AppHost.startApp();
		AppHost.waitFor(() -> GCMRegistrar.isRegisteredOnServer(app()), 20000);
		String regId = GCMRegistrar.getRegistrationId(app());
		assertTrue(regId.length() > 0);
		// The stub app server logs each id it is sent as "GCM register <id>"; the LOG is copied
		// first because other threads may append to it.
		assertTrue(new ArrayList<>(StubServers.LOG).contains("GCM register " + regId));
	}

	/**
	 * Message 11 is already in the feed, so its push updates that entry: the unread count stays at
	 * 2 while the article still opens once.
	 */
	@Test
	public void aPushIsStoredShownAndItsArticleOpensOnceBackInTheMenu() {
		MenuActivity menu = AppHost.startApp();
		PushAlertActivity alert = pushInApp("11", "603", "deal", "Free Valet Parking", VALET);
		assertEquals(VALET, text(alert));
		close(menu, alert); // with a resync, which keeps the messages the server lists
		assertEquals("Messages (2)", label(menu));
		assertEquals(ExclusiveDealDetails.class.getName(), next(menu).getComponent().getClassName());
		assertEquals("603", ExclusiveDealDetails.id);
		// A second pause and resume checks that the queued deal was removed after it opened the
		// first time.
		instr().callActivityOnPause(menu);
		back(menu);
		assertNull(next(menu));
		menu.findViewById(R.id.messageLayout).performClick();
		PullToRefreshListView list = (PullToRefreshListView) menu.findViewById(R.id.pulltorefreshListView);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Free Valet Parking", text(row, R.id.message_title));
		assertEquals(VALET, text(row, R.id.message_summary));
	}

	/**
	 * Opening the messages screen drops the count from the label, and a pull brings message 12
	 * back to the top after a new push.
	 */
	@Test
	public void theMessagesScreenListsShownMessagesMarksThemReadAndOpensArticles() {
		MenuActivity menu = AppHost.startApp();
		assertEquals("Messages (2)", label(menu));
		menu.findViewById(R.id.messageLayout).performClick();
		// The count vanishes once the screen shows the messages, which marks them read.
		assertEquals("Messages", label(menu));
		assertEquals(View.GONE, menu.findViewById(R.id.emptyMessageView).getVisibility());
		PullToRefreshListView list = (PullToRefreshListView) menu.findViewById(R.id.pulltorefreshListView);
		assertEquals("Free Valet Parking", text(list.getAdapter().getView(0, null, list), R.id.message_title));

		// message 12 pushed again comes first once the list is pulled; its promotion is gone, so nothing opens
		instr().callActivityOnPause(menu);
		// Sent while paused, so it arrives as a notification; promotion 200 no longer exists on
		// the server.
		pushAway("12", "200", "promotion", "Great Singapore Sale", SALE);
		AppHost.pull(list);
		back(menu);
		// Resuming opens nothing because the pushed promotion is gone.
		assertNull(next(menu));
		ListAdapter a = list.getAdapter();
		// Still two rows: the push for id 12 replaced the scheduled entry instead of adding one.
		assertEquals(2, a.getCount());
		for (int i = 0; i < 2; i++) {
			View row = a.getView(i, null, list);
			// After the pull, row 0 is message 12 and row 1 is message 11 with deal 603.
			boolean deal = i == 1;
			assertEquals(deal ? "Free Valet Parking" : "Great Singapore Sale", text(row, R.id.message_title));
			assertEquals(deal ? VALET : SALE, text(row, R.id.message_summary));
			// Dates read as two-digit day, a month word, then a four-digit year and a comma.
			assertTrue(text(row, R.id.message_date).matches("\\d\\d \\S+ 20\\d\\d, .*"));
			// Only a row whose article still exists shows the arrow, and only that row opens
			// something when clicked.
			assertEquals(deal ? View.VISIBLE : View.GONE, row.findViewById(R.id.message_arrow).getVisibility());
			list.performItemClick(row, i, i);
			Intent opened = next(menu);
			assertEquals(deal ? ExclusiveDealDetails.class.getName() : null, opened == null ? null : opened.getComponent().getClassName());
		}
	}

	/**
	 * Two pushes with the same id while away: the later one wins in both the list and the queue.
	 */
	@Test
	public void aPushForAnExistingIdUpdatesTheMessageAndIsQueuedOnce() {
		MenuActivity menu = AppHost.startApp();
		instr().callActivityOnPause(menu);
		pushAway("12", "201", "promotion", "Sale", "First text");
		// pushAway waits until this push's ticker text is on the only notification, so the second
		// push leaves just one notification posted.
		pushAway("12", "202", "promotion", "Coffee", "Second text");
		back(menu);
		assertEquals(PromotionDetails.class.getName(), next(menu).getComponent().getClassName());
		// One article opened, not two, even though two pushes arrived for the same id.
		assertNull(next(menu));
		menu.findViewById(R.id.messageLayout).performClick();
		PullToRefreshListView list = (PullToRefreshListView) menu.findViewById(R.id.pulltorefreshListView);
		// Still two messages, since id 12 was updated in place.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Coffee", text(row, R.id.message_title));
		assertEquals("Second text", text(row, R.id.message_summary));
	}

	/**
	 * Two distinct ids queued while away: each article opens once on the first return, in no fixed
	 * order, hence the set.
	 */
	@Test
	public void eachQueuedArticleOpensExactlyOnce() {
		MenuActivity menu = AppHost.startApp();
		instr().callActivityOnPause(menu);
		pushAway("11", "603", "deal", "Free Valet Parking", VALET);
		pushAway("12", "201", "promotion", "Sale", "Year-end sale");
		back(menu);
		Set<String> opened = new HashSet<>();
		opened.add(next(menu).getComponent().getClassName());
		opened.add(next(menu).getComponent().getClassName());
		assertEquals(new HashSet<>(Arrays.asList(ExclusiveDealDetails.class.getName(),
				PromotionDetails.class.getName())), opened);
		// The queue is drained after two starts.
		assertNull(next(menu));
		// A later leave and return finds the queue empty and opens nothing.
		instr().callActivityOnPause(menu);
		back(menu);
		assertNull(next(menu));
	}

	// ---- host side: the device's location, GCM, the user leaving and returning

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Instrumentation instr() {
		// The instrumentation lets a test run pause and resume callbacks directly on the menu.
		return ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	private static NotificationManager nm() {
		return (NotificationManager) app().getSystemService(Application.NOTIFICATION_SERVICE);
	}

	/** A GPS fix, at least the listener's minimum time after the last one. */
	private static void fix(double lat, double lng) {
		// Moves the main looper clock 6 s forward first, so consecutive fixes are spaced at least
		// that far apart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		// The fix is stamped with both the current wall-clock time and the elapsed-realtime clock.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Sent through the shadow of the LocationManager held by the current LocationNotification
		// instance, so a test that restarts the service must wait for the new instance first.
		shadowOf(LocationNotification.instance.lm).simulateLocation(l);
		// Runs the listener callbacks queued by the fix before the caller checks the results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A push as GCM delivers it: a broadcast to the manifest receiver, which starts GCMIntentService. */
	private static void push(String id, String contentId, String type, String title, String message) {
		// The category is the app package, as on GCM broadcasts; the extras are the fields the
		// push carries.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.telroto.ORBA")
				.putExtra("message", message).putExtra("id", id).putExtra("content_id", contentId)
				.putExtra("content_type", type).putExtra("title", title));
	}

	private static PushAlertActivity pushInApp(String id, String contentId, String type, String title, String message) {
		push(id, contentId, type, title, message);
		// Polls with peek so the pending start is not consumed, leaving it for follow to take.
		AppHost.waitFor(() -> shadowOf(MainActivity.instance).peekNextStartedActivity() != null, 20000);
		return AppHost.follow(MainActivity.instance, PushAlertActivity.class);
	}

	/**
	 * For a push while the app is away; returns once this message's notification is the only one
	 * posted.
	 */
	private static void pushAway(String id, String contentId, String type, String title, String message) {
		push(id, contentId, type, title, message);
		AppHost.waitFor(() -> {
			List<Notification> all = shadowOf(nm()).getAllNotifications();
			// Compares against the ticker text, which holds the pushed message.
			return all.size() == 1 && message.equals(String.valueOf(all.get(0).tickerText));
		}, 20000);
	}

	private static Notification notification() {
		// Fails unless exactly one notification is posted.
		List<Notification> all = shadowOf(nm()).getAllNotifications();
		assertEquals(1, all.size());
		return all.get(0);
	}

	/** OK on the alert over the menu, which then comes back to the front. */
	private static void close(MenuActivity menu, PushAlertActivity alert) {
		// The menu is paused first so the following resume runs as a return to it.
		instr().callActivityOnPause(menu);
		// OK must finish the alert; the following assert checks that.
		okButton(alert).performClick();
		assertTrue(alert.isFinishing());
		back(menu);
	}

	/** The menu returns to the front; when it asked for a resync, waits until the sync chain is through. */
	private static void back(MenuActivity menu) {
		// Read before the resume so the decision matches the state the alert left.
		boolean resync = menu.shouldResync;
		// Counting feed requests now lets the wait see a new one instead of an older request.
		int before = count("shopfeed_1_2");
		instr().callActivityOnResume(menu);
		// A resync is only through when a new feed request has been logged and
		// Info.ALL_PARSE_FINISHED is set.
		if (resync) AppHost.waitFor(() -> count("shopfeed_1_2") > before && Info.ALL_PARSE_FINISHED, 60000);
	}

	private static int count(String part) {
		int n = 0;
		// Iterates a copy of the LOG because server threads may add lines meanwhile; it counts
		// lines containing the part anywhere.
		for (String line : new ArrayList<>(StubServers.LOG)) if (line.contains(part)) n++;
		return n;
	}

	private static Intent next(MenuActivity menu) {
		// Consumes the start it returns, so calling it again yields the next start or null.
		return shadowOf(menu).getNextStartedActivity();
	}

	private static View okButton(PushAlertActivity alert) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches any view whose text contains "OK", ignoring case; the first
		// match is taken.
		alert.getWindow().getDecorView().findViewsWithText(found, "OK", View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private static String text(PushAlertActivity alert) {
		// Expects the alert's message as the first child of the first child of the content view.
		android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) alert.findViewById(android.R.id.content)).getChildAt(0);
		return ((TextView) layout.getChildAt(0)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String label(MenuActivity menu) {
		// Shows "Messages (n)" while unread messages exist and "Messages" on the messages screen.
		return ((TextView) menu.findViewById(R.id.menu_message)).getText().toString();
	}
}
