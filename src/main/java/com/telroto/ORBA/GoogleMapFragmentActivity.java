/*
 * Hosts a map fragment with a drawing overlay and runs a step-by-step walkthrough of the route
 * that AStar holds. onCreate builds the views, wires the buttons and attaches the fragment.
 * onStart rebuilds the route only when the static _start_new flag is set. It works from AStar's
 * start and end points, shows a walking-time estimate, and then either shows store markers (if
 * ShouldLoadMarker turned them on) or the start panel. The Next, Prev and end-panel Prev buttons
 * ask the fragment to move its path index, then switch panels from the returned index and
 * AStar.getPathSize(). Static fields carry requests from other screens into the next onStart.
 */
package com.telroto.ORBA;

import PathFinding.AStar;
import PathFinding.NodePoint;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

public class GoogleMapFragmentActivity extends FragmentActivity {
	/**
	 * Created in onCreate and added to the googlelayout container; every click handler and onStart
	 * call into it, so it must exist before any of them run.
	 */
	public GoogleMapActivity googleFragment;
	RelativeLayout headerLayout,bottomLayout,startBottomLayout;
	TextView headerTxt,desTxt,lblEstimateTitle;
	GoogleDraw drawView;
	Button btnNext,btnPrev,btnEndPrev,compassBtn;
	LinearLayout btnStartNavigation,btnEndNavigation;
	static int height,width;
	LayoutInflater inflater;
	/**
	 * When true, the next onStart rebuilds the route and clears the flag; onPause clears it too,
	 * so a start after a pause with no new request keeps the current screen.
	 */
	public static boolean _start_new=false;
	/**
	 * Set by ShouldLoadMarker; makes onStart show markers centred on centerOnPoint and hide every
	 * navigation panel instead of showing the start panel.
	 */
	public static boolean _loadMarkers=false;
	
	/**
	 * Null when markers are turned off; left at its previous value if the given point id has no
	 * AStar point.
	 */
	static LatLng centerOnPoint=null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.googleactivity_layout);	
		
		Button backBtn = (Button) findViewById(R.id.backBtn);
		// This local shadows the compassBtn field; the field itself is filled in onStart, ahead of
		// the setComponentVisibility call there.
		Button compassBtn = (Button) findViewById(R.id.compassBtn);
		btnStartNavigation = (LinearLayout) findViewById(R.id.btnStart);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnPrev = (Button) findViewById(R.id.btnPrev);
		desTxt = (TextView) findViewById(R.id.descriptionTxt);
		lblEstimateTitle=(TextView) findViewById(R.id.estimateText);
		startBottomLayout = (RelativeLayout) findViewById(R.id.startBottomlayout);
		btnEndNavigation = (LinearLayout) findViewById(R.id.btnEnd);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomlayout);
		btnEndPrev = (Button) findViewById(R.id.btnEndPrev);
		
		Drawable background = getResources().getDrawable(R.drawable.background);				
		// An alpha of 200 out of 255 leaves the start button's background slightly see-through.
		background.setAlpha(200);
		btnStartNavigation.setBackground(background);
	
		backBtn.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
	
		compassBtn.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// The icon is chosen from snapBearing after the toggle, so it always shows the new
				// state.
				googleFragment.toggleSnapBearing();
				
				if (googleFragment.snapBearing)
					v.setBackground(getResources().getDrawable(R.drawable.btn_bearing));
				else
					v.setBackground(getResources().getDrawable(R.drawable.btn_bearing_off));
			}
		});		
		
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				
				// Keeping the index from before the move lets the handler tell whether NextPath
				// advanced; an unchanged index on the last step means the route is finished.
				int prevIndex = googleFragment.currentPathIndex;				
				int index = googleFragment.NextPath(desTxt);
				
				// The else branch is reached only for an index of 0 or below, so Prev is hidden on
				// the first step.
				if (index > 0) btnPrev.setVisibility(View.VISIBLE);
				else if (index <= 1) btnPrev.setVisibility(View.INVISIBLE);				
				
				// Example: with a path size of 5, the end panel appears only when the index is 4
				// or more and equals prevIndex, that is, on a Next press while already on the last
				// step; otherwise Next stays visible.
				if (index >= (AStar.getPathSize()-1) && prevIndex==index) {
						btnNext.setVisibility(View.INVISIBLE);						
						btnEndNavigation.setVisibility(View.VISIBLE);
						btnEndPrev.setVisibility(View.VISIBLE);
						btnStartNavigation.setVisibility(View.INVISIBLE);
						lblEstimateTitle.setVisibility(View.INVISIBLE);						
						TextView startText = (TextView) findViewById(R.id.startText);
						// startText is shared: onStart fills it with the from/to line, and here it
						// is overwritten with the arrival message.
						startText.setText("You have arrived at " + AStar.getEndName() + ".");							
						startBottomLayout.setVisibility(View.VISIBLE);
						bottomLayout.setVisibility(View.INVISIBLE);							
					}
					else{
						btnNext.setVisibility(View.VISIBLE);
					}				
			}
		});
		
		btnPrev.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				int prevIndex = googleFragment.currentPathIndex;
				
				int index = googleFragment.PrevPath(desTxt);
				
				// Any index before the last step leaves the end panel: the step panel returns and
				// the end controls hide; prevIndex is not used here.
				if (index >= (AStar.getPathSize()-1)) btnNext.setVisibility(View.INVISIBLE);
				else {
					btnNext.setVisibility(View.VISIBLE);
					
					btnEndNavigation.setVisibility(View.INVISIBLE);
					btnEndPrev.setVisibility(View.INVISIBLE);
					startBottomLayout.setVisibility(View.INVISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
				}
				
				if (index > 0) btnPrev.setVisibility(View.VISIBLE);
				else if (index <= 1) btnPrev.setVisibility(View.INVISIBLE);
			}
		});		
		
		// Same logic as the Prev handler, attached to the Prev button shown on the end panel.
		btnEndPrev.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				int prevIndex = googleFragment.currentPathIndex;
								
				int index = googleFragment.PrevPath(desTxt);
				
				if (index >= (AStar.getPathSize()-1)) {
					btnNext.setVisibility(View.INVISIBLE);
				}
				else {
					btnNext.setVisibility(View.VISIBLE);
					btnEndNavigation.setVisibility(View.INVISIBLE);
					btnEndPrev.setVisibility(View.INVISIBLE);
					startBottomLayout.setVisibility(View.INVISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
				}

				if (index > 0) btnPrev.setVisibility(View.VISIBLE);
				else if (index <= 1) btnPrev.setVisibility(View.INVISIBLE);				
			}
		});			
		
		btnStartNavigation.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				googleFragment.reset();
				startNavigation();
			}
		});

		
		btnEndNavigation.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				back();				
			}
		});
		
		googleFragment = new GoogleMapActivity();
		
		googleFragment.SetVisibility(true);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    // commit() only schedules the transaction, so the fragment's own views may not exist yet
	    // when onCreate returns.
	    ft.add(R.id.googlelayout,googleFragment).commit();
	    
	    // GoogleDraw receives both this activity and the fragment and fills drawcontainer as an
	    // overlay above the map.
	    drawView  = new GoogleDraw(this, this, googleFragment);
		RelativeLayout drawcontainer = (RelativeLayout) findViewById(R.id.drawcontainer);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		drawcontainer.addView(drawView, params);
	}

	/** The estimate label, with its hours once the walk takes an hour or more. */
	static String estimateText(int hours, int mins) {
		return "Approximately " + (hours > 0 ? hours + (hours > 1 ? " hours " : " hour ") : "") + mins + " minutes";
	}

	/**
	 * Static so other screens can call it before this activity starts; it records whether markers
	 * should show and, if so, the coordinate of AStar point point_id to centre on.
	 */
	public static void ShouldLoadMarker(boolean val, int point_id) {
		_loadMarkers = val;
		
		if (_loadMarkers){
			NodePoint np = AStar.getPoint(point_id);
			if (np!=null)
				centerOnPoint = np.coordinate;
		}else
			centerOnPoint = null; 
	}

	@Override
	public void onStart() {
		super.onStart();
		// Clearing the flag first means the rebuild runs once per request; a later onStart without
		// a new request leaves the map as it is.
		if (_start_new) {
			_start_new=false;
			if (googleFragment!=null)
				googleFragment.clear();
			
			compassBtn = (Button) findViewById(R.id.compassBtn);
			
			// The compass icon goes back to its off image for the new route.
			compassBtn.setBackground(getResources().getDrawable(R.drawable.btn_bearing_off));
		   
			int start_point = AStar.getStartPoint();
			// A start id of 0 or below counts as no start: no route is searched, no estimate is
			// shown, and start_id becomes -1.
			if (start_point>0) {
				AStar.start_id=start_point;
				AStar.findNextStep(start_point, AStar.GetEndPoint());
				float dist = AStar.getTotalRealDistance();				
				double rate = 0.014;
				// Estimate in minutes is round(distance * 0.014); for example, a distance of 2500
				// gives 35, and 5000 gives 70, shown as 1 hour 10 minutes.
				int estimate = (int) Math.round(dist * rate);
				int mins,hrs;				
				mins = estimate%60;
				hrs = estimate/60;
				lblEstimateTitle.setText(estimateText(hrs, mins));	
				lblEstimateTitle.setVisibility(View.VISIBLE);
			}else
				AStar.start_id=-1;		
				
				
				// Despite the indentation, these steps sit outside the if/else and run whether or
				// not a start point was found.
				googleFragment.NormalMap=false;	
				googleFragment.checkGPSConnectivity();
				
				TextView startText = (TextView) findViewById(R.id.startText);
				startText.setText("From " + AStar.getStartName() + " to " + AStar.getEndName());	
				
				googleFragment.loadPathDescription(desTxt);
				googleFragment.newNavigation();
				
				if (_loadMarkers) {
					// this case is for loading all store markers!
					googleFragment.loadMarkers(centerOnPoint);
					// hide bottom tool bars
					setComponentVisibility(View.GONE);
				}				
				else {
					// Navigation mode: show the start panel with its Start button, and hide the
					// step and end controls until Start is pressed.
					setComponentVisibility(View.VISIBLE);

					btnEndNavigation.setVisibility(View.INVISIBLE);
					btnEndPrev.setVisibility(View.INVISIBLE);
					btnStartNavigation.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.INVISIBLE);
					startBottomLayout.setVisibility(View.VISIBLE);
				}
		}
	}
	
	 /**
	  * Applies one visibility to the end, start and step panels, the end-panel Prev button and the
	  * compass button; used in marker mode to hide them all.
	  */
	 public void setComponentVisibility(int state) {
		 btnEndNavigation.setVisibility(state);
		 btnEndPrev.setVisibility(state);
		 btnStartNavigation.setVisibility(state);
		 bottomLayout.setVisibility(state);
		 startBottomLayout.setVisibility(state);
		 compassBtn.setVisibility(state);
	 }
	
	/**
	 * Public hook that refreshes desTxt from the fragment's current path description.
	 */
	public void updatePathDescription() {
		googleFragment.loadPathDescription(desTxt);
	}
	
	@Override
	protected void onPause() {
		// Clearing the flag here means coming back to this screen does not rebuild the route
		// unless _start_new is set again.
		_start_new=false;
		
		super.onPause();
	}

	public void back()
	{
		Intent i = new Intent(getApplicationContext(), StoreDetails.class);
		// REORDER_TO_FRONT brings an already running StoreDetails forward instead of stacking a
		// new one; this activity is not finished.
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back (repeat count 0) is handled, and it goes to StoreDetails
		// like the on-screen back button; held-key repeats fall through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {	    
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void loadMarkers(){
	googleFragment.loadMarkers(centerOnPoint);
	}
	
	/**
	 * Switches from the start panel to the step panel. Next shows only if the path has steps, and
	 * Prev is hidden because the walkthrough starts on its first step.
	 */
	private void startNavigation(){		
		bottomLayout.setVisibility(View.VISIBLE);
		startBottomLayout.setVisibility(View.INVISIBLE);
		googleFragment.loadPathDescription(desTxt);		
		googleFragment.startNavigation(desTxt);
		if (AStar.getPathSize()>0) {
			btnNext.setVisibility(View.VISIBLE);
		}
		btnPrev.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Once Info.ALL_PARSE_FINISHED is set, waypoints are reloaded on every resume.
		if(Info.ALL_PARSE_FINISHED){
			Log.e("behindViewInitiated1", "behindViewInitiated1");
			Common.loadWayPoints(GoogleMapFragmentActivity.this);
		}
		
	}
	 
}
