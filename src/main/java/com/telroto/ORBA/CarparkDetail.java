/*
 * Shows one carpark as a map marker together with its stored rate text. The launching intent
 * passes the carpark as a JSON string under "json", and its "lat", "lng" and "development" values
 * drive both the map and the database lookup. The embedded MapView is fed each lifecycle event the
 * activity gets. The map is set up once, either on create or on a later resume if it was not ready
 * yet.
 */
package com.telroto.ORBA;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class CarparkDetail extends CustomActivity implements View.OnClickListener {
	private GoogleMap mMap;
	private MapView mMapView;
	JSONObject obj;
	Button backBtn;
	TextView headerTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carpark_view);
		
		// Parsed once here; both setUpMap and initViews read obj, so both depend on this parse
		// having succeeded.
		String json = getIntent().getStringExtra("json");
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mMapView = (MapView)findViewById(R.id.map);
		// The MapView must get onCreate with the activity's saved state before it is used; the
		// overrides below forward the remaining lifecycle calls to it.
		mMapView.onCreate(savedInstanceState);

		setUpMapIfNeeded();
        
        initViews();
	}

		@Override
		protected void onResume() {
			super.onResume();
			mMapView.onResume();
			// Repeated on resume because getMap can return null during onCreate; the mMap null
			// check keeps the marker from being added twice.
			setUpMapIfNeeded();
		}
		private void setUpMapIfNeeded() {
	        // Do a null check to confirm that we have not already instantiated the map.
	        if (mMap == null) {
	            // Try to obtain the map from the MapView.
	            mMap = ((MapView) findViewById(R.id.map))
	                .getMap();
	            // Check if we were successful in obtaining the map.
	            if (mMap != null) {
	                setUpMap();
	                mMap.getUiSettings().setZoomControlsEnabled(false);
	            }
	        }
	    }
	    private void setUpMap() {
	    	try {
				double lat = obj.getDouble("lat");
				double lng = obj.getDouble("lng");
	    	mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(obj.getString("development")));
	        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(17).build()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }


		  @Override
		  public void onPause() {
			  mMapView.onPause();
		      super.onPause();
		  }

		  @Override
		  protected void onDestroy() {
			  mMapView.onDestroy();
			  super.onDestroy();
		  }

		  @Override
		  public void onLowMemory() {
		      super.onLowMemory();
		      mMapView.onLowMemory();
		  }

		  @Override
		  public void onSaveInstanceState(Bundle outState) {
		      super.onSaveInstanceState(outState);
		      mMapView.onSaveInstanceState(outState);
		  }
		  private void initViews(){
				backBtn = (Button)findViewById(R.id.backBtn);
				headerTxt = (TextView)findViewById(R.id.headerTxt);
				backBtn.setOnClickListener(this);
				headerTxt.setText("CARPARK");
				
				TextView txtCarpark = (TextView)findViewById(R.id.carpark);
				TextView txtSummary = (TextView)findViewById(R.id.carpark_summary);
				TextView txtWeekDay1 = (TextView)findViewById(R.id.weekdayrate1);
				TextView txtWeekDay2 = (TextView)findViewById(R.id.weekdayrate2);
				TextView txtSaturday = (TextView)findViewById(R.id.saturdayrate);
				TextView txtSunday = (TextView)findViewById(R.id.sundayrate);
				
				// Rates are looked up by the same "development" value used as the marker title;
				// the finally block closes the database even if that key is missing from the JSON.
				DBAdapter db = new DBAdapter(this, "ORBA.db");
				db.open();
				try {
		        	Cursor c=db.findCarparkRate(obj.getString("development"));
					// When no row matches, the text views keep their layout defaults. Cursor
					// columns 1, 2 and 4 to 7 are shown, while columns 0 and 3 are not.
					if(c.moveToFirst()){
						txtCarpark.setText(c.getString(1));
						txtSummary.setText(c.getString(2));
						txtWeekDay1.setText(c.getString(4));
						txtWeekDay2.setText(c.getString(5));
						txtSaturday.setText(c.getString(6));
						txtSunday.setText(c.getString(7));
					}
					c.close();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
			}

		@Override
		public void onClick(View v) {
			// Only backBtn registers this listener, so any Button click here means back and closes
			// the activity.
			if(v instanceof Button){
				finish();
			}
		}
		
}
