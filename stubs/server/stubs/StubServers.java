// Stands in for the outside servers the app calls: HTTP on 127.0.0.1:80 and HTTPS on :443, routed by Host header.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {

	/** Every request ("METHOD host path?query") and what handlers record; one list per JVM. */
	@SuppressWarnings("unchecked")
	public static final List<String> LOG = (List<String>) System.getProperties().computeIfAbsent("stubs.log",
			k -> Collections.synchronizedList(new ArrayList<String>()));

	private static byte[] jpeg;

	public static void log(String line) {
		LOG.add(line);
	}

	/** Binds both servers once per JVM (Robolectric may load this class in several sandboxes). */
	public static synchronized void start() {
		if (System.getProperties().putIfAbsent("stubs.started", "true") != null) {
			return;
		}
		Map<String, HttpHandler> hosts = new HashMap<String, HttpHandler>();
		hosts.put("datamall.mytransport.sg", new DataMallStub());
		hosts.put("api.instagram.com", new InstagramStub());
		hosts.put("graph.facebook.com", new FacebookStub());
		hosts.put("api.twitter.com", new TwitterStub());
		hosts.put("www.best-building-vote.example", new VoteStub());
		HttpHandler feeds = new FeedStub();
		HttpHandler router = ex -> {
			try {
				String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
				String query = ex.getRequestURI().getRawQuery();
				String path = ex.getRequestURI().getRawPath();
				log(ex.getRequestMethod() + " " + host + " " + path + (query == null ? "" : "?" + query));
				if (Boolean.getBoolean("stubs.offline")) {
					return; // hosts unreachable (set by tests): the connection closes unanswered
				}
				// Any path ending in .jpg, .png or .gif, on any host, gets the same grey JPEG
				// labelled image/jpeg, unlike the real hosts, which serve the stored image in its
				// own format.
				if (path.toLowerCase().matches(".*\\.(jpg|png|gif)")) {
					image(ex);
				} else {
					// A Host with no handler of its own falls through to the feed handler rather
					// than failing as an unknown server would.
					hosts.getOrDefault(host, feeds).handle(ex);
				}
			} catch (Throwable t) {
				log("ERROR " + t);
				try {
					ex.sendResponseHeaders(500, -1);
				} catch (IOException ignored) {
				}
			} finally {
				ex.close();
			}
		};
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
				ks.load(in, "stubpass".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "stubpass".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", router);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
				s.start();
			}
		} catch (Exception e) {
			throw new RuntimeException("stand-in servers failed to start", e);
		}
	}

	/** Answers with a small grey placeholder JPEG. */
	public static void image(HttpExchange ex) throws IOException {
		synchronized (StubServers.class) {
			if (jpeg == null) {
				BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < 64; y++) {
					for (int x = 0; x < 64; x++) {
						img.setRGB(x, y, 0x999999);
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "jpg", out);
				jpeg = out.toByteArray();
			}
		}
		reply(ex, 200, "image/jpeg", jpeg);
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
