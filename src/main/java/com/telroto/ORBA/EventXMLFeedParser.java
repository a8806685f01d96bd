/*
 * SAX handler that writes a downloaded feed into the local database. The eventsxml root start
 * opens a DBAdapter and its end tag closes it, so every other tag relies on that connection being
 * open. Section tags set flag to pick the target table, and each item tag starts a fresh Info. The
 * item's child end tags copy the trimmed accumulated text into that Info, and the item end tag
 * updates or inserts the row by id. The active_* tags prune stored rows missing from a comma list,
 * and date_time is saved to preferences.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EventXMLFeedParser extends DefaultHandler {

	/**
	 * True from a start tag until the next end tag, so text after a closing tag is ignored.
	 * Whitespace after a parent's start tag still lands in the buffer, which is why every value is
	 * trimmed.
	 */
	Boolean currentElement = false;
	StringBuilder currentValue = new StringBuilder();
	private Context context;
	DBAdapter db;

	/**
	 * 1 events, 2 promotions, 3 informations; it keeps its value until the next section tag, so
	 * each item goes to the most recently opened section.
	 */
	int flag;

	SharedPreferences pref;

	EventXMLFeedParser(Context context) {
		this.context = context;
		pref = this.context.getSharedPreferences("ORBA", Context.MODE_PRIVATE);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = true;

		if (localName.equals("eventsxml")) {
			db = new DBAdapter(context, "ORBA.db");
			db.open();
		} else if (localName.equals("events")) {
			flag = 1;
		} else if (localName.equals("promotions")) {
			flag = 2;
		} else if (localName.equals("informations")) {
			flag = 3;
		} else if (localName.equals("item")) {
			// A new Info per item keeps one item's fields from leaking into the next.
			obj = new Info();
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;

		if (localName.equals("eventsxml")) {
			db.close();
		} else if (localName.equals("id")) {

			// Each field handler takes the trimmed buffer and then resets it, so the next field
			// starts empty.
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

		} else if (localName.equals("publish_date")) {

			obj.setTimestamp(currentValue.toString().trim());
			currentValue = new StringBuilder();

		} else if (localName.equals("publish_month")) {

			obj.setMonthCatagory(currentValue.toString().trim());
			currentValue = new StringBuilder();

		} else if (localName.equals("thumb")) {
			// The thumb is stored the same way in all three sections; the flag only matters at the
			// item end.
			if (flag == 1) {

				obj.setMediaThumb(currentValue.toString().trim());
				currentValue = new StringBuilder();

			} else if (flag == 2) {
				obj.setMediaThumb(currentValue.toString().trim());
				currentValue = new StringBuilder();

			} else if (flag == 3) {
				obj.setMediaThumb(currentValue.toString().trim());
				currentValue = new StringBuilder();
			}
		} else if (localName.equals("item")) {
			// Upsert by id: a matching row is updated, otherwise a new one is inserted. Events
			// also carry sub-category and month, which promotions and informations do not.
			if (flag == 1) {
				Cursor c = db.checkEvents("'" + obj.getId() + "'");
				if (c.getCount() > 0){
					db.updateEvents(obj.getId(), obj.getName(),
							obj.getDetails(), obj.getImages(),
							obj.getCategory(), obj.getSubCategory(),
							obj.getTimestamp(), obj.getMonthCatagory(), obj.getMediaThumb());

				}else{
					db.insertEvents(obj.getId(), obj.getName(),
							obj.getDetails(), obj.getImages(),
							obj.getCategory(), obj.getSubCategory(),
							obj.getTimestamp(), obj.getMonthCatagory(), obj.getMediaThumb());
				}
				c.close();
			} else if (flag == 2) {
				Cursor c = db.checkPromotion("'" + obj.getId() + "'");
				if (c.getCount() > 0){
					db.updatePromotion(obj.getId(), obj.getName(),
							obj.getDetails(), obj.getImages(),
							obj.getCategory(),
							obj.getTimestamp(), obj.getMediaThumb());

				}else{
					db.insertPromotion(obj.getId(), obj.getName(),
							obj.getDetails(), obj.getImages(),
							obj.getCategory(),
							obj.getTimestamp(), obj.getMediaThumb());
				}
				c.close();
			} else if (flag == 3) {
				Cursor c = db.checkInformation("'" + obj.getId() + "'");
				if (c.getCount() > 0){
					db.updateInformation(obj.getId(), obj.getName(),
							obj.getDetails(), obj.getImages(),
							obj.getCategory(),
							obj.getTimestamp(), obj.getMediaThumb());

				}else{
					db.insertInformation(obj.getId(), obj.getName(),
							obj.getDetails(), obj.getImages(),
							obj.getCategory(),
							obj.getTimestamp(), obj.getMediaThumb());
				}
				c.close();
			}

		} else if (localName.equals("active_events")) {
			// stored events of the last 180 days that are not in the active list get deleted
			long past6MonthsTSInSecondsFromEpoch = (System.currentTimeMillis() / 1000L) - (60*60*24*180);
			// An empty list splits into one empty string, so no stored id matches and every row
			// the query returns is deleted.
			String[] list = currentValue.toString().trim().split(",");
			List<String> ActivePages = Arrays.asList(list);
			Cursor c = db.getAllEvents(past6MonthsTSInSecondsFromEpoch);
			if (c.moveToFirst()) {
				if (c.getCount() > 0) {
					// Walks the cursor by count with moveToNext; column 0 is the id compared as a
					// string.
					for (int i = 0; i < c.getCount(); i++) {
						if (!ActivePages.contains(c.getString(0))) {
							db.deleteEvents("'" + c.getString(0) + "'");
						}
						c.moveToNext();

					}
				}
			}
			c.close();
			currentValue = new StringBuilder();

		} else if (localName.equals("active_promotions")) {
			// 60 days = 5,184,000 seconds before now.
			long past60thdayTSInSecondsFromEpoch = (System.currentTimeMillis() / 1000L) - (60*60*24*60);
			String[] list = currentValue.toString().trim().split(",");
			List<String> ActivePages = Arrays.asList(list);
			Cursor c = db.getAllPromotion(past60thdayTSInSecondsFromEpoch);
			if (c.moveToFirst()) {

				if (c.getCount() > 0) {
					for (int i = 0; i < c.getCount(); i++) {

						if (!ActivePages.contains(c.getString(0))) {
							db.deletePromotion("'" + c.getString(0) + "'");

						}
						c.moveToNext();
					}
				}
			}
			c.close();
			currentValue = new StringBuilder();
		} else if (localName.equals("active_informations")) {
			String[] list = currentValue.toString().trim().split(",");
			List<String> ActivePages = Arrays.asList(list);
			// Information rows have no time cutoff, so the whole table is checked against the
			// active list.
			Cursor c = db.getAllInformation();
			if (c.moveToFirst()) {
				if (c.getCount() > 0) {
					for (int i = 0; i < c.getCount(); i++) {
						if (!ActivePages.contains(c.getString(0))) {
							db.deleteInformation("'" + c.getString(0) + "'");
						}
						c.moveToNext();
					}
				}
			}
			c.close();
			currentValue = new StringBuilder();

		} else if (localName.equals("date_time")) {
			// commit writes synchronously, so the value is in place before the log line reads it
			// back.
			pref.edit()
					.putString("EventsLastUpdateTime",
							currentValue.toString().trim()).commit();
			Log.e("EventsLastUpdateTime",
					pref.getString("EventsLastUpdateTime", null));
			currentValue = new StringBuilder();
		}
	}

	/**
	 * Shared between callbacks; it stays null until the first item start tag.
	 */
	Info obj;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text node in several chunks, so chunks are appended rather than
		// assigned.
		if (currentElement) {
			currentValue.append(ch, start, length);
		}
	}
}
