/*
 * Downloads an image from a given URL into the sdcard image folder, unless a file with that name
 * exists, and shows it down-sampled toward reqSize. Unlike ImageDownload, nothing is shown until
 * onPostExecute. If the saved file exists but cannot be decoded, a placeholder drawable is sampled
 * down and then scaled to reqSize by reqSize instead.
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

public class ImageSync extends AsyncTask<URL, Integer, Long> {
	Context context;
	String imageurl;
	String imagename;
	ImageView image;
	File file;
	/**
	 * Nothing in this class changes it from true; it turns on the 350-pixel check in both
	 * decodeFile and the placeholder path.
	 */
	boolean	resize = true;
	/**
	 * Target edge in pixels; the placeholder is scaled to exactly reqSize by reqSize.
	 */
	int reqSize = 1;
	
	ImageSync(Context context1, String imagename1, String url, ImageView i, int reqSize1)
	{
		context = context1;
		
		imagename = imagename1;
		imageurl = url;		
		image = i;		
		reqSize = reqSize1;
	}
	
	/**
	 * The target is reqsize times DENSITY_FACTOR, and above 350 it becomes reqsize itself.
	 * Example: reqsize 200 with factor 2 gives 400, so the target is 200. A 1000x1000 image then
	 * samples at 4 (250 still meets 200; 125 does not), giving about 250x250.
	 */
	private Bitmap decodeFile(File f, int reqsize){
    	Bitmap bmp = null;
	    try {
	        //decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeStream(new FileInputStream(f),null,o);
	        int REQUIRED_WIDTH= (int)(reqsize * MainActivity.DENSITY_FACTOR);
	        if(REQUIRED_WIDTH>350 && resize)
	        	REQUIRED_WIDTH = reqsize;
	       
	        //Find the correct scale value. It should be the power of 2.   
	        int scale=1;
	        while(o.outWidth/scale/2>=REQUIRED_WIDTH && o.outHeight/scale/2>=REQUIRED_WIDTH)
	            scale*=2;
	        
	        //decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize=scale;
	      
	        bmp= BitmapFactory.decodeStream(new FileInputStream(f), null, o2);

	        
	    } catch (FileNotFoundException e) {
	    } catch (OutOfMemoryError  outofmemoryError) {
	    	outofmemoryError.printStackTrace();
	    } 
	    // Null when the file is missing, cannot be decoded, or memory runs out.
	    return bmp;
	}

	
	
	@Override
	protected void onPreExecute() {
		
	}
	
	@Override
	protected Long doInBackground(URL... params) {
		
		try{
			// The folder is created on the background thread, before the cache check.
			File f = new File("/sdcard/ORBA/Images");
			if(!f.exists())
			{
				f.mkdirs();
			}
			file = new File(f,imagename);		
		if(!file.exists())
		{    
			// Only spaces are percent-encoded; other characters pass through unchanged.
			URL url = new URL(imageurl.replace(" ", "%20")); 
			Common.log(imageurl.replace(" ", "%20"));
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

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
			// Failures are only logged; onPostExecute then decides from whether the file exists.
			Common.log("DownloadManager Error: " + e);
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
    	try
        { 
	    	
	        	// If no file was saved, the view is left unchanged.
	        	if(file.exists()){
	    
	        		Bitmap bitmap = decodeFile(file,reqSize);
	        		
	        		image.setImageBitmap(bitmap);
	        		// A file that exists but does not decode is replaced by the placeholder. The
	        		// placeholder is sampled with the same power-of-two loop, with the target
	        		// capped at 350 here, and then scaled to a reqSize square.
	        		if(bitmap==null )
	        		{
	        			BitmapFactory.Options o = new BitmapFactory.Options();
	        	        o.inJustDecodeBounds = true;
	        	        
	        	    	BitmapFactory.decodeResource(context.getResources(),R.drawable.image_placeholder,o);
	        	       int REQUIRED_WIDTH= (int)(reqSize * MainActivity.DENSITY_FACTOR);
	        	        if(REQUIRED_WIDTH>350 && resize)
	        	        	REQUIRED_WIDTH = 350;
	        	       
	        	        //Find the correct scale value. It should be the power of 2.   
	        	        int scale=1;
	        	        while(o.outWidth/scale/2>=REQUIRED_WIDTH && o.outHeight/scale/2>=REQUIRED_WIDTH)
	        	            scale*=2;
	        	          	                
	        	        BitmapFactory.Options o2 = new BitmapFactory.Options();

	        	        o2.inSampleSize=scale;

	        	        Bitmap placement_bitmap =	BitmapFactory.decodeResource(context.getResources(),R.drawable.image_placeholder,o2);
		        		Bitmap bmpImage = Bitmap.createScaledBitmap(placement_bitmap, reqSize, reqSize, true);    		        		
	        		    image.setImageBitmap(bmpImage); 
	        		    
	        		    // the scaled bitmap may be the placeholder itself when no scaling was needed
	        		    if(bmpImage != placement_bitmap)
	        		    	placement_bitmap.recycle();
	        		} 	    	 
	        }
        }
        catch(Exception e){ e.printStackTrace();}
        catch(OutOfMemoryError  outofmemoryError){outofmemoryError.printStackTrace();}
   
    }
}
