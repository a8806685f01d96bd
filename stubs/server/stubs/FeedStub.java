// Stands in for the mall's feed server (ZIP feeds under /feed/, built from stubs/data/*.txt) and the app server's /gcm/ calls.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves each /feed/ path as a ZIP holding one entry, built from a record file in the stubs.data
 * directory that is read again on every request. Each entry is XML or JSON with the records whose
 * modified stamp is at or after the time parameter; it holds all records when that parameter is
 * missing, non-numeric or 0. Each entry also carries active-id lists covering every record and the
 * current epoch second as the next stamp. The /gcm/ register and unregister paths only log the
 * posted regId and answer OK. Any other path gets 404 with no body.
 */
public class FeedStub implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		long now = System.currentTimeMillis() / 1000L;
		long since = q.get("time") == null || !q.get("time").matches("\\d+") ? 0 : Long.parseLong(q.get("time"));
		String entry;
		String body;
		switch (path) {
		case "/feed/eventxmlfeed.php":
			entry = "eventdata.xml";
			body = events(since, now);
			break;
		case "/feed/appxmlfeed_1_25.php":
			entry = "appxmldata_1_25.xml";
			body = app(since, now, q.get("event"), q.get("ic"));
			break;
		case "/feed/mapfeed.php":
			entry = "mapdata.xml";
			body = map(since, now);
			break;
		case "/feed/connectorfeed.php":
			entry = "connectordata.xml";
			body = connectors(since, now);
			break;
		case "/feed/shopfeed_1_2.php":
			entry = "shopdata_1_2.xml";
			body = stores(since, now);
			break;
		case "/feed/permalinkjson.php":
			entry = "permalinkdata.json";
			body = permalinks(since, now);
			break;
		case "/feed/locationmessagejson.php":
			entry = "locationjsondata.json";
			body = messages(since, now);
			break;
		case "/feed/carparkratejson.php":
			entry = "carparkratedata.json";
			body = "{\"carparkrates\":" + jsonList(changed(load("carparkrates.txt", now), "rate", since))
					+ ",\"last_modified\":\"" + now + "\"}";
			break;
		case "/gcm/register.php":
		case "/gcm/unregister.php":
			Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			StubServers.log("GCM " + path.substring(5, path.length() - 4) + " " + f.get("regId"));
			StubServers.reply(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
			return;
		default:
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(body.getBytes(StandardCharsets.UTF_8));
		}
		StubServers.reply(ex, 200, "application/zip", out.toByteArray());
	}

	/** Events, promotions and tourist info (EventXMLFeedParser). */
	static String events(long since, long now) throws IOException {
		List<Map<String, String>> all = load("events.txt", now);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><eventsxml>");
		SimpleDateFormat month = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
		for (String s : new String[] { "events", "promotions", "informations" }) {
			sb.append('<').append(s).append('>');
			for (Map<String, String> r : changed(all, s, since)) {
				if (s.equals("events")) {
					r.put("publish_month", month.format(new Date(Long.parseLong(r.get("publish_date")) * 1000L)));
				}
				item(sb, "item", r);
			}
			sb.append("</").append(s).append('>');
			tag(sb, "active_" + s, ids(all, s, "id"));
		}
		return end(sb, now, "eventsxml");
	}

	/** Current event, media, deals, highlights, contest, nominees and settings (AppXMLFeedParser). */
	static String app(long since, long now, String event, String nric) throws IOException {
		List<Map<String, String>> all = load("app.txt", now);
		VoteStub.totals(all, nric);
		// a client holding another event wipes its event tables on our event item, so it needs everything
		if (!changed(all, "events", 0).get(0).get("id").equals(event)) {
			since = 0;
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><appxml>");
		String[] sections = { "events", "media", "deals", "highlights", "voting_contests", "nominees" };
		for (String s : sections) {
			sb.append('<').append(s).append('>');
			for (Map<String, String> r : changed(all, s, since)) {
				item(sb, "item", r);
			}
			sb.append("</").append(s).append('>');
		}
		for (Map<String, String> r : changed(all, "settings", since)) {
			sb.append("<settings>");
			item(sb, "items", r);
			sb.append("</settings>");
		}
		Map<String, String> status = changed(all, "status", 0).get(0);
		sb.append("<event_status>");
		tag(sb, "message", status.get("message"));
		sb.append("</event_status>");
		for (int i = 1; i < sections.length; i++) {
			tag(sb, "active_" + sections[i], ids(all, sections[i], "id"));
		}
		tag(sb, "show_hide", status.get("show_hide"));
		return end(sb, now, "appxml");
	}

	/** Walking map: map data with its spt, points with their store ids, branches (MapParser). */
	static String map(long since, long now) throws IOException {
		List<Map<String, String>> all = load("map.txt", now);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><mapxml>");
		for (String s : new String[] { "map_data", "point", "branch" }) {
			for (Map<String, String> r : changed(all, s, since)) {
				item(sb, s, r);
			}
		}
		tag(sb, "active_map", ids(all, "point", "id"));
		tag(sb, "active_branch", ids(all, "branch", "id"));
		return end(sb, now, "mapxml");
	}

	/** Connectors between map points; active_connector lists every live "from-to" pair. */
	static String connectors(long since, long now) throws IOException {
		List<Map<String, String>> all = load("map.txt", now);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><connectorxml>");
		StringBuilder active = new StringBuilder();
		for (Map<String, String> r : changed(all, "connector", since)) {
			item(sb, "connector", r);
		}
		for (Map<String, String> r : changed(all, "connector", 0)) {
			active.append(active.length() > 0 ? "," : "").append(r.get("from")).append('-').append(r.get("to"));
		}
		tag(sb, "active_connector", active.toString());
		return end(sb, now, "connectorxml");
	}

	/** Store directory (StoreDirectoryParser). */
	static String stores(long since, long now) throws IOException {
		List<Map<String, String>> all = load("stores.txt", now);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><shopxml><allitems>");
		for (Map<String, String> r : changed(all, "store", since)) {
			item(sb, "item", r);
		}
		sb.append("</allitems>");
		tag(sb, "active_shop", ids(all, "store", "id"));
		return end(sb, now, "shopxml");
	}

	/** A permalink for every event, promotion, tourist info and store changed since. */
	static String permalinks(long since, long now) throws IOException {
		List<Map<String, String>> all = load("events.txt", now);
		all.addAll(load("stores.txt", now));
		List<Map<String, String>> links = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : all) {
			if (since == 0 || Long.parseLong(r.get("modified")) > since) {
				Map<String, String> l = new LinkedHashMap<String, String>();
				l.put("id", r.get("id"));
				l.put("permalink", "http://www.mall-feeds.example/?p=" + r.get("id"));
				links.add(l);
			}
		}
		return "{\"permalinks\":" + jsonList(links) + ",\"last_modified\":\"" + now + "\"}";
	}

	/** Location messages (MessageParse); active_messages is a JSON string. */
	static String messages(long since, long now) throws IOException {
		List<Map<String, String>> all = load("messages.txt", now);
		return "{\"location_messages\":" + jsonList(changed(all, "message", since)) + ",\"active_messages\":\""
				+ ids(all, "message", "id") + "\",\"last_modified\":\"" + now + "\"}";
	}

	/**
	 * Reads a data file: records of "key: value" lines separated by blank lines, '#' lines are comments.
	 * A value "ago:N" becomes the epoch seconds N days (may be negative or decimal) before now.
	 */
	static List<Map<String, String>> load(String file, long now) throws IOException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> r = null;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("stubs.data"), file), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty()) {
				r = null;
			} else if (!line.startsWith("#")) {
				if (r == null) {
					list.add(r = new LinkedHashMap<String, String>());
				}
				int i = line.indexOf(':');
				String v = line.substring(i + 1).trim();
				if (v.matches("ago:-?[0-9.]+")) {
					v = String.valueOf(now - (long) (Double.parseDouble(v.substring(4)) * 86400));
				}
				r.put(line.substring(0, i).trim(), v);
			}
		}
		return list;
	}

	/** Records of one kind modified since the stamp (all when it is 0); a change in the stamp's own second is
	 *  sent again rather than missed. */
	static List<Map<String, String>> changed(List<Map<String, String>> all, String kind, long since) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : all) {
			if (kind.equals(r.get("kind")) && (since == 0 || Long.parseLong(r.get("modified")) >= since)) {
				list.add(r);
			}
		}
		return list;
	}

	static String ids(List<Map<String, String>> all, String kind, String key) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> r : changed(all, kind, 0)) {
			sb.append(sb.length() > 0 ? "," : "").append(r.get(key));
		}
		return sb.toString();
	}

	/** Writes a record's fields (but kind and modified) as child tags of one element. */
	static void item(StringBuilder sb, String name, Map<String, String> r) {
		sb.append('<').append(name).append('>');
		for (Map.Entry<String, String> e : r.entrySet()) {
			if (!e.getKey().equals("kind") && !e.getKey().equals("modified")) {
				tag(sb, e.getKey(), e.getValue());
			}
		}
		sb.append("</").append(name).append('>');
	}

	static void tag(StringBuilder sb, String name, String text) {
		sb.append('<').append(name).append('>')
				.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				.append("</").append(name).append('>');
	}

	static String end(StringBuilder sb, long now, String root) {
		tag(sb, "date_time", String.valueOf(now));
		return sb.append("</").append(root).append('>').toString();
	}

	/** JSON array of records (but kind and modified); digit-only values become numbers. */
	static String jsonList(List<Map<String, String>> list) {
		StringBuilder sb = new StringBuilder("[");
		for (Map<String, String> r : list) {
			sb.append(sb.length() > 1 ? ",{" : "{");
			boolean first = true;
			for (Map.Entry<String, String> e : r.entrySet()) {
				if (!e.getKey().equals("kind") && !e.getKey().equals("modified")) {
					String v = e.getValue();
					sb.append(first ? "\"" : ",\"").append(e.getKey()).append("\":").append(v.matches("-?\\d{1,9}") ? v
							: "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
					first = false;
				}
			}
			sb.append('}');
		}
		return sb.append(']').toString();
	}

	/** Decodes a query string or form body. */
	static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null) {
			for (String p : s.split("&")) {
				int i = p.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
				}
			}
		}
		return m;
	}
}
