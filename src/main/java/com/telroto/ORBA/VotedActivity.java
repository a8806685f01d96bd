/*
 * Screen shown after voting. The cross button closes it through back, which finishes it before the
 * base class handling runs, and the follow button starts the intent from Common.getFacebookIntent.
 * The static instance field holds the most recently created screen, even after it finishes.
 */
package com.telroto.ORBA;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class VotedActivity extends CustomActivity {
	
	static VotedActivity instance;
	Button btnFollow;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voted_layout);
		instance = this;
		
		btnFollow = (Button) findViewById(R.id.btnFollow);
		
		Button backBtn = (Button) findViewById(R.id.btnCross);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		btnFollow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(Common.getFacebookIntent(VotedActivity.this));				
			}
		});
	}
	
	@Override
	public void back() {
		finish();
		super.back();
	}
}
