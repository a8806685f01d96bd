/*
 * Builds the rows of a voting contest list. Position 0 is a header whose two buttons open
 * SimpleContent pages, and every other position is a nominee row with a photo pager, a vote count
 * and a vote button. Each row is built once per position and cached in m_views. A cached header is
 * returned unchanged, while nominee rows are rebound on each call but get their pager and
 * indicator only when first inflated. The current contest is read from the database in the
 * constructor for the vote form extras, and again on each getView call for the header links and
 * the end-time check.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.slidingmenu.lib.app.SlidingActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class VotingContestAdapter extends ArrayAdapter {
	Context context;
	SharedPreferences pref;	
	private Info CurrentVotingContest;
	private LayoutInflater inflater;
	private ArrayList<Info> datalist;
	/**
	 * Row cache keyed by list position; getView uses it instead of convertView, so each position
	 * keeps its own view.
	 */
	public HashMap<Integer, View> m_views;

	public HashMap<Integer, Button> btnVotes;
	public HashMap<Integer, TextView> txtVotes;
	

	public VotingContestAdapter(Context context, ArrayList<Info> datalist) {
		super(context, -1, datalist);
		this.context = context;
		this.datalist = datalist;
		this.inflater = LayoutInflater.from(this.context);
		m_views = new HashMap<Integer, View>();
		btnVotes = new HashMap<Integer, Button>();
		txtVotes = new HashMap<Integer, TextView>();	
		pref = this.context.getSharedPreferences("ORBA", Context.MODE_PRIVATE);	
	    DBAdapter db = new DBAdapter(context,"ORBA.db");
	    db.open();
	    // Read once and kept: this copy supplies the instruction and contest id passed to the vote
	    // form.
	    CurrentVotingContest= db.getCurrentVotingContest();
	    db.close();		    		    
	}

	public int getCount() {
		return this.datalist.size();
	}

	public Object getItem(int position) {
		return this.datalist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	    
	    // Fresh copy per call, used by the header buttons and the end-time check below.
	    DBAdapter db = new DBAdapter(context,"ORBA.db");
	    db.open();
	    final Info votingContest= db.getCurrentVotingContest();
	    db.close();
	    // Unix seconds, the unit that the integer end_time is compared in below.
	    long currentDate = System.currentTimeMillis() / 1000;	   	    
	    View temp = this.m_views.get(position);
		final Info info = this.datalist.get(position);		

		
		if(position==0){			
			// A cached header is returned as is, so its texts and listeners are set only on the
			// first call for position 0.
			if (temp != null)
				return temp;
			temp = inflater.inflate(R.layout.voting_contest_row, null);
			((TextView)temp.findViewById(R.id.section_title)).setText(info.section_title);
			((TextView)temp.findViewById(R.id.content)).setText(info.content);
			((Button)temp.findViewById(R.id.btnLeft)).setText(info.left_button);
			((Button)temp.findViewById(R.id.btnRight)).setText(info.right_button);		
			Button btnLeft = ((Button)temp.findViewById(R.id.btnLeft));	
			Button btnRight = ((Button)temp.findViewById(R.id.btnRight));	
			btnLeft.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent(MenuActivity.instance,SimpleContent.class);	
					// Both header buttons read the contest fetched in the call that built the
					// header, not the header row's own Info.
					SimpleContent.description = votingContest.left_content;
					SimpleContent.title = votingContest.left_button;
					context.startActivity(intent);
				}
			});
			btnRight.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent(MenuActivity.instance,SimpleContent.class);	
					SimpleContent.description = votingContest.right_content;
					SimpleContent.title = votingContest.right_button;
					context.startActivity(intent);					
				}
			});			
		}
		else{
			String[] photos;
			// Remembered before inflating, because pager and indicator setup further down must run
			// only for a newly inflated row.
			boolean newRow = temp == null;
			if(temp==null)
				temp = inflater.inflate(R.layout.nominee_row, null);
			// Photos are comma-separated, e.g. "a.jpg,b.jpg" gives two pages; null or empty gives
			// none.
			if(info.photo!=null && !info.photo.isEmpty())
				photos = info.photo.split(",");
			else 
				photos = new String[0];
			LinearLayout votescounter = ((LinearLayout)temp.findViewById(R.id.votescounter));
			Common.log("show_hide_votes: " + pref.getString("show_hide_votes", null));
			// Only the exact value "Hide" hides the counter; a missing preference shows it.
			if("Hide".equals(pref.getString("show_hide_votes", null))){
				votescounter.setVisibility(View.GONE);
			}else{
				votescounter.setVisibility(View.VISIBLE);
			}
			Button btnVote = ((Button)temp.findViewById(R.id.btnVote));		
						
			(((TextView)temp.findViewById(R.id.nominee_name))).setText(info.nominee_name);			
			TextView txtVote = ((TextView)temp.findViewById(R.id.votes));
			txtVote.setText(info.votes + " Votes");
			
			// When false the nominee shows a grey "Voted" state instead.
			Boolean validToVote = Common.passOneDay(info.voting_time);			    
			if(validToVote){
				btnVote.setText("Vote");
				btnVote.setBackgroundColor(0xFFEB068B);
	    	    btnVote.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {										
						Intent i = new Intent(context, VotingFormActivity.class);
			    		i.putExtra("nominee_name", info.nominee_name);
			    		i.putExtra("voting_instruction", CurrentVotingContest.voting_instruction);
			    		i.putExtra("contest_id", CurrentVotingContest.id);
			    		i.putExtra("nominee_id", info.id);
				    	i.putExtra("existing_vote", info.votes);
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
			    		context.startActivity(i);			    									
					}
			    });
			}
			else{
				btnVote.setText("Voted");
				btnVote.setBackgroundColor(0xFFD0D0D0);
				// An empty listener replaces any vote listener left from an earlier binding of
				// this reused row.
				btnVote.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {					    											
					}
				});
			}
//////////////////////////end votes stuff
			// Hide the vote button once a day has passed after the contest end time, or once the
			// contest is gone from the database
			int end_date = votingContest == null ? 0 : Integer.parseInt(votingContest.end_time);
			// With end_time 1000000 the button disappears once the time passes 1086400; with no
			// contest, end_date is 0, so the cutoff is 86400.
			if(86400+end_date < currentDate){
				btnVote.setVisibility(View.GONE);
			}
						
			if(newRow){
				// The constructor's context must be a SlidingActivity, or this cast fails.
				NomineeFragmentAdapter mAdapter = new NomineeFragmentAdapter(((SlidingActivity) context).getSupportFragmentManager(), photos);
				final ViewPager mPager = ((ViewPager)temp.findViewById(R.id.photopager));
				// Gives each pager its own id, e.g. row 3 gets 1003, so pagers in different rows
				// never share one.
				mPager.setId(position+1000);
				mPager.setAdapter(mAdapter);

				mPager.setOnTouchListener(new View.OnTouchListener() {		
					@Override
					public boolean onTouch(View v, MotionEvent event) {     
        					Common.log("touch event" + event);
				        	// While dragging, the parent is told not to intercept, so swipes reach
				        	// the pager; on release or cancel it may intercept again. Returning
				        	// false leaves normal handling to the pager.
				        	switch (event.getAction()) {
				        	case MotionEvent.ACTION_UP:
				        	case MotionEvent.ACTION_CANCEL:
				        		// Allow ScrollView to intercept touch events.
				        		mPager.requestDisallowInterceptTouchEvent(false);
				        		break;
		
				        	case MotionEvent.ACTION_MOVE:
				        		mPager.requestDisallowInterceptTouchEvent(true);
				        		break;
				        }
				        mPager.invalidate();
				        return false;		           
			        }	
				});

				CirclePageIndicator mIndicator = ((CirclePageIndicator)temp.findViewById(R.id.indicator));
				mIndicator.setViewPager(mPager);
				// Dots are pointless for zero or one photo.
				if(photos.length<=1){
					mIndicator.setVisibility(View.GONE);
				}
			}				
		}		
		
		m_views.put(position, temp);
		return temp;
	}

}
