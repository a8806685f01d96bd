// Stand-in for the contest's XML-RPC vote server (POST /xmlrpc.php, method orba.vote) at www.best-building-vote.example.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class VoteStub implements HttpHandler {

	// nominee id -> [contest id, total, time of its last vote]; loaded on first use
	static Map<String, String[]> nominees;
	// NRIC|nominee -> time of that voter's last vote, which the app feed sends back as voting_time
	static final Map<String, String> votingTimes = new ConcurrentHashMap<String, String>();
	// device|nominee|day of every vote taken
	final Set<String> voted = new HashSet<String>();

	public VoteStub() {
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String xml = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		try {
			if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().equals("/xmlrpc.php"))
				throw new IllegalArgumentException("XML-RPC server accepts POST requests only.");
			Matcher m = Pattern.compile("<methodName>\\s*(.*?)\\s*</methodName>").matcher(xml);
			if (!m.find() || !m.group(1).equals("orba.vote"))
				throw new IllegalArgumentException("server error. requested method does not exist.");
			// 9 string params, each Common.EncryptText(value): name, nric, email, contact, address,
			// contest id, nominee id, device id, device type
			List<String> p = new ArrayList<String>();
			m = Pattern.compile("<param>\\s*<value>(?:\\s*<string>)?(.*?)(?:</string>\\s*)?</value>\\s*</param>", Pattern.DOTALL).matcher(xml);
			while (m.find()) p.add(decrypt(m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")));
			if (p.size() != 9) throw new IllegalArgumentException("Insufficient arguments passed to this XML-RPC method.");
			for (String s : p)
				if (s.trim().isEmpty()) throw new IllegalArgumentException("Please check your particulars.");
			if (nominees == null) nominees = load();
			String[] nominee = nominees.get(p.get(6));
			if (nominee == null || !nominee[0].equals(p.get(5))) throw new IllegalArgumentException("Invalid contest or nominee.");
			int total;
			if (!voted.add(p.get(7) + "|" + p.get(6) + "|" + LocalDate.now())) {
				total = -7;
			} else {
				nominee[1] = String.valueOf(total = Integer.parseInt(nominee[1]) + 1);
				nominee[2] = String.valueOf(System.currentTimeMillis() / 1000);
				votingTimes.put(p.get(1) + "|" + p.get(6), nominee[2]);
				StubServers.log("VOTE " + p.get(6) + " " + total);
			}
			reply = "<params><param><value><int>" + total + "</int></value></param></params>";
		} catch (Exception e) {
			reply = "<fault><value><struct><member><name>faultCode</name><value><int>403</int></value></member>"
					+ "<member><name>faultString</name><value><string>" + DataMallStub.esc(String.valueOf(e.getMessage()))
					+ "</string></value></member></struct></value></fault>";
		}
		StubServers.reply(ex, 200, "text/xml; charset=UTF-8",
				("<?xml version=\"1.0\"?><methodResponse>" + reply + "</methodResponse>").getBytes(StandardCharsets.UTF_8));
	}

	// inverse of Common.EncryptText
	static String decrypt(String text) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("ORBAvote2013Key!".getBytes(StandardCharsets.US_ASCII), "AES"),
				new IvParameterSpec("ORBAvote2013IV!!".getBytes(StandardCharsets.US_ASCII)));
		return new String(c.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
	}

	// the contests and nominees (with their starting votes) the app feed serves, from FeedStub's app.txt
	static Map<String, String[]> load() throws IOException {
		List<Map<String, String>> all = FeedStub.load("app.txt", System.currentTimeMillis() / 1000);
		Set<String> contests = new HashSet<String>();
		for (Map<String, String> r : all)
			if ("voting_contests".equals(r.get("kind"))) contests.add(r.get("id"));
		Map<String, String[]> map = new HashMap<String, String[]>();
		for (Map<String, String> r : all)
			if ("nominees".equals(r.get("kind")) && contests.contains(r.get("voting_contest_id")))
				map.put(r.get("id"), new String[] { r.get("voting_contest_id"), r.get("votes"), null });
		return map;
	}

	/** Gives the app feed's nominee records their running totals and, for the voter with this NRIC, the time
	 *  of their last vote; a nominee voted for counts as changed then. */
	static void totals(List<Map<String, String>> records, String nric) {
		Map<String, String[]> map = nominees;
		for (Map<String, String> r : records) {
			String[] n = map != null && "nominees".equals(r.get("kind")) ? map.get(r.get("id")) : null;
			if (n != null && n[2] != null) {
				r.put("votes", n[1]);
				r.put("modified", n[2]);
				r.put("voting_time", votingTimes.getOrDefault(nric + "|" + r.get("id"), r.get("voting_time")));
			}
		}
	}
}
