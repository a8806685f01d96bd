/*
 * SAX handler that loads store items into static in-memory collections: a list in document order
 * and a map keyed by id. Opening a shop element clears both collections. Each item element builds
 * an Info from the trimmed text of its child tags, and closing item adds it to both.
 */
package com.telroto.ORBA;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StoreDirectoryReader extends DefaultHandler {

	/**
	 * Static, so every reader instance and its getters share the same collections, and a later
	 * parse replaces what an earlier one loaded.
	 */
	static ArrayList<Info> allStoreData = new ArrayList<Info>();
	static HashMap<String, Info> allStoreMap = new HashMap<String, Info>();
	Info obj;
	Boolean currentElement = false;
    StringBuilder currentValue = new StringBuilder();
	
	
	public ArrayList<Info> getStoreData() {
		return allStoreData;
	}
	
	public HashMap<String, Info> getStoreMap() {
		return allStoreMap;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        currentElement = true;
        if (localName.equals("shop")) {
           
        	allStoreData.clear();
        	allStoreMap.clear();
 
        } else if (localName.equals("item")) {
            obj = new Info();
        }
    }
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		currentElement = false; 
        if (localName.equals("shop")) {
            Log.e("Total Number of Store Directory", allStoreData.size() + "");
        } else if (localName.equals("id")) {
            // Trimming removes whitespace that was appended to the buffer after the enclosing item
            // tag opened.
            obj.setId(currentValue.toString().trim());
            currentValue = new StringBuilder();
        } else if (localName.equals("title")) {
            obj.setName(currentValue.toString().trim());
            currentValue = new StringBuilder();
        } else if (localName.equals("description")) {
            obj.setDetails(currentValue.toString().trim());
            currentValue = new StringBuilder();
        } else if (localName.equals("image")) {
            obj.setImages(currentValue.toString().trim());
            currentValue = new StringBuilder();
        } else if (localName.equals("category")) {
            obj.setCategory(currentValue.toString().trim());
            currentValue = new StringBuilder();
        } else if (localName.equals("sub-category")) {
            obj.setSubCategory(currentValue.toString().trim());
            currentValue = new StringBuilder();
        } else if (localName.equals("item")) {
        	allStoreData.add(obj);
        	// With duplicate ids, the list keeps both entries while the map keeps only the later
        	// one, so their sizes can differ.
        	allStoreMap.put(obj.getId(), obj);
            
        }
    }
	
	public void characters(char[] ch, int start, int length) throws SAXException {
        if (currentElement) {
            currentValue.append(ch, start, length);
        }
    }
}
