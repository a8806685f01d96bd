/*
 * SAX handler that turns each "entry" element of the carpark lot feed into a JSONObject of string
 * fields and collects them in document order. startElement clears the text buffer and opens a new
 * map at each entry. characters buffers text only while inside an entry. endElement stores the
 * buffered text under a short key, or at the entry's end appends the finished map.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CarparkLotParser extends DefaultHandler {

	Boolean currentElement = false;
	StringBuilder currentValue = new StringBuilder();
	HashMap<String, String> data;
	ArrayList dataArray = new ArrayList();

	boolean entryElement = false;
    private Context context;
    SharedPreferences pref;
	CarparkLotParser(Context context) {
		this.context=context;
		pref = this.context.getSharedPreferences("ORBA", Context.MODE_PRIVATE);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = true;
		// Cleared at every start tag, so only text after the innermost opening tag is kept for a
		// field.
		currentValue = new StringBuilder();
		if (localName.equals("entry")) {
			data = new HashMap<String, String>();
			entryElement = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;
		if (localName.equals("entry")) {
			entryElement = false;
			// A field missing from an entry is simply absent from its JSONObject.
			dataArray.add(new JSONObject(data));
		} else if (qName.equals("d:CarParkID")) {
			if (entryElement)
				data.put("carparkid", currentValue.toString());
		} else if (qName.equals("d:Area")) {
			if (entryElement)
				data.put("area", currentValue.toString());
		} else if (qName.equals("d:Development")) {
			if (entryElement)
				data.put("development", currentValue.toString());
		} else if (qName.equals("d:CreateDate")) {
			if (entryElement)
				data.put("createdate", currentValue.toString());
		} else if (qName.equals("d:Lots")) {
			if (entryElement)
				data.put("lots", currentValue.toString());
		} else if (qName.equals("d:Latitude")) {
			if (entryElement)
				data.put("lat", currentValue.toString());
		} else if (qName.equals("d:Longitude")) {
			if (entryElement)
				data.put("lng", currentValue.toString());
		}
		currentValue = new StringBuilder();
	}

	public ArrayList getResults() {
		return dataArray;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentElement) {
			if (entryElement) {
				currentValue.append(ch, start, length);
			}
		}

	}

}
