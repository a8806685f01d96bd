/*
 * Starts the app through AppHost and checks three things: what the menu shows, that a sync from
 * the feeds fills each table in TABLES with its feed-only row, and that a second sync sends each
 * feed's stored time stamp without adding rows. StubServers.LOG records every request. Each test
 * takes the log's size as a mark before acting, so AppHost.settle and AppHost.since only deal with
 * requests made after that point. The offline case sets the stubs.offline system property around
 * the start and clears it in finally, so later tests in the same JVM reach the feeds again.
 */
package com.telroto.ORBA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import stubs.StubServers;

/** The app's start from its launcher, its content sync from the feeds, and a start with the servers unreachable. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Each table the sync fills, with a row that only the feeds (stubs/data) hold, not the shipped database. */
	static final String[][] TABLES = { { "EventInfo", "id=401" }, { "Events", "id=101" }, { "Promotion", "id=201" },
			{ "Information", "id=301" }, { "Media", "id=501" }, { "Exclusive", "id=601" }, { "Highlights", "id=701" },
			{ "VotingContest", "voting_contest_id=801" }, { "Nominee", "nominee_id=811" },
			{ "Settings", "hashtag='#fashionstepsout'" }, { "Store", "title='Istana Park'" }, { "Map", "id=9" },
			{ "MapData", "map_center='1.3040:103.8318'" }, { "PostToPoint", "post_id='912'" }, { "Connector", "`from`=6" },
			{ "Message", "id=3" }, { "Permalink", "id=912" }, { "CarparkRate", "id=3" } };

	@Test
	public void launcherOpensMenuWithSyncedEvent() {
		// The mark is taken before the start, so the requests the start triggers all come after
		// it.
		int mark = StubServers.LOG.size();
		MenuActivity menu = AppHost.startApp();
		AppHost.settle(mark);
		assertEquals("FASHION STEPS OUT", text(menu, R.id.fashionStepOut));
		assertEquals("WELCOME", text(menu, R.id.headerTxt));
		// with no event stored, the menu is created without an event name (its start then resyncs)
		AppHost.sql(menu, "DELETE FROM EventInfo");
		// create() runs only onCreate, not start or resume, so no resync can refill EventInfo
		// before the text is read.
		assertEquals("", text(Robolectric.buildActivity(MenuActivity.class).create().get(), R.id.fashionStepOut));
	}

	@Test
	public void syncFillsTablesThenAsksOnlyForChanges() {
		int mark = StubServers.LOG.size();
		MenuActivity menu = AppHost.startApp();
		AppHost.settle(mark);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(menu.getDatabasePath("ORBA.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// Total row counts are kept before the resync so the last loop can tell whether it added
		// rows; for example, a second copy of id=101 would raise the Events count by one.
		long[] rows = new long[TABLES.length];
		for (int i = 0; i < TABLES.length; i++) {
			// Each where clause must match exactly one row: zero means the sync never wrote that
			// row, and two means it was written twice.
			assertEquals(TABLES[i][0], 1, DatabaseUtils.queryNumEntries(db, TABLES[i][0], TABLES[i][1]));
			rows[i] = DatabaseUtils.queryNumEntries(db, TABLES[i][0]);
		}

		// the resync MenuActivity runs on each start, with the stamps the feeds sent
		SharedPreferences p = menu.getSharedPreferences("ORBA", Context.MODE_PRIVATE);
		String feeds = "GET www.mall-feeds.example /feed/";
		// These URLs are built after the first sync, so each one carries the stamp that sync
		// stored; the map and connector feeds share MapLastUpdateTime. A missing stamp makes a URL
		// end in "time=null", which the check below rejects.
		String[] asked = { feeds + "eventxmlfeed.php?time=" + p.getString("EventsLastUpdateTime", null),
				feeds + "mapfeed.php?time=" + p.getString("MapLastUpdateTime", null),
				feeds + "connectorfeed.php?time=" + p.getString("MapLastUpdateTime", null),
				feeds + "permalinkjson.php?time=" + p.getString("PerLastUpdateTime", null),
				feeds + "locationmessagejson.php?time=" + p.getString("MsgLastUpdateTime", null),
				"GET www.shopping-district.example /feed/appxmlfeed_1_25.php?ic=&event=401&time="
						+ p.getString("AppLastUpdateTime", null),
				"GET www.shopping-district.example /feed/shopfeed_1_2.php?time=" + p.getString("StoreLastUpdateTime", null) };
		mark = StubServers.LOG.size();
		MainActivity.instance.ReSync(); // as MenuActivity.onStart does
		AppHost.settle(mark);
		List<String> log = AppHost.since(mark);
		for (String a : asked) {
			// The pattern needs digits after "time=", so a request sent with a null or empty stamp
			// fails even if it was logged.
			assertTrue(a, a.matches(".*time=\\d+") && log.contains(a));
		}
		for (int i = 0; i < TABLES.length; i++) {
			// Equal counts show that the resync fetched only changes and stored no duplicates.
			assertEquals(TABLES[i][0], rows[i], DatabaseUtils.queryNumEntries(db, TABLES[i][0]));
		}
		db.close();
	}

	@Test
	public void firstStartOfflineOpensMenuFromShippedDatabase() {
		int mark = StubServers.LOG.size();
		// This is set before startApp so the stubs see it when the start makes its requests; the
		// expected event name then comes from the database shipped with the app.
		System.setProperty("stubs.offline", "true");
		try {
			MenuActivity menu = AppHost.startApp();
			AppHost.settle(mark);
			assertEquals("CHRISTMAS ON THE STREET", text(menu, R.id.fashionStepOut));
			assertEquals("WELCOME", text(menu, R.id.headerTxt));
		} finally {
			System.clearProperty("stubs.offline");
		}
	}

	/**
	 * The cast is unchecked, so an id whose view is not a TextView fails with ClassCastException.
	 */
	static String text(MenuActivity menu, int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}
}
