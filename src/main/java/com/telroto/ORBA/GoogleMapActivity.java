/*
 * Runs a map fragment that shows either store markers (after loadMarkers) or a walking route
 * planned by AStar, and keeps the camera on the route. The first layout pass sets up the map, the
 * fused location client, the orientation sensor and platform location updates. Each location fix
 * is stored in currentLocation. While route mode is active, the first usable fix plans a route,
 * and later fixes move currentPathIndex to the nearest route node. NextPath, PrevPath,
 * startNavigation and alignCameraToPath all read and clamp currentPathIndex against the shared
 * AStar path, and the compass azimuth rotates the camera when snapBearing is on.
 */
package com.telroto.ORBA;

import PathFinding.AStar;
import PathFinding.Node;
import PathFinding.NodePoint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoogleMapActivity extends Fragment implements
GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener,
 LocationListener,
 GoogleMap.OnMyLocationButtonClickListener,
 android.location.LocationListener {
	/**
	 * Latest fix, read from the location client's last location; stays null until the first fix,
	 * and every route step checks it before use.
	 */
	public Location currentLocation = null;
	/**
	 * Index into AStar.getPath() of the node the user is on; callers clamp it to 0..size-1 before
	 * indexing.
	 */
	public int currentPathIndex = 0;
	private int defaultZoom = 17;
	private int walkingZoom = 19;
	
	/**
	 * Kept so onDestroy can unregister the listener from the same manager it was registered with.
	 */
	SensorManager sensorService;
	Sensor sensor;
	
	/**
	 * Shared by every instance and passed to the location client once it connects.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
           .setInterval(5000)         // 5 seconds
           .setFastestInterval(16)    // 16ms = 60fps
           .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	   
	private GroundOverlay mGroundOverlay = null;
    private GroundOverlay mBufferOverlay = null;
    GoogleDraw drawView;
    
    private LocationManager mLocationManager;
	GpsStatus.Listener listener;
	
	/**
	 * When true, compass changes rotate the camera and location fixes move currentPathIndex to the
	 * nearest node.
	 */
	public boolean snapBearing = false;
	
	/**
	 * One marker's data per route point. Several stores on the same point share one entry.
	 */
	public class PointDescription{
		LatLng coordinate;
		String post_id;
		String description = "";
		String cat = "";
	}
	
	/**
	 * Last accepted compass azimuth in degrees, used as the camera bearing.
	 */
	float currentBearing;
	
	private SensorEventListener mySensorEventListener = new SensorEventListener(){
	
	@Override
		  public void onAccuracyChanged(Sensor sensor, int accuracy) {
		  }

		  @Override
		  public void onSensorChanged( SensorEvent event ) {
			  // For the orientation sensor, values[0] is the azimuth in degrees.
			  final float azimuth = event.values[0];
			  
			  boolean isChanged = false;
			  
			  // Readings within 2 degrees are ignored to avoid constant camera animation. With
			  // currentBearing at 90, a reading of 91.5 is dropped and 93 is accepted.
			  if(Math.abs(currentBearing - azimuth) > 2){
				  currentBearing = azimuth;
				  isChanged = true;
			  }

			  if(isChanged && snapBearing){
				  snapBearing();
			  }
		  }
	};
    
   
	boolean finallyLoaded = false;
    private boolean show = false;
    
    /**
     * Keyed by route point id, so all stores on one point fold into one marker.
     */
    public HashMap<Integer, PointDescription> dic_point_desc = new HashMap<Integer,PointDescription>();
    /**
     * Keyed by marker id so a tapped marker can be mapped back to its store.
     */
    HashMap<String,PointDescription> marker_map = new HashMap<String,PointDescription>(); 
    
    /**
     * mLocationManager is set in onActivityCreated, so this must not run before it.
     */
    public void checkGPSConnectivity(){
    	if ( !mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
        }

    }
    
    private void buildAlertMessageNoGps() {

	    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setMessage("To enable auto-routing and positioning features, please enabled location services for @Orchard.")
	           .setCancelable(false)
	           .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	            	   startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	               }
	           })
	           .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                    dialog.cancel();
	               }
	           })
	           .setTitle("GPS Disabled");
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
    
    boolean NormalMap = false;
    /**
     * Switches the fragment to marker mode and clears any route, then loads markers from the
     * database. Only stores in the Shopping Malls, Hotels or Landmark subcategories get a marker.
     * Finally the camera centers on customCenter, or on the default center from Common when
     * customCenter is null.
     */
    public void loadMarkers(LatLng customCenter){
    	
    	// Once set, findPath and updateClosestNode do nothing, so the route logic stays off while
    	// markers are shown.
    	NormalMap = true;
    	AStar.ClearPath();
       	dic_point_desc.clear();
       	
       	DBAdapter db = new DBAdapter(getActivity(), "ORBA.db");
         
       	db.open();
       	Cursor c = db.getAllPostToPoint();
       	
       	if(c.moveToFirst()){
       		if(c.getCount() > 0){
       			// Each row is read before the cursor moves on, so moveToNext on the last row only
       			// ends the loop.
       			for(int i = 0; i < c.getCount(); i++){
       				String post_id = c.getString(0);
       				String point_id = c.getString(1);
       				
       				c.moveToNext();
       				
       				NodePoint np = AStar.getPoint(Integer.parseInt(point_id));
       				Info store  = Common.getStore(post_id);
       				
       				if(store != null && np != null){
       					String title = store.getName();
       					String subcategory = store.getSubCategory();
       					
       					if(subcategory.equals("Shopping Malls") || subcategory.equals("Hotels") || subcategory.equals("Landmark")){
       						int index = Integer.parseInt(point_id);
       						
       						PointDescription pointDesc = dic_point_desc.get(index);
       						
       						// The first store on a point creates the entry. Later stores on that
       						// point only append their title, and the last one's subcategory wins
       						// as cat.
       						if(pointDesc == null){
       							pointDesc = new PointDescription();
       							dic_point_desc.put(index, pointDesc);
       							
       							pointDesc.coordinate = np.coordinate;
       							pointDesc.description = "";
       							 pointDesc.post_id = post_id;
       						}
       								
       						String temp = title + "\n";
       						pointDesc.description = pointDesc.description + temp;
       						pointDesc.cat = subcategory;
       					}
       				}
       			}
       		}
       	}
       	
       	c.close();
       	db.close();
       	
       	if(drawView != null){
       		drawView.stop();
       	}
       	
       	
       	// Icon side in pixels, scaled by density; for example, a factor of 2.0 gives 50.
       	int width = (int)(25 * MainActivity.DENSITY_FACTOR);
       	
       	 BitmapFactory.Options options = new BitmapFactory.Options();
       	 // Decodes at half resolution to save memory before scaling to the final square size.
       	 options.inSampleSize = 2;
         Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hotel,options);
         Bitmap bmpHotel = Bitmap.createScaledBitmap(bitmap, width, width, true);
         
         bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mall,options);
         Bitmap bmpMall = Bitmap.createScaledBitmap(bitmap, width, width, true);
       
       	BitmapDescriptor iconHotel = null;
       	BitmapDescriptor iconMall = null;
         
       	if(bmpHotel != null){
       		iconHotel = BitmapDescriptorFactory.fromBitmap(bmpHotel);
       	}
       	
       	if(bmpMall != null){
       		iconMall = BitmapDescriptorFactory.fromBitmap(bmpMall);
       	}
       	
        if(dic_point_desc.size() > 0){
        	
        	marker_map.clear();
        	for (int key : dic_point_desc.keySet()) {
      		  PointDescription pointDesc = dic_point_desc.get(key);
      		  
      		  Marker m = mMap.addMarker(new MarkerOptions()
		          .position(pointDesc.coordinate));
      		
      		  // Only Hotels get the hotel icon. Shopping Malls and Landmark both use the mall
      		  // icon.
      		  if(iconHotel != null && pointDesc.cat.equals("Hotels")){
      			  m.setIcon(iconHotel);
      		  }
      		  else if(iconMall != null){
      			  m.setIcon(iconMall);
      		  }
      		  
      		marker_map.put(m.getId(), pointDesc);
        	}
        
        	
        	mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){

				@Override
				public boolean onMarkerClick(Marker marker) {
					// Looked up by marker id; markers added elsewhere have no entry and are
					// ignored.
					PointDescription pointDesc = marker_map.get(marker.getId());
					if(pointDesc != null){
						
						Info store  = Common.getStore(pointDesc.post_id);
	      				
						 StoreDetails.description = store.getDetails();
						 StoreDetails.infoData = store;
						 StoreDetails.images = store.getImages();
						 
						 startNewActivity(getActivity(),StoreDetails.class, MenuActivity.class);
					}
					// Returning false keeps the map's default marker behaviour as well as opening
					// the details screen.
					return false;
				}
        		
        	});

            
            // The overlay view is only attached when the host is MenuActivity; the old one was
            // stopped above.
            if(getActivity().getClass() == MenuActivity.class){
            	MenuActivity ac = (MenuActivity)getActivity();
            	
            	drawView = new GoogleDraw(getActivity(), getActivity(), this); 
                ac.absRootframeLayout.addView(drawView);
            }
        }
        
        LatLng center = Common.getMapCenter(getActivity());
        if(customCenter != null)
        	center = customCenter;
       
        CameraPosition cameraPosition = new CameraPosition.Builder()
        .target(center).zoom(defaultZoom).build();
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
    
    
    /**
     * The previous class name travels as the "previous" extra. REORDER_TO_FRONT brings an existing
     * instance of the target forward instead of starting a new one.
     */
    public void startNewActivity(Context context, Class newClass, Class prevClass) {
       	Intent i = new Intent(context, newClass);
       	
       	i.putExtra("previous", prevClass.getName());
       	
       	i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
       	startActivity(i);
    }
    
    public void startNewActivity(Context context, Class newClass, Class prevClass, HashMap<String,String> extras) {
       	Intent i = new Intent(context, newClass);
       	
       	i.putExtra("previous", prevClass.getName());
       	
       	// Each entry is copied as a string extra next to "previous".
       	for(String key : extras.keySet()){
       		String val = extras.get(key);
       		
       		i.putExtra(key,val);
       	}
       	
       	i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
       	startActivity(i);
    }
    
    public HashMap<Integer,PointDescription> getPointDescriptions(){
    	return dic_point_desc;
    }
    
    /**
     * Turning snapping on lets the next call snap straight to the nearest node if the user is
     * close enough.
     */
    public void toggleSnapBearing(){
    	snapBearing = !snapBearing;
    	updateClosestNode();
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
       
        // The listener was only registered when the sensor existed, so the same check guards
        // unregistering it.
        if(sensor != null){
        	sensorService.unregisterListener( mySensorEventListener);
        }
        
        if(drawView != null){
        	drawView.stop();
        }
        
        if(mLocationManager != null){
        	mLocationManager.removeUpdates(this);
        }
    }
	
    
    /**
     * Keeps the current target and zoom and changes only the bearing.
     */
    public void snapBearing(){
    	mMap.animateCamera(CameraUpdateFactory
			      .newCameraPosition(new CameraPosition.Builder()
					.target(mMap.getCameraPosition().target)
					.bearing(currentBearing)
					.zoom(mMap.getCameraPosition().zoom).build()));
    }
    
    public GoogleMap getMap(){
    	return mMap;
    }
    
    public int getPathIndex(){
    	return currentPathIndex;
    }
    
    private GoogleMap mMap;
	private View view;
	private LocationClient mLocationClient;

	/**
	 * The client is dropped so onResume builds and connects a new one through
	 * setUpLocationClientIfNeeded.
	 */
	public void onPause(){
		super.onPause();
		
		if(mLocationClient != null){
			mLocationClient.disconnect();
			mLocationClient = null;
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		setUpLocationClientIfNeeded();
	}
	
	/**
	 * Shows the step that leads into the current node, built from the node it was reached from.
	 * The first node has no come_from, so its text is empty.
	 */
	public void loadPathDescription(TextView txtView){
		ArrayList<Node> path  = AStar.getPath();
		
		if(path != null && path.size() > 0){
			Node current = path.get(currentPathIndex);
			Node from = current.come_from;
			
			String desc = "";
			
			if(current != null && from != null){
				desc = AStar.GetConnectionDescription(getActivity(),from.key, current.key);
			}
			
			txtView.setText(desc);
		}
		else{
			txtView.setText("");
		}
	}
	
	/**
	 * Moves one node forward, stopping at the last one. With 5 nodes and index 4, the index
	 * becomes 5 and is pulled back to 4. With no path, the counter still moves and 0 is returned.
	 */
	public int NextPath(TextView txtView){
	
		currentPathIndex++;
		
		ArrayList<Node> path  = AStar.getPath();
		if(path != null && path.size() > 0){
		
			if(currentPathIndex >= path.size()){
				currentPathIndex = path.size() - 1;
			}
			
			loadPathDescription(txtView);
			redrawMap();
			
			alignCameraToPath();
			
			return currentPathIndex;
		}
		
		return 0;
	}
	
	
	/**
	 * Has no effect until the first layout pass sets finallyLoaded. It re-arms first-update
	 * planning so findPath plans right away if a fix exists, or else on the first fix after the
	 * client connects.
	 */
	public void newNavigation(){
		if(finallyLoaded){
			_bFirstUpdate = true;
			currentPathIndex = 0;
	
			if(currentLocation != null){
				findPath();
			}
			else{
				setUpLocationClientIfNeeded();
			}
		}
	}
	
	public void startNavigation(TextView txtView){
		//only when a path exists
		  ArrayList<Node> path = AStar.getPath();
		  
		  if(path != null && path.size() > 0){
		  
			 // Turns a negative index into 0; the min below caps the high end.
			 int index = currentPathIndex - 1;
			 
			 if(index < 0){
				 currentPathIndex = 0;
			 }

			 currentPathIndex = Math.min(currentPathIndex, path.size() - 1);

			 Node startNode = path.get(currentPathIndex);
			 NodePoint start_nodepoint_original = AStar.getPoint(startNode.key);
			 
			 LatLng center = start_nodepoint_original.coordinate;
			 
			 if(currentLocation != null){
				 //change starting position to current location
				 
				 if(nearestDist > threshold){
					 //change target to current location
					 center = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
					 txtView.setText("Please proceed to nearest route point. The dotted line indicates the general direction.");
				 }
			 }
			 
			 CameraPosition cameraPosition = new CameraPosition.Builder()
			 .target(center).zoom(walkingZoom).build();

			// The instant zoom first makes the animation below start at walking zoom.
			mMap.moveCamera(CameraUpdateFactory.zoomTo(walkingZoom));
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		  }
	}
	
	
	/**
	 * Clamps currentPathIndex the same way startNavigation does, then pans to that node. With
	 * snapping on, it also applies the compass bearing and keeps the current zoom.
	 */
	public void alignCameraToPath(){
		//only when a path exists
		  ArrayList<Node> path = AStar.getPath();
		  
		  if(path != null && path.size() > 0){
				 int index = currentPathIndex - 1;
				 
				 if(index < 0){
					 currentPathIndex = 0;
				 }
		
				 currentPathIndex = Math.min(currentPathIndex, path.size() - 1);
		
				 Node startNode = path.get(currentPathIndex);
				 NodePoint start_nodepoint_original = AStar.getPoint(startNode.key);
				 
				 LatLng center = start_nodepoint_original.coordinate;
	
				 if(!snapBearing){
					 mMap.animateCamera(CameraUpdateFactory.newLatLng(center));
				 }
				 else{
					 mMap.animateCamera(CameraUpdateFactory
						      .newCameraPosition(new CameraPosition.Builder()
								.target(center)
								.bearing(currentBearing)
								.zoom(mMap.getCameraPosition().zoom).build()));
					 
				 }
		  }
	}
	
	public void reset(){
		currentPathIndex = 0;
	}
	
	/**
	 * Moves one node back and stops at 0. With no path, the counter still moves and 0 is returned.
	 */
	public int PrevPath(TextView txtView){
		currentPathIndex--;

		ArrayList<Node> path  = AStar.getPath();

		if(path != null && path.size() > 0){
			if(currentPathIndex < 0){
				currentPathIndex = 0;
			}
			
			loadPathDescription(txtView);
			redrawMap();
			
			alignCameraToPath();
			
			return currentPathIndex;
		}
		
		return 0;
	}
	
	/**
	 * Runs only once, while mMap is null; it needs the map fragment inflated from
	 * R.layout.googlemap, which is why it is called from the layout listener.
	 */
	private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
                mMap.setOnMyLocationButtonClickListener(this);
                setUpMap();
                
                setUpLocationClientIfNeeded();
                
                sensorService = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
	             sensor = sensorService.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	             if (sensor != null) {
	                 sensorService.registerListener( mySensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	             } else {
	                 Toast.makeText(getActivity(), "ORIENTATION Sensor not found", Toast.LENGTH_LONG).show();
	             }
            }
        }
    }
	
	
	
	/**
	 * A new client is built only after onPause has cleared the old one, so repeated calls don't
	 * open several connections.
	 */
	private void setUpLocationClientIfNeeded() {
	    if (mLocationClient == null) {
	        mLocationClient = new LocationClient(
	                getActivity().getApplicationContext(),
	                this,  // ConnectionCallbacks
	                this); // OnConnectionFailedListener
	        
	        mLocationClient.connect();
	    }
	}

		public void showMyLocation(View view) {
		    if (mLocationClient != null && mLocationClient.isConnected()) {
		        String msg = "Location = "
		                + mLocationClient.getLastLocation();
		        Toast.makeText(getActivity().getApplicationContext(),
		                msg,
		                Toast.LENGTH_SHORT).show();
		    }
		}
		
		/**
		 * Both are recomputed on every updateClosestNode call and read by startNavigation.
		 */
		double nearestDist;
		int nearestIndex;
		
		/**
		 * Both the fused client and LocationManager deliver here, but the stored fix always comes
		 * from the fused client's last location. Nothing is stored until that client is connected.
		 */
		@Override
	    public void onLocationChanged(Location location) {
			if(mLocationClient != null && mLocationClient.isConnected()){
				currentLocation = mLocationClient.getLastLocation();
			
				if(_bFirstUpdate){
					findPath();
				}
				
				updateClosestNode();
			}
	     }
		
		boolean _bFirstUpdate = false;
		
		/**
		 * Works only in route mode, and only while a first update is pending. If only the end is
		 * known, it plans from the node closest to the user. It then fits the camera to the whole
		 * route, or centers on the user when there is no route.
		 */
		public void findPath(){
		
			if(!NormalMap){
				
				if(_bFirstUpdate){
					// A start id of 0 or less means no start was chosen, so the user's position
					// becomes the start.
					if(AStar.start_id <= 0 && AStar.end_id > 0){
						  // without a fix yet, the start waits for the first one
						  if(currentLocation == null)
							  return;
						  AStar.start_id = AStar.GetClosestNode(new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude()));
						  AStar.findNextStep(AStar.start_id, AStar.GetEndPoint());
						  float dist = AStar.getTotalRealDistance();
						  				// The estimate is total distance times 0.014, rounded up.
						  				// For example, 1500 gives 21, so "21 minutes". 5000 gives
						  				// 70, which is split into 1 hour and 10 minutes.
						  				double rate = 0.014;
						  double minutes = dist * rate;
						  int estimate = (int)Math.ceil(minutes);
						  int mins = estimate % 60;
						  int hours = estimate / 60 ;
						  
						  // The estimate label only exists when the host is
						  // GoogleMapFragmentActivity.
						  if(getActivity().getClass() == GoogleMapFragmentActivity.class){
							  TextView lblEstimate =((GoogleMapFragmentActivity)getActivity()).lblEstimateTitle;
							  lblEstimate.setText(GoogleMapFragmentActivity.estimateText(hours, mins));
						  }
						  
						  _bFirstUpdate = false;
					}
				
					ArrayList<Node> path = AStar.getPath();
				
					if(path != null && path.size() > 0){
						 LatLngBounds.Builder bounds = new LatLngBounds.Builder();
						 
						for(int i = 0; i < path.size(); i++){
							Node n1 = path.get(i);
							NodePoint np1 = AStar.getPoint(n1.key);
							
							bounds.include(np1.coordinate);
						}
						
						// Padding is 50 dp in pixels; at a density of 3.0 that is 150 px on each
						// side.
						mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), (int)(50 * MainActivity.DENSITY_FACTOR)));
						_bFirstUpdate = false;
					}
					else if(currentLocation != null){
						 mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())));
					}
				}
			}
		}



		@Override
		public void onConnected(Bundle connectionHint) {
		   // Updates from the fused client go to onLocationChanged, which stores the fix and moves
		   // along the route.
		   mLocationClient.requestLocationUpdates(REQUEST, this);
		   
		   currentLocation = mLocationClient.getLastLocation();
			
		   if(_bFirstUpdate){
				findPath();
			}
		   
			updateClosestNode();
		}

		@Override
		public void onDisconnected() {
		
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
		
		}

		@Override
		public boolean onMyLocationButtonClick() {
		
		    // Returning false lets the map do its default move to the user's location.
		    return false;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			
			 mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
				
				 listener = new GpsStatus.Listener()
				{
				    public void onGpsStatusChanged(int event)
				    {
				        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
				        {
				            GpsStatus status = mLocationManager.getGpsStatus( null);
				            status.getSatellites();
				        }
				    }
				};
				
				// Waits until the view has a width so the map fragment exists. The listener
				// removes itself, so setup runs only once.
				view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			        @Override
			        public void onGlobalLayout() {
			        	int width = getView().getWidth(); 
			        	
			        	if(width > 0){
			        		
				        	 finallyLoaded = true;
				        	 setUpMapIfNeeded();
					         newNavigation();
					         
					         redrawMap();
					         
					         getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
					         
					         // Chooses the best free, fine-accuracy enabled provider. It may be
					         // null when none is enabled, and then no platform updates are
					         // requested.
					         Criteria criteria = new Criteria();
						       criteria.setCostAllowed(false);
						       criteria.setAccuracy(Criteria.ACCURACY_FINE);
						       // get the best provider (GPS or Network)
						       String provider = mLocationManager.getBestProvider(criteria, true);						      	
						      
						       if ( provider != null ) 
						       {						        
						    	   // Updates come at most every 2000 ms and only after moving at
						    	   // least 10 m.
						    	   mLocationManager.requestLocationUpdates( provider, 2000, 10, GoogleMapActivity.this);							    			
						    }
			        	}
			        }
			    });
				
			
				
		}
		public void redrawMap(){
			
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		    switch (status) {
		    case LocationProvider.AVAILABLE:
		        break;
		    case LocationProvider.OUT_OF_SERVICE:
		               if ( mLocationManager != null ){
		                mLocationManager.getProvider( provider);
		            }
		        break;
		    case LocationProvider.TEMPORARILY_UNAVAILABLE:
		        break;
		    }
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}


			@Override
		public void onProviderEnabled(String provider) {
		}
		

		/**
		 * Finds the route node nearest to the user by scanning the whole path. It starts each pass
		 * from a large number and index -1, so without a path or a fix nothing passes the
		 * threshold check.
		 */
		public void updateClosestNode(){	
			if(!NormalMap){
				ArrayList<Node> path = AStar.getPath();		
	
				 nearestDist = 999999999;
				 nearestIndex = -1;
				
				// without a path or a known location there is nothing to compare
				if(path != null && currentLocation != null){
					for(int n = 0; n < path.size(); n++){
						Node current_n = path.get(n);
						LatLng current_p = AStar.getPoint(current_n.key).coordinate;
						
						double dist = AStar.getDistance(currentLocation.getLatitude(), currentLocation.getLongitude(), current_p.latitude, current_p.longitude);
						
						if(dist < nearestDist){
							nearestDist = dist;
							nearestIndex = n;
						}
					}
				}
				
				// Only when the user is within threshold of a node and snapping is on does the
				// current step jump to that node and the camera follow.
				if(nearestDist <= threshold){
					if(snapBearing){
						currentPathIndex = nearestIndex;
						
						if(getActivity().getClass() == GoogleMapFragmentActivity.class){
							((GoogleMapFragmentActivity)getActivity()).updatePathDescription();
						}
						
						alignCameraToPath();
					}
				}
			}
		}
		
		/**
		 * Empties the map, drops the ground overlay and resets the step and snapping. setUpMap
		 * then replans the route if a fix exists; if no map exists yet, setup is tried instead.
		 */
		public void clear(){
			if (mGroundOverlay != null) {
		        mGroundOverlay.remove();
		        mGroundOverlay = null;
		    }
			
			currentPathIndex = 0;
			snapBearing = false;
			
			if(mMap != null){
		       mMap.clear();
		       setUpMap();
			}
			else{
				setUpMapIfNeeded();
			}
		}
		
		/**
		 * Only takes effect if called before the view is first inflated; showViews reveals it
		 * later.
		 */
		public void SetVisibility(boolean show){
			this.show = show;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, 
				ViewGroup container, Bundle savedInstanceState) {
			// The view is inflated once and the same instance is returned on later calls.
			if (view == null) {
				view = inflater.inflate(R.layout.googlemap, null);
				
				if(!show)
					view.setVisibility(View.INVISIBLE);
			}
			
			return view;
		}
		
		/**
		 * Largest AStar.getDistance value at which the user counts as on a route node.
		 */
		float threshold = 0.0003f;
		
		public void showViews(){
			view.setVisibility(View.VISIBLE);
		}
		
		
		
		/**
		 * Route planning needs a fix, so without one it waits for onConnected or
		 * onLocationChanged.
		 */
		private void setUpMap(){
			if(currentLocation != null){
				findPath();
			}
		}

		/**
		 * Waits 600 ms, then removes the current ground overlay and puts the buffered one in its
		 * place.
		 */
		public class InitTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (mGroundOverlay != null) {
		            mGroundOverlay.remove();
		            mGroundOverlay = null;
		        }
				mGroundOverlay = mBufferOverlay;

				return null;
			}

			protected void onProgressUpdate() {

			}
		}


		/**
		 * Reads the platform's last known fixes directly and does not use the fused client; it
		 * returns null when no enabled provider has a fix.
		 */
		public LatLng getLocation(){
			LocationManager lm =(LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		    List<String> providers = lm.getProviders(true);

		    Location l = null;
		    // The last enabled provider that has a last fix gives it.
		    for (int i=0; i<providers.size(); i++) {
		        Location last = lm.getLastKnownLocation(providers.get(i));
		        if (last != null)
		        	l = last;
		    }

		    if(l != null)
		    	return new LatLng(l.getLatitude(), l.getLongitude());

		    return null;
		}
		
}
