/*
 * Downloads a zip archive from the URL given to the constructor into external storage as
 * mapdata.zip, extracts its entries into the same directory, then SAX-parses mapdata.xml with a
 * MapParser built from the stored context. The order is fixed: the parse reads the file that the
 * extraction wrote, and the extraction reads the file that the download wrote. The URL arguments
 * passed to execute are ignored, since the api field is used instead. All errors are printed and
 * swallowed, and onPostExecute deletes both temporary files afterwards.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.database.sqlite.SQLiteException;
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
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MapSync extends AsyncTask<URL, Integer, Long> {
	
	Context context;
	String api;

	public MapSync(Context p_context, String url) {
		context = p_context;
		api = url;
	}


	@Override
	protected Long doInBackground(URL... arg0) {
		Log.e("MapSync", "Start");
		try {
			URL url = new URL(api);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(Environment
					.getExternalStorageDirectory().getPath() + "/mapdata.zip");

			// Copies the response in 1 KB chunks until read returns -1 at end of stream, so the
			// zip on disk is a byte-for-byte copy.
			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			
			// Runs synchronously on this background thread, so mapdata.xml exists before the
			// parser below opens it.
			unZip();
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// external entities in the downloaded data are never loaded
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputStream tempFile = new BufferedInputStream(new FileInputStream(Environment.getExternalStorageDirectory().getPath()+"/mapdata.xml"));			
			InputSource inSource = new InputSource(tempFile);
			// Declares the byte stream as UTF-8 for the parser.
			inSource.setEncoding("UTF-8");
			MapParser mapParser = new MapParser(context);
			xr.setContentHandler(mapParser);
			xr.parse(inSource);
			tempFile.close();
		} catch (SQLiteException sqlitex) {
			sqlitex.printStackTrace();
		} catch (Exception e) {
			System.out.println("XML Parsing Excpetion = " + e);
			e.printStackTrace();
		}
		return null;
	}

	public void onProgressUpdate(String... args) {

	}

	@Override
	protected void onCancelled() {
		Log.e("MapSync", "Canceled");
	}

	/**
	 * Runs on the UI thread after doInBackground returns, whether or not the sync succeeded, and
	 * removes both temporary files so the next run starts clean.
	 */
	@Override
	protected void onPostExecute(Long result) {
		Log.e("MapSync", "Finish");
		String strPath = Environment.getExternalStorageDirectory().getPath();
		File path = new File(strPath + "/mapdata.zip");
		path.delete();
		
		File path1 = new File(strPath+"/mapdata.xml");
		path1.delete();
	}
	
	public void unZip() {
		try {
			FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getPath()+"/mapdata.zip");
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));

			ZipEntry entry;

			// getNextEntry positions the stream at the start of each entry in turn and returns
			// null after the last one.
			while ((entry = zis.getNextEntry()) != null) {

				System.out.println("Unzipping: " + entry.getName());
				int size;

				byte[] buffer = new byte[2048];

				// Any earlier mapdata.xml at the fixed /sdcard path is removed before each entry
				// is written.
				File path = new File("/sdcard/mapdata.xml");
				if (path.exists()) {
					path.delete();
				}

				String outDir = Environment.getExternalStorageDirectory().getPath();
				// Entry names are resolved against the storage directory; for example, an entry
				// named "../x" resolves to a canonical path outside it and is skipped by the check
				// below.
				File outFile = new File(outDir, entry.getName());
				// skip entries that would end up outside the storage directory
				if (!outFile.getCanonicalPath().startsWith(new File(outDir).getCanonicalPath() + File.separator)) {
					continue;
				}

				FileOutputStream fos = new FileOutputStream(outFile);

				BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);

				// read returns -1 at the end of the current entry, not of the whole archive, so
				// this loop writes exactly one entry.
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
