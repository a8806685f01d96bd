/*
 * Holds one record in plain mutable fields shared by many screens, such as gallery images, events,
 * social feed posts, menu and welcome images by size, and shop items. Every instance field is a
 * String except rowType (int) and ins_time (long), so a new object holds null or 0 until set. Each
 * accessor only reads or writes one field, with no checks or conversion. Several accessor names
 * differ from their fields, and some fields have no accessors.
 */
package com.telroto.ORBA;

public class Info
{   
   /**
    * Database name that callers such as Images pass to DBAdapter.
    */
   public static final String DBSYNC_ORBA = "ORBA.db";
   /**
    * 86400 seconds a day times 60 is 5,184,000; the product is computed in int and then widened to
    * long.
    */
   public static final long SIXTY_DAYS_IN_SECONDS = (86400*60);
   /**
    * 86400 times 180 is 15,552,000; since the multiply is done in int, a day count above about
    * 24,855 (2,147,483,647 / 86400) would overflow before the widening.
    */
   public static final long SIX_MONTHS_IN_SECONDS = 86400*180; // 180 Days
   /**
    * Static and not final, so one flag is shared by all code in the process; it starts false and
    * nothing here resets it.
    */
   public static boolean ALL_PARSE_FINISHED = false;
    
   public String title;
   public String to;
   public String from;
   public String where;
   public String point;
   /**
    * Reached through getHighlightDate and setHighlightDate, not names matching the field.
    */
   public String highlight_date;

   // primary key for using in json library
 	public String id;
 	// name of the event
 	public String name;
 	// to store details of the event
 	public String details;
 	// color or image field
 	public String photo;
 	// category sample : march, fitness etc
 	public String category;
 	// sub category sample : Business, Health 
 	public String subCategory;
 	// date of schedule
 	public String sheduleDate;
 	// date of creation of event
 	public String createdAt;
 	// date of update of event
 	public String updatedAt;
 	// staus of the schedule delet or active
 	public String status;
 	// active page of the screen menu
 	public String activePage;
 	// month of the event
 	public String monthCatagory;
 	// time stamp for start of the event
 	public String startDate;
 	// time stamp for end of the event
 	public String endDate;
 	// for image urls
 	public String images;
 	// to store hash tag which being recoginzied through dyanamic button
 	public String hashTag;
 	// to store message id tha is being taken from server.
 	public String message;
 	// to save the description in html format got from server.
	public String descriptionHtml;
 	// to save the description
 	public String description1;
	/**
	 * Paired with description1; getDescription2 and setDescription2 touch only this field.
	 */
	public String description2;
	// to store menu1Screen related image related values in respective 
	// fields of entity like smallImage,midImage and largeImage
	public String smallImg;
	/**
	 * Accessed as getMenu1MidImg and getMenu1LargeImg, together with getMenu1SmallImg for
	 * smallImg.
	 */
	public String midImg;
	public String largeImg;
	// to store menu2Screen related image related values in respective 
		// fields of entity like smallImage,midImage and largeImage
	public String smallImg2;
	/**
	 * The menu-two set is reached through getMenu2SmallImg, getMenu2MidImg and getMenu2LargeImg.
	 */
	public String midImg2;
	public String largeImg2;
	// In case of SPT it will contain 4, In case of point, it will contain the restaurant description
	public String spt;
	// type of a event, may be image,youtube link,text
	public String type;	
	// Switch column as per the data type in it,may be 1,2,3
	public int rowType;
	// Contains link of youTubeVedio 
	public String youTubeLink;
	// User full name. Used in social feed
	public String userFullName;
	// Profile url of user in social feed
	public String profilePictureUrl;
	// Timestamp. Used in social feed
	public String timestamp;
	/**
	 * Independent of createdAt and timestamp; the three strings are never converted into one
	 * another.
	 */
	public String createdTime;
	// to store caption of the image that can be present in socialfeed.
	public String caption;
	// to store image url of image that can be present in socialfeed.
	public String imageUrl;
	// to store likes and id of the socialfeed post
	public String likes;
	/**
	 * Exposed as getPostID and setPostID.
	 */
	public String post_id;
	
    /**
     * Has no accessor, so it is reached only as a public field.
     */
    public String section_title;
	/**
	 * Exposed as getConnectedTo; map_center is exposed as getMapCenter.
	 */
	public String connected_to;
	public String map_center;
	// for storing point ids
	public String point_id;
	/**
	 * Distinct from branch_ids below: getBranchID and getBranchIDs each touch only their own
	 * field, so setting one leaves the other unchanged.
	 */
	public String branch_id;
	/**
	 * Like the voting and nominee fields that follow, this has no accessor and is used only as a
	 * public field.
	 */
	public String right_button;
	public String left_button;
	public String nominee_name;
	public String voting_contest_id;
	public String voting_time;
	public String voting_instruction;
	public String votes;
	/**
	 * One field per number from 240 to 1080, seven in all, each with its own getMenuNNN and
	 * setMenuNNN; nothing here picks one of them.
	 */
	public String menu240;
	public String menu320;
	public String menu480;
	public String menu600;
	public String menu720;
	public String menu800;
	public String menu1080;
	/**
	 * Same seven-number scheme as the menu fields, through getWelcNNN and setWelcNNN.
	 */
	public String welc240;
	public String welc320;
	public String welc480;
	public String welc600;
	public String welc720;
	public String welc800;
	public String welc1080;
	
	/**
	 * None of the fields from here to end_time has an accessor; start_time and end_time are
	 * separate from startDate and endDate.
	 */
	public String nav_tab_title;
	public String branch_ids;
	public String left_content;
	public String right_content;
	public String content;
	public String event_id;
	public String start_time;
	public String end_time;
	
	// for Instagram feeds
	String ins_userName;
	/**
	 * Package-private, so code outside com.telroto.ORBA reaches these only through the getIns_ and
	 * setIns_ methods.
	 */
	String ins_text;
	String ins_likes;
	String ins_proPic;
	String ins_image;
	/**
	 * A long that defaults to 0 rather than null; no unit is set or checked here.
	 */
	long ins_time;
	
	/**
	 * Package-private, reached through getEh_ and setEh_ methods.
	 */
	String eh_Title;
	String eh_Date;
	String eh_Address;
	String eh_Image;
	
	/**
	 * Distinct from ed_title further down, since Java names are case-sensitive; getEd_Title and
	 * getEd_title return different fields.
	 */
	String ed_Title;
	String ed_Date;
	
	String pr_Title;
	String pr_Details;
	String pr_Image;
	
	/**
	 * This ed_ group is separate from ed_Title and ed_Date above, each with its own accessor pair.
	 */
	String ed_periodDate;	
	String ed_id;
	String ed_title;
	String ed_descriptionHtml;
	String ed_description;
	String ed_secondaryTitle;
	String ed_publishDate;
	String ed_createdAt;
	String ed_updatedAt;
	String ed_status;
	/**
	 * Package-private, while mediaType below is public.
	 */
	String mediaThumb;
	public String mediaType;
	
	
	public String getHighlightDate() {
		return highlight_date;
	}

	public void setHighlightDate(String val) {
		this.highlight_date = val;
	}
	/**
	 * Sets no field, so every instance field starts as null or 0.
	 */
	public Info() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getConnectedTo() {
		return connected_to;
	}

	public void setConnectedTo(String connected_to) {
		this.connected_to = connected_to;
	}

	public String getBranchIDs() {
		return this.branch_ids;
	}

	public void setBranchIDs(String branchids) {
		this.branch_ids = branchids;
	}

	public String getMapCenter() {
		return this.map_center;
	}

	public void setMapCenter(String map_center) {
		this.map_center = map_center;
	}

	/**
	 * Returns spt as stored; neither of its two meanings is interpreted here.
	 */
	public String getSPT() {
		return spt;
	}

	public void setSPT(String spt) {
		this.spt = spt;
	}

	public String getPostID() {
		return post_id;
	}

	public void setPostID(String post_id) {
		this.post_id = post_id;
	}

	public String getPointID() {
		return point_id;
	}

	public void setPointID(String point_id) {
		this.point_id = point_id;
	}
	
	public String getBranchID() {
		return branch_id;
	}

	public void setBranchID(String branch_id) {
		this.branch_id = branch_id;
	}


	
	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String val) {
		this.from = val;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String val) {
		this.to = val;
	}

	public String getDescription1() {
		return description1;
	}

	public void setDescription1(String val) {
		this.description1 = val;
	}

	public String getDescription2() {
		return description2;
	}

	public void setDescription2(String val) {
		this.description2 = val;
	}

	public String getType() {
		return type;
	}

	public void setType(String val) {
		this.type = val;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	/**
	 * Declared among the methods; Images.processImageList sets only this field, with each name
	 * already trimmed.
	 */
	public String imageName;

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * Defaults to 0 until set, which is outside the 1, 2 or 3 named in the field's comment.
	 */
	public int getRowType() {
		return this.rowType;
	}

	public void setRowType(int val) {
		this.rowType = val;
	}
	
	public String getTitle() {
		return this.title;
	}

	public void setTitle(String val) {
		this.title = val;
	}
		/**
		 * Read and write youTubeLink with no check that the value is a link.
		 */
		public String getYouTubeLink() {
			return this.youTubeLink;
		}

		public void setYouTubeLink(String val) {
			this.youTubeLink = val;
		}

	
	public String getSheduleDate() {
		return sheduleDate;
	}

	public void setSheduleDate(String sheduleDate) {
		this.sheduleDate = sheduleDate;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the whole images string; any splitting into names is up to the caller.
	 */
	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}
	
	public String getProfilePictureUrl() {
		return profilePictureUrl;
	}

	public void setProfilePictureUrl(String profilePictureUrl) {
		this.profilePictureUrl = profilePictureUrl;
	}
	public String getActivePage() {
		return activePage;
	}

	public void setActivePage(String activePage) {
		this.activePage = activePage;
	}

	public String getMonthCatagory() {
		return monthCatagory;
	}

	public void setMonthCatagory(String monthCatagory) {
		this.monthCatagory = monthCatagory;
	}
	public String getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	/**
	 * Each menu accessor maps one-to-one to the field with the same number.
	 */
	public String getMenu240() {
		return menu240;
	}

	public void setMenu240(String res) {
		this.menu240 = res;
	}
	
	public String getMenu320() {
		return menu320;
	}

	public void setMenu320(String res) {
		this.menu320 = res;
	}

	public String getMenu480() {
		return menu480;
	}

	public void setMenu480(String res) {
		this.menu480 = res;
	}
	
	public String getMenu600() {
		return menu600;
	}

	public void setMenu600(String res) {
		this.menu600 = res;
	}

	public String getMenu720() {
		return menu720;
	}

	public void setMenu720(String res) {
		this.menu720 = res;
	}

	public String getMenu800() {
		return menu800;
	}

	public void setMenu800(String res) {
		this.menu800 = res;
	}
	
	public String getMenu1080() {
		return menu1080;
	}

	public void setMenu1080(String res) {
		this.menu1080 = res;
	}
	
	//...Welcome sc.
	public String getWelc240() {
		return welc240;
	}

	/**
	 * The welcome setters, like the menu ones, store the value with no check on size or format.
	 */
	public void setWelc240(String res) {
		this.welc240 = res;
	}
	
	public String getWelc320() {
		return welc320;
	}

	public void setWelc320(String res) {
		this.welc320 = res;
	}

	public String getWelc480() {
		return welc480;
	}

	public void setWelc480(String res) {
		this.welc480 = res;
	}
	
	public String getWelc600() {
		return welc600;
	}

	public void setWelc600(String res) {
		this.welc600 = res;
	}

	public String getWelc720() {
		return welc720;
	}

	public void setWelc720(String res) {
		this.welc720 = res;
	}

	public String getWelc800() {
		return welc800;
	}

	public void setWelc800(String res) {
		this.welc800 = res;
	}
	
	public String getWelc1080() {
		return welc1080;
	}

	public void setWelc1080(String res) {
		this.welc1080 = res;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getDescriptionHtml() {
		return descriptionHtml;
	}

	public void setDescriptionHtml(String descriptionHtml) {
		this.descriptionHtml = descriptionHtml;
	}

	public String getHashTag() {
		return hashTag;
	}

	public void setHashTag(String hashTag) {
		this.hashTag = hashTag;
	}
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Returns smallImg; the Menu1 prefix exists only in the method names.
	 */
	public String getMenu1SmallImg() {
		return smallImg;
	}

	public void setMenu1SmallImg(String smallImg) {
		this.smallImg = smallImg;
	}
	
	public String getMenu1MidImg() {
		return midImg;
	}

	public void setMenu1MidImg(String midImg) {
		this.midImg = midImg;
	}
	
	public String getMenu1LargeImg() {
		return largeImg;
	}

	public void setMenu1LargeImg(String largeImg) {
		this.largeImg = largeImg;
	}
	
	public String getMenu2SmallImg() {
		return smallImg2;
	}

	public void setMenu2SmallImg(String smallImg2) {
		this.smallImg2 = smallImg2;
	}
	
	public String getMenu2MidImg() {
		return midImg2;
	}

	public void setMenu2MidImg(String midImg2) {
		this.midImg2 = midImg2;
	}
	
	public String getMenu2LargeImg() {
		return largeImg2;
	}

	public void setMenu2LargeImg(String largeImg2) {
		this.largeImg2 = largeImg2;
	}
	
	// Intagram Social Feed
    public String getIns_userName() {
		return ins_userName;
	}

	public void setIns_userName(String ins_userName) {
		this.ins_userName = ins_userName;
	}
	
	public String getIns_text() {
		return ins_text;
	}

	public void setIns_text(String ins_text) {
		this.ins_text = ins_text;
	}
	
	public String getIns_likes() {
		return ins_likes;
	}

	public void setIns_likes(String ins_likes) {
		this.ins_likes = ins_likes;
	}
	
	public String getIns_proPic() {
		return ins_proPic;
	}

	public void setIns_proPic(String ins_proPic) {
		this.ins_proPic = ins_proPic;
	}
	
	public String getIns_image() {
		return ins_image;
	}

	public void setIns_image(String ins_image) {
		this.ins_image = ins_image;
	}
	
	/**
	 * Returns the stored long, which is 0 if it was never set.
	 */
	public long getIns_time() {
		return ins_time;
	}

	public void setIns_time(long ins_time) {
		this.ins_time = ins_time;
	}
		
	public String getEh_Title() {
		return eh_Title;
	}

	public void setEh_Title(String eh_Title) {
		this.eh_Title = eh_Title;
	}
	
	public String getEh_Date() {
		return eh_Date;
	}

	public void setEh_Date(String eh_Date) {
		this.eh_Date = eh_Date;
	}
	
	public String getEh_Address() {
		return eh_Address;
	}

	public void setEh_Address(String eh_Address) {
		this.eh_Address = eh_Address;
	}
	
	public String getEh_Image() {
		return eh_Image;
	}

	public void setEh_Image(String eh_Image) {
		this.eh_Image = eh_Image;
	}
	
	// Every Day In Shop
	public String getEd_Title() {
		// Touches ed_Title with a capital T, not ed_title.
		return ed_Title;
	}

	public void setEd_Title(String ed_Title) {
		this.ed_Title = ed_Title;
	}
	
	public String getEd_Date() {
		return ed_Date;
	}

	public void setEd_Date(String ed_Date) {
		this.ed_Date = ed_Date;
	}
	
	// Promotion in shop
		public String getPr_Title() {
			return pr_Title;
		}

		public void setPr_Title(String pr_Title) {
			this.pr_Title = pr_Title;
		}
		
		public String getPr_Details() {
			return pr_Details;
		}

		public void setPr_Details(String pr_Details) {
			this.pr_Details = pr_Details;
		}
		
		public String getPr_Image() {
			return pr_Image;
		}

		public void setPr_Image(String pr_Image) {
			this.pr_Image = pr_Image;
		}
	
		
    // (For every day in Shop.)Period Date for what time EverDay venue available for etc.9am - 6pm
    public String getEd_periodDate() {
 		return ed_periodDate;
 	}

 	public void setEd_periodDate(String ed_periodDate) {
 		this.ed_periodDate = ed_periodDate;
 	}
 	
 	public String getEd_id() {
		return ed_id;
	}

	public void setEd_id(String ed_id) {
		this.ed_id = ed_id;
	}
	
	/**
	 * Touches ed_title with a lowercase t, which is a different field from ed_Title.
	 */
	public String getEd_title() {
		return ed_title;
	}

	public void setEd_title(String ed_title) {
		this.ed_title = ed_title;
	}
	
	public String getEd_descriptionHtml() {
		return ed_descriptionHtml;
	}

	public void setEd_descriptionHtml(String ed_descriptionHtml) {
		this.ed_descriptionHtml = ed_descriptionHtml;
	}
	
	public String getEd_description() {
		return ed_description;
	}

	public void setEd_description(String ed_description) {
		this.ed_description = ed_description;
	}
	
	public String getEd_secondaryTitle() {
		return ed_secondaryTitle;
	}

	public void setEd_secondaryTitle(String ed_secondaryTitle) {
		this.ed_secondaryTitle = ed_secondaryTitle;
	}
	
	public String getEd_publishDate() {
		return ed_publishDate;
	}

	public void setEd_publishDate(String ed_publishDate) {
		this.ed_publishDate = ed_publishDate;
	}
	
	public String getEd_createdAt() {
		return ed_createdAt;
	}

	public void setEd_createdAt(String ed_createdAt) {
		this.ed_createdAt = ed_createdAt;
	}
	
	public String getEd_updatedAt() {
		return ed_updatedAt;
	}

	public void setEd_updatedAt(String ed_updatedAt) {
		this.ed_updatedAt = ed_updatedAt;
	}
	
	public String getEd_status() {
		return ed_status;
	}

	public void setEd_status(String ed_status) {
		this.ed_status = ed_status;
	}
		
	/**
	 * Gives package-private mediaThumb a public accessor.
	 */
	public String getMediaThumb() {
		return mediaThumb;
	}

	public void setMediaThumb(String mediaThumb) {
		this.mediaThumb = mediaThumb;
	}
	
		
}
