/*
 * Collects feed entries during a SAX parse. Each entry element becomes a map of up to three keys:
 * title, updated and type, with type taken from the d:Type element. The map is stored as a
 * JSONObject in dataArray, which getResults returns once parsing ends. Text is buffered only while
 * inside an entry, so title or updated elements outside an entry add nothing.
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

public class IncidentParser extends DefaultHandler
{
   HashMap<String,String> data;
   Boolean currentElement = false;
   StringBuilder currentValue = new StringBuilder();
   ArrayList dataArray = new ArrayList();
   boolean entryElement = false;       
   SharedPreferences pref;
   private Context context;
   
   IncidentParser(Context cxt)
   {
      context = cxt;
      pref = context.getSharedPreferences("ORBA", Context.MODE_PRIVATE);             
   }
      
   @Override
   public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

      currentElement = true;
      // Reset on each start tag, so a value holds only the text since the most recent tag
      // boundary.
      currentValue = new StringBuilder();
      if (localName.equals("entry")) {
    	  data = new HashMap<String, String>();
          entryElement = true;       
           
      }  
   }

   @Override
   public void endElement(String uri, String localName, String qName) throws SAXException {
      currentElement = false;
      
      if(localName.equals("entry"))
      {
         entryElement = false;
         JSONObject jsonObject = new JSONObject(data);
         dataArray.add(jsonObject);             
      }
      
      else if(localName.equals("title")){
    	  if(entryElement)
    		  data.put("title", currentValue.toString());
      }
      else if(localName.equals("updated")){
    	  if(entryElement)
    		  data.put("updated", currentValue.toString());
      }
      else if(qName.equals("d:Type")){
    	  if(entryElement)
    		  data.put("type", currentValue.toString());
      }
      // Cleared after each end tag so text between elements isn't added to the next value.
      currentValue = new StringBuilder();
   }
   
   public ArrayList getResults()
   {
      return dataArray;
   }
   
   @Override
   public void characters(char[] ch, int start, int length) throws SAXException {

      if (currentElement && entryElement) {
         // SAX may deliver one element's text in several chunks, so they are appended rather than
         // assigned.
         currentValue.append(ch, start, length);         
      }
   }
}
