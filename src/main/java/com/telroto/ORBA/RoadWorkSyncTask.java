/*
 * Fetches a road-works XML feed over HTTP with credentials in the background, saves it to a
 * temporary file on external storage and parses that file with `RoadWorkParser`. The parsed list
 * is handed to the parent `TrafficSync` through `doneSync` whether the task completes or is
 * cancelled. After completion the temporary file is deleted. `setParent` must be called before the
 * task finishes.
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
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RoadWorkSyncTask extends AsyncTask<URL, Integer,Long>{
	TrafficSync parent;
	Context context;
	String file_name = "roadworkdata.xml";
	/**
	 * Stays null if any step fails before parsing completes, so the parent may receive null.
	 */
	ArrayList resultsArray;
	String api;
	
	public RoadWorkSyncTask(Context c,String url){
		context = c;
		api = url;
	}
	
	public void setParent(TrafficSync parent){
		this.parent = parent;
	}
	
	@Override
	protected Long doInBackground(URL... params) {
		
		// Installs a process-wide default authenticator, which affects every `URLConnection` in
		// the app, not just this task.
		Authenticator.setDefault(new Authenticator() {
	        @Override protected PasswordAuthentication getPasswordAuthentication() {
	            return new PasswordAuthentication("YOUR_API_USERNAME", "YOUR_API_PASSWORD".toCharArray());
	        }
	    });
		
		Common.log("Roadwork Sync Start");
		try {
			OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/"+file_name);
			
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// Credentials are offered for any host and port that asks.
			httpclient.getCredentialsProvider().setCredentials(
				new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), 
				 new UsernamePasswordCredentials("YOUR_API_USERNAME", "YOUR_API_PASSWORD"));
			
			HttpGet httpget = new HttpGet(api);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				BufferedReader in = new BufferedReader(new InputStreamReader(instream));
				String line;
				while ((line=in.readLine()) != null){
					// Lines are re-joined with "\n" and encoded with the platform default charset,
					// which is then read back as UTF-8 below.
					output.write((line + "\n").getBytes());
				}
				instream.close();
			}
			
			// With no entity the file is left empty, parsing then throws, and the error is caught
			// below.
			output.flush();
			output.close();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities from the downloaded feed
			try {
				// If the parser does not support either feature, the exception is ignored and
				// parsing goes on with the parser's defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}

			InputStream tempFile = new BufferedInputStream(new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/"+file_name));
			InputSource inSource = new InputSource(tempFile);
			inSource.setEncoding("UTF-8");

			RoadWorkParser parser = new RoadWorkParser(context);
			
			xr.setContentHandler(parser);
			xr.parse(inSource);
			tempFile.close();
			// The parser's own list is kept, not a copy.
			resultsArray = parser.getResults();

		}catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			System.out.println("XML Parsing Excpetion = " + e1);
			e1.printStackTrace();
		}
		return null;
	}
	
	public void onProgressUpdate(String... args) {}
	@Override
	protected void onCancelled() {
		Common.log("Roadwork Sync Canceled");
		
		// Cancellation still reports to the parent, with whatever results exist, usually null.
		parent.doneSync(resultsArray);
	}
	@Override
    protected void onPostExecute(Long result) {
		Common.log("Roadwork Sync Finish");

		String strPath= Environment.getExternalStorageDirectory().getPath();
		File path = new File(strPath + "/"+file_name);
		// The temporary file is removed only on normal completion; a cancelled run leaves it in
		// place.
		path.delete();
		
		parent.doneSync(resultsArray);
    }
	
}
