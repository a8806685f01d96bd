/*
 * Fetches the carpark lot feed from the given URL with basic credentials, saves the response to a
 * temporary XML file on external storage, and SAX-parses that file with CarparkLotParser into a
 * list of JSONObjects. Whether it finishes or is cancelled, it passes the list to the parent
 * CarparkLotSync through doneSync. After a failure the list is null, which the parent treats as a
 * failed sync. setParent must be called before execute, since both callbacks use parent.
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
import java.io.StringReader;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CarparkLotSyncTask extends AsyncTask<URL, Integer, Long> {
	String file_name = "carparklotdata.xml";
	Context context;
	String api;
	CarparkLotSync parent;
	ArrayList resultsArray;

	public void setParent(CarparkLotSync p){
		parent = p;
	}
	
	public CarparkLotSyncTask(Context c, String url){
		context = c;
		api = url;
	}

	@Override
	protected Long doInBackground(URL... arg0) {
		// Credentials go both to the process-wide default Authenticator, which java.net
		// connections use, and to the Apache client's credentials provider below for any host and
		// port.
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication ()
			{
				return new PasswordAuthentication ("ACCOUNT_KEY_PLACEHOLDER", "SECRET_PLACEHOLDER".toCharArray());
			}
		});
		Common.log("CarparkLot Sync Start");
		
		try{
		
			// Opened before the request so the response can be streamed to disk; the same path is
			// reread for parsing and deleted in onPostExecute.
			OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/" + file_name);
	        DefaultHttpClient httpclient = new DefaultHttpClient();
	        
	        httpclient.getCredentialsProvider().setCredentials(
	                new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), 
	                new UsernamePasswordCredentials("ACCOUNT_KEY_PLACEHOLDER", "SECRET_PLACEHOLDER"));
	        
            // Prepare a request object
            HttpGet httpget = new HttpGet(api); 

            // Execute the request
            HttpResponse response = httpclient.execute(httpget);
            // Get hold of the response entity
            HttpEntity entity = response.getEntity();
            // If the response does not enclose an entity, there is no need
            // to worry about connection release

            if (entity != null) {
                InputStream instream = entity.getContent();
                BufferedReader in = new BufferedReader(new InputStreamReader(instream));
                String line;
                // Lines are copied one at a time with "\n" added back, so the saved file has the
                // same text with uniform line endings.
                while((line = in.readLine()) != null) {
                    output.write((line + "\n").getBytes());
                }
                instream.close();
            }
            
			output.flush();
			output.close();
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// never load external entities referenced by the downloaded feed
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// An empty source makes each external DTD or entity reference resolve to empty
					// text.
					return new InputSource(new StringReader(""));
				}
			});
			
			InputStream tempFile = new BufferedInputStream(new FileInputStream(Environment.getExternalStorageDirectory().getPath()+"/"+file_name));
			InputSource inSource = new InputSource(tempFile);
			inSource.setEncoding("UTF-8");
			CarparkLotParser parser = new CarparkLotParser(context);
			
			xr.setContentHandler(parser);
			xr.parse(inSource);
			tempFile.close();
			
			// Reached only when both the download and the parse succeed; otherwise resultsArray
			// stays null.
			resultsArray = parser.getResults();
		
		}catch(SQLiteException e){
			e.printStackTrace();
		}catch(Exception e) {

			System.out.println("XML Parsing Excpetion = "+e);
			e.printStackTrace();
		}
		return null;
	}
	public void onProgressUpdate(String...args){
		
	}
	@Override
    protected void onCancelled()
    {
    	Common.log("CarparkLot Sync Canceled");
    	// Cancelled runs still report, so the parent's counter advances and its list refreshes.
    	parent.doneSync(resultsArray);
    }
	
	@Override
    protected void onPostExecute(Long result) {
		Common.log("CarparkLot Sync Finish");
		String strPath = Environment.getExternalStorageDirectory().getPath();
		File path = new File(strPath+"/"+file_name);
		// The temporary XML is removed before reporting, because the parsed list no longer needs
		// it.
		path.delete();
		parent.doneSync(resultsArray);
	}

}
