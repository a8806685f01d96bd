/*
 * Background task that downloads a zipped feed from the given URL to external storage, extracts it
 * there and parses eventdata.xml with EventXMLFeedParser. On completion or cancellation it reads
 * an id from the event info table. It then starts AppXMLFeedSync with a URL built from that id,
 * the NRIC and the stored app update time, so the two syncs run one after the other.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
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
import org.xml.sax.XMLReader;

public class EventXMLFeedSync extends AsyncTask<java.net.URL, Integer, Long> {
	Context context;
	String api;

	public EventXMLFeedSync(Context c, String url) {
		context = c;
		api = url;
	}

	@Override
	protected Long doInBackground(java.net.URL... params) {
		Log.e("EventXMLFeedSync", "Start");
		// Both flags are cleared before any work; this task does not set them back.
		MainActivity.isCopyingDatabaseFinished = false;
		Info.ALL_PARSE_FINISHED = false;
		try {
			URL url = new URL(api);
			// The connection is opened and connected, but the bytes are read through a separate
			// url.openStream().
			URLConnection conexion = url.openConnection();
			conexion.connect();
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(
					"/sdcard/eventdata.zip");
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			// Parsing opens /sdcard/eventdata.xml, which has to come out of this archive.
			unZip();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			InputStream tempFile = new BufferedInputStream(
					new FileInputStream("/sdcard/eventdata.xml"));
			xr.setContentHandler(new EventXMLFeedParser(context));
			xr.parse(new InputSource(tempFile));
		} catch (Exception e) {
			System.out.println("XML Parsing Excpetion = " + e);
			e.printStackTrace();
		}
		return null;

	}

	public void onProgressUpdate(String... args) {

	}

	@Override
	protected void onPostExecute(Long result) {
		Log.e("EventXMLFeedSync", "Finish");
		File path = new File("/sdcard/eventdata.zip");
		path.delete();
		File path1 = new File("/sdcard/eventdata.xml");
		path1.delete();

		// Stays "" when the event info table is empty.
		String id = "";
		DBAdapter db = new DBAdapter(context, "ORBA.db");
		db.open();
		Cursor c = db.getAllEventInfo();
		if (c.getCount() > 0) {
			id = c.getString(0);
		}
		c.close();
		db.close();
		startNextParse(id);
	}

	private void startNextParse(String id) {
		SharedPreferences pref = context.getSharedPreferences("ORBA",
				Context.MODE_PRIVATE);
		String nric = Common.getNRIC(context);
		// Example: NRIC S1, id 5 and a saved time T give ...?ic=S1&event=5&time=T; with no saved
		// time the text "null" is appended.
		String url = "http://www.shopping-district.example/feed/appxmlfeed_1_25.php?ic="
				+ nric
				+ "&event="
				+ id
				+ "&time="
				+ pref.getString("AppLastUpdateTime", null);
		Log.e("AppXMLFeedURL ", url);
		// With SKIP_APP_SYNC set, an empty URL is handed to AppXMLFeedSync instead.
		if(Common.SKIP_APP_SYNC){
			url = "";
		}
		new AppXMLFeedSync(context, url).execute();
	}

	public void unZip() {
		try {
			FileInputStream fis = new FileInputStream("/sdcard/eventdata.zip");
			ZipInputStream zis = new ZipInputStream(
					new BufferedInputStream(fis));
			File baseDir = new File("/sdcard/");
			// The canonical form is compared against each entry's canonical path below.
			String basePath = baseDir.getCanonicalPath();
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {

				System.out.println("Unzipping: " + entry.getName());
				File outFile = new File(baseDir, entry.getName());
				// Entries resolving outside /sdcard/, such as "../x", are skipped rather than
				// written.
				if (!outFile.getCanonicalPath().startsWith(basePath + File.separator)) {
					continue;
				}
				int size;
				byte[] buffer = new byte[2048];
				FileOutputStream fos = new FileOutputStream(outFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos,
						buffer.length);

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

	@Override
	protected void onCancelled() {
		String id = "";
		DBAdapter db = new DBAdapter(context, "ORBA.db");
		db.open();
		Cursor c = db.getAllEventInfo();
		if (c.getCount() > 0) {
			id = c.getString(0);
		}
		c.close();
		db.close();
		startNextParse(id);
	}
}
