/*
 * Downloads the traffic incident feed in the background and parses it. The feed is fetched from
 * api with basic credentials and written line by line to trafficdata.xml on external storage. That
 * file is then parsed with IncidentParser. On the UI thread, the resulting list of JSONObjects
 * goes to the TrafficSync parent through doneSync. setParent must be called before execute,
 * because both completion paths dereference parent. The URLs passed to execute are not read; the
 * address comes from the constructor.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class IncidentSyncTask extends AsyncTask<URL, Integer,Long >
{
   TrafficSync parent;   
   String file_name = "trafficdata.xml";
   ArrayList resultsArray;
   Context context;
   String api;
   
   public IncidentSyncTask(Context c,String url){
	   this.context = c;
	   this.api  = url;
   }
   
   public void setParent(TrafficSync caller)
   {
      parent = caller;
   }

   
   @Override      
   protected Long doInBackground(URL... urls)
   {
	      // setDefault replaces the process-wide authenticator used by URLConnection; the
	      // HttpClient below gets credentials through its own provider instead.
	      Authenticator.setDefault(new Authenticator() {
			  protected PasswordAuthentication getPasswordAuthentication() {
			      return new PasswordAuthentication("API_USERNAME",
			        "API_PASSWORD".toCharArray());
			   }
			});

	      Common.log("Incident Sync Start");	
      try		{
	    	  	// download the feed to external storage, then parse it from there
	    	  	OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/"+file_name);
	    	  	DefaultHttpClient httpclient = new DefaultHttpClient();
	    	  	httpclient.getCredentialsProvider().setCredentials(
	    	             new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), 
	    	              new UsernamePasswordCredentials("API_USERNAME", "API_PASSWORD"));
	    	  	HttpGet httpget = new HttpGet(api);
	    	  	
	    	  	HttpResponse response = httpclient.execute(httpget);
	    	  	HttpEntity entity = response.getEntity();
	    	  	if (entity != null) 
	    	  	{	    	  		
	    	  		InputStream instream = entity.getContent();
	    	  		Boolean notFinished = true;
		    	  	BufferedReader in = new BufferedReader(new InputStreamReader(instream));
		    	  	// readLine strips line terminators, so each line is rewritten with "\n"; CRLF
		    	  	// input therefore becomes LF.
		    	  	while (notFinished)  
		            {  
		    	  		String newLine =in.readLine();
		    	  		if(newLine != null){
		    	  			
		    	  			output.write((newLine + "\n").getBytes());	  		 
		    	  		} else
		    	  			notFinished = false;
		            }
		            instream.close();
	    	  	}
	    	  	
	    	  	
	    	  	output.flush();
	    	  	output.close();
	    	  		    	  
	            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
	            XMLReader xr = saxParser.getXMLReader(); 
	            // Turning off both kinds of external entity keeps the parser from loading outside
	            // resources named in the feed.
	            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	                 
	            InputStream tempFile  = new BufferedInputStream(new FileInputStream(Environment.getExternalStorageDirectory().getPath()+"/"+file_name));
	            InputSource inSource = new InputSource(tempFile); 
                // The file's bytes are decoded as UTF-8.
                inSource.setEncoding("UTF-8");
		        IncidentParser parser = new IncidentParser(context);
                xr.setContentHandler(parser);  
		        xr.parse(inSource);
		        tempFile.close();
		        // Only reached after a full parse; if any earlier step throws, resultsArray keeps
		        // its prior value, null on a new task, and that is what doneSync receives.
		        resultsArray = parser.getResults();
		        
	        } catch (SQLiteException e) {
	            
	        	e.printStackTrace();
	        		        
		} catch (Exception e) {			
			System.out.println("XML Parsing Excpetion = " + e);
			e.printStackTrace();
		} 

      // The Long result is always null, and onPostExecute does not use it.
      return null;
   }

   public void onProgressUpdate(String... args)
   {
     
   }

   /**
    * The temp file is not deleted on this path; parent still receives whatever resultsArray holds.
    */
   protected void onCancelled()
   {
      Common.log("Incident Sync Canceled");
      parent.doneSync(resultsArray);
   }

   @Override
   protected void onPostExecute(Long result)
   {
	   Common.log("Incident Sync Finish");	
	   String strPath = Environment.getExternalStorageDirectory().getPath();
	   File path = new File(strPath+"/"+file_name);
	   // The boolean result of delete is ignored, so a missing file is fine here.
	   path.delete();
	   parent.doneSync(resultsArray);
   }
}
