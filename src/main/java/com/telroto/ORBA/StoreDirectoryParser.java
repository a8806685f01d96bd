/*
 * SAX handler that mirrors the downloaded store directory XML into the local ORBA.db database.
 * Each item element becomes an Info whose fields come from its child tags. Closing allitems
 * inserts or updates every collected item. Closing active_shop deletes collected items whose id is
 * not in the active list, and closing date_time saves the feed time in the ORBA preferences.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StoreDirectoryParser extends DefaultHandler{
	Info obj;
	/**
	 * True between a start tag and the next end tag, so whitespace that follows a closing tag is
	 * not added to currentValue.
	 */
	Boolean currentElement = false;
    StringBuilder currentValue = new StringBuilder();
    ArrayList<Info> newSyncList = new ArrayList<Info>();
    SharedPreferences pref;
    static final String StoreDirFileName = "StoreDirectory1.xml";
    
    private Context context;
    
        StoreDirectoryParser(Context c){
        this.context = c;
        this.pref = this.context.getSharedPreferences("ORBA", Context.MODE_PRIVATE);
    }
 
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        currentElement = true;
        // A new shopxml root empties the list, so items from an earlier parse with this handler
        // are not synced again.
        if (localName.equals("shopxml"))newSyncList.clear();
        else if (localName.equals("item")) obj = new Info();
    }
    public void endElement(String uri, String localName, String qName) throws SAXException {
        currentElement = false;
        if (localName.equals("id")) {
            // The buffer also holds whitespace appended after a parent tag such as item opened, so
            // the value is trimmed before it is stored. The buffer is then reset for the next
            // field.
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
            newSyncList.add(obj); //save this shop in list of new list
        } else if (localName.equals("allitems")){
            DBAdapter db = new DBAdapter(context, "ORBA.db");
            db.open();
            
            for (int i = 0; i < newSyncList.size(); i++){
                Info infoi = newSyncList.get(i);
                // checkStore picks update or insert, so a store already in the database keeps its
                // row and gets the new values.
                if (db.checkStore(infoi.getId().toString())) db.updateStore(infoi.getId(), infoi.getName(), infoi.getDetails(), infoi.getImages(), infoi.getCategory(), infoi.getSubCategory());
                else db.insertStore(infoi.getId(), infoi.getName(), infoi.getDetails(), infoi.getImages(), infoi.getCategory(), infoi.getSubCategory());
            }
            db.close();
        } else if (localName.equals("active_shop")) { //is this the tag <active_shop> to get latest IDs
            // Active ids are compared exactly as the split produces them, with no per-entry
            // trimming.
            String[] list = currentValue.toString().trim().split(",");
            List<String> ActivePages = Arrays.asList(list);
            
            DBAdapter db = new DBAdapter(context, "ORBA.db");
            db.open();
            int i = 0;
            // The index only advances when an item is kept, because a removal shifts the next item
            // into the same slot. With ids 1,2,3 and active "1,3", item 2 is removed and deleted
            // from the database, and 1 and 3 remain. Only items collected in this parse are
            // checked, so database rows absent from the feed stay.
            while (i < newSyncList.size()){
                Info infoi = newSyncList.get(i);
                if (ActivePages.contains(infoi.getId())) i++;
                else {
                    newSyncList.remove(i);
                    db.deleteStore(infoi.getId());
                }
            }
            currentValue = new StringBuilder();
            db.close();
        } else if (localName.equals("date_time")) {
            // commit writes synchronously, so the log line after it reads back the value just
            // stored.
            pref.edit().putString("StoreLastUpdateTime", currentValue.toString().trim()).commit();
            Log.e("StoreLastUpdateTime", pref.getString("StoreLastUpdateTime", null));
            currentValue = new StringBuilder();
        } else if (localName.equals("shopxml")) {
        }
    }
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (currentElement) {
            currentValue.append(ch, start, length);
        }
    }
}
