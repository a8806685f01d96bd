/*
 * Fetches the walking-map connector feed off the main thread and applies it to the Connector
 * table. doInBackground saves the body at api as connectordata.zip, unZip writes its entries
 * beside it, and a SAX parser drives ConnectorParser over connectordata.xml. ConnectorParser opens
 * one DBAdapter at the root start tag, writes each connector at its end tag, and closes the
 * adapter at the root end tag. onPostExecute then deletes both files on the main thread. A
 * download, unzip or parse failure is only printed, so rows written before the failure stay in the
 * table.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Downloads the walking-map connectors. The body is a ZIP saved as <external storage>/connectordata.zip;
 * its entry connectordata.xml (UTF-8) is parsed into the Connector table:
 *
 * <connectorxml>
 *   <connector><from>1</from><to>2</to><description1>text for 1 to 2</description1>
 *     <description2>text for 2 to 1</description2><type>0</type></connector>
 *   ...
 *   <active_connector>1-2,2-3</active_connector>
 *   <date_time>1797100000</date_time>
 * </connectorxml>
 *
 * from/to are Map ids; type is 0 street, 1 underground, 2 above ground (empty means 0).
 * active_connector lists every current connector as from-to pairs, comma-separated with no
 * spaces; stored connectors not listed are deleted. date_time is optional and not stored: the
 * request carries MapLastUpdateTime, which MapSync keeps.
 */
public class ConnectorSync extends AsyncTask<URL, Integer, Long> {

	/**
	 * ConnectorParser opens the database through this context.
	 */
	Context context;
	/**
	 * The full feed URL, given by the caller; the URLs passed to execute are not read.
	 */
	String api;

	public ConnectorSync(Context p_context, String url) {
		context = p_context;
		api = url;
	}

	@Override
	protected Long doInBackground(URL... arg0) {
		Log.e("ConnectorSync", "Start");
		String dir = Environment.getExternalStorageDirectory().getPath();
		try {
			URL url = new URL(api);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			InputStream input = new BufferedInputStream(url.openStream());
			// Overwrites any earlier connectordata.zip, so each run parses only its own download.
			OutputStream output = new FileOutputStream(dir + "/connectordata.zip");
			byte data[] = new byte[1024];
			int count;
			// Copies in 1 KB chunks until end of stream; the file is closed before unZip reopens
			// it by path.
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.close();
			input.close();

			// Extracts into the same folder, so the parse below only finds its input if the zip
			// holds an entry named exactly connectordata.xml at its top level.
			unZip(dir);

			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			// external entities in the downloaded data are never loaded
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// An empty reader is returned for every external entity, so a DOCTYPE that
					// names one parses as if the entity were empty.
					return new InputSource(new StringReader(""));
				}
			});
			InputSource inSource = new InputSource(new BufferedInputStream(new FileInputStream(dir + "/connectordata.xml")));
			// Tells the parser to decode the bytes as UTF-8, as the feed format fixes.
			inSource.setEncoding("UTF-8");
			// The handler matches on localName, which a namespace-aware parser fills in.
			xr.setContentHandler(new ConnectorParser());
			xr.parse(inSource);
		} catch (Exception e) {
			System.out.println("XML Parsing Excpetion = " + e);
			e.printStackTrace();
		}
		// The result is not used; onPostExecute ignores it.
		return null;
	}

	@Override
	protected void onPostExecute(Long result) {
		Log.e("ConnectorSync", "Finish");
		String strPath = Environment.getExternalStorageDirectory().getPath();
		// Runs after every doInBackground, failed or not, so a partial download or extract is not
		// kept for the next run.
		new File(strPath + "/connectordata.zip").delete();
		new File(strPath + "/connectordata.xml").delete();
	}

	private void unZip(String outDir) throws IOException {
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(outDir + "/connectordata.zip")));
		ZipEntry entry;
		byte[] buffer = new byte[2048];
		while ((entry = zis.getNextEntry()) != null) {
			// Example: an entry named ../x.xml resolves to the storage folder's parent, so its
			// canonical path lacks the folder prefix and is skipped; the appended separator also
			// keeps a sibling folder such as sdcard2 from matching sdcard.
			File outFile = new File(outDir, entry.getName());
			// skip entries that would end up outside the storage directory
			if (entry.isDirectory() || !outFile.getCanonicalPath().startsWith(new File(outDir).getCanonicalPath() + File.separator)) {
				continue;
			}
			FileOutputStream fos = new FileOutputStream(outFile);
			int size;
			// read returns -1 at the end of the current entry, not of the archive, so each entry
			// gets its own file.
			while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
				fos.write(buffer, 0, size);
			}
			fos.close();
		}
		zis.close();
	}

	/**
	 * Escapes the value and wraps it in single quotes for SQL text; a null is turned into the text
	 * null first.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * SAX callbacks for one parse: db lives from the connectorxml start tag to its end tag, obj is
	 * the connector being filled, and currentValue gathers the text of the element being read.
	 */
	class ConnectorParser extends DefaultHandler {

		DBAdapter db;
		Info obj;
		StringBuilder currentValue = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Dropping text gathered before a start tag keeps whitespace, such as that between
			// connector and from, out of from's value.
			currentValue = new StringBuilder();
			if (localName.equals("connectorxml")) {
				db = new DBAdapter(context, "ORBA.db");
				db.open();
			} else if (localName.equals("connector")) {
				// Descriptions and type start empty, so a connector that lacks those tags still
				// stores empty text for them.
				obj = new Info();
				obj.setDescription1("");
				obj.setDescription2("");
				obj.setType("");
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// Trimmed, so a value written as " 12 " is stored as 12.
			String value = currentValue.toString().trim();
			// Resetting here keeps a parent's end tag, such as connector after type, from seeing
			// its children's text.
			currentValue = new StringBuilder();
			if (localName.equals("connectorxml")) {
				db.close();
			} else if (localName.equals("from")) {
				obj.setFrom(value);
			} else if (localName.equals("to")) {
				obj.setTo(value);
			} else if (localName.equals("description1")) {
				obj.setDescription1(value);
			} else if (localName.equals("description2")) {
				obj.setDescription2(value);
			} else if (localName.equals("type")) {
				obj.setType(value);
			} else if (localName.equals("connector")) {
				// Updates when checkConnector finds rows for this from/to pair and inserts
				// otherwise, so the from and to tags must come before the connector's end tag.
				Cursor c = db.checkConnector(quote(obj.getFrom()), quote(obj.getTo()));
				if (c.getCount() > 0) {
					db.updateConnector(obj.getFrom(), obj.getTo(), obj.getDescription1(), obj.getDescription2(), obj.getType());
				} else {
					db.insertConnector(obj.getFrom(), obj.getTo(), obj.getDescription1(), obj.getDescription2(), obj.getType());
				}
				c.close();
			} else if (localName.equals("active_connector")) {
				// Exact string match: with 1-2,2-3 a stored 1-2 stays and 3-4 is deleted, while
				// "1-2, 2-3" would miss 2-3 and delete it. An empty element splits to one empty
				// string, so every stored connector is deleted.
				List<String> active = Arrays.asList(value.split(","));
				Cursor c = db.getAllConnector();
				if (c.moveToFirst()) {
					do {
						// Columns 0 and 1 are joined with a hyphen to match the feed's from-to
						// pairs.
						if (!active.contains(c.getString(0) + "-" + c.getString(1))) {
							db.deleteConnector(quote(c.getString(0)), quote(c.getString(1)));
						}
					} while (c.moveToNext());
				}
				c.close();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// SAX may deliver one element's text in several calls, so pieces are appended rather
			// than assigned.
			currentValue.append(ch, start, length);
		}
	}
}
