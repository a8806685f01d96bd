/*
 * Background task that refreshes the store directory. It downloads a zip from the constructor's
 * URL into external storage, extracts it, and parses the extracted shopdata_1_2.xml with
 * StoreDirectoryParser, which writes the stores into the database. Afterwards onPostExecute
 * deletes the zip and the XML, sets the global parse-finished flag and refreshes the menu screen
 * if one is open. A failure in the download or the parse is only logged, so onPostExecute still
 * runs.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Environment;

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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class StoreSync extends AsyncTask<URL, Integer, Long> {
	
	String api;
	Context context;
	
	public StoreSync(Context c, String url){			
		context = c;
		api = url;
	}
	
	/**
	 * Ignores the urls argument and takes the address from the constructor. Always returns null.
	 */
	protected Long doInBackground(URL... urls) {
		Common.log("StoreSync Start");		
        try {
	        int count;
	        URL mfileUrl= new URL(api);
	        URLConnection connection = mfileUrl.openConnection();
	        connection.connect();
	        connection.setConnectTimeout(7200000);
	 
	        InputStream input = new BufferedInputStream(mfileUrl.openStream());
	        OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/shopdata_1_2.zip");	
	        byte data[] = new byte[1024];
	        
	        // Copies the response in 1024-byte chunks until read returns -1 at the end of the
	        // stream.
	        while ((count = input.read(data)) != -1) {
	        	
	        	output.write(data, 0, count);
	        	
	        }
	 
	        output.flush();
	        output.close();
	        input.close();
	        // Extraction must finish before parsing, because the parser opens the extracted file
	        // by name.
	        unZip();
        
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        // keep the parser from resolving external entities
	        try {
	        	spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	   	 	SAXParser sp = spf.newSAXParser();
	   	 	XMLReader xr = sp.getXMLReader();
	        
		    // Parsing needs the archive to hold a top-level entry named shopdata_1_2.xml;
		    // otherwise opening this file fails and the exception is logged.
		    InputStream tempFile = new BufferedInputStream(new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/shopdata_1_2.xml"));
	        InputSource inSource = new InputSource(tempFile);
	        inSource.setEncoding("UTF-8");
	        StoreDirectoryParser storeParser = new StoreDirectoryParser(context);
	        xr.setContentHandler(storeParser); 
	        
	        xr.parse(inSource);
	        tempFile.close();
        }
        catch (SQLiteException e) {
    		e.printStackTrace();
    	} catch(Exception e) {
            Common.log("StoreSync XML Parsing Excpetion = " + e);
			e.printStackTrace();
		}	
        
	 return null;	
	}


	public void onProgressUpdate(String... progress) {
		
		
	}

	@Override
	protected void onCancelled() {
		// On cancel, the finish flag is still set and the menu's SyncDone is called, but
		// RefreshStore is skipped and the downloaded files stay on disk.
		Common.log("StoreSync Canceled");
		Info.ALL_PARSE_FINISHED = true;
		if (MenuActivity.instance != null) {
			MenuActivity.instance.SyncDone();
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		Common.log("StoreSync Finish");
		// Deleting is harmless when a failed step never created the file, since File.delete then
		// just returns false.
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/shopdata_1_2.zip");
		file.delete();
		file = new File(Environment.getExternalStorageDirectory().getPath() + "/shopdata_1_2.xml");
		file.delete();
		Info.ALL_PARSE_FINISHED = true;
		if (MenuActivity.instance != null) {
			MenuActivity.instance.RefreshStore();
			MenuActivity.instance.SyncDone();
		}
		startNextSync();
	}

	private void startNextSync() {
		context.getSharedPreferences("ORBA", Context.MODE_PRIVATE);
	}
	
	/**
	 * Writes each zip entry to a file of the entry's name under the external storage directory,
	 * deleting any existing shopdata_1_2.xml before each entry.
	 */
	public void unZip() {
        try  {
            FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/shopdata_1_2.zip");
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                System.out.println("Unzipping: " + ze.getName());
                
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/shopdata_1_2.xml");
                if (file.exists()) file.delete();
                
                String basePath = new File(Environment.getExternalStorageDirectory().getPath()).getCanonicalPath();
                File outFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + ze.getName());
                // Canonical paths resolve ".." and links, so an entry such as "../other/x.xml"
                // that would land outside the storage directory is skipped, not written.
                if (!outFile.getCanonicalPath().startsWith(basePath + File.separator)) {
                    continue;
                }
                
                int size;
                byte[] buffer = new byte[2048];
                FileOutputStream fos = new FileOutputStream(outFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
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
