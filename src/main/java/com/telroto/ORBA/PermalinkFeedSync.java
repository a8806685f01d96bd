/*
 * Downloads a zipped permalink feed to the root of external storage in the background. It then
 * unpacks the feed there, reads the resulting JSON file and hands its text to `PermalinkParse`,
 * which writes the permalinks into the database. After the task finishes, `onPostExecute` deletes
 * both the zip and the JSON file. The URL comes from the constructor; the `execute` arguments are
 * ignored.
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

public class PermalinkFeedSync extends AsyncTask<URL, Integer,Long>{
	Context context;
	/**
	 * Base name shared by the zip that is downloaded and the JSON file the code expects the
	 * archive to contain.
	 */
	String fileName = "permalinkdata";
	String api;
	public PermalinkFeedSync(Context c,String url){
		context = c;
		api = url;
	}
	@Override
	protected void onCancelled() {
		startNextSync();
	}
	
	@Override
	protected Long doInBackground(URL... urls) {
		
		Log.e("PermalinkFeedSync", "Start");
		
		
		try {
			// Any failure from here on, whether network, file, unzip or parse, is caught below. It
			// is only logged, and the task still finishes normally.
			URL url = new URL(api);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			
			// Reads through a second stream from `openStream`, not from the connection opened just
			// above.
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/"+fileName+".zip");

			byte data[] = new byte[1024];
	        long total = 0;
	        int count=0;
	        
	        // Copies the response in 1 KB chunks until end of stream.
	        while ((count = input.read(data)) != -1) {
	            total += count;
	            output.write(data, 0, count);
	        }

	        output.flush();
	        output.close();
	        input.close();
	        
	        // Must run after the output is closed, so the zip is complete on disk before
	        // extraction.
	        unZip();
			// Assumes the archive holds an entry named "permalinkdata.json" at its top level;
			// otherwise reading fails and is caught above.
			String strData = Common.getStringFromFile(Environment.getExternalStorageDirectory().getPath() + "/"+fileName+".json");
			
			PermalinkParse parse = new PermalinkParse(strData);
			parse.parseData(context);			
		} catch (Exception e1) {
			System.out.println("Parsing Excpetion = " + e1);
			e1.printStackTrace();
		}
		return null;
	}
	
	public void onProgressUpdate(String... args) {}
	
	@Override
    protected void onPostExecute(Long result) {

		Log.e("PermalinkXMLFeedSync", "Finish");
		
		try {
			// Cleanup runs on the UI thread after every non-cancelled run, even one that failed
			// part way.
			File path = new File(Environment.getExternalStorageDirectory().getPath() + "/"+fileName+".zip");
			path.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			File path = new File(Environment.getExternalStorageDirectory().getPath() + "/"+fileName+".json");
			path.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		startNextSync();
		
		
    }
	
	private void startNextSync(){
	}
	
	/**
	 * Extracts every entry of the downloaded zip into the external storage root, overwriting files
	 * of the same name. An `IOException` stops extraction at that entry and is only logged.
	 */
	public void unZip() {
		try {
			FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/"+fileName+".zip");
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry ze;
			int size;
			byte[] buffer = new byte[2048];
			File baseDir = new File(Environment.getExternalStorageDirectory().getPath());
			// The trailing separator keeps a sibling such as a folder named root plus "x" from
			// passing the prefix test.
			String canonicalBase = baseDir.getCanonicalPath() + File.separator;

			while ((ze = zis.getNextEntry()) != null) {
				System.out.println("Unzipping: " + ze.getName());
				File outFile = new File(baseDir, ze.getName());
				// Entries whose resolved path lands outside the storage root, for example via
				// "../", are skipped rather than written.
				if (!outFile.getCanonicalPath().startsWith(canonicalBase)) {
					continue;
				}
				FileOutputStream fos = new FileOutputStream(outFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos,buffer.length);

				// `ZipInputStream.read` returns -1 at the end of the current entry, not of the
				// whole archive.
				while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
					bos.write(buffer, 0, size);
				}
				bos.flush();
				bos.close();
			}
			zis.close();
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
