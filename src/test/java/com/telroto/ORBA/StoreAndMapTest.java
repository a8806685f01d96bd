/*
 * Drives the app's store directory, side-menu search, store details page, walking map and route
 * screens under Robolectric, on the data the app syncs at start. Helpers at the top turn list
 * adapters into row labels, click rows by label, follow a link found in a details page's HTML,
 * push lifecycle calls through Instrumentation, add map points to ORBA.db, and read the last A*
 * path as node keys. AStar is used through static calls and static fields, and Common.allStoreData
 * is swapped in one test and restored in finally. The route tests rely on graph nodes 1 to 7,
 * whose coordinates come from AStar.getPoint.
 */
package com.telroto.ORBA;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import PathFinding.AStar;
import PathFinding.Node;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** Store directory, search, store details, walking map and walking routes, on data synced from the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndMapTest {

	static void idle() {
		// Runs the main looper's pending tasks, so work the app posted (map callbacks, location
		// fixes) has run before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a list shows: subcategory names, store names, or "#" + heading. */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// A null adapter yields an empty list instead of failing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// Items are either Strings (subcategory lists) or Info. An Info whose row type is 1 is
			// a heading and gets a "#" prefix, so the heading "M" reads "#M"; any other Info gives
			// its store name.
			out.add(o instanceof String ? (String) o
					: ((Info) o).getRowType() == 1 ? "#" + ((Info) o).getTitle() : ((Info) o).getName());
		}
		return out;
	}

	static void click(ListView lv, String row) {
		int i = rows(lv).indexOf(row);
		// The label is the failure message, so a missing row names itself.
		assertTrue(row, i >= 0);
		// Clicks the first row with that label; with a null view, the position also serves as the
		// row id the list's listener receives.
		lv.performItemClick(null, i, i);
	}

	static String html(StoreDetails d) {
		// Reads the HTML last handed to the details WebView through loadDataWithBaseURL, so tests
		// search that string rather than a rendered page.
		return shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
	}

	/** Follows the link of the given kind ("point" or "map") in the details page, as a tap on it would. */
	static void tapLink(StoreDetails d, String kind) {
		// Captures the whole href value beginning with the kind, e.g. "point:1,ION Orchard" for
		// "point". The kind goes into the regex unescaped, so it must hold no metacharacters.
		Matcher m = Pattern.compile("href=\"(" + kind + ":[^\"]+)\"").matcher(html(d));
		assertTrue(m.find());
		WebView wv = (WebView) d.findViewById(R.id.webView);
		// Calls the page's WebViewClient directly, as a tap would, so the app's own handling of
		// point: and map: links runs and starts the next screen.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, m.group(1));
	}

	/** Menu → store directory → Shop → subcategory → store. */
	static StoreDetails openStore(MenuActivity menu, String sub, String store) {
		// No Shop or Dine toggle is touched, so sub must be in the list the directory shows on
		// opening, such as "Shopping Malls".
		menu.findViewById(R.id.storeDirectoryLayout).performClick();
		click((ListView) menu.absRootframeLayout.findViewById(R.id.list), sub);
		// AppHost.follow is given the screen that started the next one and the class expected for
		// it.
		StoreAlphabetic alpha = AppHost.follow(menu, StoreAlphabetic.class);
		click((ListView) alpha.findViewById(R.id.list), store);
		return AppHost.follow(alpha, StoreDetails.class);
	}

	static LatLng point(int id) {
		// The coordinate of graph node id; camera targets, markers and overlay pixels are all
		// checked against it.
		return AStar.getPoint(id).coordinate;
	}

	static Instrumentation instrumentation() {
		// The instrumentation of Robolectric's activity thread, used to deliver lifecycle calls to
		// an activity already running rather than through an ActivityController.
		return ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	/** The screen goes behind another and comes back, as Android drives it. */
	static void awayAndBack(Activity a) {
		Instrumentation in = instrumentation();
		// Pause, stop, restart, start, resume is the order Android uses when another screen covers
		// this one and is then closed; idle lets anything posted from these callbacks run.
		in.callActivityOnPause(a);
		in.callActivityOnStop(a);
		in.callActivityOnRestart(a);
		in.callActivityOnStart(a);
		in.callActivityOnResume(a);
		idle();
	}

	/** Adds map points, given as id then "lat:lng". */
	static void mapPoints(Context c, String... idsAndPoints) {
		DBAdapter db = new DBAdapter(c, "ORBA.db");
		db.open();
		// Arguments are read in pairs, with the other columns left empty; an odd count throws
		// ArrayIndexOutOfBoundsException at the last id.
		for (int i = 0; i < idsAndPoints.length; i += 2) db.insertMap(idsAndPoints[i], "", idsAndPoints[i + 1], "");
		db.close();
	}

	static List<Integer> route() {
		List<Integer> keys = new ArrayList<Integer>();
		// Keys run from start to end; for example, findNextStep(101, 103) gives [101, 102, 103].
		for (Node n : AStar.getPath()) keys.add(n.key);
		return keys;
	}

	static void gps(Context c, Location fix) {
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled only when a fix is given and the network provider is always off. The app
		// therefore sees either no provider or GPS with a last known fix, and gps(c, null) leads
		// StartNavigation to hide its current-location button.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, fix != null);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		if (fix != null) shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** ARGB within rounding of the expected one. */
	static void assertColour(int expected, int actual) {
		// Compares the four bytes one at a time, shifting by 0, 8, 16 and 24, each within 3; for
		// example, an expected byte of 0x64 (100) accepts 97 to 103. On failure the message shows
		// the actual colour in hex.
		for (int shift = 0; shift < 32; shift += 8)
			assertEquals(Integer.toHexString(actual), expected >>> shift & 0xFF, actual >>> shift & 0xFF, 3);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// The unchecked cast lets callers assign the value to the type they expect; a wrong type
		// fails with ClassCastException at that assignment.
		return (T) f.get(o);
	}

	@Test
	public void directoryListsSubcategoriesThenStoresThenDetails() {
		MenuActivity menu = AppHost.startApp();
		menu.findViewById(R.id.storeDirectoryLayout).performClick();
		ListView list = (ListView) menu.absRootframeLayout.findViewById(R.id.list);
		// Shop is selected when the directory opens, so its subcategories appear, in this order.
		assertEquals(asList("Shopping Malls", "Departmental Stores", "Fashion"), rows(list));
		ToggleButton shop = (ToggleButton) menu.findViewById(R.id.shopBtn), dine = (ToggleButton) menu.findViewById(R.id.dineBtn);
		// A second click on the selected toggle does not deselect it: Dine stays checked, Shop
		// stays off, and Dine's subcategories stay listed.
		dine.performClick();
		dine.performClick();
		assertTrue(dine.isChecked());
		assertFalse(shop.isChecked());
		assertEquals(asList("Cafes", "Restaurants"), rows(list));
		// This switches back to Shop so that "Fashion" can be clicked.
		shop.performClick();
		click(list, "Fashion");
		StoreAlphabetic alpha = AppHost.follow(menu, StoreAlphabetic.class);
		// Stores in Fashion are grouped under "#" + first-letter headings.
		assertEquals(asList("#M", "Maison Tessa", "#N", "Nord Menswear"), rows((ListView) alpha.findViewById(R.id.list)));

		// The subcategory list stays on the menu, so a second pick opens a new StoreAlphabetic.
		click(list, "Shopping Malls");
		alpha = AppHost.follow(menu, StoreAlphabetic.class);
		ListView stores = (ListView) alpha.findViewById(R.id.list);
		assertEquals(asList("ION Orchard", "Orchard Central", "Plaza Singapura"), rows(stores));
		click(stores, "ION Orchard");
		StoreDetails d = AppHost.follow(alpha, StoreDetails.class);
		String page = html(d);
		assertTrue(page, page.contains("<img src=\"http://www.mall-app.example/wp-content/uploads/stores/store-901.jpg\""));
		assertTrue(page.contains("Eight floors of luxury"));
		// The point: and map: links carry the store id and name; tapLink follows them in the route
		// tests.
		assertTrue(page.contains("href=\"point:1,ION Orchard\"") && page.contains("href=\"map:1,ION Orchard\""));
		assertEquals(View.VISIBLE, d.findViewById(R.id.shareBtn).getVisibility());
		d.findViewById(R.id.shareBtn).performClick();
		// Share starts a chooser, and the actual send intent is its EXTRA_INTENT.
		Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ION Orchard", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void searchInSideMenu() {
		MenuActivity menu = AppHost.startApp();
		menu.slidingMenu.showMenu();
		EditText in = menu.searchInput;
		in.requestFocus();
		in.setText("oR");
		// Results update on each text change, with no search action. Only names starting with the
		// text match, ignoring case: "oR" finds the two Orchard names but not "ION Orchard".
		assertEquals(asList("Orchard Central", "Orchard Grand Hotel"), rows(menu.searchResultListView));
		in.setText("xyz");
		// A search action with no match shows a toast and leaves an empty list.
		in.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("No Search Result Found.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(menu.searchResultListView).size());
		in.setText("kopi");
		click(menu.searchResultListView, "Kopi Corner");
		assertTrue(html(AppHost.follow(menu, StoreDetails.class)).contains("Local coffee"));
		// Clear empties the input, drops the adapter and hides the results, but leaves the side
		// menu open.
		menu.clearBtn.performClick();
		assertEquals("", in.getText().toString());
		assertNull(menu.searchResultListView.getAdapter());
		assertEquals(View.GONE, menu.searchResultLayout.getVisibility());
		assertTrue(menu.slidingMenu.isMenuShowing());
		// A search action on empty input closes the side menu.
		in.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertFalse(menu.slidingMenu.isMenuShowing());
	}

	@Test
	public void walkingMapShowsMarkersAndOpensTappedStore() throws Exception {
		MenuActivity menu = AppHost.startApp();
		menu.findViewById(R.id.mapsLayout).performClick();
		idle();
		// The menu's walking map is the fragment the menu holds, cast to the app's map class.
		GoogleMapActivity map = (GoogleMapActivity) menu.googleFragment;
		GoogleMap gm = map.getMap();
		CameraPosition cam = gm.getCameraPosition();
		assertEquals(new LatLng(1.3040, 103.8318), cam.target);
		assertEquals(17f, cam.zoom, 0);
		// GoogleMap's private markers list is read by reflection.
		List<Marker> markers = field(gm, "markers");
		List<String> titles = new ArrayList<String>();
		Object hotel = null, mall = null;
		for (Marker m : markers) {
			// marker_map links each marker id to its store's post id and description. Each marker
			// must sit on the graph point of its store's branch.
			GoogleMapActivity.PointDescription p = map.marker_map.get(m.getId());
			titles.add(p.description.trim());
			Info store = Common.getStore(p.post_id);
			assertEquals(point(AStar.GetBranchPointID(menu, Integer.parseInt(p.post_id))), m.getPosition());
			Object icon = field(m, "icon");
			// All hotels must share one icon object and all other stores another; the bitmap
			// checks below show the two differ.
			if (store.getSubCategory().equals("Hotels")) { assertTrue(hotel == null || hotel == icon); hotel = icon; }
			else { assertTrue(mall == null || mall == icon); mall = icon; }
		}
		titles.sort(null);
		assertEquals(asList("ION Orchard", "Istana Park", "Orchard Central", "Orchard Grand Hotel", "Plaza Singapura",
				"Somerset Suites"), titles);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = 2;
		int w = (int) (25 * MainActivity.DENSITY_FACTOR);
		// The expected hotel icon is the hotel drawable decoded at half size and scaled to a
		// square 25 × DENSITY_FACTOR pixels wide; with a factor of 1.5, for example, w is 37 after
		// truncation.
		Bitmap h = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(menu.getResources(), R.drawable.hotel, o), w, w, true);
		assertTrue(h.sameAs((Bitmap) field(hotel, "bitmap")));
		assertFalse(h.sameAs((Bitmap) field(mall, "bitmap")));

		String id = null;
		// If several descriptions start with "Somerset", the last key iterated wins.
		for (String k : map.marker_map.keySet()) if (map.marker_map.get(k).description.startsWith("Somerset")) id = k;
		// A new Marker carrying only that id is passed, so the listener has to find the store from
		// the id alone.
		gm.getOnMarkerClickListener().onMarkerClick(new Marker(id, new MarkerOptions()));
		assertTrue(html(AppHost.follow(menu, StoreDetails.class)).contains("Serviced apartments"));
	}

	@Test
	public void walkingRouteFromPickedStoreToArrival() {
		MenuActivity menu = AppHost.startApp();
		SensorManager sm = (SensorManager) menu.getSystemService(Context.SENSOR_SERVICE);
		// An orientation sensor is registered so that the compass has one to listen to.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientation);
		gps(menu, null);
		StoreDetails d = openStore(menu, "Shopping Malls", "Plaza Singapura");
		tapLink(d, "point");
		StartNavigation nav = AppHost.follow(d, StartNavigation.class);
		assertEquals(View.GONE, nav.findViewById(R.id.btnUseCurrentLocation).getVisibility());
		// Typing filters the start-point list the same way as the menu search.
		nav.searchInput.setText("ion");
		click(nav.searchResultListView, "ION Orchard");
		GoogleMapFragmentActivity g = AppHost.follow(nav, GoogleMapFragmentActivity.class);
		idle();
		assertEquals("From ION Orchard to Plaza Singapura", ((TextView) g.findViewById(R.id.startText)).getText().toString());
		assertEquals(asList(1, 2, 3, 4, 5, 6, 7), route());
		// The full route runs from node 1 to node 7.
		assertEquals("Approximately 22 minutes", g.lblEstimateTitle.getText().toString());
		GoogleMap gm = g.googleFragment.getMap();
		// no fix yet: the overlay draws the route without the dashed line to a current location
		g.drawView.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

		// Starting shows the step bar and centres the camera on node 1 at zoom 19; the first step
		// has no description.
		g.btnStartNavigation.performClick();
		assertEquals(View.VISIBLE, g.bottomLayout.getVisibility());
		assertEquals("", g.desTxt.getText().toString());
		assertEquals(point(1), gm.getCameraPosition().target);
		assertEquals(19f, gm.getCameraPosition().zoom, 0);
		g.btnNext.performClick();
		assertEquals("Take the underpass at ION Orchard B2 towards Wisma Atria", g.desTxt.getText().toString());
		assertEquals(point(2), gm.getCameraPosition().target);
		// Each Next moves one node, so after four clicks the camera is on node 5. Prev then
		// returns to node 4, whose step has no text.
		for (int i = 0; i < 3; i++) g.btnNext.performClick();
		assertEquals("Cross the overhead bridge from Somerset towards Orchard Central", g.desTxt.getText().toString());
		g.btnPrev.performClick();
		assertEquals("", g.desTxt.getText().toString());
		assertEquals(point(4), gm.getCameraPosition().target);
		for (int i = 0; i < 3; i++) g.btnNext.performClick();
		assertEquals("Walk along Orchard Road to Plaza Singapura", g.desTxt.getText().toString());
		assertEquals(View.VISIBLE, g.btnNext.getVisibility());
		// One Next past the last node, 7, ends the route: the arrival text and End button show,
		// and Next becomes INVISIBLE, hidden but still taking its space.
		g.btnNext.performClick();
		assertEquals("You have arrived at Plaza Singapura.", ((TextView) g.findViewById(R.id.startText)).getText().toString());
		assertEquals(View.VISIBLE, g.btnEndNavigation.getVisibility());
		assertEquals(View.INVISIBLE, g.btnNext.getVisibility());

		View compass = g.findViewById(R.id.compassBtn);
		// With the compass on, an orientation event's first value (90) becomes the camera bearing.
		// After it is switched off, an event at 180 leaves the bearing at 90.
		compass.performClick();
		assertEquals(R.drawable.btn_bearing, shadowOf(compass.getBackground()).getCreatedFromResId());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 90, 0, 0 }).build());
		assertEquals(90f, gm.getCameraPosition().bearing, 0);
		compass.performClick();
		assertEquals(R.drawable.btn_bearing_off, shadowOf(compass.getBackground()).getCreatedFromResId());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 180, 0, 0 }).build());
		assertEquals(90f, gm.getCameraPosition().bearing, 0);
	}

	@Test
	public void storeOnMapCentresMarkersWithoutRouteControls() {
		MenuActivity menu = AppHost.startApp();
		StoreDetails d = openStore(menu, "Shopping Malls", "Orchard Central");
		tapLink(d, "map");
		GoogleMapFragmentActivity g = AppHost.follow(d, GoogleMapFragmentActivity.class);
		idle();
		GoogleMap gm = g.googleFragment.getMap();
		// Opened from a map: link, the camera centres on Orchard Central's node 5 at zoom 17 with
		// all six store markers. No path is built and every route control is gone.
		assertEquals(point(5), gm.getCameraPosition().target);
		assertEquals(17f, gm.getCameraPosition().zoom, 0);
		assertEquals(6, g.googleFragment.marker_map.size());
		assertEquals(0, AStar.getPathSize());
		for (int id : new int[] { R.id.btnStart, R.id.compassBtn, R.id.bottomlayout, R.id.startBottomlayout })
			assertEquals(View.GONE, g.findViewById(id).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void currentLocationRouteStartsAtNearestNodeAndIsDrawn() {
		MenuActivity menu = AppHost.startApp();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(1.3026);
		fix.setLongitude(103.8352);
		fix.setTime(System.currentTimeMillis());
		// This fix is given as GPS's last known location before the route screen opens.
		gps(menu, fix);
		StoreDetails d = openStore(menu, "Shopping Malls", "Plaza Singapura");
		tapLink(d, "point");
		StartNavigation nav = AppHost.follow(d, StartNavigation.class);
		nav.findViewById(R.id.btnUseCurrentLocation).performClick();
		GoogleMapFragmentActivity g = AppHost.follow(nav, GoogleMapFragmentActivity.class);
		// The path appears some time after the screen opens, so the test polls for up to 5000 ms
		// rather than asserting at once.
		AppHost.waitFor(() -> AStar.getPathSize() > 0, 5000);
		assertEquals("From Current Location to Plaza Singapura", ((TextView) g.findViewById(R.id.startText)).getText().toString());
		// Node 3 is taken as the start for this fix, so the route skips nodes 1 and 2 and the
		// estimate drops from 22 to 18 minutes.
		assertEquals(3, AStar.start_id);
		assertEquals(asList(3, 4, 5, 6, 7), route());
		assertEquals("Approximately 18 minutes", g.lblEstimateTitle.getText().toString());

		// The overlay: street segments green, the overhead bridge blue, the destination marked.
		Bitmap shot = Bitmap.createBitmap(g.drawView.getWidth(), g.drawView.getHeight(), Bitmap.Config.ARGB_8888);
		g.drawView.draw(new Canvas(shot));
		Projection proj = g.googleFragment.getMap().getProjection();
		Point p3 = proj.toScreenLocation(point(3)), p4 = proj.toScreenLocation(point(4)), p5 = proj.toScreenLocation(point(5));
		// Each segment is sampled at the midpoint of its two nodes' screen positions, e.g. ((p3.x
		// + p4.x) / 2, (p3.y + p4.y) / 2), where the drawn line must pass; colours are compared
		// within rounding.
		assertColour(0x648DC63F, shot.getPixel((p3.x + p4.x) / 2, (p3.y + p4.y) / 2));
		assertColour(0x645CCEFF, shot.getPixel((p4.x + p5.x) / 2, (p4.y + p5.y) / 2));
		Point p7 = proj.toScreenLocation(point(7));
		// The destination point's pixel must match exactly, with no rounding allowed.
		assertEquals(0xFF0000FF, shot.getPixel(p7.x, p7.y));

		// the screen goes away and comes back; the map hears the next fix again
		awayAndBack(g);
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(1.3040);
		moved.setLongitude(103.8318);
		moved.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(moved);
		idle();
		assertEquals(1.3040, g.googleFragment.currentLocation.getLatitude(), 0);
		// a window over the screen pauses it without stopping it; back in front, the map hears fixes again
		Instrumentation in = instrumentation();
		in.callActivityOnPause(g);
		in.callActivityOnResume(g);
		idle();
		moved.setLatitude(1.3026);
		moved.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(moved);
		idle();
		assertEquals(1.3026, g.googleFragment.currentLocation.getLatitude(), 0);
		// leaving the screen ends the platform updates it asked for
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(g.googleFragment));
		in.callActivityOnPause(g);
		in.callActivityOnStop(g);
		in.callActivityOnDestroy(g);
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(g.googleFragment));
	}

	/** With GPS on but no fix yet, the route from the current location waits for the first fix. */
	@Test
	public void currentLocationRouteWaitsForTheFirstFix() {
		MenuActivity menu = AppHost.startApp();
		LocationManager lm = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
		// GPS is on but has no last known fix, so the route cannot start until a fix arrives.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		StoreDetails d = openStore(menu, "Shopping Malls", "Plaza Singapura");
		tapLink(d, "point");
		StartNavigation nav = AppHost.follow(d, StartNavigation.class);
		// the menu's own map is paused behind these screens, as on a device
		instrumentation().callActivityOnPause(menu);
		nav.findViewById(R.id.btnUseCurrentLocation).performClick();
		GoogleMapFragmentActivity g = AppHost.follow(nav, GoogleMapFragmentActivity.class);
		idle();
		// the screen goes behind another and comes back, connecting again, all before the first fix
		awayAndBack(g);
		// No location is known even after the screen reconnects.
		assertNull(g.googleFragment.currentLocation);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(1.3026);
		fix.setLongitude(103.8352);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		idle();
		// The first fix alone builds the same route and estimate as a fix known in advance.
		assertEquals(asList(3, 4, 5, 6, 7), route());
		assertEquals("Approximately 18 minutes", g.lblEstimateTitle.getText().toString());
	}

	/** The route screen: a frame drawn before its map is there draws nothing; an estimate of an hour or more
	 *  shows its hours; zoomed out to 6, the route's arrows have no spacing and none is drawn. */
	@Test
	public void routeScreenBeforeLayoutLongEstimateAndZoomedOut() throws Exception {
		MenuActivity menu = AppHost.startApp();
		// Two points 0.05 degrees of latitude apart, joined by a single arc with cost 1.
		mapPoints(menu, "121", "1.3000:103.8300", "122", "1.3500:103.8300");
		AStar.constructWayPoint(new JSONObject("{\"121,122\":\"1\"}"), menu);
		AStar.SetEndPoint(122);
		AStar.setStartPoint(121);
		// The route screen's inputs are static, so they are set before the activity is built.
		GoogleMapFragmentActivity._start_new = true;
		GoogleMapFragmentActivity.ShouldLoadMarker(false, -1);
		ActivityController<GoogleMapFragmentActivity> screen = Robolectric.buildActivity(GoogleMapFragmentActivity.class).create();
		GoogleMapFragmentActivity g = screen.get();
		// Only create has run, so the map is not there yet; the draw that follows must not fail.
		assertNull(g.googleFragment.getMap());
		g.drawView.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		// The rest of the lifecycle brings up the map and computes the route.
		screen.start().postCreate(null).resume().visible();
		assertEquals(asList(121, 122), route());
		// The estimate is 78 minutes, shown as hours then minutes.
		assertEquals("Approximately 1 hour 18 minutes", g.lblEstimateTitle.getText().toString());
		g.googleFragment.getMap().moveCamera(CameraUpdateFactory.zoomTo(6));
		g.drawView.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aStarTakesCheapestRouteAndRepeatsIt() throws Exception {
		MenuActivity menu = AppHost.startApp();
		mapPoints(menu, "101", "1.3000:103.8300", "102", "1.3100:103.8300", "103", "1.3000:103.8400");
		// The direct arc is met first and dearer; costs are above 9999.
		AStar.constructWayPoint(new JSONObject("{\"101,103\":\"100000\",\"101,102\":\"10000\",\"102,103\":\"20000\"}"), menu);
		// The reverse query gives the mirrored path, and repeating the first query gives the same
		// path again, so one search leaves nothing behind that changes the next.
		AStar.findNextStep(101, 103);
		assertEquals(asList(101, 102, 103), route());
		AStar.findNextStep(103, 101);
		assertEquals(asList(103, 102, 101), route());
		AStar.findNextStep(101, 103);
		assertEquals(asList(101, 102, 103), route());
		// a map point that no arc reaches has no route
		mapPoints(menu, "104", "1.3100:103.8400");
		// The waypoints are rebuilt with only the 101–103 arc, so 104 is in no arc and
		// findNextStep returns null rather than a path.
		AStar.constructWayPoint(new JSONObject("{\"101,103\":\"100000\"}"), menu);
		assertNull(AStar.findNextStep(104, 103));
	}

	@Test
	public void storesGroupedAtoZ() {
		MenuActivity menu = AppHost.startApp();
		// Common.allStoreData is static, so the test's list replaces it here and finally restores
		// it for later tests.
		ArrayList<Info> saved = Common.allStoreData, mine = new ArrayList<Info>();
		for (String n : new String[] { "zara", "Apple", "7-Eleven", "bata", "Amber" }) {
			Info i = new Info();
			i.setId("1");
			i.setName(n);
			i.setDetails("");
			i.setImages("");
			i.setCategory("Dine");
			i.setSubCategory("Test");
			mine.add(i);
		}
		try {
			Common.allStoreData = mine;
			menu.findViewById(R.id.storeDirectoryLayout).performClick();
			menu.findViewById(R.id.dineBtn).performClick();
			click((ListView) menu.absRootframeLayout.findViewById(R.id.list), "Test");
			StoreAlphabetic a = AppHost.follow(menu, StoreAlphabetic.class);
			// Headings are upper-cased first letters, and "bata" falls under B. A name not
			// starting with a letter goes under a bare "#", which comes first.
			assertEquals(asList("#", "7-Eleven", "#A", "Amber", "Apple", "#B", "bata", "#Z", "zara"),
					rows((ListView) a.findViewById(R.id.list)));
		} finally {
			Common.allStoreData = saved;
		}
	}
}
