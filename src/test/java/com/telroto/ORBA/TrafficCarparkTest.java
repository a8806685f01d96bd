package com.telroto.ORBA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import stubs.StubServers;

/** Traffic updates and car parks from LTA DataMall (stubs.DataMallStub, stubs/data/datamall.json) and the
 *  car-park rate feed, through the menu's screens and CarparkDetail. */
@RunWith(RobolectricTestRunner.class)
public class TrafficCarparkTest {

	/**
	 * Every DataMall request must carry this point and distance; asked() matches it literally.
	 */
	static final String POINT = "?Latitude=1.30151&Longitude=103.838482&Distance=2000";

	/** The app's start, then until the start-up's DataMall syncs are done (the car-park task, queued last,
	 *  deletes its download when it finishes). */
	static MenuActivity start() {
		// Taken before the start, so only this start's requests count; the log keeps earlier ones.
		int from = StubServers.LOG.size();
		MenuActivity menu = AppHost.startApp();
		// The request alone is not enough: the task is done only once its download file is gone
		// again.
		AppHost.waitFor(() -> asked(from, "/CarParkSet" + POINT) && !new File("/sdcard/carparklotdata.xml").exists(),
				60000);
		// Runs what the finished syncs posted to the main thread before views are read.
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	static boolean asked(int from, String what) {
		// A copy is iterated because the stub servers append to the log from their own threads.
		List<String> log = new ArrayList<String>(StubServers.LOG);
		for (String line : log.subList(from, log.size()))
			if (line.startsWith("GET datamall.mytransport.sg ") && line.contains(what)) return true;
		return false;
	}

	/** Opens a menu entry whose screen syncs on opening; waits until that sync refreshed the list. */
	static PullToRefreshListView open(MenuActivity menu, int entry, String... sets) {
		int from = StubServers.LOG.size();
		menu.findViewById(entry).performClick();
		PullToRefreshListView list = (PullToRefreshListView) menu.findViewById(R.id.pulltorefreshListView);
		// Checked right after the click: the screen must start a sync on opening, not only show
		// saved rows.
		assertTrue(list.isRefreshing());
		AppHost.waitFor(() -> !list.isRefreshing(), 60000);
		for (String set : sets) assertTrue(set, asked(from, "/" + set + POINT));
		return list;
	}

	/** Pulls the list down by 200 px from the top, waits until the sync it starts has refreshed it. */
	static void pull(PullToRefreshListView list) {
		AppHost.pull(list);
		assertTrue(list.isRefreshing());
		AppHost.waitFor(() -> !list.isRefreshing(), 60000);
	}

	/** Each row as "title | text" (the two TextViews of the row layout). */
	static List<String> rows(PullToRefreshListView list, int title, int text) {
		List<String> rows = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// A null convertView makes the adapter build a new row, so the text is what the
			// adapter holds now.
			android.view.View row = a.getView(i, null, list);
			rows.add(((TextView) row.findViewById(title)).getText() + " | " + ((TextView) row.findViewById(text)).getText());
		}
		return rows;
	}

	/**
	 * In update-time order; items of datamall.json farther than 2 km are not here.
	 */
	static final List<String> NEAR_TRAFFIC = Arrays.asList(
			"Road Works | Road works on Somerset Road, left lane closed until 6 pm.",
			"Road Works | Road works on Cairnhill Road near Cairnhill Circle.",
			"ALARM INFO | Orchard Road closed for Christmas light-up 7 pm to 11 pm.",
			"Heavy Traffic | Heavy traffic on Bukit Timah Road (towards City) at Newton Circus.",
			"Accident | Accident on Orchard Road (towards Dhoby Ghaut) after Scotts Road.",
			"Vehicle Breakdown | Vehicle breakdown on Clemenceau Avenue (towards Bukit Timah Road) at Penang Road.");

	/** The menu's traffic screen: the three sets asked for within 2 km of the coded point, merged and
	 *  sorted by update time (far items absent), type as title; opening and pulling sync again. */
	@Test
	public void trafficUpdatesFromTheThreeFeeds() {
		MenuActivity menu = start();
		PullToRefreshListView list = open(menu, R.id.trafficLayout, "IncidentSet", "RoadWorkSet", "AlarmInfoSet");
		assertEquals(NEAR_TRAFFIC, rows(list, R.id.traffic_title, R.id.traffic_summary));

		ListAdapter before = list.getAdapter();
		int from = StubServers.LOG.size();
		pull(list);
		assertTrue(asked(from, "/IncidentSet") && asked(from, "/RoadWorkSet") && asked(from, "/AlarmInfoSet"));
		// A pull must give the list a new adapter; updating the old one in place fails here.
		assertNotSame(before, list.getAdapter());
		assertEquals(NEAR_TRAFFIC, rows(list, R.id.traffic_title, R.id.traffic_summary));
	}

	/** A set that fails (DataMall answers 404) leaves the others' items; with no items at all the screen
	 *  says "No traffic information". */
	@Test
	public void failingAndEmptyTrafficFeeds() throws Exception {
		MenuActivity menu = start();
		// Restored in finally: the stub servers read this folder on each request, so later tests
		// would get this file.
		String data = System.getProperty("stubs.data");
		Path dir = Files.createTempDirectory("datamall");
		Path json = dir.resolve("datamall.json");
		try {
			System.setProperty("stubs.data", dir.toString());
			// IncidentSet and AlarmInfoSet are absent here, so DataMall answers them with 404;
			// this one item lies within 2 km.
			Files.write(json, ("{\"RoadWorkSet\": [{\"summary\": \"Road works on Orchard Link.\", \"updated\":"
					+ " \"2013-12-02T01:00:00Z\", \"Type\": \"Road Works\", \"Latitude\": 1.3015, \"Longitude\": 103.8385}]}")
					.getBytes("UTF-8"));
			PullToRefreshListView list = open(menu, R.id.trafficLayout);
			assertEquals(Arrays.asList("Road Works | Road works on Orchard Link."),
					rows(list, R.id.traffic_title, R.id.traffic_summary));

			// All three sets answer, but with no items; that alone brings the toast.
			Files.write(json, "{\"IncidentSet\": [], \"RoadWorkSet\": [], \"AlarmInfoSet\": []}".getBytes("UTF-8"));
			ShadowToast.reset();
			pull(list);
			assertEquals("No traffic information", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("stubs.data", data);
		}
	}

	/** The car-park screen: lots within 2 km by development name, "FULL" for none free; pulling syncs again; a car park opens
	 *  CarparkDetail with its marker and the rates from the rate feed that match its name. */
	@Test
	public void carparksAndDetail() {
		MenuActivity menu = start();
		PullToRefreshListView list = open(menu, R.id.carparkLayout, "CarParkSet");
		assertEquals(Arrays.asList("ION Orchard | FULL", "Orchard Central | 125", "Plaza Singapura | 412"),
				rows(list, R.id.title, R.id.lots));
		int from = StubServers.LOG.size();
		pull(list);
		assertTrue(asked(from, "/CarParkSet"));
		// a sync that fails keeps the car parks saved: opened twice with the server unreachable, the screen
		// shows them both times
		System.setProperty("stubs.offline", "true");
		try {
			// Opened twice: a failed sync must not clear the saved car parks for the next opening
			// either.
			for (int i = 0; i < 2; i++)
				assertEquals(Arrays.asList("ION Orchard | FULL", "Orchard Central | 125", "Plaza Singapura | 412"),
						rows(open(menu, R.id.carparkLayout), R.id.title, R.id.lots));
		} finally {
			System.clearProperty("stubs.offline");
		}

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		CarparkDetail detail = AppHost.follow(menu, CarparkDetail.class);
		List<Marker> markers = ((MapView) detail.findViewById(R.id.map)).getMap().getMarkers();
		assertEquals(1, markers.size());
		assertEquals("ION Orchard", markers.get(0).getTitle());
		assertEquals(1.30404, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(103.83184, markers.get(0).getPosition().longitude, 1e-9);
		assertEquals("ION Orchard Car Park", ((TextView) detail.findViewById(R.id.carpark)).getText().toString());
		assertEquals("Basement car park, 500 lots, entrance from Orchard Turn",
				((TextView) detail.findViewById(R.id.carpark_summary)).getText().toString());
		// Rates come from the rate feed by the car park's name, not from DataMall.
		assertEquals("7am - 5pm: $2.14 first hour, $1.07 per 15 min after",
				((TextView) detail.findViewById(R.id.weekdayrate1)).getText().toString());
		assertEquals("5pm - 7am: $3.21 per entry", ((TextView) detail.findViewById(R.id.weekdayrate2)).getText().toString());
		assertEquals("$2.68 first hour, $1.07 per 15 min after",
				((TextView) detail.findViewById(R.id.sundayrate)).getText().toString());
	}
}
