// Stand-in for Twitter's OAuth 1.0a endpoints and POST /1.1/statuses/update.json at api.twitter.com (twitter4j 3.0.6 default URLs).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TwitterStub implements HttpHandler {

	static final String USER_ID = "1001", SCREEN_NAME = "mallfan";
	final AtomicInteger count = new AtomicInteger();
	// request token -> {callback, verifier}
	final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();

	public TwitterStub() {
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		// OAuth parameters from the Authorization header, then the query and the form body
		Map<String, String> p = new HashMap<String, String>();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
			while (m.find()) p.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		}
		FacebookStub.parse(ex.getRequestURI().getRawQuery(), p);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		FacebookStub.parse(body, p);

		String path = ex.getRequestURI().getPath();
		String type = "text/plain; charset=utf-8";
		int code = 200;
		String reply;
		int n = count.incrementAndGet();
		// No consumer key, signature or timestamp is checked, unlike Twitter, which rejects
		// unsigned or wrongly signed requests, so any request carrying oauth_callback gets a
		// request token.
		if (path.equals("/oauth/request_token") && p.containsKey("oauth_callback")) {
			String token = "rt" + n;
			requestTokens.put(token, new String[] { p.get("oauth_callback"), "v" + n });
			reply = "oauth_token=" + token + "&oauth_token_secret=rts" + n + "&oauth_callback_confirmed=true";
		} else if (path.equals("/oauth/authenticate") && requestTokens.containsKey(p.get("oauth_token"))) {
			// No sign-in page is shown: a known request token redirects straight back with its
			// verifier, where Twitter first has the user sign in and authorize the app.
			String[] t = requestTokens.get(p.get("oauth_token"));
			String to = t[0] + (t[0].contains("?") ? "&" : "?") + "oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + t[1];
			ex.getResponseHeaders().set("Location", to);
			code = 302;
			type = "text/html; charset=utf-8";
			reply = "<html><body>Redirecting you back to the application: <a href=\"" + to.replace("&", "&amp;") + "\">continue</a></body></html>";
		} else if (path.equals("/oauth/access_token") && requestTokens.containsKey(p.get("oauth_token"))
				&& requestTokens.get(p.get("oauth_token"))[1].equals(p.get("oauth_verifier"))) {
			requestTokens.remove(p.get("oauth_token"));
			reply = "oauth_token=" + USER_ID + "-at" + n + "&oauth_token_secret=ats" + n + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME;
		} else if (path.equals("/1.1/statuses/update.json") && p.containsKey("status")) {
			// Any post with a status succeeds without checking the access token, and the tweet is
			// only written to the log.
			StubServers.log("TWEET " + p.get("status"));
			type = "application/json;charset=utf-8";
			try {
				reply = new JSONObject().put("id", n).put("id_str", String.valueOf(n)).put("text", p.get("status"))
						.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()))
						.put("user", new JSONObject().put("id", Long.parseLong(USER_ID)).put("screen_name", SCREEN_NAME)).toString();
			} catch (Exception e) {
				throw new IOException(e);
			}
		} else {
			code = path.startsWith("/oauth/") ? 401 : 404;
			type = "application/json;charset=utf-8";
			reply = "{\"errors\":[{\"message\":\"" + (code == 401 ? "Invalid or expired token" : "Sorry, that page does not exist")
					+ "\",\"code\":" + (code == 401 ? 89 : 34) + "}]}";
		}
		StubServers.reply(ex, code, type, reply.getBytes(StandardCharsets.UTF_8));
	}
}
