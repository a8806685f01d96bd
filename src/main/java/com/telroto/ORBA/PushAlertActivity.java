/*
 * Shows a push message in a layout built in code: the text of the message extra above an OK button
 * that sets RESULT_OK and finishes. A missing extra leaves the text empty.
 */
package com.telroto.ORBA;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a push message (extra "message") as a dialog with an OK button.
 */
public class PushAlertActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 16 dp of padding around the text, for example 32 px at density 2.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);

		TextView message = new TextView(this);
		message.setText(getIntent().getStringExtra("message"));
		message.setPadding(pad, pad, pad, pad);

		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(message);
		layout.addView(ok);
		setContentView(layout);
	}
}
