/*
 * Downloads one named image into an image folder on the sdcard if it is not already there, and
 * shows it in an ImageView. The constructor tries to show a cached copy straight away.
 * doInBackground fetches and saves the file only when it is absent, and onPostExecute shows the
 * file from disk again. Menu images are decoded down-sampled toward a target size picked from a
 * device-width table; other images are decoded at full size.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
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

import org.apache.http.util.ByteArrayBuffer;

public class ImageDownload extends AsyncTask<URL, Integer, Long> {
	Context context;
	String imageurl;
	String imagename;
	ImageView image;
	File file;
	/**
	 * Selects an entry of the size tables in LoadImages; widths not listed fall back to the 480
	 * entry.
	 */
	int deviceWidth =480;
	boolean isMenuImage = false;
	int reqWidth;
	int reqHeight;
	
	/**
	 * Creates the cache folder if needed and calls LoadImages at once, so an image already on disk
	 * shows before the task is executed.
	 */
	ImageDownload(Context context1, String imagename1, ImageView i, int ww,boolean menuimage, int width, int height)
	{
		context = context1;
		imagename = imagename1;
		imageurl = "http://www.retail-district.example/wp-content/uploads/media/" + imagename;		
		image = i;
		deviceWidth = ww;
		isMenuImage = menuimage;		
		File f = new File("/sdcard/ORBA/Images");
		if(!f.exists())
		{
			f.mkdirs();
		}
		file = new File(f,imagename);
		LoadImages();
	}
	
	/**
	 * First pass reads only the bounds. The target is width and height times
	 * MainActivity.DENSITY_FACTOR, each capped at 350. Example with a factor of 1: a 1600x800 file
	 * and target 350x128 doubles the scale to 4 (400x200 still meets both targets; 200 is below
	 * 350), giving about 400x200.
	 */
	private Bitmap decodeFile(File f,int width,int height){
	    try {
	        //decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeStream(new FileInputStream(f),null,o);
	        int REQUIRED_WIDTH= (int)(width * MainActivity.DENSITY_FACTOR);
	        if(REQUIRED_WIDTH>350)
	        	REQUIRED_WIDTH = 350;
	         int REQUIRED_HEIGHT= (int)(height * MainActivity.DENSITY_FACTOR);
		        if(REQUIRED_HEIGHT>350)
		        	REQUIRED_HEIGHT = 350;
	        //Find the correct scale value. It should be the power of 2.   
	        int scale=1;
	        while(o.outWidth/scale/2>=REQUIRED_WIDTH && o.outHeight/scale/2>=REQUIRED_HEIGHT)
	            scale*=2;
	        
	        //decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize=scale;
	        return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
	    } catch (FileNotFoundException e) {
	    } catch (OutOfMemoryError  outofmemoryError) {
	    	outofmemoryError.printStackTrace();
	    } 
	    // Null is returned when the file is missing or memory runs out; the caller passes it to
	    // the view as is.
	    return null;
	}

	

@Override
	protected void onPreExecute() {
		
	}
	
	@Override
	protected Long doInBackground(URL... params) {
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		try{
			
		// A file that already exists is reused as is; the network is used only when it is absent.
		if(!file.exists())
		{    
			URL url = new URL(imageurl); 
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			// The whole response is buffered in memory one byte at a time, starting at 5000 bytes
			// and growing, then written to the file in one call.
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			int current = 0;
			while ((current = bis.read()) != -1) {				
					baf.append((byte) current);
			}
			
			FileOutputStream fos = new FileOutputStream(file);			
				fos.write(baf.toByteArray());
			fos.flush();			
			fos.close();
		}
		
		}catch(IOException e)
		{
			// I/O failures are only logged; onPostExecute still runs and shows whatever file
			// exists.
			Log.e("DownloadManager", "Error: " + e);
		}
		return null;
	}
	
	
	public void onProgressUpdate(String... progress)
    {
		
	}
	 
	@Override
	protected void onCancelled() {
		Log.e("Downloading", "Cancelled");
	}

	
	
    @Override
	protected void onPostExecute(Long result) {
    	
    	// Runs on the UI thread after the download, showing the file that may now exist.
    	LoadImages();		
    }
    
    private void LoadImages()
    {
    	int reqWidth;
    	int reqHeight;
    		// Both tables map a device width to a target size, and decodeFile uses it for menu
    		// images; any width not listed falls back to the 480 entry.
    		if(isMenuImage)
    		{    			
    			switch(deviceWidth)    			
    			{
    			case 240:
    				reqWidth =210;
    	    		reqHeight =65;
    	    	break;
    			case 320:
    				reqWidth =280;
    	    		reqHeight =87;
    	    	break;
    			case 480:
    				reqWidth =420;
    	    		reqHeight =128;
    	    	break;
    			case 600:
    				reqWidth =525;
    	    		reqHeight =161;
    	    	break;
    			case 720:
    				reqWidth =630;
    	    		reqHeight =192;
    	    	break;
    			case 800:
    				reqWidth =700;
    	    		reqHeight =214;
    	    	break;
    			case 1080:
    				reqWidth =945;
    	    		reqHeight =287;
    	    	break;
    			default:
    				reqWidth =420;
    	    		reqHeight =128;
    	    	break;

    			}
    		}
    		else
    		{
    			switch(deviceWidth)   
    			{
    			case 240:
    				reqWidth =240;
    	    		reqHeight =282;
    	    	break;
    			case 320:
    				reqWidth =320;
    	    		reqHeight =429;
    	    	break;
    			case 480:
    				reqWidth =480;
    	    		reqHeight =740;
    	    	break;
    			case 600:
    				reqWidth =600;
    	    		reqHeight =929;
    	    	break;
    			case 720:
    				reqWidth =720;
    	    		reqHeight =1167;
    	    	break;
    			case 800:
    				reqWidth =800;
    	    		reqHeight =1154;
    	    	break;
    			case 1080:
    				reqWidth =1080;
    	    		reqHeight =1751;
    	    	break;
    			default:
    				reqWidth =480;
    	    		reqHeight =740;
    	    	break;
    			}
    		}
    	try
        { 
	    	
	        	if(file.exists()){
	    
	        		// Only menu images are down-sampled; other images are decoded at full size,
	        		// and a failed decode returns null, which clears the view.
	        		if(isMenuImage)
	        		{
	        			Bitmap bitmap = decodeFile(file,reqWidth,reqHeight);
	                     image.setImageBitmap(bitmap);
	        		}
	        		else
	        		{
	        			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
	        	    image.setImageBitmap(bitmap);
	        		}
	        		 
	        }
        }
        catch(Exception e){ e.printStackTrace();}
        catch(OutOfMemoryError  outofmemoryError){outofmemoryError.printStackTrace();}
    
    }
}
