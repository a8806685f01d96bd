// Stand-in for Facebook's Graph API at graph.facebook.com: GET /fql (page stream, comments multi-query) and POST /me/feed.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers two Graph API calls from facebook.json, which it reads again on each request. The first
 * is /fql with a q parameter, whose query is matched by regular expressions and is not parsed. The
 * second is POST /me/feed, which logs the message, or the name when the message is empty. It
 * returns an id made of USER_ID, an underscore and a counter kept per instance. Any other request,
 * and any FQL text that neither pattern matches, gets 400 with an OAuthException error body.
 */
public class FacebookStub implements HttpHandler {

	static final String USER_ID = "100000000000001";
	final AtomicInteger postCount = new AtomicInteger();

	public FacebookStub() {
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		parse(body, params);
		String path = ex.getRequestURI().getPath().substring(1);
		int code = 200;
		String reply;
		try {
			if (path.equals("fql") && params.containsKey("q")) {
				reply = fql(params.get("q")).toString();
			} else if (path.equals("me/feed") && ex.getRequestMethod().equals("POST")) {
				String msg = params.get("message");
				StubServers.log("FBPOST " + (msg == null || msg.isEmpty() ? params.get("name") : msg));
				reply = new JSONObject().put("id", USER_ID + "_" + postCount.incrementAndGet()).toString();
			} else {
				throw new IllegalArgumentException("Unknown path components: /" + path);
			}
		} catch (Exception e) {
			code = 400;
			reply = "{\"error\":{\"message\":" + JSONObject.quote(String.valueOf(e)) + ",\"type\":\"OAuthException\",\"code\":2500}}";
		}
		StubServers.reply(ex, code, "text/javascript; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	JSONObject fql(String q) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.data"),
				"facebook.json")), StandardCharsets.UTF_8));
		JSONArray result = new JSONArray();
		Matcher m = Pattern.compile("post_id = \"([^\"]*)\"").matcher(q);
		if (q.trim().startsWith("{") && m.find()) {
			// multi-query: comments of one post, then the profiles of their authors
			JSONArray comments = data.getJSONObject("comments").optJSONArray(m.group(1));
			if (comments == null) comments = new JSONArray();
			Set<String> from = new HashSet<String>();
			for (int i = 0; i < comments.length(); i++) from.add(comments.getJSONObject(i).getString("fromid"));
			JSONArray users = new JSONArray();
			JSONArray all = data.getJSONArray("users");
			for (int i = 0; i < all.length(); i++)
				if (from.contains(all.getJSONObject(i).getString("id"))) users.put(all.getJSONObject(i));
			result.put(new JSONObject().put("name", "comments").put("fql_result_set", comments));
			result.put(new JSONObject().put("name", "users").put("fql_result_set", users));
		} else if (q.contains("FROM stream")) {
			Matcher before = Pattern.compile("created_time < (\\d+)").matcher(q);
			Matcher limit = Pattern.compile("LIMIT (\\d+)").matcher(q);
			long max = before.find() ? Long.parseLong(before.group(1)) : Long.MAX_VALUE;
			int n = limit.find() ? Integer.parseInt(limit.group(1)) : 25;
			JSONArray posts = data.getJSONArray("posts");
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (q.contains("source_id=" + data.getString("page"))) {
				for (int i = 0; i < posts.length(); i++)
					if (posts.getJSONObject(i).getLong("created_time") < max) list.add(posts.getJSONObject(i));
			}
			// newest first
			Collections.sort(list, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(b.optLong("created_time"), a.optLong("created_time"));
				}
			});
			for (int i = 0; i < list.size() && i < n; i++) result.put(list.get(i));
		} else {
			throw new IllegalArgumentException("(#601) Parser error: unexpected query");
		}
		return new JSONObject().put("data", result);
	}

	static void parse(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) return;
		for (String p : form.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) into.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
		}
	}
}
