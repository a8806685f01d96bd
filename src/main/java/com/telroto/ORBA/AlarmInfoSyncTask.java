/*
 * Background task that fetches the alarm feed from the URL given to the constructor, writes the
 * response to a file on external storage, then parses that file with AlarmInfoParser. The URL
 * arguments passed to execute are not read. When the task finishes, the file is deleted and the
 * parsed list goes to the parent's doneSync. The parent also gets the list on cancel, so setParent
 * must be called before the task ends.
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

public class AlarmInfoSyncTask extends AsyncTask<URL, Integer, Long> {
	TrafficSync parent;
	String file_name = "alarminfodata.xml";
	Context context;
	ArrayList resultsArray;
	String api;

	public AlarmInfoSyncTask(Context c, String url) {
		context = c;
		api = url;
	}

	public void setParent(TrafficSync parent) {
		this.parent = parent;
	}

	/**
	 * Runs off the main thread, and any exception is caught below, so the task always reaches
	 * onPostExecute, with resultsArray still null if any step before the parse result failed.
	 */
	protected Long doInBackground(URL... url) {
		Authenticator.setDefault(new Authenticator(){

			@Override
			protected PasswordAuthentication getPasswordAuthentication(){
				return new PasswordAuthentication("YOUR_USERNAME", "YOUR_PASSWORD".toCharArray());
			}
		});
		
		Common.log("AlarmInfo Sync Start");
		try {

			OutputStream output;
			DefaultHttpClient httpclient;
			SAXParserFactory spf;
			SAXParser sp;
			XMLReader xr;

			// The file is created before the request, so it exists even when the response has no
			// entity; parsing that empty file then throws and is caught.
			output = new FileOutputStream(
					Environment.getExternalStorageDirectory().getPath() + "/"
							+ file_name);
			String user = "YOUR_USERNAME";
			String password = "YOUR_PASSWORD";

			 httpclient = new DefaultHttpClient();
			 httpclient.getCredentialsProvider().setCredentials(
			            new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
			            new UsernamePasswordCredentials(user, password));
				HttpGet httpget = new HttpGet(api);

			HttpResponse result = httpclient.execute(httpget);

			HttpEntity entity = result.getEntity();
			InputStream instream;

			if (entity != null) {

				instream = entity.getContent();

				BufferedReader in = new BufferedReader(
						new InputStreamReader(instream));
				String line = null;

				while ((line = in.readLine()) != null) {

					// readLine drops line terminators, so each line is written back with a plain
					// newline.
					output.write((line + "\n").getBytes());
				}

				instream.close();

			}

			output.flush();
			output.close();

			// Parsing reads the file just written, so it must follow the flush and close above.
			spf = SAXParserFactory.newInstance();
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			// Do not resolve external entities from the downloaded document
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			InputStream tempFile = new BufferedInputStream(
					new FileInputStream(Environment
							.getExternalStorageDirectory().getPath()
							+ "/" + file_name));

			InputSource inSource = new InputSource(tempFile);
			inSource.setEncoding("UTF-8");
			AlarmInfoParser parser = new AlarmInfoParser(context);
			xr.setContentHandler(parser);
			xr.parse(inSource);
			tempFile.close();
			resultsArray = parser.getResults();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("XML Parsing Excpetion = " + e);
			e.printStackTrace();
		}

		// The returned value is not used, since onPostExecute ignores its parameter.
		return null;
	}

	public void onProgressUpdate(String... args) {
	}

	@Override
	protected void onCancelled() {
		Common.log("AlarmInfo Sync Canceled");
		// Cancelled runs still report to the parent, passing whatever list was set, possibly null.
		parent.doneSync(resultsArray);

	}

	@Override
	protected void onPostExecute(final Long param) {
		Common.log("AlarmInfo Sync Finish");
		String strPath = Environment.getExternalStorageDirectory().getPath();
		File path = new File(strPath + "/" + file_name);
		// The file is deleted only after parsing, because the results are already held in memory.
		path.delete();
		parent.doneSync(resultsArray);

	}

}
