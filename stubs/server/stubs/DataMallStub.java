// Stand-in for LTA DataMall's OData sets (IncidentSet, RoadWorkSet, AlarmInfoSet, CarParkSet) at datamall.mytransport.sg.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the DataMall set named by the last path segment as an Atom feed, reading it from
 * datamall.json in the stubs.data directory again on every request. The feed keeps only the items
 * within Distance metres (by haversine) of Latitude and Longitude. A request without Basic
 * credentials from ACCOUNTS gets 401, and an unknown set gets 404. A missing or unparsable
 * parameter gets 400.
 */
public class DataMallStub implements HttpHandler {

	// user:password pairs the four sync tasks send
	static final List<String> ACCOUNTS = Arrays.asList("API_USERNAME:API_PASSWORD",
			"YOUR_API_USERNAME:YOUR_API_PASSWORD", "YOUR_USERNAME:YOUR_PASSWORD",
			"ACCOUNT_KEY_PLACEHOLDER:SECRET_PLACEHOLDER");

	public DataMallStub() {
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ") || !ACCOUNTS.contains(
				new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8))) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"DataMall\"");
			send(ex, 401, "Unauthorized");
			return;
		}
		String path = ex.getRequestURI().getPath();
		String set = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String p : query.split("&")) {
				int i = p.indexOf('=');
				if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
			}
		}
		JSONArray items;
		try {
			items = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.data"), "datamall.json")),
					StandardCharsets.UTF_8)).optJSONArray(set);
			if (items == null) {
				send(ex, 404, "Resource not found for the segment '" + set + "'.");
				return;
			}
			double lat = Double.parseDouble(q.get("Latitude"));
			double lng = Double.parseDouble(q.get("Longitude"));
			double dist = Double.parseDouble(q.get("Distance"));
			// the feed's namespace declarations each on a line of their own
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n"
					+ "<feed xmlns=\"http://www.w3.org/2005/Atom\"\nxmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\n"
					+ "xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"><title type=\"text\">" + set + "</title>");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				if (metres(lat, lng, item.getDouble("Latitude"), item.getDouble("Longitude")) > dist) continue;
				StringBuilder props = new StringBuilder();
				xml.append("<entry>");
				for (Iterator<String> keys = item.keys(); keys.hasNext();) {
					String k = keys.next();
					String v = esc(item.getString(k));
					// lower-case keys are Atom elements (title, summary, updated), the rest OData properties
					if (Character.isLowerCase(k.charAt(0))) xml.append('<').append(k).append('>').append(v).append("</").append(k).append('>');
					else props.append("<d:").append(k).append('>').append(v).append("</d:").append(k).append('>');
				}
				xml.append("<content type=\"application/xml\"><m:properties>").append(props).append("</m:properties></content></entry>");
			}
			send(ex, 200, xml.append("</feed>").toString());
		} catch (Exception e) {
			send(ex, 400, "Bad request: " + e);
		}
	}

	// haversine distance in metres
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void send(HttpExchange ex, int code, String body) throws IOException {
		StubServers.reply(ex, code, code == 200 ? "application/atom+xml;charset=utf-8" : "text/plain",
				body.getBytes(StandardCharsets.UTF_8));
	}
}
