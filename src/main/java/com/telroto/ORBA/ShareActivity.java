package com.telroto.ORBA;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;

/**
 * A detail screen with a share button (R.id.shareBtn in details_view, hidden until initShare). The
 * shared text is the title and the post's permalink.
 */
public class ShareActivity extends CustomActivity {

	/**
	 * The description (a whole HTML page) and the image are not shared: text channels get the
	 * title and the link.
	 */
	public void initShare(final String title, String description, String imageUrl, int postId) {
		String link = "";
		DBAdapter db = new DBAdapter(this, "ORBA.db");
		db.open();
		Cursor c = db.getPermalink(postId);
		// With no row or a null permalink, link stays "" and only the title is shared.
		if (c.moveToFirst() && c.getString(0) != null) link = c.getString(0);
		c.close();
		db.close();

		// trim drops the spare space. A null title with link "x" gives "x"; title "T" with no link
		// gives "T".
		final String text = ((title != null ? title : "") + " " + link).trim();
		Button shareBtn = (Button) findViewById(R.id.shareBtn);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				// The subject is the raw title, which may be null.
				i.putExtra(Intent.EXTRA_SUBJECT, title);
				i.putExtra(Intent.EXTRA_TEXT, text);
				// The chooser is shown every time, even if the user has a default app for sharing.
				startActivity(Intent.createChooser(i, "Share"));
			}
		});
	}
}
