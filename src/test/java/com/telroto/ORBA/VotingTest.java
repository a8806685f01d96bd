package com.telroto.ORBA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import stubs.StubServers;

/** The voting contest: its menu entry, the list from synced data, the vote form, the vote server's answers,
 *  the tweet with the vote, and the rules the vote rests on. */
@RunWith(RobolectricTestRunner.class)
public class VotingTest {

	/**
	 * Set by openContest, which every test but the two on Common calls first.
	 */
	MenuActivity menu;
	ListView list;

	/** Starts the app, taps the menu's contest entry and lays the list out tall enough to show every row. */
	void openContest() {
		// the contest view is kept in a static across menu instances; each test starts a fresh app
		MenuActivity._votingContestView = null;
		menu = AppHost.startApp();
		// a device has an id of its own, which the vote sends; the host has none until given one
		Settings.Secure.putString(menu.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		View entry = menu.findViewById(R.id.votingContestLayout);
		assertEquals(View.VISIBLE, entry.getVisibility());
		assertEquals("Vote", ((TextView) menu.findViewById(R.id.votingcontest_title)).getText().toString());
		entry.performClick();
		list = menu.listView;
		layout();
	}

	void layout() {
		View root = menu.getWindow().getDecorView();
		// Exact 480 by 4000 px, so every row of the list is laid out at once.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list position of a nominee's row. */
	int position(String id) {
		// Starts at 1: position 0 is the contest header, whose item is no Info.
		for (int p = 1; p < list.getAdapter().getCount(); p++)
			if (id.equals(((Info) list.getAdapter().getItem(p)).id)) return p;
		throw new AssertionError("no row for nominee " + id);
	}

	View row(String id) {
		return list.getAdapter().getView(position(id), null, list);
	}

	Button voteButton(String id) {
		return (Button) row(id).findViewById(R.id.btnVote);
	}

	VotingFormActivity openForm(String id) {
		voteButton(id).performClick();
		return AppHost.follow(menu, VotingFormActivity.class);
	}

	static void fill(VotingFormActivity form, String nric) {
		form.txtName.setText("Tan Mei Ling");
		form.txtNric.setText(nric);
		form.txtEmail.setText("meiling@example.com");
		form.txtContact.setText("91234567");
		form.txtAddress.setText("1 Orchard Road");
	}

	/** The last entry the stand-in servers logged that starts so, or null. */
	static String logged(String prefix) {
		// The last match wins, so after a second vote the newest total is read.
		String found = null;
		// The servers append from their own threads; iterating a synchronized list needs its lock.
		synchronized (StubServers.LOG) {
			for (String s : StubServers.LOG)
				if (s.startsWith(prefix)) found = s;
		}
		return found;
	}

	static int color(View v) {
		// Throws unless the background is a plain ColorDrawable.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	String votes(String id) {
		return ((TextView) row(id).findViewById(R.id.votes)).getText().toString();
	}

	void sql(String update, Object... args) {
		AppHost.sql(menu, update, args);
	}

	/** Fills the form, taps Vote and waits for the answer: the form closes or a dialog shows. */
	static void vote(VotingFormActivity form) {
		// Cleared so a dialog left from an earlier vote does not end the wait at once.
		ShadowAlertDialog.reset();
		fill(form, "S1234567A");
		form.btnVote.performClick();
		// A vote the server takes closes the form; one it refuses shows a dialog.
		AppHost.waitFor(() -> form.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
	}

	@Test
	public void contestListFromSyncedData() {
		openContest();
		assertEquals("CONTEST", menu.headerTxt.getText().toString());
		assertEquals(4, list.getAdapter().getCount());

		View header = list.getAdapter().getView(0, null, list);
		assertEquals("Best Dressed Shop Window", ((TextView) header.findViewById(R.id.section_title)).getText().toString());
		assertEquals("Vote for the best dressed shop window along Orchard Road.",
				((TextView) header.findViewById(R.id.content)).getText().toString());
		String[][] buttons = { { "Rules", "One vote per nominee per device per day." },
				{ "Prizes", "Voters stand to win S$500 shopping vouchers." } };
		int[] ids = { R.id.btnLeft, R.id.btnRight };
		for (int b = 0; b < 2; b++) {
			Button button = (Button) header.findViewById(ids[b]);
			assertEquals(buttons[b][0], button.getText().toString());
			button.performClick();
			SimpleContent content = AppHost.follow(menu, SimpleContent.class);
			assertEquals("CONTEST", content.headerTxt.getText().toString());
			String html = shadowOf(content.webView).getLastLoadDataWithBaseURL().data;
			assertTrue(html.contains(buttons[b][0]));
			assertTrue(html.contains(buttons[b][1]));
		}

		String[][] nominees = { { "811", "Atelier Lumen", "2", "120" }, { "812", "Blue Orchid Boutique", "2", "95" },
				{ "813", "Casa Verde Home", "1", "64" } };
		for (String[] n : nominees) {
			int p = position(n[0]);
			View row = row(n[0]);
			assertEquals(n[1], ((TextView) row.findViewById(R.id.nominee_name)).getText().toString());
			// the vote server's running total, which starts at the feed's count
			String total = logged("VOTE " + n[0] + " ");
			// "VOTE 811 " is 9 characters, so "VOTE 811 121" gives "121"; with no vote yet the
			// feed's count shows.
			assertEquals((total == null ? n[3] : total.substring(9)) + " Votes",
					((TextView) row.findViewById(R.id.votes)).getText().toString());
			assertEquals(View.VISIBLE, row.findViewById(R.id.votescounter).getVisibility());
			// Each row's pager has id 1000 plus its position, e.g. 1001 for row 1, so no two
			// pagers share an id.
			ViewPager pager = (ViewPager) row.findViewById(1000 + p);
			assertEquals(Integer.parseInt(n[2]), pager.getAdapter().getCount());
			// The page indicator shows only for more than one photo.
			assertEquals(n[2].equals("1") ? View.GONE : View.VISIBLE, row.findViewById(R.id.indicator).getVisibility());
			Button vote = (Button) row.findViewById(R.id.btnVote);
			assertEquals("Vote", vote.getText().toString());
			assertEquals(0xFFEB068B, color(vote));
		}
		// a photo page the system re-creates (after a rotation, say) from what it kept keeps its photo
		NomineeFragment page = (NomineeFragment) ((FragmentPagerAdapter) ((ViewPager) row("811")
				.findViewById(1000 + position("811"))).getAdapter()).getItem(0);
		// Built from the arguments alone, as the system does; a photo set only on the first
		// instance would not carry over.
		NomineeFragment again = (NomineeFragment) Fragment.instantiate(menu, NomineeFragment.class.getName(), page.getArguments());
		menu.getSupportFragmentManager().beginTransaction().add(again, "restored").commit();
		// Runs the add now, so the new fragment has been created before its photo is compared.
		menu.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(page.photo);
		assertEquals(page.photo, again.photo);
	}

	@Test
	public void entryAndRowsFollowTheContestDates() {
		openContest();
		long now = System.currentTimeMillis() / 1000;
		// a day after the contest ends the Vote buttons go; a "Hide" setting hides the counts
		sql("UPDATE VotingContest SET end_date = ?", now - 86400 - 60);
		menu.getSharedPreferences("ORBA", Context.MODE_PRIVATE).edit().putString("show_hide_votes", "Hide").commit();
		assertEquals(View.GONE, voteButton("811").getVisibility());
		assertEquals(View.GONE, row("811").findViewById(R.id.votescounter).getVisibility());
		// the entry shows only once the contest has started, and only while the event runs
		View entry = menu.findViewById(R.id.votingContestLayout);
		sql("UPDATE VotingContest SET start_date = ?", now + 3600);
		// The entry is set only when the menu is refreshed, so each date change is followed by
		// one.
		menu.RefreshMenuView(false);
		assertEquals(View.GONE, entry.getVisibility());
		sql("UPDATE VotingContest SET start_date = ?", now - 60);
		menu.RefreshMenuView(false);
		assertEquals(View.VISIBLE, entry.getVisibility());
		sql("UPDATE EventInfo SET end_date = ?", now - 60);
		menu.RefreshMenuView(false);
		assertEquals(View.GONE, entry.getVisibility());
		// once the contest is gone from the database, its screen opens with the list it had
		sql("DELETE FROM VotingContest");
		entry.performClick();
		assertEquals("CONTEST", menu.headerTxt.getText().toString());
		assertEquals(View.GONE, voteButton("811").getVisibility());
	}

	@Test
	public void voteSucceedsAndTheListShowsTheNewCount() {
		openContest();
		VotingFormActivity form = openForm("811");
		assertEquals("Atelier Lumen", form.tvName.getText().toString());
		assertTrue(form.tvVotingInstruction.getText().toString().startsWith("Tap a nominee"));
		vote(form);
		assertTrue(form.isFinishing());
		String entry = logged("VOTE 811 ");
		assertNotNull(entry);
		VotedActivity voted = AppHost.follow(form, VotedActivity.class);
		layout();
		assertEquals(entry.substring(9) + " Votes", votes("811"));
		Button button = voteButton("811");
		assertEquals("Voted", button.getText().toString());
		assertEquals(0xFFD0D0D0, color(button));
		button.performClick();
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
		// a resync brings back the vote server's total and this voter's vote time
		final int mark = StubServers.LOG.size();
		MainActivity.instance.ReSync();
		AppHost.settle(mark);
		MenuActivity.refreshListView();
		layout();
		assertEquals(entry.substring(9) + " Votes", votes("811"));
		assertEquals("Voted", voteButton("811").getText().toString());
		// the next form comes filled with the particulars of this vote
		assertEquals("Tan Mei Ling", openForm("812").txtName.getText().toString());

		voted.btnFollow.performClick();
		Intent page = shadowOf(voted).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().endsWith("120640447957850"));
		voted.findViewById(R.id.btnCross).performClick();
		assertTrue(voted.isFinishing());
	}

	@Test
	public void repeatVoteTheSameDayIsRefused() {
		openContest();
		vote(openForm("812"));
		String first = logged("VOTE 812 ");
		assertNotNull(first);
		// the app's data lost since (as after a reinstall): the list offers the vote again
		sql("UPDATE Nominee SET voting_time = '0' WHERE nominee_id = ?", "812");
		MenuActivity.refreshListView();
		VotingFormActivity form = openForm("812");
		vote(form);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Voting Failed", shadowOf(dialog).getTitle().toString());
		assertEquals("You have voted today.", shadowOf(dialog).getMessage().toString());
		assertFalse(form.isFinishing());
		// The refused vote leaves no new entry in the vote server's log.
		assertEquals(first, logged("VOTE 812 "));
		Button button = voteButton("812");
		// A refusal still marks the row Voted.
		assertEquals("Voted", button.getText().toString());
		assertEquals(0xFFD0D0D0, color(button));
	}

	@Test
	public void emptyFieldIsRefusedAndNothingSent() {
		openContest();
		VotingFormActivity form = openForm("813");
		// Spaces only count as empty; the other four fields are filled.
		fill(form, "  ");
		int before = StubServers.LOG.size();
		form.btnVote.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The empty NRIC field is marked in one colour while the filled name field keeps another.
		assertEquals(-1374714, color(form.bgNric));
		assertEquals(-2434342, color(form.bgName));
		assertEquals(View.GONE, form.loading_view.getVisibility());
		assertFalse(form.isFinishing());
		synchronized (StubServers.LOG) {
			for (String s : StubServers.LOG.subList(before, StubServers.LOG.size()))
				assertFalse(s, s.contains("best-building-vote") || s.startsWith("VOTE"));
		}
	}

	@Test
	public void tweetAuthorisedAndPostSentWithTheVote() throws Exception {
		openContest();
		VotingFormActivity form = openForm("813");
		form.btnTwitter.performClick();
		VotingFormCallBack callBack = AppHost.follow(form, VotingFormCallBack.class);
		String authorise = callBack.getIntent().getStringExtra("uri");
		WebView web = (WebView) ((ViewGroup) callBack.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(authorise, shadowOf(web).getLastLoadedUrl());
		// the page the user approves on redirects to the app's callback
		HttpURLConnection c = (HttpURLConnection) new URL(authorise).openConnection();
		// Not followed, so the 302 and its Location can be read here.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String redirect = c.getHeaderField("Location");
		assertTrue(redirect.startsWith("oauth://t4jsample"));
		// True: the client takes the callback URL over rather than letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		assertTrue(callBack.isFinishing());
		Intent back = shadowOf(callBack).getNextStartedActivity();
		assertEquals(VotingFormActivity.class.getName(), back.getComponent().getClassName());
		// Robolectric only records the started intent, so it is handed to the form by hand.
		form.onNewIntent(back);
		assertEquals(-16733202, color(form.btnTwitter));
		// later taps only toggle tweeting
		form.btnTwitter.performClick();
		assertEquals(-7763575, color(form.btnTwitter));
		assertEquals(null, shadowOf(form).getNextStartedActivity());
		// Tapped again so tweeting is on for the vote below.
		form.btnTwitter.performClick();
		// Facebook logs in through the Session and turns posting on
		form.btnFacebook.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-12821867, color(form.btnFacebook));
		// the threads that connect to Twitter and Facebook; the screen's own thread is kept free
		List<Boolean> onMain = Collections.synchronizedList(new ArrayList<Boolean>());
		ProxySelector direct = ProxySelector.getDefault();
		// HttpURLConnection asks the default ProxySelector on the thread that connects, so each
		// Twitter or Facebook connection records whether it ran on the main thread.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (uri.getHost().equals("api.twitter.com") || uri.getHost().equals("graph.facebook.com"))
					onMain.add(Looper.getMainLooper().isCurrentThread());
				return direct.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			vote(form);
			assertTrue(form.isFinishing());
			AppHost.waitFor(() -> logged("TWEET ") != null && logged("FBPOST ") != null, 30000);
		} finally {
			ProxySelector.setDefault(direct);
		}
		// At least two connections were made, and none from the main thread.
		assertTrue(onMain.size() >= 2 && !onMain.contains(true));
		assertNotNull(logged("TWEET I’ve voted for Casa Verde Home in Orchard Road’s Best Dressed Building Contest"));
		assertNotNull(logged("FBPOST Vote for Orchard Road’s Best Dressed Building and Win!"));
		Session.setActiveSession(null); // the session is static: leave the next test logged out
		assertNotNull(logged("VOTE 813 "));
	}

	@Test
	public void passOneDay() {
		long now = System.currentTimeMillis() / 1000;
		assertTrue(Common.passOneDay("0"));
		assertTrue(Common.passOneDay(null));
		// 86000 s is short of a day (86400 s); exactly a day counts as passed.
		assertFalse(Common.passOneDay(String.valueOf(now - 86000)));
		assertTrue(Common.passOneDay(String.valueOf(now - 86400)));
	}

	@Test
	public void encryptTextIsWhatTheVoteServerDecrypts() throws Exception {
		// Non-ASCII text must round-trip as UTF-8, and the length makes Base64 longer than one
		// 76-character line.
		String address = "Blk 1 Orchard Road #01-01, Singapore 238801, c/o 陈美玲, long enough for more than one Base64 line";
		String sealed = Common.EncryptText(address);
		// A line break would split the value; java.util's basic decoder below rejects it.
		assertFalse(sealed.contains("\n"));
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Key and IV must be the vote server's; a change on either side breaks decryption.
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("ORBAvote2013Key!".getBytes(StandardCharsets.US_ASCII), "AES"),
				new IvParameterSpec("ORBAvote2013IV!!".getBytes(StandardCharsets.US_ASCII)));
		assertEquals(address, new String(c.doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8));
	}
}
