/*
 * Runs a feed sync off the main thread: doInBackground downloads a zip from the URL given to the
 * constructor into external storage, extracts it there, and parses appxmldata_1_25.xml with
 * AppXMLFeedParser. onPostExecute then deletes the zip and the xml, refreshes MenuActivity if an
 * instance exists, and starts InstagramAsycTask; cancellation starts that task too. The xml is
 * opened by a fixed name, so the archive must hold an entry with that name at its root.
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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AppXMLFeedSync extends AsyncTask<URL, Integer, Long>{
	 /**
	  * Base name shared by the downloaded zip and the extracted xml, both kept at the external
	  * storage root.
	  */
	 String fileName = "appxmldata_1_25";
	 Context context;
	 String api = "";

	public AppXMLFeedSync(Context c, String url){
		this.context = c;
		this.api = url;
	}

	@Override
	protected void onCancelled() {
		// Chains to the next sync even when this one is cancelled.
		startNextSync();
	}
	
	@Override
    protected Long doInBackground(URL... urls) {
		Log.e("AppXMLFeedSync", "Start");
		 
		  // Any failure in download, extraction or parsing is caught and printed and null is still
		  // returned, so onPostExecute cleans up and chains after every run that is not cancelled.
		  try { 
    
	       URL url = new URL(api);
	       URLConnection  conexion = url.openConnection();
	       conexion.connect();
	    
	       // download the file
	       InputStream input = new BufferedInputStream(url.openStream());
	       OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/"+fileName+".zip");
	    
	       byte data[] = new byte[1024];
	   
	       long total = 0;
	       int count;
	       // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
	       while ((count = input.read(data)) != -1) {
	           total += count;  
	           output.write(data, 0, count);
	       }
		
	       output.flush();
           output.close();
           input.close();
           // Extraction must finish before parsing, since the parser opens the xml file written
           // here.
           unZip();
		
          SAXParserFactory spf = SAXParserFactory.newInstance();
          SAXParser sp = spf.newSAXParser();
          XMLReader xr = sp.getXMLReader();
          // keep external entities in the downloaded feed from being resolved
          try {
              xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
              xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          } catch (SAXException ignored) {
          }
          
          InputStream tempFile = new BufferedInputStream(new FileInputStream(Environment.getExternalStorageDirectory().getPath()+"/"+fileName+".xml"));
          InputSource inSource = new InputSource(tempFile);
          inSource.setEncoding("UTF-8");
        
          // A new handler is made for each run, so its flag, record and text buffer start empty.
          xr.setContentHandler(new AppXMLFeedParser(context));
          xr.parse(inSource);
          tempFile.close();
          
      } catch (Exception e) {
             System.out.println("XML Parsing Excpetion = " +e);
             e.printStackTrace();
      }
		  
        return null;
    }
  

     public void onProgressUpdate(String... progress) {
     
     }


    @Override
    protected void onPostExecute(Long result) {
    	Log.e("AppXMLFeedSync", "Finish");
		
		// The temporary files are removed whether or not the background work succeeded.
		File path = new File(Environment.getExternalStorageDirectory().getPath()+"/"+fileName+".zip");
		path.delete();
	  
		File path1 = new File(Environment.getExternalStorageDirectory().getPath()+"/"+fileName+".xml");
	    path1.delete();
	// The menu is refreshed only when MenuActivity has set its static instance.
	if(MenuActivity.instance != null) {
		MenuActivity.instance.RefreshMenuView(true);
	}
	  startNextSync();
    }

	private void startNextSync() {
		InstagramAsycTask itask = new InstagramAsycTask(context);
		itask.execute();
	}

    public void unZip(){
    	try  
    	{
	    	int size;
			int bufferSize = 2048;
		    FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getPath()+"/"+fileName+".zip");
		    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
		    ZipEntry entry;
	        while ((entry = zis.getNextEntry()) != null) 
	        {
	            System.out.println("Unzipping: " + entry.getName());

	            // skip entries whose path would leave the storage directory
	            String outPath = Environment.getExternalStorageDirectory().getPath()+"/"+entry.getName();
	            String baseDir = new File(Environment.getExternalStorageDirectory().getPath()).getCanonicalPath() + File.separator;
	            // baseDir ends with a separator, so a sibling folder whose name merely starts the
	            // same way fails the prefix test; an entry such as ../x.xml resolves outside and
	            // is skipped.
	            if (!new File(outPath).getCanonicalPath().startsWith(baseDir)) {
	                continue;
	            }
	        	    
	            byte[] buffer = new byte[bufferSize];
	            // Each entry is written under the storage root by its own relative name; an
	            // IOException on any entry ends extraction of all later entries.
	            FileOutputStream fos = new FileOutputStream(outPath);
	            BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
	           
	            while ((size = zis.read(buffer, 0, buffer.length)) != -1) 
	        	{
	        		bos.write(buffer, 0, size);
	        	}
	        	bos.flush();
	        	bos.close();
	        }
	        zis.close();	
	        fis.close();	
		}
		catch(IOException e) 
		{
		    e.printStackTrace();
		}
    }	  
}
