/*
 * Downloads the carpark rate feed as a zip archive to external storage and extracts it there. It
 * then hands the extracted carparkratedata.json text to CarparkRateParse, which writes the rates
 * into the local database. All of this runs in doInBackground, and onPostExecute then deletes both
 * the zip and the json file. Any failure along the way is only printed, and the task still returns
 * null.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CarparkFeedSync extends AsyncTask<URL, Integer, Long> {
	Context context;
	/**
	 * Base name shared by the downloaded .zip and the .json the archive is expected to contain;
	 * both paths are built from it.
	 */
	String fileName = "carparkratedata";
	public CarparkFeedSync(Context c){
		context = c;
	}

	@Override
	protected void onCancelled()
	{
		startNextSync();
	}
	@Override
	protected Long doInBackground(URL... arg0) {
		
		Log.e("CarparkRateFeedSync", "Start");
		try{
			int count;
			URL url = new URL("http://www.feeds.example/feed/carparkratejson.php");
			URLConnection conexion = url.openConnection();
			conexion.connect();
			InputStream input = new BufferedInputStream(url.openStream());
			// Written to the root of external storage, overwriting any earlier download with the
			// same name.
			OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/" + fileName + ".zip");
			byte data[] = new byte[1024];
			long total = 0;
			// read returns -1 at end of stream; each chunk of up to 1024 bytes is written as it
			// arrives.
			while ((count = input.read(data)) != -1) {
				total += count;
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			
			unZip();
			// Reads the json by name, so this works only if the archive holds an entry named
			// carparkratedata.json at its top level.
			String strData = Common.getStringFromFile(Environment.getExternalStorageDirectory().getPath() + "/" + fileName + ".json");
			CarparkRateParse parse = new CarparkRateParse(strData);
			parse.parseData(context);
		}catch(Exception e) {
			System.out.println("Parsing Excpetion = "+e);
			e.printStackTrace();
		}
		return null;
	}
	public void onProgressUpdate(String...args){
		
	}
	@Override
    protected void onPostExecute(Long result) {
		Log.e("CarparkRateXMLFeedSync", "Finish");
		String strPath = Environment.getExternalStorageDirectory().getPath();
		File path = new File(strPath + "/" + fileName + ".zip");
		path.delete();
		
		path = new File(strPath + "/" + fileName + ".json");
		path.delete();
		
		startNextSync();
	}
	private void startNextSync(){
		
	}
	
	public void unZip(){
	    try  {
	         FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/" + fileName + ".zip");
	         ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));          
	         ZipEntry ze;
	         int count;
	         byte[] buffer = new byte[2048];
	         File baseDir = Environment.getExternalStorageDirectory();
	         String basePath = baseDir.getCanonicalPath() + File.separator;
	         while ((ze = zis.getNextEntry()) != null) 
	         {
	        	 System.out.println("Unzipping: " + ze.getName());
	        	 File outFile = new File(baseDir, ze.getName());
	        	 // An entry whose name resolves outside the storage root, such as "../a.json",
	        	 // gets a canonical path that does not start with basePath, and it is skipped.
	        	 if (!outFile.getCanonicalPath().startsWith(basePath)) {
	        		 continue;
	        	 }
	        	 FileOutputStream fos = new FileOutputStream(outFile);
	             BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
	             // zis.read returns -1 at the end of the current entry, not of the whole archive,
	             // so each file gets only its own bytes.
	             while ((count = zis.read(buffer, 0, buffer.length)) != -1) 
	             {
	                bos.write(buffer, 0, count);
	              }
	              bos.flush();
	              bos.close();
	         }
	         zis.close();
	         fis.close();
	     }catch(IOException e) {
	         e.printStackTrace();
	     }
	 }

}
