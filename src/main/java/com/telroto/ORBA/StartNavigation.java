/*
 * Lets the user pick a starting point for route finding. Typing in the search field filters the
 * store list in Common.allStoreData by name prefix. Picking a store, or the current-location
 * button, stores a start point and name in AStar's static state and brings
 * GoogleMapFragmentActivity to the front. initBehindViews must run before setSearchFeature and
 * performSearch, because both read the view fields it assigns.
 */
package com.telroto.ORBA;

import PathFinding.AStar;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class StartNavigation extends CustomActivity{
	/**
	 * Set in onCreate so other code can reach the live screen.
	 */
	public static StartNavigation instance;
	LayoutInflater inflater;
	
	Button menuSearchBtn, clearBtn, cancelBtn;
    EditText searchInput;
    RelativeLayout headerLayout, searchResultLayout;
    ListView searchResultListView;
    TextView headerTxt;
    
    /**
     * Set by initBehindViews. onResume calls that method again only while this is false and
     * Info.ALL_PARSE_FINISHED is true.
     */
    boolean behindViewInitiated1=false;
    
    static int height, width;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startnavigation_layout);
		instance = this;
		initBehindViews();
		
		setSearchFeature();

		Button backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}

		});
		
		Button btnUseCurrentLocation = (Button) findViewById(R.id.btnUseCurrentLocation);
		btnUseCurrentLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useCurrentLocation();
			}
		});
		
		// An empty query lists every store: a length of 0 passes the length check, and every name
		// starts with "".
		performSearch();
	}
	
	@Override
	public void back() {
		finish();
		super.back();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(Info.ALL_PARSE_FINISHED && !behindViewInitiated1){
			initBehindViews();
			Log.e("behindViewInitiated1", "behindViewInitiated1");
		}
		
		// The current-location button is hidden whenever the GPS provider is off at resume time.
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			Button btnUseCurrentLocation = (Button) findViewById(R.id.btnUseCurrentLocation);
			btnUseCurrentLocation.setVisibility(View.GONE);
		}
	}
	
	private void setTitleTxt(String s) {
		headerTxt.setText(s);
	}
	
	/**
	 * Start point 0 stands for the current location. A tapped "Current Location" list entry uses
	 * the same value.
	 */
	private void useCurrentLocation(){
		Intent i = new Intent(StartNavigation.this,GoogleMapFragmentActivity.class);
		GoogleMapFragmentActivity._start_new = true;
		GoogleMapFragmentActivity.ShouldLoadMarker(false, -1);
		// REORDER_TO_FRONT brings an already running map activity forward instead of stacking a
		// new one.
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		AStar.setStartPoint(0);
		startActivity(i);
	}
	
	/**
	 * Looks up the search views and sets their starting visibility. Only the search icon and the
	 * result list are shown; cancel and clear are hidden.
	 */
	private void initBehindViews() {
    	behindViewInitiated1 = true;
    	searchInput = (EditText) findViewById(R.id.searchEditText);
        menuSearchBtn = (Button) findViewById(R.id.menuSearchIcon);
        cancelBtn = (Button) findViewById(R.id.cancelSearchBtn);
        cancelBtn.setVisibility(View.GONE);
        clearBtn = (Button) findViewById(R.id.clearTxtBtn);
        clearBtn.setVisibility(View.GONE);
        searchResultLayout = (RelativeLayout) findViewById(R.id.searchResultLayout);
		searchResultListView = (ListView) findViewById(R.id.searchList);
		
		menuSearchBtn.setVisibility(View.VISIBLE);
		searchResultLayout.setVisibility(View.VISIBLE);
		searchResultListView.setVisibility(View.VISIBLE);
		
    }
	/**
	 * Wires the search field, its buttons and the result list. The fields from initBehindViews
	 * must already be set, or these calls fail on null.
	 */
	private void setSearchFeature(){
		searchInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuSearchBtn.setVisibility(View.GONE);
				clearBtn.setVisibility(View.VISIBLE);
			}
		});
		
        // Cancel and clear do the same reset: empty the text, show only the search icon and close
        // the keyboard.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.setText("");
				clearBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				menuSearchBtn.setVisibility(View.VISIBLE);
				InputMethodManager inMethMan = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inMethMan.hideSoftInputFromWindow(searchInput.getWindowToken(),
						0);
			}
		});
		
		
        menuSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.requestFocus();
				clearBtn.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
			}
		});
        
        clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.setText("");
				clearBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				menuSearchBtn.setVisibility(View.VISIBLE);
				InputMethodManager inMethMan = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inMethMan.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
			}
		});
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Only the keyboard's search action is handled here. Returning false for any other
				// action leaves it to the default handling.
				if(actionId==EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager inMethMan = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inMethMan.hideSoftInputFromWindow(searchInput.getWindowToken(),
							0);
					// An empty query runs no search and shows no toast.
					if(searchInput.getText().length()>0){
						if(performSearch()==0){
							Toast t = Toast.makeText(StartNavigation.this, "No Search Result Found.", Toast.LENGTH_SHORT);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();
						}
						
					}
					
					return true;
				}
				return false;
			}
		});
        // Losing focus hides both cancel and clear and brings back the search icon. Gaining focus
        // swaps the icon for clear.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					menuSearchBtn.setVisibility(View.GONE);
					clearBtn.setVisibility(View.VISIBLE);
				}
				else{
					menuSearchBtn.setVisibility(View.VISIBLE);
					cancelBtn.setVisibility(View.GONE);
					clearBtn.setVisibility(View.GONE);
				}
			}
		});
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View rowView,
					int position, long id) {
				
				// Rows come from SearchListAdapter, so each item is an Info. It is also handed to
				// StoreDetails through static fields.
				Info obj = (Info) adapterView.getAdapter().getItem(position);
				StoreDetails.description = obj.getDetails();
				StoreDetails.infoData=obj;
				int start_point=0;
				// The id must be numeric; otherwise Integer.parseInt throws NumberFormatException.
				int post_id=Integer.parseInt(obj.getId());
				// The "Current Location" entry keeps start point 0 and sets no start name. Any
				// other entry maps its post id to a branch point.
				if(!obj.getName().equals( "Current Location")){
					String title = obj.getTitle();
					// Falls back to the name when the entry has no title.
					title = (title == null) ? obj.getName() : title;
					start_point=AStar.GetBranchPointID(StartNavigation.this, post_id);
					AStar.setStartName(title);
				}
				
				Intent i = new Intent(getApplicationContext(),GoogleMapFragmentActivity.class);
				GoogleMapFragmentActivity._start_new = true;
				GoogleMapFragmentActivity.ShouldLoadMarker(false, -1);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				AStar.setStartPoint(start_point);
				startActivity(i);
				
			}
		});
        
        // Every keystroke re-filters the list, so results follow the text without pressing search.
        searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				performSearch();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	/**
	 * Rebuilds the result list from scratch and returns how many stores matched. The match is a
	 * case-insensitive prefix test on the name, kept in the source order. For example, "ca"
	 * matches "Café Rio" and "CAMERA shop" but not "Pica".
	 */
	private int performSearch(){
		ArrayList<Info> sorted_arraylist = new ArrayList<Info>();
		sorted_arraylist.clear();
		for (Info obj : Common.allStoreData) {
			// Names shorter than the query are skipped, since they cannot start with it.
			if(searchInput.getText().length() <=  obj.getName().length()){
				if(obj.getName().toLowerCase().startsWith(searchInput.getText().toString().toLowerCase()))
					sorted_arraylist.add(obj);
			}
		}
		
		// A new adapter replaces the old one on each search.
		this.searchResultListView.setAdapter(new SearchListAdapter(this, sorted_arraylist));
		return sorted_arraylist.size();
	}
	
	/**
	 * Shows one row per matching Info, displaying its name. The item id is simply the row
	 * position.
	 */
	private class SearchListAdapter extends BaseAdapter{
		ArrayList<Info> searchList = new ArrayList<Info>();
		Context context;
		LayoutInflater inflater;
		public SearchListAdapter(Context context, ArrayList<Info> searchList) {
			this.context=context;
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.searchList=searchList;
		}
		@Override
		public int getCount() {
			return searchList.size();
		}
		@Override
		public Object getItem(int position) {
			return searchList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one, since every row has the same layout.
			if(convertView==null)
				convertView = inflater.inflate(R.layout.search_nav_row, null);
			TextView txt;
			txt = (TextView) convertView.findViewById(R.id.title);
			
			// TextView.setHeight takes pixels, so rows are a fixed 120 px regardless of screen
			// density.
			txt.setHeight(120);
			txt.setMinimumHeight(120);
			txt.setText(searchList.get(position).getName());
			return convertView;
		}
	}
}
