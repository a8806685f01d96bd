/*
 * Stores and reads the app's local content in one SQLite file: stores, events, promotions,
 * information pages, event info, media, exclusives, highlights, settings, map points and
 * connectors, messages, car park rates and voting contests. A caller builds a DBAdapter with a
 * file name, calls open() to put the writable database in db, runs any of the table methods, and
 * calls close() at the end. Every data method holds the static Lock while it works, so calls from
 * all adapter instances run one at a time. Cursor-returning methods hand back a cursor already
 * moved to its first row, and the caller must close it. Filters are mostly built by joining ids
 * into the SQL text, so quoting differs from method to method.
 */
package com.telroto.ORBA;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Column-name constants come first, grouped by table. Several groups reuse the same strings, such
 * as "id", "title" or "menu_and_240_282", and this works because each table has its own set of
 * column names.
 */
public class DBAdapter {
	//id
	public static final String KEY_SMID = "id";
	//spt
	public static final String KEY_SMSPT = "spt";
	//map center
	public static final String KEY_SMAPCENTER = "map_center";

	//message
	public static final String KEY_STMESSAGE = "message";
	//hashtag
	public static final String KEY_STHASHTAG = "hashtag";
	//240 282
	public static final String KEY_STWEL240 = "wel_and_240_282";
	//320 429
	public static final String KEY_STWEL320 = "wel_and_320_429";
	//480 724
	public static final String KEY_STWEL480 = "wel_and_480_724";
	//600 929
	public static final String KEY_STWEL600 = "wel_and_600_929";
	//720 1167
	public static final String KEY_STWEL720 = "wel_and_720_1167";
	//800 1154
	public static final String KEY_STWEL800 = "wel_and_800_1154";
	//1080 1751
	public static final String KEY_STWEL1080 = "wel_and_1080_1751";

	//240 282
	public static final String KEY_STMD240 = "menu_and_240_282";
	//320 429
	public static final String KEY_STMD320 = "menu_and_320_429";
	//480 724
	public static final String KEY_STMD480 = "menu_and_480_724";
	//600 929
	public static final String KEY_STMD600 = "menu_and_600_929";
	//720 1167
	public static final String KEY_STMD720 = "menu_and_720_1167";
	//800 1154
	public static final String KEY_STMD800 = "menu_and_800_1154";
	//1080 1751
	public static final String KEY_STMD1080 = "menu_and_1080_1751";

	/**
	 * Settings columns for the second menu image in three sizes; getEventWelcomeImageAndMenuImage2
	 * picks one of them by screen width.
	 */
	public static final String KEY_ST_MENU2_SMALLIMG = "menu2_and_280_85";
	public static final String KEY_ST_MENU2_MIDIMG = "menu2_and_420_128";
	public static final String KEY_ST_MENU2_LARGEIMG = "menu2_and_560_170";
	
	//id
	public static final String KEY_HLID = "id";
	//title
	public static final String KEY_HLTITLE = "title";
	//description_html
	public static final String KEY_HLDESCRIPTIONHTML = "description_html";
	//description
	public static final String KEY_HLDESCRIPTION = "description";
	//highlight_date
	public static final String KEY_HLHIGHLIGHTDATE = "highlight_date";
	//created_at
	public static final String KEY_HLCREATEDAT = "created_at";
	//updated_at
	public static final String KEY_HLUPDATEDAT = "updated_at";	
	//status
	public static final String KEY_HLSTATUS = "status";	
	//images
	public static final String KEY_HLIMAGES = "images";
	//thumb
	public static final String KEY_HLTHUMMB = "thumb";
	//secondary_title
	public static final String KEY_HLSECONDARYTITLE = "secondary_title";
	//publish date
	public static final String KEY_HLPUBLISHDATE="publish_date";
	
	
	// event id
	public static final String KEY_EVENTINFOID = "id";
	// event title
	public static final String KEY_EVENTINFOTITLE = "title";
	// event image 240
	public static final String KEY_EVENTINFOMU240 = "menu_and_240_282";
	// event image 320
	public static final String KEY_EVENTINFOMU320 = "menu_and_320_429";
	// event image 480
	public static final String KEY_EVENTINFOMU480 = "menu_and_480_724";
	// event image 600
	public static final String KEY_EVENTINFOMU600 = "menu_and_600_929";
	// event image 720
	public static final String KEY_EVENTINFOMU720 = "menu_and_720_1167";
	// event image 800
	public static final String KEY_EVENTINFOMU800 = "menu_and_800_1154";
	// event image 1080
	public static final String KEY_EVENTINFOMU1080 = "menu_and_1080_1751";	
	// start date
	public static final String KEY_EVENTINFOSTARTDATE = "start_date";
	// end date
	public static final String KEY_EVENTINFOENDDATE = "end_date";
	// created_at
	public static final String KEY_EVENTINFOCREATEDAT = "created_at";
	// updated at
	public static final String KEY_EVENTINFOUPDATEDAT = "updated_at";
	// status
	public static final String KEY_EVENTINFOSTATUS = "status";
	// menu 1 small image
	public static final String KEY_EVENTINFO_MENU1_SMALLIMG = "menu_and_280_85";
	// menu 1 mid image
	public static final String KEY_EVENTINFO_MENU1_MIDIMG = "menu_and_420_128";
	// menu 1 large image
	public static final String KEY_EVENTINFO_MENU1_LARGEIMG = "menu_and_560_170";

	
	// media id
	public static final String KEY_MEDIAID = "id";
	// media title
	public static final String KEY_MEDIATITLE = "title";
	// media description html
	public static final String KEY_MEDIADESCRIPTIONHTML = "description_html";
	// media description
	public static final String KEY_MEDIADESCRIPTION = "description";
	// media type
	public static final String KEY_MEDIATYPE = "type";
	// media youtube link
	public static final String KEY_MEDIAYOUTUBELINK = "youtube_link";
	// media shedule date
	public static final String KEY_MEDIASHEDULEDATE = "shedule_date";
	// media created_at
	public static final String KEY_MEDIACREATEDAT = "created_at";
	// media updated at
	public static final String KEY_MEDIAUPDATEDAT = "updated_at";
	// media status
	public static final String KEY_MEDIASTATUS = "status";
	// media images
	public static final String KEY_MEDIAIMAGES = "images";	
	// media thumb
	public static final String KEY_MEDIATHUMB = "thumb";	
	
	// exclusive id
	public static final String KEY_EXCLUSIVEID = "id";
	// exclusive title
	public static final String KEY_EXCLUSIVETITLE = "title";
	// exclusive description html
	public static final String KEY_EXCLUSIVEDESCRIPTION_HTML = "description_html";
	// exclusive description
	public static final String KEY_EXCLUSIVEDESCRIPTION = "description";
	// exclusive secondary_title
	public static final String KEY_EXCLUSIVESECONDARY_TITLE = "secondary_title";
	// exclusive period_date
	public static final String KEY_EXCLUSIVEPERIOD_DATE = "period_date";
	// exclusive publish_date
	public static final String KEY_EXCLUSIVEPUBLISH_DATE = "publish_date";
	// exclusive created_at
	public static final String KEY_EXCLUSIVECREATED_AT = "created_at";
	// exclusive updated at
	public static final String KEY_EXCLUSIVEUPDATED_AT = "updated_at";
	// exclusive status
	public static final String KEY_EXCLUSIVESTATUS = "status";
	
	// voting contest
	public static final String KEY_VC_ID = "voting_contest_id";
	/**
	 * Remaining VotingContest columns. getCurrentVotingContest reads them by position, so the
	 * order of its projection decides each index, not the order of these constants.
	 */
	public static final String KEY_VC_NAV_TITLE = "nav_tab_title";
	public static final String KEY_VC_SECTION_TITLE = "section_title";
	public static final String KEY_VC_CONTENT = "content";
	public static final String KEY_VC_VOTING_INSTRUCTION = "voting_instruction";
	public static final String KEY_VC_LEFT_BUTTON = "left_button";
	public static final String KEY_VC_LEFT_CONTENT = "left_content";
	public static final String KEY_VC_RIGHT_BUTTON = "right_button";
	public static final String KEY_VC_RIGHT_CONTENT = "right_content";
	public static final String KEY_VC_START_DATE = "start_date";
	public static final String KEY_VC_END_DATE = "end_date";
	public static final String KEY_VC_EVENT_ID = "event_id";
	
	// nominee
	public static final String KEY_N_ID = "nominee_id";
	/**
	 * Nominee columns. voting_contest_id links each nominee to a VotingContest row and is the
	 * filter used by getNomineeByContest.
	 */
	public static final String KEY_N_NOMINEE_NAME = "nominee_name";
	public static final String KEY_N_PHOTO = "photo";
	public static final String KEY_N_VOTING_COUNT = "voting_count";
	public static final String KEY_N_VOTING_TIME = "voting_time";
	public static final String KEY_N_VOTING_CONTEST_ID = "voting_contest_id";
	
	//infomation id
	public static final String KEY_INFOID = "id";
	//infomation title
	public static final String KEY_INFOTITLE = "title";
	//infomation description
	public static final String KEY_INFODESCRIPTION = "description";
	//infomation image
	public static final String KEY_INFOIMAGE = "image";
	//infomation category
	public static final String KEY_INFOCATEGORY = "category";	
	//infomation publish date
	public static final String KEY_INFOPUBLISHDATE = "publish_date";
	/**
	 * Thumbnail column of the Information table, written by insertInformation and
	 * updateInformation and returned by every Information query.
	 */
	public static final String KEY_INFOTHUMB = "thumb";	
	
	//promotion id
	public static final String KEY_PROMOTIONID = "id";
	//promotion title
	public static final String KEY_PROMOTIONTITLE = "title";
	//promotion description
	public static final String KEY_PROMOTIONDESCRIPTION = "description";
	//promotion image
	public static final String KEY_PROMOTIONIMAGE = "image";
	//promotion category
	public static final String KEY_PROMOTIONCATEGORY = "category";	
	//promotion publish date
	public static final String KEY_PROMOTIONPUBLISHDATE = "publish_date";
	/**
	 * Thumbnail column of the Promotion table; publish_date above is the column getAllPromotion
	 * filters on.
	 */
	public static final String KEY_PROMOTIONTHUMB = "thumb";
	
	//events id
	public static final String KEY_EVENTSID = "id";
	//events title
	public static final String KEY_EVENTSTITLE = "title";
	//events description
	public static final String KEY_EVENTSDESCRIPTION = "description";
	//events image
	public static final String KEY_EVENTSIMAGE = "image";
	//events category
	public static final String KEY_EVENTSCATEGORY = "category";	
	//events sub category
	public static final String KEY_EVENTSSUBCATEGORY = "sub_category";	
	//events timestamp
	public static final String KEY_EVENTSTIMESTAMP = "timestamp";
	//publish month
	public static final String KEY_EVENTSPUBLISHMONTH = "publish_month";
	/**
	 * Thumbnail column of the Events table; timestamp and publish_month above drive the time
	 * filter and grouping in getAllEvents and getDistinctEventsMonth.
	 */
	public static final String KEY_EVENTSTHUMB = "thumb";

	//shop & dine id
	public static final String KEY_SDID = "id";
	//shop & dine title
	public static final String KEY_SDTITLE = "title";
	//shop & dine description
	public static final String KEY_SDDESCRIPTION = "description";
	//shop & dine image
	public static final String KEY_SDIMAGE = "image";
	//shop & dine category
	public static final String KEY_SDCATEGORY = "category";
	//shop & dine sub categort
	public static final String KEY_SDSUBCATEGORY = "sub_category";

	//connector from
	public static final String KEY_SCFROM = "from";
	//connector to
	public static final String KEY_SCTO = "to";
	//connector description 1
	public static final String KEY_SCDESCRIPTION1 = "description1";
	//connector description 2
	public static final String KEY_SCDESCRIPTION2 = "description2";
	//connector type
	public static final String KEY_SCTYPE = "type";
	
	//branch id
	public static final String KEY_SBRANCHID = "branch_id";
	//branch post id
	public static final String KEY_SBPOSTID = "post_id";
	//branch title
	public static final String KEY_SBTITLE = "title";
	//branch where
	public static final String KEY_SBWHERE = "where";

	//post to point post id
	public static final String KEY_SPPOSTID = "post_id";
	//post to point point id
	public static final String KEY_SPPOINTID = "point_id";

	//sm point
	public static final String KEY_SPPOINT = "point";	
	//sm connected to
	public static final String KEY_SPCONNECTEDTO = "connected_to";
	//sm branch ids
	public static final String KEY_SPBRANCHE_IDS = "branch_ids";
	
	
	/**
	 * Log tag; only the helper's upgrade message uses it.
	 */
	private static final String TAG = "DBAdapter";
	
	/**
	 * Database name
	 */
	private static String DATABASE_NAME = "ORBA.db";

	
	/**
	 * Database version
	 */
	private static final int DATABASE_VERSION = 4;
	
	//database table names ///////////////////////
	public static final String DATABASE_MAP = "Map";
	/**
	 * Map-related table names. PostToPoint pairs a post id with a point id, Branch rows carry a
	 * post id, and Connector rows join a from point to a to point.
	 */
	private static final String DATABASE_MAPDATA = "MapData";
	private static final String DATABASE_POSTTOPOINT = "PostToPoint";
	private static final String DATABASE_BRANCH = "Branch";
	private static final String DATABASE_CONNECTOR = "Connector";
	
	/**
	 * Content tables for stores, dated events and promotions, each keyed by an id column.
	 */
	private static final String DATABASE_STORE = "Store";
	private static final String DATABASE_EVENTS = "Events";
	private static final String DATABASE_PROMOTION = "Promotion";
	
	/**
	 * Information table; its insert, update and query methods all use the KEY_INFO* columns.
	 */
	private static final String DATABASE_INFOMATION = "Information";	
	
	/**
	 * Settings is updated and read without a filter, so every row in it is treated as the one
	 * settings record.
	 */
	private static final String DATABASE_SETTINGS = "Settings";
	
	/**
	 * VotingContest holds contests, and Nominee holds entries that point back to a contest through
	 * voting_contest_id.
	 */
	private static final String DATABASE_VOTINGCONTEST = "VotingContest";
	private static final String DATABASE_NOMINEE = "Nominee";
	
	/**
	 * These four tables and Settings are the ones emptyTables clears; the other tables are left
	 * untouched by it.
	 */
	private static final String DATABASE_EVENTINFO = "EventInfo";
	private static final String DATABASE_MEDIA = "Media";
	private static final String DATABASE_EXCLUSIVE = "Exclusive";
	private static final String DATABASE_HIGHLIGHTS = "Highlights";
	
	/**
	 * Shared monitor for every data method. Being static, it orders calls across all DBAdapter
	 * instances. Java interns string literals, so any other code that locks the same literal also
	 * shares this lock.
	 */
	public static String Lock = "dblock";
	//database
	private SQLiteDatabase db;

	/**
	 * Kept so open() can hand it to the helper class; the helper itself is built from it in the
	 * constructor.
	 */
	private final Context context; 
	
	/**
	 * One helper per adapter, created in the constructor; open() and close() both work through it.
	 */
	private DatabaseHelper DBHelper;

	/**
	 * Overwrites the static DATABASE_NAME before building the helper, which reads it in its own
	 * constructor. Each adapter therefore opens the file named in its own call, and that name
	 * stays set for any adapter built later. Building the adapter does not open the file: db stays
	 * null until open() runs, so every table method needs open() first.
	 */
	public DBAdapter(Context ctx, String databasename) {
		this.context = ctx;
		DATABASE_NAME = databasename;
		DBHelper = new DatabaseHelper(context);
	}
	
	/**
	 * SQLiteOpenHelper for the file named by DATABASE_NAME at DATABASE_VERSION, which is 4. It is
	 * static, so it reads the static fields of DBAdapter and no adapter instance.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static Context context;

		/**
		 * A null cursor factory means SQLite's default cursors are used for every query made
		 * through this helper.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Creates no tables. A brand-new file therefore gets none of the tables the adapter uses,
		 * and every table must already be present in the file when it is opened.
		 */
		@Override
		public void onCreate(SQLiteDatabase db){
		}

		/**
		 * This is called when the database needs to be upgraded.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// SQLiteOpenHelper stores the new version after this method returns. This therefore
			// runs once, when a file with a version below 4 is opened.
			Log.e(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

			onCreate(db);
		}
	}
	
	/**
	 * getWritableDatabase opens or creates the file and runs onCreate or onUpgrade first when they
	 * are needed. It can throw when the file cannot be opened. The handle is kept in db for all
	 * later calls, and the method returns this so construction and opening can be chained.
	 */
	public DBAdapter open() throws SQLException {
		synchronized(Lock) {
			DatabaseHelper.context = context;
			db = DBHelper.getWritableDatabase();
			return this;
		}
	}

	/**
	 * Closes the database through the helper. db still refers to the closed handle, so no table
	 * method may run again until open() is called.
	 */
	public void close() {
		synchronized(Lock) {
			DBHelper.close();
		}
	}
	
	/**
	 * Adds one Store row and returns SQLite's row id, or -1 when the insert fails. It does not
	 * look for an existing id first; checkStore tells the caller whether updateStore should be
	 * used instead.
	 */
	public long insertStore(String id, String title, String description, String image, String category, String sub_category) throws SQLiteException{
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_SDID, id);
			initialValues.put(KEY_SDTITLE, title);
			initialValues.put(KEY_SDDESCRIPTION, description);
			initialValues.put(KEY_SDIMAGE, image);
			initialValues.put(KEY_SDCATEGORY, category);
			initialValues.put(KEY_SDSUBCATEGORY, sub_category);

			return db.insert(DATABASE_STORE, null, initialValues);
		}
	}
	
	/**
	 * Stores a permalink under the post id. updatePermalink and getPermalink match on the same id
	 * column.
	 */
	public long insertPermalink(int post_id, String permalink) {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("id", post_id);
			initialValues.put("permalink", permalink);

			return db.insert("Permalink", null, initialValues);
		}
	}
	
	/**
	 * Writes only the content fields. shown, read and date_received stay unset until the
	 * updateMessage* methods set them. getAllMessageMap counts a null shown as not yet shown,
	 * while getUnreadMessageCount needs shown=1.
	 */
	public long insertMessage(int id, int content_id, int point_id, String push_message, String message,
							  String push_title, String content_type, String type) {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("id", id);
			initialValues.put("content_id", content_id);
			initialValues.put("point_id", point_id);
			initialValues.put("push_message", push_message);
			initialValues.put("message", message);
			initialValues.put("push_title", push_title);
			initialValues.put("content_type", content_type);
			initialValues.put("type", type);

			return db.insert("Message", null, initialValues);
		}
	}
	
	/**
	 * Adds a car park rate row with its id. The rate fields are stored as strings exactly as
	 * given.
	 */
	public long insertCarparkRate(int id, String carpark, String category,
			String create_date, String summary, String weekdayrate1, String weekdayrate2,
			String saturdayrate, String sundayrate) {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("id", id);
			initialValues.put("create_date", create_date);
			initialValues.put("carpark", carpark);
			initialValues.put("category", category);
			initialValues.put("summary", summary);
			initialValues.put("weekdayrate1", weekdayrate1);
			initialValues.put("weekdayrate2", weekdayrate2);
			initialValues.put("saturdayrate", saturdayrate);
			initialValues.put("sundayrate", sundayrate);

			return db.insert("CarparkRate", null, initialValues);
		}
	}
	
	/**
	 * The argument order here is id, connected_to, point, branch_ids, while updateMap takes point
	 * before connected_to. Swapping the two would store each value in the other's column.
	 */
	public long insertMap(String id, String connected_to, String point, String branch_ids){
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_SMID, id);
			initialValues.put(KEY_SPCONNECTEDTO, connected_to);
			initialValues.put(KEY_SPPOINT, point);
			initialValues.put(KEY_SPBRANCHE_IDS, branch_ids);

			return db.insert(DATABASE_MAP, null, initialValues);
		}
	}

	/**
	 * Writes all twelve VotingContest columns, with start and end dates stored as the given
	 * strings. getCurrentVotingContest later reads them back by position.
	 */
	public long insertVotingContest(String id, String nav_tab_title, String section_title, String content,
			   						String voting_instruction, String left_button, String left_content,
			   						String right_button, String right_content, String start_date, String end_date,
			   						String event_id) {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_VC_ID, id);
			initialValues.put(KEY_VC_NAV_TITLE, nav_tab_title);
			initialValues.put(KEY_VC_SECTION_TITLE, section_title);
			initialValues.put(KEY_VC_CONTENT, content);
			initialValues.put(KEY_VC_VOTING_INSTRUCTION, voting_instruction);
			initialValues.put(KEY_VC_LEFT_BUTTON, left_button);
			initialValues.put(KEY_VC_LEFT_CONTENT, left_content);
			initialValues.put(KEY_VC_RIGHT_BUTTON, right_button);
			initialValues.put(KEY_VC_RIGHT_CONTENT, right_content);
			initialValues.put(KEY_VC_START_DATE, start_date);
			initialValues.put(KEY_VC_END_DATE, end_date);
			initialValues.put(KEY_VC_EVENT_ID, event_id);

			return db.insert(DATABASE_VOTINGCONTEST, null, initialValues);
		}
	}
	
	/**
	 * voting_count and voting_time are stored as strings. updateNomineeVote later replaces only
	 * these two columns.
	 */
	public long insertNominee(String id, String voting_contest_id, String nominee_name, String photo, 
			  				  String voting_count, String voting_time) {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_N_ID, id);			
			initialValues.put(KEY_N_VOTING_CONTEST_ID, voting_contest_id);
			initialValues.put(KEY_N_NOMINEE_NAME, nominee_name);
			initialValues.put(KEY_N_PHOTO, photo);
			initialValues.put(KEY_N_VOTING_COUNT, voting_count);
			initialValues.put(KEY_N_VOTING_TIME, voting_time);

			return db.insert(DATABASE_NOMINEE, null, initialValues);
		}
	}
	
	/**
	 * Takes spt before map_center, which is the reverse of updateMapData's order.
	 */
	public long insertMapData(String id, String spt, String map_center) {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_SMID, id);
			initialValues.put(KEY_SMAPCENTER, map_center);
			initialValues.put(KEY_SMSPT, spt);

			return db.insert(DATABASE_MAPDATA, null, initialValues);
		}
	}
	
	/**
	 * One row per post-point pair. deletePostToPoint needs both ids, and deletePostToPointForPoint
	 * removes every row for a point.
	 */
	public long insertPostToPoint(String post_id, String point_id) {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_SPPOSTID, post_id);
			initialValues.put(KEY_SPPOINTID, point_id);

			return db.insert(DATABASE_POSTTOPOINT, null, initialValues);
		}
	}
	
	/**
	 * Takes title before where, which is the reverse of updateBranch's order.
	 */
	public long insertBranch(String branch_id, String post_id, String title, String where) {
		synchronized(Lock) {
			
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_SBRANCHID, branch_id);
			initialValues.put(KEY_SBPOSTID, post_id);
			initialValues.put(KEY_SBTITLE, title);
			// "where" is an SQL keyword, so the column name is wrapped in backticks, which SQLite
			// accepts as identifier quotes. getAllBranch, getBranch and updateBranch quote it the
			// same way.
			initialValues.put('`'+KEY_SBWHERE+'`', where);

			return db.insert(DATABASE_BRANCH, null, initialValues);
		}
	}
	
	public long insertConnector(String from, String to, String description1, String description2, String type) {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			// "from" and "to" are SQL keywords too, and they are quoted with backticks in every
			// Connector insert, update, query and delete.
			initialValues.put('`'+KEY_SCFROM+'`', from);
			initialValues.put('`'+KEY_SCTO+'`', to);
			initialValues.put(KEY_SCDESCRIPTION1, description1);
			initialValues.put(KEY_SCDESCRIPTION2, description2);
			initialValues.put(KEY_SCTYPE, type);

			return db.insert(DATABASE_CONNECTOR, null, initialValues);
		}
	}
	
	/**
	 * timestamp is the column that getAllEvents and getDistinctEventsMonth compare against the
	 * time value the caller passes.
	 */
	public long insertEvents(String id, String title, String description, String image, String category, String sub_category, String timestamp, String publish_month, String thumb) {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_EVENTSID, id);
			initialValues.put(KEY_EVENTSTITLE, title);
			initialValues.put(KEY_EVENTSDESCRIPTION, description);
			initialValues.put(KEY_EVENTSIMAGE, image);
			initialValues.put(KEY_EVENTSCATEGORY, category);
			initialValues.put(KEY_EVENTSSUBCATEGORY, sub_category);
			initialValues.put(KEY_EVENTSTIMESTAMP, timestamp);
			initialValues.put(KEY_EVENTSPUBLISHMONTH, publish_month);
			initialValues.put(KEY_EVENTSTHUMB, thumb);

			return db.insert(DATABASE_EVENTS, null, initialValues);
		}
	}	
	
	/**
	 * publish_date is the column getAllPromotion compares with the caller's time value, so it must
	 * be stored in a form that compares the same way.
	 */
	public long insertPromotion(String id, String title, String description, String image, String category, String publish_date, String thumb) {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_PROMOTIONID, id);
			initialValues.put(KEY_PROMOTIONTITLE, title);
			initialValues.put(KEY_PROMOTIONDESCRIPTION, description);
			initialValues.put(KEY_PROMOTIONIMAGE, image);
			initialValues.put(KEY_PROMOTIONCATEGORY, category);
			initialValues.put(KEY_PROMOTIONPUBLISHDATE, publish_date);
			initialValues.put(KEY_PROMOTIONTHUMB, thumb);
			return db.insert(DATABASE_PROMOTION, null, initialValues);
		}
	}
	
	/**
	 * Adds one Information row. checkInformation, getInformation and getInformationById match on
	 * its id column.
	 */
	public long insertInformation(String id, String title, String description, String image, String category, String publish_date, String thumb) {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_INFOID, id);
			initialValues.put(KEY_INFOTITLE, title);
			initialValues.put(KEY_INFODESCRIPTION, description);
			initialValues.put(KEY_INFOIMAGE, image);
			initialValues.put(KEY_INFOCATEGORY, category);
			initialValues.put(KEY_INFOPUBLISHDATE, publish_date);
			initialValues.put(KEY_INFOTHUMB, thumb);

			return db.insert(DATABASE_INFOMATION, null, initialValues);
		}
	}
	
	/**
	 * Stores seven menu images keyed by width and three menu1 images. getEventTitleAndMenuImage1
	 * later returns only one menu1 column, chosen from the screen width.
	 */
	public long insertEventInfo(String id, String title, String menu240, String menu320, String menu480, String menu600, String menu720, String menu800, String menu1080, 
							   String start_date, String end_date, String created_at, String updated_at, String status, String menu1_small_img, String menu1_mid_img, 
							   String menu1_large_img){
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_EVENTINFOID, id);
			initialValues.put(KEY_EVENTINFOTITLE, title);
			initialValues.put(KEY_EVENTINFOMU240, menu240);
			initialValues.put(KEY_EVENTINFOMU320, menu320);
			initialValues.put(KEY_EVENTINFOMU480, menu480);
			initialValues.put(KEY_EVENTINFOMU600, menu600);
			initialValues.put(KEY_EVENTINFOMU720, menu720);
			initialValues.put(KEY_EVENTINFOMU800, menu800);
			initialValues.put(KEY_EVENTINFOMU1080, menu1080);
			initialValues.put(KEY_EVENTINFOSTARTDATE, start_date);
			initialValues.put(KEY_EVENTINFOENDDATE, end_date);
			initialValues.put(KEY_EVENTINFOCREATEDAT, created_at);
			initialValues.put(KEY_EVENTINFOUPDATEDAT, updated_at);
			initialValues.put(KEY_EVENTINFOSTATUS, status);
			initialValues.put(KEY_EVENTINFO_MENU1_SMALLIMG, menu1_small_img);
			initialValues.put(KEY_EVENTINFO_MENU1_MIDIMG, menu1_mid_img);
			initialValues.put(KEY_EVENTINFO_MENU1_LARGEIMG, menu1_large_img);

			return db.insert(DATABASE_EVENTINFO, null, initialValues);
		}
	}
	
	/**
	 * Adds one Media row. shedule_date is the sort key of getAllMedia, so its stored form decides
	 * the order the list comes back in.
	 */
	public long insertMedia(String id, String title, String description_html, String description, String type,
			   				String youtube_link, String shedule_date, String created_at, String updated_at,
			   				String status, String images, String thumb) {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_MEDIAID, id);
			initialValues.put(KEY_MEDIATITLE, title);
			initialValues.put(KEY_MEDIADESCRIPTIONHTML, description_html);
			initialValues.put(KEY_MEDIADESCRIPTION, description);
			initialValues.put(KEY_MEDIATYPE, type);
			initialValues.put(KEY_MEDIAYOUTUBELINK, youtube_link);
			initialValues.put(KEY_MEDIASHEDULEDATE, shedule_date);
			initialValues.put(KEY_MEDIACREATEDAT, created_at);
			initialValues.put(KEY_MEDIAUPDATEDAT, updated_at);
			initialValues.put(KEY_MEDIASTATUS, status);		
			initialValues.put(KEY_MEDIAIMAGES, images);
			initialValues.put(KEY_MEDIATHUMB, thumb);

			return db.insert(DATABASE_MEDIA, null, initialValues);
		}
	}
	
	/**
	 * Adds one Exclusive row. The title column is what getAllExclusive_excluding2title and
	 * getAllExclusive_including2title split on.
	 */
	public long insertExclusive(String id, String title, String description_html, String description, 
								String secondary_title, String period_date, String publish_date, 
								String created_at, String updated_at, String status) {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_EXCLUSIVEID, id);
			initialValues.put(KEY_EXCLUSIVETITLE, title);
			initialValues.put(KEY_EXCLUSIVEDESCRIPTION_HTML, description_html);
			initialValues.put(KEY_EXCLUSIVEDESCRIPTION, description);
			initialValues.put(KEY_EXCLUSIVESECONDARY_TITLE, secondary_title);
			initialValues.put(KEY_EXCLUSIVEPERIOD_DATE, period_date);
			initialValues.put(KEY_EXCLUSIVEPUBLISH_DATE, publish_date);
			initialValues.put(KEY_EXCLUSIVECREATED_AT, created_at);
			initialValues.put(KEY_EXCLUSIVEUPDATED_AT, updated_at);
			initialValues.put(KEY_EXCLUSIVESTATUS, status);

			return db.insert(DATABASE_EXCLUSIVE, null, initialValues);
		}
	}
		
	/**
	 * Adds one Highlights row. publish_date is the ascending sort key of getAllHighlights.
	 */
	public long insertHighlights(String id, String title, String description_html, String description,
							  	 String secondary_title, String publish_date, String created_at, 
							  	 String updated_at, String status, String images, String thumb, 
							  	 String highlight_date) {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_HLID, id);
			initialValues.put(KEY_HLTITLE, title);
			initialValues.put(KEY_HLDESCRIPTIONHTML, description_html);
			initialValues.put(KEY_HLDESCRIPTION, description);
			initialValues.put(KEY_HLSECONDARYTITLE, secondary_title);
			initialValues.put(KEY_HLPUBLISHDATE, publish_date);
			initialValues.put(KEY_HLCREATEDAT, created_at);
			initialValues.put(KEY_HLUPDATEDAT, updated_at);
			initialValues.put(KEY_HLHIGHLIGHTDATE, highlight_date);
			initialValues.put(KEY_HLSTATUS, status);
			initialValues.put(KEY_HLIMAGES, images);
			initialValues.put(KEY_HLTHUMMB, thumb);

			return db.insert(DATABASE_HIGHLIGHTS, null, initialValues);
		}
	}
	
	/**
	 * Adds a Settings row. updateSettings changes all rows and getEventWelcomeImageAndMenuImage2
	 * reads all rows, so a second insert leaves two rows that are updated together and returned in
	 * no set order.
	 */
	public long insertSettings(String hashtag, String message, String wel_and_240_282, String wel_and_320_429,
			   String wel_and_480_724, String wel_and_600_929, String wel_and_720_1167, String wel_and_800_1154,
			   String wel_and_1080_1751, String menu_and_240_282, String menu_and_320_429, String menu_and_480_724,
			   String menu_and_600_929, String menu_and_720_1167, String menu_and_800_1154, String menu_and_1080_1751,
			   String menu2_small_img, String menu2_mid_img, String menu2_large_img) {
		synchronized(Lock) {
			
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_STHASHTAG, hashtag);
			initialValues.put(KEY_STMESSAGE, message);
			initialValues.put(KEY_STWEL240, wel_and_240_282);
			initialValues.put(KEY_STWEL320, wel_and_320_429);
			initialValues.put(KEY_STWEL480, wel_and_480_724);
			initialValues.put(KEY_STWEL600, wel_and_600_929);
			initialValues.put(KEY_STWEL720, wel_and_720_1167);
			initialValues.put(KEY_STWEL800, wel_and_800_1154);
			initialValues.put(KEY_STWEL1080, wel_and_1080_1751);
			initialValues.put(KEY_STMD240, menu_and_240_282);
			initialValues.put(KEY_STMD320, menu_and_320_429);
			initialValues.put(KEY_STMD480, menu_and_480_724);
			initialValues.put(KEY_STMD600, menu_and_600_929);
			initialValues.put(KEY_STMD720, menu_and_720_1167);
			initialValues.put(KEY_STMD800, menu_and_800_1154);
			initialValues.put(KEY_STMD1080, menu_and_1080_1751);
			initialValues.put(KEY_ST_MENU2_SMALLIMG, menu2_small_img);
			initialValues.put(KEY_ST_MENU2_MIDIMG, menu2_mid_img);
			initialValues.put(KEY_ST_MENU2_LARGEIMG, menu2_large_img);			

			return db.insert(DATABASE_SETTINGS, null, initialValues);
		}
	}
	
	/**
	 * The id is written into the filter without quotes, so it must be numeric text: "12" gives
	 * voting_contest_id=12. Returns true when at least one row was removed.
	 */
	public boolean deleteVotingContest(String id){
		synchronized(Lock) {
			return db.delete(DATABASE_VOTINGCONTEST, KEY_VC_ID+"="+id, null) > 0;
		}
	}
	
	/**
	 * Removes the nominee by its unquoted id. Only the Nominee row is deleted here; the contest it
	 * belongs to is left in place.
	 */
	public boolean deleteNominee(String id){
		synchronized(Lock) {
			return db.delete(DATABASE_NOMINEE, KEY_N_ID+"="+id, null) > 0;
		}
	}
	
	/**
	 * Map and MapData both key on the same "id" column name, yet deleteMap removes only from Map.
	 */
	public boolean deleteMap(String id){
		synchronized(Lock) {
			return db.delete(DATABASE_MAP, KEY_SMID+"="+id, null) > 0;
		}
	}
	
	public boolean deleteMapData(String id){
		synchronized(Lock) {
			return db.delete(DATABASE_MAPDATA, KEY_SMID+"="+id, null) > 0;
		}
	}
	
	/**
	 * Both the post id and the point id must match, and both go into the filter without quotes.
	 */
	public boolean deletePostToPoint(String post_id, String point_id){
		synchronized(Lock) {
			return db.delete(DATABASE_POSTTOPOINT, KEY_SPPOSTID+"="+post_id+" AND "+KEY_SPPOINTID+"="+point_id, null) > 0;
		}
	}
	
	/**
	 * Removes every pairing of this point with any post, and returns true when at least one
	 * pairing existed.
	 */
	public boolean deletePostToPointForPoint(String point_id){
		synchronized(Lock) {
			return db.delete(DATABASE_POSTTOPOINT, KEY_SPPOINTID+"="+point_id, null) > 0;
		}
	}
	
	/**
	 * Matches branch_id without quotes, unlike getBranch and updateBranch, which compare it as
	 * quoted text.
	 */
	public boolean deleteBranch(String id){
		synchronized(Lock) {
			return db.delete(DATABASE_BRANCH, KEY_SBRANCHID+"="+id, null) > 0;
		}
	}
	
	/**
	 * Matches only the stored direction, from then to. getConnector also finds the reversed pair.
	 * Both values go into the filter without quotes.
	 */
	public boolean deleteConnector(String from, String to){
		synchronized(Lock) {
			return db.delete(DATABASE_CONNECTOR, '`'+KEY_SCFROM+"`="+from+" AND `"+KEY_SCTO+"`="+to, null) > 0;
		}
	}
	
	/**
	 * Delete a store entry
	 */
	public boolean deleteStore(String id){
		// Here the id is quoted, so it is compared as text and non-numeric ids also match.
		synchronized(Lock) {
			return db.delete(DATABASE_STORE, KEY_SDID + "='"+id+"'", null) > 0;
		}
	}
	
	public boolean deleteEvents(String id){
		synchronized(Lock) {
			return db.delete(DATABASE_EVENTS, KEY_EVENTSID + "="+id, null) > 0;
		}
	}
	
	public boolean deletePromotion(String id){
		synchronized(Lock) {
			return db.delete(DATABASE_PROMOTION, KEY_PROMOTIONID + "="+id, null) > 0;
		}
	}
	
	// Deletes every message whose id is not in the given comma-separated list
	public boolean deleteMessages(String exclude) {
		synchronized(Lock) {
			// The list is placed inside IN as given: "3,7,9" keeps rows 3, 7 and 9 and deletes all
			// the others. SQLite accepts an empty list, so an empty string would delete every
			// message.
			return db.delete("Message", "NOT( id IN ("+exclude+") )", null) > 0;
		}
	}
	
	public boolean deleteInformation(String id){
		synchronized(Lock) {
			return db.delete(DATABASE_INFOMATION, KEY_INFOID + "="+id, null) > 0;
		}
	}
	
	public boolean deleteEventInfo(String id){
		synchronized(Lock) {
			return db.delete(DATABASE_EVENTINFO, KEY_EVENTINFOID + "="+id, null) > 0;
		}
	}
	
	public boolean deleteMedia(String id){
		synchronized(Lock) {
			return db.delete(DATABASE_MEDIA, KEY_MEDIAID + "="+id, null) > 0;
		}
	}
	
	public boolean deleteExclusive(String id){
		synchronized(Lock) {
			return db.delete(DATABASE_EXCLUSIVE, KEY_EXCLUSIVEID + "="+id, null) > 0;
		}
	}
	
	public boolean deleteHighlights(String id){
		synchronized(Lock) {
			return db.delete(DATABASE_HIGHLIGHTS, KEY_HLID + "="+id, null) > 0;
		}
	}
	
	/**
	 * Clears EventInfo, Media, Exclusive, Highlights and Settings, and leaves every other table as
	 * it is. A null filter makes each delete remove all rows of that table.
	 */
	public void emptyTables(){
		synchronized(Lock) {
			db.delete(DATABASE_EVENTINFO, null, null);
			db.delete(DATABASE_MEDIA, null, null);
			db.delete(DATABASE_EXCLUSIVE, null, null);
			db.delete(DATABASE_HIGHLIGHTS, null, null);
			db.delete(DATABASE_SETTINGS, null, null);
		}
	}
	
	/**
	 * Update a carparkrate entry
	 */
	public boolean updateCarparkRate(int id, String carpark, String category,
			String create_date, String summary, String weekdayrate1, String weekdayrate2,
			String saturdayrate, String sundayrate) throws SQLiteException{
		// Rewrites every column except id. A false result means no row has that id;
		// insertCarparkRate is the call that adds one.
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("create_date", create_date);
			initialValues.put("carpark", carpark);
			initialValues.put("category", category);
			initialValues.put("summary", summary);
			initialValues.put("weekdayrate1", weekdayrate1);
			initialValues.put("weekdayrate2", weekdayrate2);
			initialValues.put("saturdayrate", saturdayrate);
			initialValues.put("sundayrate", sundayrate);

			return db.update("CarparkRate", initialValues, "id=" + id, null) > 0;
		}
	}
	
	/**
	 * Returns false when no Permalink row has this id, in which case insertPermalink adds it.
	 */
	public boolean updatePermalink(int post_id, String permalink) throws SQLiteException {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("permalink", permalink);

			return db.update("Permalink", initialValues, "id=" + post_id, null) > 0;
		}
	}
	
	/**
	 * date_received is the sort key of getAllMessageShown and getAllMessageMap, newest first.
	 */
	public boolean updateMessageReceivedDate(int id, long timestamp) throws SQLiteException {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("date_received", timestamp);

			return db.update("Message", initialValues, "id=" + id, null) > 0;
		}
	}
	
	/**
	 * shown=1 moves the message into getAllMessageShown and into the unread count. shown=0 puts a
	 * map-type message back into getAllMessageMap.
	 */
	public boolean updateMessageShown(int id, int shown) throws SQLiteException {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("shown", shown);

			return db.update("Message", initialValues, "id=" + id, null) > 0;
		}
	}
	
	/**
	 * Resets shown on every message of type 'map', so each of them is returned again by
	 * getAllMessageMap. Returns false when there are no map messages.
	 */
	public boolean clearMapMessageShown() throws SQLiteException {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("shown", 0);
			
			return db.update("Message", initialValues, "type='map'", null) > 0;
		}		
	}
	
	/**
	 * read=0 together with shown=1 is what getUnreadMessageCount counts.
	 */
	public boolean updateMessageRead(int id, int read) throws SQLiteException {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("read", read);

			return db.update("Message", initialValues, "id=" + id, null) > 0;
		}
	}
	
	/**
	 * Sets read=1 on every message, which brings getUnreadMessageCount to zero.
	 */
	public boolean markMessagesRead() throws SQLiteException {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("read", 1);

			return db.update("Message", initialValues, null, null) > 0;
		}
	}
	
	/**
	 * Rewrites the content fields only. shown, read and date_received are kept, so a message
	 * already seen stays seen.
	 */
	public boolean updateMessage(int id, int content_id, int point_id, String push_message, String message,
								 String push_title, String content_type, String type) throws SQLiteException {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("content_id", content_id);
			initialValues.put("point_id", point_id);
			initialValues.put("push_message", push_message);
			initialValues.put("message", message);
			initialValues.put("push_title", push_title);
			initialValues.put("content_type", content_type);
			initialValues.put("type", type);

			return db.update("Message", initialValues, "id=" + id, null) > 0;
		}
	}
	
	/**
	 * Replaces json in every row of the table and never inserts. With no row present, nothing is
	 * stored and the method returns false.
	 */
	public boolean updateFacebook(String json) throws SQLiteException {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("json", json);

			return db.update("Facebook", initialValues, null, null) > 0;
		}
	}
	
	/**
	 * Upsert by post id: it first checks whether a row with this post_id exists, then updates that
	 * row's json or inserts a new row.
	 */
	public boolean updateFacebookComment(String post_id, String json) throws SQLiteException {
		synchronized(Lock) {
			Cursor mCursor = db.query("FB", new String[] {
				      "post_id" }, "post_id='" + post_id + "'", null,
				      null, null, null);
			
			// Only whether a row exists matters, so the cursor is closed before either write.
			if (mCursor.moveToFirst()) {
				mCursor.close();				
				ContentValues initialValues = new ContentValues();
				initialValues.put("json", json);
				return db.update("FB", initialValues, "post_id='" + post_id+"'", null) > 0;
			} else {
				mCursor.close();
				ContentValues initialValues = new ContentValues();
				initialValues.put("post_id", post_id);			
				initialValues.put("json", json);			
				// insert returns -1 on failure, which gives false. Any new row id gives true.
				return db.insert("FB", null, initialValues) > 0;
			}
		}
	}
	
	/**
	 * Takes point before connected_to, the reverse of insertMap. The id is matched as quoted text.
	 */
	public boolean updateMap(String id, String point, String connected_to, String branch_ids) throws SQLiteException {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_SPPOINT, point);
			initialValues.put(KEY_SPCONNECTEDTO, connected_to);
			initialValues.put(KEY_SPBRANCHE_IDS, branch_ids);

			return db.update(DATABASE_MAP, initialValues, KEY_SMID + "='" + id+"'", null) > 0;
		}
	}
	
	/**
	 * Matches the id as quoted text, while deleteVotingContest and checkVotingContest put it in
	 * unquoted. Every column except the id is rewritten.
	 */
	public boolean updateVotingContest(String id, String nav_tab_title, String section_title, String content,
			   						   String voting_instruction, String left_button, String left_content,
			   						   String right_button, String right_content, String start_date, String end_date,
			   						   String event_id) throws SQLiteException {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();			
			initialValues.put(KEY_VC_NAV_TITLE, nav_tab_title);
			initialValues.put(KEY_VC_SECTION_TITLE, section_title);
			initialValues.put(KEY_VC_CONTENT, content);
			initialValues.put(KEY_VC_VOTING_INSTRUCTION, voting_instruction);
			initialValues.put(KEY_VC_LEFT_BUTTON, left_button);
			initialValues.put(KEY_VC_LEFT_CONTENT, left_content);
			initialValues.put(KEY_VC_RIGHT_BUTTON, right_button);
			initialValues.put(KEY_VC_RIGHT_CONTENT, right_content);
			initialValues.put(KEY_VC_START_DATE, start_date);
			initialValues.put(KEY_VC_END_DATE, end_date);
			initialValues.put(KEY_VC_EVENT_ID, event_id);

			return db.update(DATABASE_VOTINGCONTEST, initialValues, KEY_VC_ID + "='" + id+"'", null) > 0;
		}
	}
	
	/**
	 * Rewrites all nominee fields, including the contest link, for the nominee id matched as text.
	 */
	public boolean updateNominee(String id, String voting_contest_id, String nominee_name, String photo, 
			   					 String voting_count, String voting_time) throws SQLiteException {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();			
			initialValues.put(KEY_N_VOTING_CONTEST_ID, voting_contest_id);
			initialValues.put(KEY_N_NOMINEE_NAME, nominee_name);
			initialValues.put(KEY_N_PHOTO, photo);
			initialValues.put(KEY_N_VOTING_COUNT, voting_count);
			initialValues.put(KEY_N_VOTING_TIME, voting_time);

			return db.update(DATABASE_NOMINEE, initialValues, KEY_N_ID + "='" + id+"'", null) > 0;
		}
	}
	
	/**
	 * Changes only the vote count and time, leaving the name, photo and contest link as they were.
	 */
	public boolean updateNomineeVote(String id, String voting_count, String voting_time) throws SQLiteException {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();			
			initialValues.put(KEY_N_VOTING_COUNT, voting_count);
			initialValues.put(KEY_N_VOTING_TIME, voting_time);			

			return db.update(DATABASE_NOMINEE, initialValues, KEY_N_ID + "='" + id+"'", null) > 0;
		}
	}

	/**
	 * Takes map_center before spt, the reverse of insertMapData.
	 */
	public boolean updateMapData(String id, String map_center, String spt) throws SQLiteException {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();			
			initialValues.put(KEY_SMAPCENTER, map_center);
			initialValues.put(KEY_SMSPT, spt);

			return db.update(DATABASE_MAPDATA, initialValues, KEY_SMID + "='" + id+"'", null) > 0;
		}
	}
	
	/**
	 * Writes back the same two values it matches on, so no data changes. The result only tells
	 * whether that pair exists.
	 */
	public boolean updatePostToPoint(String post_id, String point_id) throws SQLiteException {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();			
			initialValues.put(KEY_SPPOSTID, post_id);
			initialValues.put(KEY_SPPOINTID, point_id);

			return db.update(DATABASE_POSTTOPOINT, initialValues, KEY_SPPOSTID + "='" + post_id+"' AND "+KEY_SPPOINTID+"='" + point_id+"'", null) > 0;
		}
	}

	/**
	 * Takes where before title, the reverse of insertBranch. The branch id only identifies the row
	 * and is not rewritten.
	 */
	public boolean updateBranch(String branch_id, String post_id, String where, String title) throws SQLiteException {
		synchronized(Lock) {			
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_SBPOSTID, post_id);
			initialValues.put('`'+KEY_SBWHERE+'`', where);
			initialValues.put(KEY_SBTITLE, title);

			return db.update(DATABASE_BRANCH, initialValues, KEY_SBRANCHID+"='" + branch_id +"'", null) > 0;
		}
	}

	/**
	 * from and to only identify the row; the two descriptions and the type are the values that
	 * change.
	 */
	public boolean updateConnector(String from, String to, String description1, String description2, String type) throws SQLiteException {
		synchronized(Lock) {			
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_SCDESCRIPTION1, description1);
			initialValues.put(KEY_SCDESCRIPTION2, description2);
			initialValues.put(KEY_SCTYPE, type);

			return db.update(DATABASE_CONNECTOR, initialValues, "`"+KEY_SCFROM+"`='" + from +"' AND `"+KEY_SCTO+"`='" + to +"'", null) > 0;
		}
	}

	/**
	 * Update store entries
	 */
	public boolean updateStore(String id, String title, String description, String image, String category, String sub_category) throws SQLiteException {
		// The id is written back with the same value it is matched on, so the row keeps its key.
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_SDID, id);
			initialValues.put(KEY_SDTITLE, title);
			initialValues.put(KEY_SDDESCRIPTION, description);
			initialValues.put(KEY_SDIMAGE, image);			
			initialValues.put(KEY_SDCATEGORY, category);			
			initialValues.put(KEY_SDSUBCATEGORY, sub_category);			

			return db.update(DATABASE_STORE, initialValues, KEY_SDID + "='" + id +"'", null) > 0;
		}
	}
	
	/**
	 * Same pattern as updateStore: the id is rewritten with its own value, and the match uses
	 * quoted text.
	 */
	public boolean updateEvents(String id, String title, String description, String image, String category, String sub_category, String timestamp, String publish_month, String thumb){
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_EVENTSID, id);
			initialValues.put(KEY_EVENTSTITLE, title);
			initialValues.put(KEY_EVENTSDESCRIPTION, description);
			initialValues.put(KEY_EVENTSIMAGE, image);
			initialValues.put(KEY_EVENTSCATEGORY, category);			
			initialValues.put(KEY_EVENTSSUBCATEGORY, sub_category);			
			initialValues.put(KEY_EVENTSTIMESTAMP, timestamp);			
			initialValues.put(KEY_EVENTSPUBLISHMONTH, publish_month);
			initialValues.put(KEY_EVENTSTHUMB, thumb);

			return db.update(DATABASE_EVENTS, initialValues, KEY_EVENTSID + "='" + id +"'", null) > 0;
		}
	}

	/**
	 * Rewrites all Promotion columns for the quoted id, and returns false when no row has that id.
	 */
	public boolean updatePromotion(String id, String title, String description, String image, String category, String publish_date, String thumb){
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_PROMOTIONID, id);
			initialValues.put(KEY_PROMOTIONTITLE, title);
			initialValues.put(KEY_PROMOTIONDESCRIPTION, description);
			initialValues.put(KEY_PROMOTIONIMAGE, image);
			initialValues.put(KEY_PROMOTIONCATEGORY, category);			
			initialValues.put(KEY_PROMOTIONPUBLISHDATE, publish_date);			
			initialValues.put(KEY_PROMOTIONTHUMB, thumb);

			return db.update(DATABASE_PROMOTION, initialValues, KEY_PROMOTIONID + "='" + id +"'", null) > 0;
		}
	}
	
	/**
	 * Rewrites all Information columns for the quoted id, and returns false when no row has that
	 * id.
	 */
	public boolean updateInformation(String id, String title, String description, String image, String category, String publish_date, String thumb){
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_INFOID, id);
			initialValues.put(KEY_INFOTITLE, title);
			initialValues.put(KEY_INFODESCRIPTION, description);
			initialValues.put(KEY_INFOIMAGE, image);
			initialValues.put(KEY_INFOCATEGORY, category);			
			initialValues.put(KEY_INFOPUBLISHDATE, publish_date);			
			initialValues.put(KEY_INFOTHUMB, thumb);

			return db.update(DATABASE_INFOMATION, initialValues, KEY_INFOID + "='" + id +"'", null) > 0;
		}
	}
	
	/**
	 * Rewrites all seventeen EventInfo columns for the quoted id, and returns false when no row
	 * has that id.
	 */
	public boolean updateEventInfo(String id, String title, String menu240, String menu320, String menu480, String menu600, String menu720, String menu800, String menu1080, 
			   					   String start_date, String end_date, String created_at, String updated_at, String status, String menu1_small_img, String menu1_mid_img, 
			   					   String menu1_large_img){
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_EVENTINFOID, id);
			initialValues.put(KEY_EVENTINFOTITLE, title);
			initialValues.put(KEY_EVENTINFOMU240, menu240);
			initialValues.put(KEY_EVENTINFOMU320, menu320);
			initialValues.put(KEY_EVENTINFOMU480, menu480);
			initialValues.put(KEY_EVENTINFOMU600, menu600);			
			initialValues.put(KEY_EVENTINFOMU720, menu720);			
			initialValues.put(KEY_EVENTINFOMU800, menu800);
			initialValues.put(KEY_EVENTINFOMU1080, menu1080);
			initialValues.put(KEY_EVENTINFOSTARTDATE, start_date);			
			initialValues.put(KEY_EVENTINFOENDDATE, end_date);			
			initialValues.put(KEY_EVENTINFOCREATEDAT, created_at);	
			initialValues.put(KEY_EVENTINFOUPDATEDAT, updated_at);	
			initialValues.put(KEY_EVENTINFOSTATUS, status);		
			initialValues.put(KEY_EVENTINFO_MENU1_SMALLIMG, menu1_small_img);
			initialValues.put(KEY_EVENTINFO_MENU1_MIDIMG, menu1_mid_img);
			initialValues.put(KEY_EVENTINFO_MENU1_LARGEIMG, menu1_large_img);
			
			return db.update(DATABASE_EVENTINFO, initialValues, KEY_EVENTINFOID + "='" + id +"'", null) > 0;
		}
	}
	
	/**
	 * Rewrites all Media columns for the quoted id, and returns false when no row has that id.
	 */
	public boolean updateMedia(String id, String title, String description_html, String description, String type,
							   String youtube_link, String shedule_date, String created_at, String updated_at,
							   String status, String images, String thumb){
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_MEDIAID, id);
			initialValues.put(KEY_MEDIATITLE, title);
			initialValues.put(KEY_MEDIADESCRIPTIONHTML, description_html);
			initialValues.put(KEY_MEDIADESCRIPTION, description);
			initialValues.put(KEY_MEDIATYPE, type);
			initialValues.put(KEY_MEDIAYOUTUBELINK, youtube_link);			
			initialValues.put(KEY_MEDIASHEDULEDATE, shedule_date);			
			initialValues.put(KEY_MEDIACREATEDAT, created_at);	
			initialValues.put(KEY_MEDIAUPDATEDAT, updated_at);	
			initialValues.put(KEY_MEDIASTATUS, status);			
			initialValues.put(KEY_MEDIAIMAGES, images);
			initialValues.put(KEY_MEDIATHUMB, thumb);
			
			return db.update(DATABASE_MEDIA, initialValues, KEY_MEDIAID + "='" + id +"'", null) > 0;
		}
	}
	
	/**
	 * Rewrites all Exclusive columns for the quoted id, and returns false when no row has that id.
	 */
	public boolean updateExclusive(String id, String title, String description_html, String description, 
								   String secondary_title, String period_date, String publish_date, 
							  	   String created_at, String updated_at, String status){
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_EXCLUSIVEID, id);
			initialValues.put(KEY_EXCLUSIVETITLE, title);
			initialValues.put(KEY_EXCLUSIVEDESCRIPTION_HTML, description_html);
			initialValues.put(KEY_EXCLUSIVEDESCRIPTION, description);
			initialValues.put(KEY_EXCLUSIVESECONDARY_TITLE, secondary_title);
			initialValues.put(KEY_EXCLUSIVEPERIOD_DATE, period_date);			
			initialValues.put(KEY_EXCLUSIVEPUBLISH_DATE, publish_date);			
			initialValues.put(KEY_EXCLUSIVECREATED_AT, created_at);	
			initialValues.put(KEY_EXCLUSIVEUPDATED_AT, updated_at);	
			initialValues.put(KEY_EXCLUSIVESTATUS, status);			
			
			return db.update(DATABASE_EXCLUSIVE, initialValues, KEY_EXCLUSIVEID + "='" + id +"'", null) > 0;
		}
	}
	
	/**
	 * Rewrites all Highlights columns for the quoted id, and returns false when no row has that
	 * id.
	 */
	public boolean updateHighlights(String id, String title, String description_html, String description,
								    String secondary_title, String publish_date, String created_at, 
								  	String updated_at, String status, String images, String thumb, 
								  	String highlight_date) {
		synchronized(Lock) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_HLID, id);
			initialValues.put(KEY_HLTITLE, title);
			initialValues.put(KEY_HLDESCRIPTIONHTML, description_html);
			initialValues.put(KEY_HLDESCRIPTION, description);
			initialValues.put(KEY_HLSECONDARYTITLE, secondary_title);
			initialValues.put(KEY_HLPUBLISHDATE, publish_date);			
			initialValues.put(KEY_HLCREATEDAT, created_at);	
			initialValues.put(KEY_HLUPDATEDAT, updated_at);				
			initialValues.put(KEY_HLHIGHLIGHTDATE, highlight_date);				
			initialValues.put(KEY_HLSTATUS, status);			
			initialValues.put(KEY_HLIMAGES, images);
			initialValues.put(KEY_HLTHUMMB, thumb);
			
			return db.update(DATABASE_HIGHLIGHTS, initialValues, KEY_HLID + "='" + id +"'", null) > 0;
		}
	}
	
	/**
	 * Has no filter, so every Settings row gets these values. It returns false on an empty table,
	 * and insertSettings then has to add the row.
	 */
	public boolean updateSettings(String hashtag, String message, String wel_and_240_282, String wel_and_320_429,
								  String wel_and_480_724, String wel_and_600_929, String wel_and_720_1167, String wel_and_800_1154,
								  String wel_and_1080_1751, String menu_and_240_282, String menu_and_320_429, String menu_and_480_724,
								  String menu_and_600_929, String menu_and_720_1167, String menu_and_800_1154, String menu_and_1080_1751,
								  String menu2_small_img, String menu2_mid_img, String menu2_large_img) {
		synchronized(Lock) {
			
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_STHASHTAG, hashtag);
			initialValues.put(KEY_STMESSAGE, message);
			initialValues.put(KEY_STWEL240, wel_and_240_282);
			initialValues.put(KEY_STWEL320, wel_and_320_429);
			initialValues.put(KEY_STWEL480, wel_and_480_724);
			initialValues.put(KEY_STWEL600, wel_and_600_929);
			initialValues.put(KEY_STWEL720, wel_and_720_1167);
			initialValues.put(KEY_STWEL800, wel_and_800_1154);
			initialValues.put(KEY_STWEL1080, wel_and_1080_1751);
			initialValues.put(KEY_STMD240, menu_and_240_282);
			initialValues.put(KEY_STMD320, menu_and_320_429);
			initialValues.put(KEY_STMD480, menu_and_480_724);
			initialValues.put(KEY_STMD600, menu_and_600_929);
			initialValues.put(KEY_STMD720, menu_and_720_1167);
			initialValues.put(KEY_STMD800, menu_and_800_1154);
			initialValues.put(KEY_STMD1080, menu_and_1080_1751);
			initialValues.put(KEY_ST_MENU2_SMALLIMG, menu2_small_img);
			initialValues.put(KEY_ST_MENU2_MIDIMG, menu2_mid_img);
			initialValues.put(KEY_ST_MENU2_LARGEIMG, menu2_large_img);
			
			return db.update(DATABASE_SETTINGS, initialValues, null, null) > 0;
		}		
	}
	
	/**
	 * Existence test: the cursor holds only the id column and has zero rows when nothing matches,
	 * and the caller closes it. infoId goes in unquoted, so it must be numeric text.
	 */
	public Cursor checkEventInfo(String infoId){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_EVENTINFO, new String[] {
					KEY_EVENTINFOID }, KEY_EVENTINFOID + "=" + infoId, null,
					null, null, null);
			// moveToFirst returns false on an empty result, so callers must check the row count
			// before reading any column.
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Existence test on Map with the id unquoted. getMap and updateMap compare the same id as
	 * quoted text.
	 */
	public Cursor checkMap(String mapId){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_MAP, new String[] {
					KEY_SMID }, KEY_SMID + "=" + mapId, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Existence test on MapData, unquoted. A zero-row cursor means insertMapData should be used
	 * rather than updateMapData.
	 */
	public Cursor checkMapData(String mapDataId){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_MAPDATA, new String[] {
					KEY_SMID }, KEY_SMID + "=" + mapDataId, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Both ids must match for a row to be returned. The cursor carries both columns, so its count
	 * shows whether the pair is already stored.
	 */
	public Cursor checkPostToPoint(String post_id, String point_id){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_POSTTOPOINT, new String[] {
					KEY_SPPOSTID, KEY_SPPOINTID }, KEY_SPPOSTID + "=" + post_id + " AND "+KEY_SPPOINTID+"=" + point_id, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Existence test on Branch by branch_id, which is written into the filter unquoted.
	 */
	public Cursor checkBranch(String branch_id){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_BRANCH, new String[] {
					KEY_SBRANCHID }, KEY_SBRANCHID + "=" + branch_id, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}

	/**
	 * Looks only in the stored direction. The backticks in the projection are needed because from
	 * and to are SQL keywords.
	 */
	public Cursor checkConnector(String from, String to){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_CONNECTOR, new String[] {
					'`'+KEY_SCFROM+'`', '`'+KEY_SCTO+'`' }, '`'+KEY_SCFROM + "`=" + from + " AND `"+KEY_SCTO+"`=" + to, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Returns every contest with all twelve columns in no set order; getCurrentVotingContest reads
	 * this same projection.
	 */
	public Cursor getAllVotingContest(){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_VOTINGCONTEST, new String[] {
					KEY_VC_ID, KEY_VC_NAV_TITLE, KEY_VC_SECTION_TITLE, KEY_VC_CONTENT,
					KEY_VC_VOTING_INSTRUCTION, KEY_VC_LEFT_BUTTON, KEY_VC_LEFT_CONTENT,
					KEY_VC_RIGHT_BUTTON, KEY_VC_RIGHT_CONTENT, KEY_VC_START_DATE, KEY_VC_END_DATE,
					KEY_VC_EVENT_ID }, null, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Returns all nominees of all contests; getNomineeByContest limits them to one contest and
	 * sorts by name.
	 */
	public Cursor getAllNominee() {
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_NOMINEE, new String[] {
					KEY_N_ID, KEY_N_NOMINEE_NAME, KEY_N_PHOTO, KEY_N_VOTING_COUNT,
					KEY_N_VOTING_TIME, KEY_N_VOTING_CONTEST_ID}, null, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Messages already shown, newest date_received first. The seven columns exclude message, which
	 * getAllMessageMap adds.
	 */
	public Cursor getAllMessageShown(){
		synchronized(Lock) {
			Cursor mCursor = db.query("Message", new String[] {
					"id", "content_id", "content_type", "push_message", 
					"push_title", "date_received",
					"point_id" }, "shown=1", null,
					null, null, "date_received desc");
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * shown is null catches rows from insertMessage, which never sets shown. Only type 'map' rows
	 * are returned, newest first, with the message text as the eighth column.
	 */
	public Cursor getAllMessageMap() {
		synchronized(Lock) {
			Cursor mCursor = db.query("Message", new String[] {
					"id", "content_id", "content_type", "push_message", 
					"push_title", "date_received",
					"point_id", "message" }, "(shown=0 OR shown is null) AND type='map'", null,
					null, null, "date_received desc");
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}		
	}

	/**
	 * Every Map row with its point, connected_to and branch_ids, in no set order.
	 */
	public Cursor getAllMap(){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_MAP, new String[] {
					KEY_SMID, KEY_SPPOINT, KEY_SPCONNECTEDTO, KEY_SPBRANCHE_IDS }, null, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Same table as getAllMap but only the id and point columns.
	 */
	public Cursor getAllMapMessage(){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_MAP, new String[] {
					KEY_SMID, KEY_SPPOINT }, null, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}

	/**
	 * Every MapData row with its map_center and spt.
	 */
	public Cursor getAllMapData(){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_MAPDATA, new String[] {
					KEY_SMID, KEY_SMAPCENTER, KEY_SMSPT }, null, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Every post-point pair in PostToPoint.
	 */
	public Cursor getAllPostToPoint(){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_POSTTOPOINT, new String[] {
					KEY_SPPOSTID, KEY_SPPOINTID }, null, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Column order is branch_id, post_id, title, where, while getBranch returns title before
	 * post_id, so index-based readers must follow each method's own order.
	 */
	public Cursor getAllBranch(){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_BRANCH, new String[] {
					KEY_SBRANCHID, KEY_SBPOSTID, KEY_SBTITLE, '`'+KEY_SBWHERE+'`' }, null, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Every connector with both ends and its descriptions and type.
	 */
	public Cursor getAllConnector(){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_CONNECTOR, new String[] {
					'`'+KEY_SCFROM+'`', '`'+KEY_SCTO+'`', KEY_SCDESCRIPTION1, KEY_SCDESCRIPTION2, KEY_SCTYPE }, null, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	//Get event by id
	public Cursor getEventById(String eventId){
		// Reads EventInfo, not the Events table that getEvent reads. The id goes into the filter
		// without quotes.
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_EVENTINFO, new String[] {
							KEY_EVENTINFOID, KEY_EVENTINFOTITLE, KEY_EVENTINFOMU240,
							KEY_EVENTINFOMU320, KEY_EVENTINFOMU480, KEY_EVENTINFOMU600,
							KEY_EVENTINFOMU720, KEY_EVENTINFOMU800, KEY_EVENTINFOMU1080,
							KEY_EVENTINFOSTARTDATE, KEY_EVENTINFOENDDATE, KEY_EVENTINFOCREATEDAT,
							KEY_EVENTINFOUPDATEDAT, KEY_EVENTINFOSTATUS, KEY_EVENTINFO_MENU1_SMALLIMG,
							KEY_EVENTINFO_MENU1_MIDIMG, KEY_EVENTINFO_MENU1_LARGEIMG },
							KEY_EVENTINFOID + "=" + eventId, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}		
	}
	
	/**
	 * All seventeen EventInfo columns for every row, in the same order as getEventById.
	 */
	public Cursor getAllEventInfo() {
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_EVENTINFO, new String[] {
							KEY_EVENTINFOID, KEY_EVENTINFOTITLE, KEY_EVENTINFOMU240,
							KEY_EVENTINFOMU320, KEY_EVENTINFOMU480, KEY_EVENTINFOMU600,
							KEY_EVENTINFOMU720, KEY_EVENTINFOMU800, KEY_EVENTINFOMU1080,
							KEY_EVENTINFOSTARTDATE, KEY_EVENTINFOENDDATE, KEY_EVENTINFOCREATEDAT,
							KEY_EVENTINFOUPDATEDAT, KEY_EVENTINFOSTATUS, KEY_EVENTINFO_MENU1_SMALLIMG,
							KEY_EVENTINFO_MENU1_MIDIMG, KEY_EVENTINFO_MENU1_LARGEIMG },
							null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}	
	
	/**
	 * Returns the title and one menu1 image column for every EventInfo row, with the column picked
	 * from the screen width. For example, width 600 falls in 480 to 639 and selects
	 * menu_and_420_128.
	 */
	public Cursor getEventTitleAndMenuImage1(int width) {
		synchronized(Lock) {
			String imagesize;
			// Widths below 320 take the last branch and also get the small image, so only 480 to
			// 639 selects mid and 640 or more selects large.
			if (width >= 320 && width < 480) {
				// use small image
				imagesize = KEY_EVENTINFO_MENU1_SMALLIMG;
			} else if (width >= 480 && width < 640) {
				// use mid image
				imagesize = KEY_EVENTINFO_MENU1_MIDIMG;
			} else if (width >= 640) {
				// large image
				imagesize = KEY_EVENTINFO_MENU1_LARGEIMG;
			} else {
				// use small image
				imagesize = KEY_EVENTINFO_MENU1_SMALLIMG;
			}
			Cursor mCursor =
					db.query(DATABASE_EVENTINFO, new String[] {
							KEY_EVENTINFOTITLE, imagesize},
							null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Existence test on Media, unquoted. getMedia and updateMedia match the same id as quoted
	 * text.
	 */
	public Cursor checkMedia(String mediaId){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_MEDIA, new String[] {
					KEY_MEDIAID }, KEY_MEDIAID + "=" + mediaId, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}		
	}
	
	/**
	 * All Media rows, ordered by shedule_date descending as the stored values compare.
	 */
	public Cursor getAllMedia() {
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_MEDIA, new String[] {
							KEY_MEDIAID, KEY_MEDIATITLE, KEY_MEDIADESCRIPTIONHTML,
							KEY_MEDIADESCRIPTION, KEY_MEDIATYPE, KEY_MEDIAYOUTUBELINK,
							KEY_MEDIASHEDULEDATE, KEY_MEDIACREATEDAT, KEY_MEDIAUPDATEDAT,
							KEY_MEDIASTATUS, KEY_MEDIAIMAGES, KEY_MEDIATHUMB},
							null, null, null, null, KEY_MEDIASHEDULEDATE + " DESC");
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Full Media row for one id, matched as quoted text.
	 */
	public Cursor getMedia(String mediaId) {
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_MEDIA, new String[] {
							KEY_MEDIAID, KEY_MEDIATITLE, KEY_MEDIADESCRIPTIONHTML,
							KEY_MEDIADESCRIPTION, KEY_MEDIATYPE, KEY_MEDIAYOUTUBELINK,
							KEY_MEDIASHEDULEDATE, KEY_MEDIACREATEDAT, KEY_MEDIAUPDATEDAT,
							KEY_MEDIASTATUS, KEY_MEDIAIMAGES, KEY_MEDIATHUMB},
						    KEY_MEDIAID + "='" + mediaId+"'", null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}		
	}
	
	/**
	 * Existence test on Exclusive with the id unquoted, unlike getExclusive.
	 */
	public Cursor checkExclusive(String exclusiveId){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_EXCLUSIVE, new String[] {
					KEY_EXCLUSIVEID }, KEY_EXCLUSIVEID + "=" + exclusiveId, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}		
	}
	
	/**
	 * Every Exclusive row with its ten columns, in no set order.
	 */
	public Cursor getAllExclusive() {
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_EXCLUSIVE, new String[] {
							KEY_EXCLUSIVEID, KEY_EXCLUSIVETITLE, KEY_EXCLUSIVEDESCRIPTION_HTML,
							KEY_EXCLUSIVEDESCRIPTION, KEY_EXCLUSIVESECONDARY_TITLE, KEY_EXCLUSIVEPERIOD_DATE,
							KEY_EXCLUSIVEPUBLISH_DATE, KEY_EXCLUSIVECREATED_AT, KEY_EXCLUSIVEUPDATED_AT,
							KEY_EXCLUSIVESTATUS},
							null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Exclusive rows whose title is neither of two fixed titles. A row with a null title fails
	 * both != tests and appears in neither this list nor getAllExclusive_including2title.
	 */
	public Cursor getAllExclusive_excluding2title() {
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_EXCLUSIVE, new String[] {
							KEY_EXCLUSIVEID, KEY_EXCLUSIVETITLE, KEY_EXCLUSIVEDESCRIPTION_HTML,
							KEY_EXCLUSIVEDESCRIPTION, KEY_EXCLUSIVESECONDARY_TITLE, KEY_EXCLUSIVEPERIOD_DATE,
							KEY_EXCLUSIVEPUBLISH_DATE, KEY_EXCLUSIVECREATED_AT, KEY_EXCLUSIVEUPDATED_AT,
							KEY_EXCLUSIVESTATUS},
							KEY_EXCLUSIVETITLE+ " != 'Shop, Dine & Win Draw' AND "+KEY_EXCLUSIVETITLE+" != 'Spend & Redeem with MasterCard\ufffd'", null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Rows whose title equals either fixed title, which is the complement of the excluding query
	 * for every non-null title.
	 */
	public Cursor getAllExclusive_including2title() {
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_EXCLUSIVE, new String[] {
							KEY_EXCLUSIVEID, KEY_EXCLUSIVETITLE, KEY_EXCLUSIVEDESCRIPTION_HTML,
							KEY_EXCLUSIVEDESCRIPTION, KEY_EXCLUSIVESECONDARY_TITLE, KEY_EXCLUSIVEPERIOD_DATE,
							KEY_EXCLUSIVEPUBLISH_DATE, KEY_EXCLUSIVECREATED_AT, KEY_EXCLUSIVEUPDATED_AT,
							KEY_EXCLUSIVESTATUS},
							KEY_EXCLUSIVETITLE+ " = 'Shop, Dine & Win Draw' OR "+KEY_EXCLUSIVETITLE+" = 'Spend & Redeem with MasterCard\ufffd'", null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * One Exclusive row matched by id as quoted text.
	 */
	public Cursor getExclusive(String exclusiveId) {
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_EXCLUSIVE, new String[] {
							KEY_EXCLUSIVEID, KEY_EXCLUSIVETITLE, KEY_EXCLUSIVEDESCRIPTION_HTML,
							KEY_EXCLUSIVEDESCRIPTION, KEY_EXCLUSIVESECONDARY_TITLE, KEY_EXCLUSIVEPERIOD_DATE,
							KEY_EXCLUSIVEPUBLISH_DATE, KEY_EXCLUSIVECREATED_AT, KEY_EXCLUSIVEUPDATED_AT,
							KEY_EXCLUSIVESTATUS},
							KEY_EXCLUSIVEID+ "='"+ exclusiveId+"'", null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Existence test on Highlights by unquoted id.
	 */
	public Cursor checkHighlights(String highlightsId){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_HIGHLIGHTS, new String[] {
					KEY_HLID }, KEY_HLID + "=" + highlightsId, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}		
	}
	
	/**
	 * Builds an Info from the first VotingContest row the query yields. No ORDER BY or date filter
	 * is used, so when there are several rows SQLite decides which one comes first. Returns null
	 * when the table is empty, and closes its own cursor, unlike the methods that return a Cursor.
	 */
	public Info getCurrentVotingContest() {
		synchronized (Lock) {
			Cursor vc_cursor = db.query(DATABASE_VOTINGCONTEST, new String[] {
									KEY_VC_ID, KEY_VC_NAV_TITLE, KEY_VC_SECTION_TITLE, KEY_VC_CONTENT,
									KEY_VC_VOTING_INSTRUCTION, KEY_VC_LEFT_BUTTON, KEY_VC_LEFT_CONTENT,
									KEY_VC_RIGHT_BUTTON, KEY_VC_RIGHT_CONTENT, KEY_VC_START_DATE, KEY_VC_END_DATE,
									KEY_VC_EVENT_ID }, null, null,
									null, null, null);			
			Info vc_info = null;
			if ((vc_cursor != null) && vc_cursor.moveToFirst()) {
				vc_info = new Info();
				// Indexes 0 to 11 follow the projection order above, so adding or moving a column
				// there shifts every index after it.
				vc_info.id = vc_cursor.getString(0);
				vc_info.nav_tab_title = vc_cursor.getString(1);
				vc_info.section_title = vc_cursor.getString(2);
				vc_info.content = vc_cursor.getString(3);
				vc_info.voting_instruction = vc_cursor.getString(4);
				vc_info.left_button = vc_cursor.getString(5);
				vc_info.left_content = vc_cursor.getString(6);
				vc_info.right_button = vc_cursor.getString(7);
				vc_info.right_content = vc_cursor.getString(8);
				// start_time and end_time on Info take the start_date and end_date columns.
				vc_info.start_time = vc_cursor.getString(9);
				vc_info.end_time = vc_cursor.getString(10);
				vc_info.event_id = vc_cursor.getString(11);
			}
			if (vc_cursor != null)
				vc_cursor.close();
			
			return vc_info;
		}
	}
	
	/**
	 * Existence test by contest id, unquoted, while getVotingContest matches the same id as text.
	 */
	public Cursor checkVotingContest(String voting_contest_id){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_VOTINGCONTEST, new String[] {
					KEY_VC_ID }, KEY_VC_ID + "=" + voting_contest_id, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}		
	}
	
	/**
	 * Existence test by nominee id, unquoted, while getNominee matches the same id as text.
	 */
	public Cursor checkNominee(String nominee_id){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_NOMINEE, new String[] {
					KEY_N_ID }, KEY_N_ID + "=" + nominee_id, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}		
	}
	
	/**
	 * All Highlights rows ordered by publish_date, ascending by default.
	 */
	public Cursor getAllHighlights() {
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_HIGHLIGHTS, new String[] {
							KEY_HLID, KEY_HLTITLE, KEY_HLDESCRIPTIONHTML, KEY_HLDESCRIPTION,
							KEY_HLSECONDARYTITLE, KEY_HLPUBLISHDATE, KEY_HLCREATEDAT,
							KEY_HLUPDATEDAT, KEY_HLSTATUS, KEY_HLIMAGES, KEY_HLTHUMMB,
							KEY_HLHIGHLIGHTDATE},
							null, null, null, null, KEY_HLPUBLISHDATE);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Matches the id unquoted, unlike getMedia and getExclusive, so the id must be numeric text.
	 */
	public Cursor getHighlights(String highlightId) {
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_HIGHLIGHTS, new String[] {
							KEY_HLID, KEY_HLTITLE, KEY_HLDESCRIPTIONHTML, KEY_HLDESCRIPTION,
							KEY_HLSECONDARYTITLE, KEY_HLPUBLISHDATE, KEY_HLCREATEDAT,
							KEY_HLUPDATEDAT, KEY_HLSTATUS, KEY_HLIMAGES, KEY_HLTHUMMB,
							KEY_HLHIGHLIGHTDATE},
						    KEY_HLID + "=" + highlightId, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}		
	}
	
	/**
	 * All nineteen Settings columns: hashtag, message, seven welcome images, seven menu images,
	 * then three menu2 images.
	 */
	public Cursor getAllSettings() {
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_SETTINGS, new String[] {
							KEY_STHASHTAG, KEY_STMESSAGE, KEY_STWEL240,
							KEY_STWEL320, KEY_STWEL480, KEY_STWEL600,
							KEY_STWEL720, KEY_STWEL800, KEY_STWEL1080,
							KEY_STMD240, KEY_STMD320, KEY_STMD480, 
							KEY_STMD600, KEY_STMD720, KEY_STMD800, 
							KEY_STMD1080, KEY_ST_MENU2_SMALLIMG, KEY_ST_MENU2_MIDIMG, 
							KEY_ST_MENU2_LARGEIMG},
							null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}		
	}
	
	/**
	 * Returns one welcome image column and one menu2 column from Settings, both chosen from the
	 * screen width.
	 */
	public Cursor getEventWelcomeImageAndMenuImage2(int width) {
		synchronized(Lock) {
			String welcomeimage;			
			// Only seven exact widths have their own welcome column. Any other width uses the 320
			// column, except widths of 1200 or more, which use the 800 column: 768 gives
			// wel_and_320_429 and 1440 gives wel_and_800_1154.
			switch(width){
			case 240:
				welcomeimage = KEY_STWEL240;
				break;
			case 320:
				welcomeimage = KEY_STWEL320;				
				break;
			case 480:
				welcomeimage = KEY_STWEL480;				
				break;
			case 600:
				welcomeimage = KEY_STWEL600;				
				break;
			case 720:
				welcomeimage = KEY_STWEL720;				
				break;
			case 800:
				welcomeimage = KEY_STWEL800;
				break;
			case 1080:
				welcomeimage = KEY_STWEL1080;
				break;
			default:
				welcomeimage = KEY_STWEL320;
				if(width >= 1200) {
					welcomeimage = KEY_STWEL800;
				}
				break;
			}
			
			String menuimage2;
			// Uses the same thresholds as getEventTitleAndMenuImage1: 300 gives the small image,
			// 540 gives menu2_and_420_128 and 768 gives menu2_and_560_170.
			if (width >= 320 && width < 480) {
				// use small image
				menuimage2 = KEY_ST_MENU2_SMALLIMG;
			} else if (width >= 480 && width < 640) {
				// use mid image
				menuimage2 = KEY_ST_MENU2_MIDIMG;
			} else if (width >= 640) {
				// large image
				menuimage2 = KEY_ST_MENU2_LARGEIMG;
			} else {
				// use small image
				menuimage2 = KEY_ST_MENU2_SMALLIMG;
			}			
			// The result has two columns, the welcome image then the menu2 image, for every
			// Settings row.
			Cursor mCursor =
					db.query(DATABASE_SETTINGS, new String[] {
							welcomeimage, menuimage2},
							null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}		
	}
	
	/**
	 * Existence test on Events by unquoted id.
	 */
	public Cursor checkEvents(String eventsId){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_EVENTS, new String[] {
					KEY_EVENTSID }, KEY_EVENTSID + "=" + eventsId, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}		
	}
	
	/**
	 * Keeps Events rows whose timestamp is not below the given value. The value is written in
	 * quotes, so the stored timestamps and this number must compare in the same form.
	 */
	public Cursor getAllEvents(long timestampnow){
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_EVENTS, new String[] {
							KEY_EVENTSID, KEY_EVENTSTITLE, KEY_EVENTSDESCRIPTION,
							KEY_EVENTSIMAGE, KEY_EVENTSCATEGORY, KEY_EVENTSSUBCATEGORY,
							KEY_EVENTSTIMESTAMP, KEY_EVENTSPUBLISHMONTH, KEY_EVENTSTHUMB},
							KEY_EVENTSTIMESTAMP+">='"+timestampnow+"'", null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Full Events row for an unquoted id, with the same nine columns as getAllEvents.
	 */
	public Cursor getEvent(String eventId){
		synchronized(Lock)
		{
			Cursor mCursor =
					db.query(DATABASE_EVENTS, new String[] {
							KEY_EVENTSID, KEY_EVENTSTITLE, KEY_EVENTSDESCRIPTION, 
							KEY_EVENTSIMAGE, KEY_EVENTSCATEGORY, KEY_EVENTSSUBCATEGORY,
							KEY_EVENTSTIMESTAMP, KEY_EVENTSPUBLISHMONTH, KEY_EVENTSTHUMB},
							KEY_EVENTSID + "=" + eventId, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Distinct subcategories over all events, with no time filter, unlike getDistinctEventsMonth.
	 */
	public Cursor getDistinctEventsSubcategory() throws SQLException {
		synchronized(Lock) {
			Cursor mCursor=db.rawQuery("SELECT DISTINCT "+KEY_EVENTSSUBCATEGORY+" FROM "+DATABASE_EVENTS, null);
			if(mCursor != null){
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * One row per publish_month among events at or after timeStamp. The timestamp in each row
	 * comes from one of that month's rows, because SQLite picks a row for bare columns in a
	 * grouped query.
	 */
	public Cursor getDistinctEventsMonth(long timeStamp) throws SQLException {
		synchronized(Lock) {
			Cursor mCursor=db.rawQuery("SELECT "+KEY_EVENTSPUBLISHMONTH+","+KEY_EVENTSTIMESTAMP+" FROM "+DATABASE_EVENTS+" " +
														"WHERE "+KEY_EVENTSTIMESTAMP+" >='"+timeStamp+"' " +
														"GROUP BY "+KEY_EVENTSPUBLISHMONTH , null);
			if(mCursor != null){
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Existence test on Promotion by unquoted id.
	 */
	public Cursor checkPromotion(String promotionId){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_PROMOTION, new String[] {
					KEY_PROMOTIONID }, KEY_PROMOTIONID + "=" + promotionId, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}		
	}
	
	/**
	 * Keeps promotions whose publish_date is not below the given value, compared the same way as
	 * getAllEvents.
	 */
	public Cursor getAllPromotion(long timestampnow) {
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_PROMOTION, new String[] {
							KEY_PROMOTIONID, KEY_PROMOTIONTITLE, KEY_PROMOTIONDESCRIPTION,
							KEY_PROMOTIONIMAGE, KEY_PROMOTIONCATEGORY, KEY_PROMOTIONPUBLISHDATE,
							KEY_PROMOTIONTHUMB},
							KEY_PROMOTIONPUBLISHDATE+">='"+timestampnow+"'", null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Full Promotion row for an unquoted id.
	 */
	public Cursor getPromotion(String promotionId) {
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_PROMOTION, new String[] {
							KEY_PROMOTIONID, KEY_PROMOTIONTITLE, KEY_PROMOTIONDESCRIPTION,
							KEY_PROMOTIONIMAGE, KEY_PROMOTIONCATEGORY, KEY_PROMOTIONPUBLISHDATE,
							KEY_PROMOTIONTHUMB},
							KEY_PROMOTIONID + "=" + promotionId, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Existence test on Information by unquoted id.
	 */
	public Cursor checkInformation(String informationId){
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_INFOMATION, new String[] {
					KEY_INFOID }, KEY_INFOID + "=" + informationId, null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}		
	}
	
	/**
	 * Runs the same query as getInformation: all seven Information columns for an unquoted id.
	 */
	public Cursor getInformationById(String informationId) {
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_INFOMATION, new String[] {
							KEY_INFOID, KEY_INFOTITLE, KEY_INFODESCRIPTION,
							KEY_INFOIMAGE, KEY_INFOCATEGORY, KEY_INFOPUBLISHDATE,
							KEY_INFOTHUMB},
							KEY_INFOID + "=" + informationId, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * All Information rows with their seven columns, in no set order.
	 */
	public Cursor getAllInformation() {
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_INFOMATION, new String[] {
							KEY_INFOID, KEY_INFOTITLE, KEY_INFODESCRIPTION,
							KEY_INFOIMAGE, KEY_INFOCATEGORY, KEY_INFOPUBLISHDATE,
							KEY_INFOTHUMB},
							null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * All seven Information columns for an unquoted id.
	 */
	public Cursor getInformation(String informationId){
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_INFOMATION, new String[] {
							KEY_INFOID, KEY_INFOTITLE, KEY_INFODESCRIPTION,
							KEY_INFOIMAGE, KEY_INFOCATEGORY, KEY_INFOPUBLISHDATE,
							KEY_INFOTHUMB},
							KEY_INFOID + "=" + informationId, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Check store entry is exist or not
	 */
	public boolean checkStore(String id) throws SQLiteException {
		// Unlike the other check methods, this one returns a boolean and closes the cursor on both
		// paths, so callers have nothing to close.
		synchronized(Lock) {
			boolean isExist = false;

			Cursor mCursor = db.query(DATABASE_STORE, new String[] {
					KEY_SDID }, KEY_SDID + "= '" + id + "'", null,
					null, null, null);

			if (mCursor != null && mCursor.moveToFirst()) {
				isExist = true;
				mCursor.close();
			} else {
				if(mCursor != null)
					mCursor.close();
			}

			return isExist;
		}
	}
	
	/**
	 * Return all store entries in database
	 */
	public Cursor getAllStore() {
		// All Store rows with their six columns, in no set order.
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_STORE, new String[] {
							KEY_SDID, KEY_SDTITLE, KEY_SDDESCRIPTION,
							KEY_SDIMAGE, KEY_SDCATEGORY, KEY_SDSUBCATEGORY},
							null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Return a store entry in database
	 */
	public Cursor getStore(String id){
		// One Store row matched by id as quoted text.
		synchronized(Lock) {
			Cursor mCursor =
					db.query(DATABASE_STORE, new String[] {
							KEY_SDID, KEY_SDTITLE, KEY_SDDESCRIPTION,
							KEY_SDIMAGE, KEY_SDCATEGORY, KEY_SDSUBCATEGORY},
							KEY_SDID + "='" + id + "'", null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Return category sub category in database
	 */
	public Cursor getStoreSubCategory(String category) {
		synchronized(Lock) {
			// Distinct subcategories within one category, with the category matched as quoted
			// text.
			Cursor mCursor=db.rawQuery("SELECT DISTINCT "+KEY_SDSUBCATEGORY+" FROM "+DATABASE_STORE+" WHERE "+KEY_SDCATEGORY+" = '"+category+"'", null);
			if(mCursor != null){
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	public Cursor getStoreSubCategory__excluded2sub_category(String category) {
		synchronized(Lock) {
			// Same as getStoreSubCategory, but the two subcategories 'Shopping Malls' and
			// 'Departmental Stores' are left out.
			Cursor mCursor=db.rawQuery("SELECT DISTINCT "+KEY_SDSUBCATEGORY+" FROM "+DATABASE_STORE+" WHERE "+KEY_SDCATEGORY+" = '"+category+"' AND ("+KEY_SDSUBCATEGORY+" != 'Shopping Malls' AND "+KEY_SDSUBCATEGORY+" != 'Departmental Stores')", null);
			if(mCursor != null){
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Return category sub category title in database
	 */
	public Cursor getStoreTitle(String category, String subcategory) {
		synchronized(Lock) {
			// Doubling each single quote keeps the value inside its SQL string: Kids' Wear becomes
			// 'Kids'' Wear' in the filter.
			String sub_category = subcategory.replace("'", "''");
			Cursor mCursor = db.query(DATABASE_STORE, new String[] {
					KEY_SDID, KEY_SDTITLE }, KEY_SDCATEGORY + "='" + category + "' AND " + KEY_SDSUBCATEGORY + "='" + sub_category + "'", null,
					null, null, null);
			if(mCursor != null){
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Return voting contest entry in database
	 */
	public Cursor getVotingContest(String voting_contest_id) {
		// One contest with all twelve columns, matched by id as quoted text.
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_VOTINGCONTEST, new String[] {
					KEY_VC_ID, KEY_VC_NAV_TITLE, KEY_VC_SECTION_TITLE, KEY_VC_CONTENT,
					KEY_VC_VOTING_INSTRUCTION, KEY_VC_LEFT_BUTTON, KEY_VC_LEFT_CONTENT,
					KEY_VC_RIGHT_BUTTON, KEY_VC_RIGHT_CONTENT, KEY_VC_START_DATE, KEY_VC_END_DATE,
					KEY_VC_EVENT_ID}, KEY_VC_ID + "='" + voting_contest_id + "'", null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Return nominee entry in database
	 */
	public Cursor getNominee(String nominee_id) {
		// One nominee matched by id as quoted text.
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_NOMINEE, new String[] {
					KEY_N_ID, KEY_N_NOMINEE_NAME, KEY_N_PHOTO, KEY_N_VOTING_COUNT,
					KEY_N_VOTING_TIME, KEY_N_VOTING_CONTEST_ID }, KEY_N_ID + "='" + nominee_id + "'", null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Return nominee entry in database by voting_contest_id
	 */
	public Cursor getNomineeByContest(String voting_contest_id) {
		synchronized(Lock) {
			// Nominees of one contest, sorted by nominee_name.
			Cursor mCursor = db.query(DATABASE_NOMINEE, new String[] {
					KEY_N_ID, KEY_N_NOMINEE_NAME, KEY_N_PHOTO, KEY_N_VOTING_COUNT,
					KEY_N_VOTING_TIME, KEY_N_VOTING_CONTEST_ID }, KEY_N_VOTING_CONTEST_ID + "='" + voting_contest_id + "'", null,
					null, null, KEY_N_NOMINEE_NAME);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Permalink for a post id; zero rows means none is stored.
	 */
	public Cursor getPermalink(int id) {
		synchronized(Lock) {
			Cursor mCursor = db.query("Permalink", new String[] {
				      "permalink" }, "id=" + id, null,
				      null, null, null);
	
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
	
			return mCursor;
		}		
	}
	
	/**
	 * Returns only the id column, so it serves as a test for whether a message exists.
	 */
	public Cursor getMessage(int id) {
		synchronized(Lock) {
			Cursor mCursor = db.query("Message", new String[] {
				      "id" }, "id=" + id, null,
				      null, null, null);
	
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
	
			return mCursor;
		}		
	}
	
	/**
	 * Counts messages with read=0 and shown=1, so rows where either column is null are not
	 * counted. Closes its cursor before returning.
	 */
	public int getUnreadMessageCount() {
		synchronized(Lock) {
			Cursor mCursor = db.query("Message", new String[] {
				      "id" }, "read=0 AND shown=1", null,
				      null, null, null);
	
			int count = mCursor.getCount();
			mCursor.close();
			return count;
		}		
	}
	
	/**
	 * Returns only the id column, so it serves as a test for whether a car park rate exists.
	 */
	public Cursor getCarparkRate(int id) {
		synchronized(Lock) {
			Cursor mCursor = db.query("CarparkRate", new String[] {
				      "id" }, "id=" + id, null,
				      null, null, null);
	
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
	
			return mCursor;
		}
	}
	
	/**
	 * The search text is bound, not joined into the SQL, and wrapped in %, so "Tower" matches
	 * "North Tower B". SQLite's LIKE ignores ASCII case.
	 */
	public Cursor findCarparkRate(String carpark) {
		synchronized(Lock) {
			
			Cursor mCursor = db.query("CarparkRate", new String[] {
					"id", "carpark", "summary", "category",
					"weekdayrate1", "weekdayrate2", "saturdayrate",
					"sundayrate", "create_date" }, "carpark LIKE ?", new String[] { "%" + carpark + "%" },
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Returns the json column of every row in the table that updateFacebook writes.
	 */
	public Cursor getFacebook() {
		synchronized(Lock) {
			Cursor mCursor = db.query("Facebook", new String[] {
				      "json" }, null, null,
				      null, null, null);
	
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
	
			return mCursor;
		}	
	}
	
	/**
	 * Zero rows means no comment JSON is stored for the post; a stored one is added through
	 * updateFacebookComment.
	 */
	public Cursor getFacebookCommentJson(String post_id) {
		synchronized(Lock) {
			Cursor mCursor = db.query("FB", new String[] {
				      "json" }, "post_id='" + post_id + "'", null,
				      null, null, null);
	
			mCursor.moveToFirst();
			return mCursor;
		}
	}
	
	/**
	 * Return map entry in database
	 */
	public Cursor getMap(String id) {
		// One Map row matched by id as quoted text.
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_MAP, new String[] {
					KEY_SMID, KEY_SPPOINT, KEY_SPCONNECTEDTO, KEY_SPBRANCHE_IDS}, KEY_SMID + "='" + id + "'", null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Return mapdata entry in database
	 */
	public Cursor getMapData(String id) {
		// One MapData row matched by id as quoted text.
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_MAPDATA, new String[] {
					KEY_SMID, KEY_SMAPCENTER, KEY_SMSPT}, KEY_SMID + "='" + id + "'", null,
					null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Point ids linked to the post, one row for each pairing in PostToPoint.
	 */
	public Cursor getBranchPoint(String post_id) {
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_POSTTOPOINT, new String[] {
				      KEY_SPPOINTID }, KEY_SPPOSTID + "='" + post_id + "'", null,
				      null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Column order is branch_id, title, post_id, where, which differs from getAllBranch.
	 */
	public Cursor getBranch(String branch_id) {
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_BRANCH, new String[] {
				      KEY_SBRANCHID, KEY_SBTITLE, KEY_SBPOSTID, '`'+KEY_SBWHERE+'`' }, KEY_SBRANCHID+"='"+branch_id+"'", null,
				      null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
	
	/**
	 * Matches the pair in either direction: from "5", to "9" also finds a row stored as from 9 to
	 * 5. The cursor keeps the stored order, so callers should read the from and to columns rather
	 * than assume the order they passed.
	 */
	public Cursor getConnector(String from, String to) {
		synchronized(Lock) {
			Cursor mCursor = db.query(DATABASE_CONNECTOR, new String[] {
				      '`'+KEY_SCFROM+'`', '`'+KEY_SCTO+'`', KEY_SCDESCRIPTION1,KEY_SCDESCRIPTION2,KEY_SCTYPE }, "(`"+KEY_SCFROM+"`='" + from + "' AND `"+KEY_SCTO+"`='"+to+"') OR"+
				      							   "(`"+KEY_SCTO+"`='" + from + "' AND `"+KEY_SCFROM+"`='"+to+"')", null,
				      null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	}
}
