/*
 * Adapts a list of Info items to gallery cells, each showing an image stored under
 * ORBA/EventImages on external storage. getView decodes a stored file directly. When the file is
 * absent, it starts an ImageSync task that downloads the image into that folder, shows a loading
 * animation if the download takes over a second, and decodes the file into the cell when done.
 * Every decode goes through decodeFile, which subsamples by a power of two toward the requested
 * size.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class GalleryAdapter extends BaseAdapter {
    /**
     * Gallery item background resource read from the HelloGallery style in the constructor; 0 if
     * the theme does not set it.
     */
    int GalItemBg;

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Gates the 350-pixel cap in decodeFile. getView sets it to false before any decode in this
     * class, so the cap is not applied on these paths.
     */
    boolean resize = true;

    Handler handler = new Handler();
    String imagePath = Environment.getExternalStorageDirectory().getPath() + "/ORBA/EventImages";
	ArrayList<Info> images = new ArrayList<Info>();
	
    
    public GalleryAdapter(Context c, ArrayList<Info> results) {
        context = c;
        images = results;
        
        mInflater = LayoutInflater.from(context);

        TypedArray typArray = context.obtainStyledAttributes(R.styleable.HelloGallery);
        GalItemBg = typArray.getResourceId(R.styleable.HelloGallery_android_galleryItemBackground, 0);
        typArray.recycle();
    }

    @Override
	public int getCount() {
        return images.size();
    }

    @Override
	public Object getItem(int position) {
        // Returns the position itself, not the Info at that position.
        return position;
    }

    @Override
	public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// A new view is inflated on every call; convertView is not reused.
		view = mInflater.inflate(R.layout.gallery_item, null);
		
		ImageView img = (ImageView) view.findViewById(R.id.itemimage);
		ImageView loading = (ImageView) view.findViewById(R.id.loading);

		File imageFile = new File(imagePath, images.get(position).getImageName());
		resize = false;
		
		if (imageFile.exists()) {
			Bitmap bitmap = decodeFile(imageFile, MenuActivity.width, MenuActivity.height);
			img.setImageBitmap(bitmap);
		} else {
			
			ImageSync sync = new ImageSync(context, loading, images.get(position).getImageName(), "http://www.shopping-district.example/wp-content/uploads/media/" + images.get(position).getImageName(), img);
            sync.execute();
		}
		
		return view;
		
	}
	
	private void MyAnimationRoutineStart(ImageView loading) {
		AnimationDrawable frameAnimation =
			    (AnimationDrawable) loading.getBackground();
		
		loading.setVisibility(View.VISIBLE);
		frameAnimation.start();
	}
	 private void MyAnimationRoutineStop(ImageView loading) {
		 AnimationDrawable frameAnimation =
				 (AnimationDrawable) loading.getBackground();
				
				frameAnimation.stop();
				loading.setVisibility(View.INVISIBLE);
	 }
	 
	
 
	 /**
	  * Reads only the bounds first, then doubles scale while both halved dimensions still meet the
	  * target. A 2000x1600 file with a 400x300 target goes 1, 2, 4 and stops because 250 is below
	  * 400, so it decodes at 500x400. Returns null if the file is missing or memory runs out,
	  * which leaves the ImageView empty.
	  */
	 private Bitmap decodeFile(File f, int reqWidth, int reqHeight){
		    try {
		        //decode image size
		        BitmapFactory.Options o = new BitmapFactory.Options();
		        o.inJustDecodeBounds = true;
		        BitmapFactory.decodeStream(new FileInputStream(f),null,o);
		       
		        // Targets are the MenuActivity screen size scaled by MainActivity.DENSITY_FACTOR.
		        int REQUIRED_WIDTH= (int) (reqWidth * MainActivity.DENSITY_FACTOR);
		        if (REQUIRED_WIDTH > 350 && resize) {
		        	REQUIRED_WIDTH = 350;
		        }
		        int REQUIRED_HEIGHT = (int) (reqHeight * MainActivity.DENSITY_FACTOR);
		        if (REQUIRED_HEIGHT >350 && resize) {
		        	REQUIRED_HEIGHT = 350;
		        }
		       //find the correct scale value. It should be the power of 2.
		       int scale = 1;
		       while(o.outWidth/scale/2>=REQUIRED_WIDTH && o.outHeight/scale/2>=REQUIRED_HEIGHT) {
		           scale *= 2;
		       }
		       
		
		       BitmapFactory.Options o2 = new BitmapFactory.Options();
		       o2.inSampleSize = scale;
		       return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		    } catch (FileNotFoundException e) {
		    } catch(OutOfMemoryError e){
		    	e.printStackTrace();
		    }
		    return null;
		}
	 /**
	  * Downloads one image into imagePath under imgname and sets it on the cell's ImageView. The
	  * URL arguments to execute are unused; the imageurl given to the constructor is what gets
	  * fetched.
	  */
	 class ImageSync extends AsyncTask<URL, Integer, Long> {
			String imgname;
			String imageurl;
			Context context;
			ImageView image;
			ImageView loading;
			Runnable showLoading;
			
		
			public ImageSync(Context context, ImageView loading, String imgname, String imageurl, ImageView image) {
				super();
				this.context = context;
				this.loading = loading;
				this.imgname = imgname;
				this.imageurl = imageurl;
				this.image = image;
			}
			
			@Override
			protected void onPreExecute() {
				loading.setBackgroundResource(R.anim.loadinganimation);
				// The animation starts only after one second, so downloads that finish sooner
				// never show it; showLoading is kept so onPostExecute can cancel it.
				handler.postDelayed(showLoading = new Runnable() {
					
					@Override
					public void run() {
						
						MyAnimationRoutineStart(loading);
					}
				}, 1000);
			}
			
			@Override
			protected Long doInBackground(URL... urls) {
				try {
					File dir = new File(imagePath);
					// mkdirs creates the whole folder path on the first download.
					if (dir.exists() == false)
					{
						dir.mkdirs();
					}
					
					URL url = new URL(imageurl);
					File file = new File(dir, imgname);

					/* Open a connection to that URL. */
					URLConnection ucon = url.openConnection();   
				
					/*
					 * Define InputStreams to read from the URLConnection.
					 */
					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);

					/*
					 * Read bytes to the Buffer until there is nothing more to read(-1).
					 */                         
					ByteArrayBuffer baf = new ByteArrayBuffer(5000);
					int current = 0;
					// Reads one byte at a time from the buffered stream into a buffer that grows
					// past its initial 5000 bytes, then writes the whole file at once.
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);                    
					}                  
   
					/* Write the bytes read to the image file. */
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(baf.toByteArray());
					
					fos.flush();
					fos.close();

				} catch (IOException e) {
					// The task still finishes normally on failure; if no file was written, the
					// decode in onPostExecute returns null.
					e.printStackTrace();      
				}
				return null;
			}

			
			public void onProgressUpdate(String... args) {
			}

			
			@Override
			protected void onCancelled() {
				Log.e("Downloading", "Cancelled");        
			}
			
			@Override
			protected void onPostExecute(Long result) {
				// Cancels the pending spinner start and stops the animation in case it already
				// began, before decoding the downloaded file into the cell.
				handler.removeCallbacks(showLoading);
				MyAnimationRoutineStop(loading);
				
				File imgfile = new File(imagePath, imgname);
				
            	Bitmap bitmap = decodeFile(imgfile, MenuActivity.width, MenuActivity.height);
            	image.setImageBitmap(bitmap);

			}
		}

}
