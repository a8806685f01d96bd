/*
 * Streams an XML feed through SAX callbacks and mirrors it into a local SQLite store and
 * SharedPreferences. characters gathers element text into currentValue, and endElement trims that
 * text, copies it onto the current Info object and clears the buffer. Section start tags set flag,
 * which later decides which table a finished item is written to and how shared tag names such as
 * message and menu_and_280_85 are read. At each item end the record is updated if its id is
 * already stored, or inserted otherwise, and the active_* lists delete stored rows whose ids they
 * no longer name. The database is opened at the appxml start tag and closed at its end, so every
 * other tag that touches it must sit inside that element.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Its fields carry parse state from one callback to the next, so one instance should serve one
 * parse at a time.
 */
public class AppXMLFeedParser extends DefaultHandler {
    /**
     * True between a start tag and the next end tag; characters appends only then, so whitespace
     * after an end tag is dropped, while whitespace after a container start tag is kept and later
     * removed by trim.
     */
    Boolean currentElement = false;
    /**
     * Text buffer for the element being read; startElement does not clear it, so each endElement
     * branch that consumes it sets it back to empty before the next element starts.
     */
    String currentValue = "";
    /**
     * Section code set by section start tags: 1 events, 2 media, 3 deals, 4 highlights, 5
     * settings, 6 event_status, 7 voting_contests, 8 nominees; it is 0 until the first of these
     * and stays set until the next one.
     */
    int flag;
    /**
     * Created and opened at the appxml start tag and null before it, so item, items and active_*
     * tags need an enclosing appxml element.
     */
    DBAdapter db;
    /**
     * Record being filled; it is replaced at every item start and at the settings start, so a
     * field tag seen before either of these has no object to write into.
     */
    Info obj;
    SharedPreferences pref;
    private Context context;

    AppXMLFeedParser(Context context) {
        this.context = context;
        // Private preferences file ORBA, which receives event_status, AppLastUpdateTime and
        // show_hide_votes during the parse.
        pref = this.context.getSharedPreferences("ORBA", Context.MODE_PRIVATE);
    }

    /**
     * Turns text collection on and reacts only to tags that open a scope: the root opens the
     * database, section tags set flag, and settings and item start a fresh Info; any other tag
     * just starts collecting text.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        currentElement = true;
        if (localName.equals("appxml")) {
            // A new adapter for ORBA.db is made on each appxml start and paired with the close in
            // endElement.
            db = new DBAdapter(this.context, "ORBA.db");
            db.open();
        } else if (localName.equals("events")) {
            flag = 1;
        } else if (localName.equals("media")) {
            flag = 2;
        } else if (localName.equals("deals")) {
            flag = 3;
        }  else if (localName.equals("highlights")) {
            flag = 4;
        }else if (localName.equals("settings")) {
            flag = 5;
            // The settings block has no item wrapper, so this Info is the one written when items
            // ends, unless an item start replaces it first.
            obj = new Info();
        }
        else if (localName.equals("event_status")) {
                flag = 6;
        }
        else if (localName.equals("voting_contests")) {
            flag = 7;
        }
        else if (localName.equals("nominees")) {
            flag = 8;
        }
        else if (localName.equals("item")) {
            // Each record gets a fresh Info so values from the previous item cannot carry into it;
            // flag is left as it was, so the item belongs to the last section tag seen.
            obj = new Info();
		}
    }

    /**
     * Dispatches on the closing tag: field tags trim currentValue onto obj, item and items write
     * obj to the database, active_* tags prune rows, and a few tags go to preferences. Trimming
     * removes whitespace gathered since the parent's start tag; for example <item>, a newline and
     * two spaces, then <id>42</id> buffers newline, spaces and 42, and stores "42". A tag with no
     * branch here leaves its text in the buffer, where it is prepended to the next value read.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        currentElement = false;
        if (localName.equals("appxml")) {
            db.close();
        } else if (localName.equals("id")) {
            obj.setId(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("title")) {
            obj.setName(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("nav_tab_title")) {
            obj.nav_tab_title = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("section_title")) {
            obj.section_title = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("voting_instruction")) {
            obj.voting_instruction = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("left_button")) {
            obj.left_button = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("left_content")) {
            obj.left_content = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("right_button")) {
            obj.right_button = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("right_content")) {
            obj.right_content = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("content")) {
            obj.content = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("event_id")) {
            obj.event_id = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("nominee_name")) {
            obj.nominee_name = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("voting_contest_id")) {
            obj.voting_contest_id = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("photo")) {
            obj.photo = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("votes")) {
            obj.votes = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("voting_time")) {
            obj.voting_time = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("menu_img_ip3")) {
            // These image tags are read and discarded; clearing the buffer keeps their text out of
            // the next field.
            currentValue = "";
        } else if (localName.equals("menu_img_ip4")) {
            currentValue = "";
        } else if (localName.equals("menu_img_ip5")) {
            currentValue = "";
        } else if (localName.equals("menu_and_240_282")) {
            obj.setMenu240(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("menu_and_320_429")) {
            obj.setMenu320(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("menu_and_480_724")) {
            obj.setMenu480(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("menu_and_600_929")) {
            obj.setMenu600(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("menu_and_720_1167")) {
            obj.setMenu720(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("menu_and_800_1154")) {
            obj.setMenu800(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("menu_and_1080_1751")) {
            obj.setMenu1080(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("start_date")) {
            obj.setStartDate(currentValue.trim());
			// The same text is kept twice: through setStartDate for event rows, and in start_time,
			// which voting contest rows save.
			obj.start_time = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("end_date")) {
            obj.setEndDate(currentValue.trim());
			// Mirrors start_date: setEndDate feeds event rows, end_time feeds voting contest rows.
			obj.end_time = currentValue.trim();
            currentValue = "";
        } else if (localName.equals("created_at")) {
            obj.setCreatedAt(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("updated_at")) {
            obj.setUpdatedAt(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("status")) {
            obj.setStatus(currentValue.trim());
            currentValue = "";
        }  else if (localName.equals("hightlight_date")) {
            obj.setHighlightDate(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("description_html")) {
            obj.setDescriptionHtml(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("description")) {
            obj.setDetails(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("type")) {
            obj.setMediaType(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("youtube_link")) {
            obj.setYouTubeLink(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("shedule_date")) {
            obj.setSheduleDate(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("images")) {
            obj.setImages(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("thumb")) {
            obj.setMediaThumb(currentValue.trim());
            currentValue = "";
        }  else if (localName.equals("secondary_title")) {
            obj.setEd_secondaryTitle(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("period_date")) {
            obj.setEd_periodDate(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("publish_date")) {
            obj.setEd_publishDate(currentValue.trim());
            currentValue = "";
        }
        else if (localName.equals("hashtag")) {
            obj.setHashTag(currentValue.trim());
            currentValue = "";
        }
        else if (localName.equals("message")) {
            // message is read per section: under settings it goes onto obj, under event_status it
            // goes straight to preferences, and in any other section it is dropped but still
            // cleared.
            if(flag == 5) {
                obj.setMessage(currentValue.trim());
            }
			else if(flag == 6) {
				// commit writes synchronously, so the value is stored before parsing continues.
				pref.edit().putString("event_status", currentValue.trim()).commit();
            }
            currentValue = "";
        } else if (localName.equals("wel_img_ip3")) {

            currentValue = "";
        } else if (localName.equals("wel_img_ip4")) {
            currentValue = "";
        } else if (localName.equals("wel_img_ip5")) {
            currentValue = "";
        } else if (localName.equals("wel_and_240_282")) {
            obj.setWelc240(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("wel_and_320_429")) {
            obj.setWelc320(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("wel_and_480_724")) {
            obj.setWelc480(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("wel_and_600_929")) {
            obj.setWelc600(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("wel_and_720_1167")) {
            obj.setWelc720(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("wel_and_800_1154")) {
            obj.setWelc800(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("wel_and_1080_1751")) {
            obj.setWelc1080(currentValue.trim());
            currentValue = "";
        } else if (localName.equals("menu_and_280_85")) {
            // This tag carries a different image per section, the event menu image under events
            // and the settings menu image under settings; in any other section neither branch runs
            // and the buffer is not cleared.
            if(flag == 1) {
                obj.setMenu1SmallImg(currentValue.trim());
                currentValue = "";
            }
            else if(flag == 5) {
                obj.setMenu2SmallImg(currentValue.trim());
                currentValue = "";
            }
        } else if (localName.equals("menu_and_420_128")) {
            if(flag == 1) {
                obj.setMenu1MidImg(currentValue.trim());
                currentValue = "";
            }
            else if(flag == 5) {
                obj.setMenu2MidImg(currentValue.trim());
                currentValue = "";
            }
        } else if (localName.equals("menu_and_560_170")) {
            if(flag == 1) {
                 obj.setMenu1LargeImg(currentValue.trim());
                currentValue = "";
            }
            else if(flag == 5) {
                obj.setMenu2LargeImg(currentValue.trim());
                currentValue = "";
            }
        }
        else if (localName.equals("item")) {
            // The finished item is saved to the table of the current section; when flag is 0, 5 or
            // 6, nothing is written here.
            if (flag == 1) {
                // The lookup receives the id quoted by DatabaseUtils.sqlEscapeString, for example
                // 42 becomes '42' and O'Neil becomes 'O''Neil', while update and insert receive
                // the raw id.
                Cursor c = db.checkEventInfo(DatabaseUtils.sqlEscapeString(obj.getId()));
                // A non-zero row count means the id is already stored, so the row is updated in
                // place rather than added a second time.
                if (c.getCount() > 0) {
                    db.updateEventInfo(obj.getId(),
                            obj.getName(),
                            obj.getMenu240(),
                            obj.getMenu320(),
                            obj.getMenu480(),
                            obj.getMenu600(),
                            obj.getMenu720(),
                            obj.getMenu800(),
                            obj.getMenu1080(),
                            obj.getStartDate(),
                            obj.getEndDate(),
                            obj.getCreatedAt(),
                            obj.getUpdatedAt(),
                            obj.getStatus(),
                            obj.getMenu1SmallImg(),
                            obj.getMenu1MidImg(),
                            obj.getMenu1LargeImg());
                } else {
                    // For events only, an id that is not yet stored calls emptyTables before the
                    // insert.
                    db.emptyTables();
                    db.insertEventInfo(obj.getId(),
                            obj.getName(),
                            obj.getMenu240(),
                            obj.getMenu320(),
                            obj.getMenu480(),
                            obj.getMenu600(),
                            obj.getMenu720(),
                            obj.getMenu800(),
                            obj.getMenu1080(),
                            obj.getStartDate(),
                            obj.getEndDate(),
                            obj.getCreatedAt(),
                            obj.getUpdatedAt(),
                            obj.getStatus(),
                            obj.getMenu1SmallImg(),
                            obj.getMenu1MidImg(),
                            obj.getMenu1LargeImg());
                }
                // Each lookup cursor is closed once its count has been read.
                c.close();
            } else if (flag == 2) {
                Cursor c = db.checkMedia(DatabaseUtils.sqlEscapeString(obj.getId()));
                if (c.getCount() > 0) {
                    db.updateMedia(obj.getId(),
                            obj.getName(),
                            obj.getDescriptionHtml(),
                            obj.getDetails(),
                            obj.getMediaType(),
                            obj.getYouTubeLink(),
                            obj.getSheduleDate(),
                            obj.getCreatedAt(),
                            obj.getUpdatedAt(),
                            obj.getStatus(),
                            obj.getImages(),
                            obj.getMediaThumb()
                    );
                } else {
                    db.insertMedia(obj.getId(),
                            obj.getName(),
                            obj.getDescriptionHtml(),
                            obj.getDetails(),
                            obj.getMediaType(),
                            obj.getYouTubeLink(),
                            obj.getSheduleDate(),
                            obj.getCreatedAt(),
                            obj.getUpdatedAt(),
                            obj.getStatus(),
                            obj.getImages(),
                            obj.getMediaThumb()
                    );

                }
                c.close();
            } else if (flag == 3) {
                // Deals use the same check-then-update-or-insert pattern, with the Ed_ secondary
                // title, period and publish dates.
                Cursor c = db.checkExclusive(DatabaseUtils.sqlEscapeString(obj.getId()));
                if (c.getCount() > 0) {
                    db.updateExclusive(obj.getId(),
                            obj.getName(),
                            obj.getDescriptionHtml(),
                            obj.getDetails(),
                            obj.getEd_secondaryTitle(),
                            obj.getEd_periodDate(),
                            obj.getEd_publishDate(),
                            obj.getCreatedAt(),
                            obj.getUpdatedAt(),
                            obj.getStatus()
                    );
                } else {
                    db.insertExclusive(obj.getId(),
                            obj.getName(),
                            obj.getDescriptionHtml(),
                            obj.getDetails(),
                            obj.getEd_secondaryTitle(),
                            obj.getEd_periodDate(),
                            obj.getEd_publishDate(),
                            obj.getCreatedAt(),
                            obj.getUpdatedAt(),
                            obj.getStatus()
                    );

                }
                c.close();
            }
            else if (flag == 4) {
                // Highlights reuse the deal fields except period date, and add images, thumb and
                // the highlight date.
                Cursor c = db.checkHighlights(DatabaseUtils.sqlEscapeString(obj.getId()));
                if (c.getCount() > 0) {
                    db.updateHighlights(obj.getId(),
                            obj.getName(),
                            obj.getDescriptionHtml(),
                            obj.getDetails(),
                            obj.getEd_secondaryTitle(),
                            obj.getEd_publishDate(),
                            obj.getCreatedAt(),
                            obj.getUpdatedAt(),
                            obj.getStatus(),
                            obj.getImages(),
                            obj.getMediaThumb(),
                            obj.getHighlightDate()
                    );
                } else {
                    db.insertHighlights(obj.getId(),
                            obj.getName(),
                            obj.getDescriptionHtml(),
                            obj.getDetails(),
                            obj.getEd_secondaryTitle(),
                            obj.getEd_publishDate(),
                            obj.getCreatedAt(),
                            obj.getUpdatedAt(),
                            obj.getStatus(),
                            obj.getImages(),
                            obj.getMediaThumb(),
                            obj.getHighlightDate()
                    );

                }
                c.close();
            }

            else if (flag == 7) {
                Cursor c = db.checkVotingContest(DatabaseUtils.sqlEscapeString(obj.getId()));
                if (c.getCount() > 0) {
                    // Voting contests are built from the public fields; start_time and end_time
                    // come from the start_date and end_date tags.
                    db.updateVotingContest(obj.getId(),
                            obj.nav_tab_title,
                            obj.section_title,
                            obj.content,
                            obj.voting_instruction,
                            obj.left_button,
                            obj.left_content,
                            obj.right_button,
                            obj.right_content,
                            obj.start_time,
                            obj.end_time,
                            obj.event_id

                    );
                } else {
                    db.insertVotingContest(obj.getId(),
                            obj.nav_tab_title,
                            obj.section_title,
                            obj.content,
                            obj.voting_instruction,
                            obj.left_button,
                            obj.left_content,
                            obj.right_button,
                            obj.right_content,
                            obj.start_time,
                            obj.end_time,
                            obj.event_id
                    );

                }
                c.close();
            }

            else if (flag == 8) {
                // Nominees are keyed by id like the other sections and carry the contest id they
                // belong to.
                Cursor c = db.checkNominee(DatabaseUtils.sqlEscapeString(obj.getId()));
                if (c.getCount() > 0) {
                    db.updateNominee(obj.getId(),
                            obj.voting_contest_id,
                            obj.nominee_name,
                            obj.photo,
                            obj.votes,
                            obj.voting_time
                    );
                } else {
                    db.insertNominee(obj.getId(),
                            obj.voting_contest_id,
                            obj.nominee_name,
                            obj.photo,
                            obj.votes,
                            obj.voting_time
                    );

                }
                c.close();
            }

        }
		else if (localName.equals("items")) {
            // items closes the settings block: if any settings row exists it is updated, otherwise
            // one is inserted.
            Cursor c = db.getAllSettings();
            if(c.getCount() > 0) {
                // Settings reuse the Menu size values that event items also set, plus the Menu2
                // images set under flag 5.
                db.updateSettings(obj.getHashTag(),
                        obj.getMessage(),
                        obj.getWelc240(),
                        obj.getWelc320(),
                        obj.getWelc480(),
                        obj.getWelc600(),
                        obj.getWelc720(),
                        obj.getWelc800(),
                        obj.getWelc1080(),
                        obj.getMenu240(),
                        obj.getMenu320(),
                        obj.getMenu480(),
                        obj.getMenu600(),
                        obj.getMenu720(),
                        obj.getMenu800(),
                        obj.getMenu1080(),
                        obj.getMenu2SmallImg(),
                        obj.getMenu2MidImg(),
                        obj.getMenu2LargeImg());
            }
            else {
                db.insertSettings(
                        obj.getHashTag(),
                        obj.getMessage(),
                        obj.getWelc240(),
                        obj.getWelc320(),
                        obj.getWelc480(),
                        obj.getWelc600(),
                        obj.getWelc720(),
                        obj.getWelc800(),
                        obj.getWelc1080(),
                        obj.getMenu240(),
                        obj.getMenu320(),
                        obj.getMenu480(),
                        obj.getMenu600(),
                        obj.getMenu720(),
                        obj.getMenu800(),
                        obj.getMenu1080(),
                        obj.getMenu2SmallImg(),
                        obj.getMenu2MidImg(),
                        obj.getMenu2LargeImg());
            }
            c.close();
        }

        else if (localName.equals("active_voting_contests")) {
            // The text is a comma list of ids still active, for example "3,7" becomes [3, 7]. Only
            // the whole string is trimmed, so "3, 7" keeps " 7" and a stored id 7 does not match
            // it; an empty value splits to one empty string.
            String[] list = currentValue.trim().split(",");
            List<String> ActivePages = Arrays.asList(list);
            Cursor c = db.getAllVotingContest();
            if (c.moveToFirst()) {
                if (c.getCount() > 0) {
                    // Walks every stored row and deletes those whose column 0 is missing from the
                    // list; with list [3, 7] and stored rows 3, 5 and 7, only row 5 is deleted.
                    for (int i = 0; i < c.getCount(); i++) {
                        if (!ActivePages.contains(c.getString(0))) {
                            // Deletion takes the escaped id, the same form the lookups use.
                            db.deleteVotingContest(DatabaseUtils.sqlEscapeString(c.getString(0)));
                        }
                        c.moveToNext();
                    }
                }
            }
            c.close();
            // Cleared here because the list text is not stored anywhere else.
            currentValue = "";

        }



        else if (localName.equals("active_nominees")) {
            // Same pruning as for voting contests, applied to the nominee table.
            String[] list = currentValue.trim().split(",");
            List<String> ActivePages = Arrays.asList(list);
            Cursor c = db.getAllNominee();
            if (c.moveToFirst()) {
                if (c.getCount() > 0) {
                    for (int i = 0; i < c.getCount(); i++) {
                        if (!ActivePages.contains(c.getString(0))) {
                            db.deleteNominee(DatabaseUtils.sqlEscapeString(c.getString(0)));
                        }
                        c.moveToNext();
                    }
                }
            }
            c.close();
            currentValue = "";

        }


        else if (localName.equals("active_media")) {
            // Same pruning, applied to the media table.
            String[] list = currentValue.trim().split(",");
            List<String> ActivePages = Arrays.asList(list);
            Cursor c = db.getAllMedia();
            if (c.moveToFirst()) {
                if (c.getCount() > 0) {
                    for (int i = 0; i < c.getCount(); i++) {
                        if (!ActivePages.contains(c.getString(0))) {
                            db.deleteMedia(DatabaseUtils.sqlEscapeString(c.getString(0)));
                           }
                        c.moveToNext();
                    }
                }
            }
            c.close();
            currentValue = "";

        }
        else if (localName.equals("active_deals")) {
            // Same pruning, applied to the deals table through the Exclusive methods.
            String[] list = currentValue.trim().split(",");
            List<String> ActivePages = Arrays.asList(list);
            Cursor c = db.getAllExclusive();
            if (c.moveToFirst()) {
                if (c.getCount() > 0) {
                    for (int i = 0; i < c.getCount(); i++) {
                        if (!ActivePages.contains(c.getString(0))) {
                            db.deleteExclusive(DatabaseUtils.sqlEscapeString(c.getString(0)));
                         }
                        c.moveToNext();
                    }
                }
            }
            c.close();
            currentValue = "";

        }


        else if (localName.equals("active_highlights")) {
            // Same pruning, applied to the highlights table.
            String[] list = currentValue.trim().split(",");
            List<String> ActivePages = Arrays.asList(list);
            Cursor c = db.getAllHighlights();
            if (c.moveToFirst()) {
                if (c.getCount() > 0) {
                    for (int i = 0; i < c.getCount(); i++) {
                        if (!ActivePages.contains(c.getString(0))) {
                            db.deleteHighlights(DatabaseUtils.sqlEscapeString(c.getString(0)));
                        }
                        c.moveToNext();
                    }
                }
            }
            c.close();
            currentValue = "";

        }

        else if (localName.equals("date_time")) {
            // Stored and committed synchronously; the next line reads it back only to log it.
            pref.edit().putString("AppLastUpdateTime", currentValue.trim()).commit();
            Log.e("AppLastUpdateTime", pref.getString("AppLastUpdateTime",null));
            currentValue = "";
        }

        else if (localName.equals("show_hide")) {
            // The show_hide text is stored under the key show_hide_votes.
            pref.edit().putString("show_hide_votes", currentValue.trim()).commit();
            Log.e("show_hide_votes", pref.getString("show_hide_votes",null));
            currentValue = "";
        }

    }

    /**
     * SAX may deliver one element's text in several chunks, so each chunk is appended rather than
     * assigned; chunks that arrive after an end tag are ignored until the next start tag.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (currentElement) {
            currentValue = currentValue + new String(ch, start, length);
        }
    }
}
