/*
 * SAX handler that turns each entry element of a feed into a map, wraps it as a JSONObject and
 * appends it to the list that getResults returns. Text is buffered only while inside an entry. A
 * closing summary stores that text as title, and a closing updated stores it as updated. A closing
 * d:Type sets type to the constant ALARM INFO. The buffer is reset at every start and end tag, so
 * it holds only the text since the last tag.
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

public class AlarmInfoParser extends DefaultHandler {
	Boolean currentElement = false;
	StringBuilder currentValue = new StringBuilder();
	ArrayList dataArray = new ArrayList();
	HashMap<String, String> data;
	boolean entryElement = false;
	SharedPreferences pref;
	private Context context;
	AlarmInfoParser(Context c){
		context = c;
		 pref = context.getSharedPreferences("ORBA", Context.MODE_PRIVATE);
	}
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentElement = true;
		currentValue = new StringBuilder();
		if(localName.equals("entry")){
			data = new HashMap<String, String>();
			entryElement = true;
		}
	}

	@Override
public void endElement(String uri, String localName, String qName) throws SAXException {
	currentElement = false;
	if(localName.equals("entry")){
		entryElement = false;
	dataArray.add(new JSONObject(data));
	} else if(localName.equals("summary")) {
		if(entryElement){
	data.put("title", currentValue.toString());
		}
	} else if(localName.equals("updated")) {
		if(entryElement){
			data.put("updated", currentValue.toString());
		}
	} 
	else if(qName.equals("d:Type")) {
		if(entryElement){
			data.put("type", "ALARM INFO");
		}
	}
	currentValue = new StringBuilder();
	
	}
public ArrayList getResults(){
	return dataArray;
}

public void characters(char[] ch, int start, int length) throws SAXException {
	if(currentElement&&entryElement){
		currentValue.append(ch,start,length);
	}
	}
}
