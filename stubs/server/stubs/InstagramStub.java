// Stand-in for Instagram's API v1 tag feed (GET /v1/tags/<tag>/media/recent) at api.instagram.com.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Returns every post stored under the tag in instagram.json, newest caption time first, with posts
 * lacking a caption counted as time 0. An unknown tag gives an empty list, and a path of another
 * shape gives 400.
 */
public class InstagramStub implements HttpHandler {

	public InstagramStub() {
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().split("/");
		int code = 200;
		String body;
		try {
			// "", "v1", "tags", <tag>, "media", "recent"
			if (parts.length != 6 || !parts[2].equals("tags") || !parts[5].equals("recent"))
				throw new IllegalArgumentException("invalid path");
			JSONArray posts = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.data"),
					"instagram.json")), StandardCharsets.UTF_8)).optJSONArray(parts[3]);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; posts != null && i < posts.length(); i++) list.add(posts.getJSONObject(i));
			// newest first
			Collections.sort(list, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(time(b), time(a));
				}
			});
			body = new JSONObject().put("meta", new JSONObject().put("code", 200)).put("data", new JSONArray(list)).toString();
		} catch (Exception e) {
			code = 400;
			body = "{\"meta\":{\"error_type\":\"APINotFoundError\",\"code\":400,\"error_message\":" + JSONObject.quote(String.valueOf(e)) + "}}";
		}
		StubServers.reply(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static long time(JSONObject post) {
		JSONObject caption = post.optJSONObject("caption");
		return caption == null ? 0 : Long.parseLong(caption.optString("created_time", "0"));
	}
}
