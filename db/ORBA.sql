-- Asset database ORBA.db: the schema DBAdapter reads and writes (it never creates a table) and the
-- rows the app reads before its first sync. MainActivity copies it into the app's databases folder.
-- Columns are in the order callers read them by index. Dates are epoch seconds with INTEGER
-- affinity, so quoted comparisons and ORDER BY work numerically. No PRIMARY KEY/UNIQUE: the parsers
-- check before they insert, and ids arrive as text.
PRAGMA user_version = 4;

CREATE TABLE EventInfo (id INTEGER, title TEXT,
  menu_and_240_282 TEXT, menu_and_320_429 TEXT, menu_and_480_724 TEXT, menu_and_600_929 TEXT,
  menu_and_720_1167 TEXT, menu_and_800_1154 TEXT, menu_and_1080_1751 TEXT,
  start_date INTEGER, end_date INTEGER, created_at TEXT, updated_at TEXT, status TEXT,
  menu_and_280_85 TEXT, menu_and_420_128 TEXT, menu_and_560_170 TEXT);

CREATE TABLE Settings (hashtag TEXT, message TEXT,
  wel_and_240_282 TEXT, wel_and_320_429 TEXT, wel_and_480_724 TEXT, wel_and_600_929 TEXT,
  wel_and_720_1167 TEXT, wel_and_800_1154 TEXT, wel_and_1080_1751 TEXT,
  menu_and_240_282 TEXT, menu_and_320_429 TEXT, menu_and_480_724 TEXT, menu_and_600_929 TEXT,
  menu_and_720_1167 TEXT, menu_and_800_1154 TEXT, menu_and_1080_1751 TEXT,
  menu2_and_280_85 TEXT, menu2_and_420_128 TEXT, menu2_and_560_170 TEXT);

CREATE TABLE Events (id INTEGER, title TEXT, description TEXT, image TEXT, category TEXT,
  sub_category TEXT, timestamp INTEGER, publish_month TEXT, thumb TEXT);
CREATE TABLE Promotion (id INTEGER, title TEXT, description TEXT, image TEXT, category TEXT,
  publish_date INTEGER, thumb TEXT);
CREATE TABLE Information (id INTEGER, title TEXT, description TEXT, image TEXT, category TEXT,
  publish_date INTEGER, thumb TEXT);
CREATE TABLE Store (id TEXT, title TEXT, description TEXT, image TEXT, category TEXT,
  sub_category TEXT);

CREATE TABLE Media (id INTEGER, title TEXT, description_html TEXT, description TEXT, type TEXT,
  youtube_link TEXT, shedule_date INTEGER, created_at TEXT, updated_at TEXT, status TEXT,
  images TEXT, thumb TEXT);
CREATE TABLE Exclusive (id INTEGER, title TEXT, description_html TEXT, description TEXT,
  secondary_title TEXT, period_date TEXT, publish_date INTEGER, created_at TEXT, updated_at TEXT,
  status TEXT);
CREATE TABLE Highlights (id INTEGER, title TEXT, description_html TEXT, description TEXT,
  secondary_title TEXT, publish_date INTEGER, created_at TEXT, updated_at TEXT, status TEXT,
  images TEXT, thumb TEXT, highlight_date TEXT);

CREATE TABLE VotingContest (voting_contest_id INTEGER, nav_tab_title TEXT, section_title TEXT,
  content TEXT, voting_instruction TEXT, left_button TEXT, left_content TEXT, right_button TEXT,
  right_content TEXT, start_date INTEGER, end_date INTEGER, event_id INTEGER);
CREATE TABLE Nominee (nominee_id INTEGER, nominee_name TEXT, photo TEXT, voting_count INTEGER,
  voting_time INTEGER, voting_contest_id INTEGER);

-- Walking map. Map.point is "lat:lng"; MapData.spt is JSON {"a,b": cost} over Map ids.
CREATE TABLE Map (id INTEGER, point TEXT, connected_to TEXT, branch_ids TEXT);
CREATE TABLE MapData (id INTEGER, map_center TEXT, spt TEXT);
CREATE TABLE PostToPoint (post_id TEXT, point_id INTEGER);
CREATE TABLE Branch (branch_id INTEGER, post_id TEXT, title TEXT, `where` TEXT);
CREATE TABLE Connector (`from` INTEGER, `to` INTEGER, description1 TEXT DEFAULT '',
  description2 TEXT DEFAULT '', type TEXT DEFAULT '');

-- Neither insert path sets read, and the unread count is read=0 AND shown=1.
CREATE TABLE Message (id INTEGER, content_id INTEGER, content_type TEXT, push_message TEXT,
  push_title TEXT, date_received INTEGER, point_id INTEGER, message TEXT, type TEXT,
  shown INTEGER, read INTEGER DEFAULT 0);

CREATE TABLE CarparkRate (id INTEGER, carpark TEXT, summary TEXT, category TEXT,
  weekdayrate1 TEXT, weekdayrate2 TEXT, saturdayrate TEXT, sundayrate TEXT, create_date TEXT);
CREATE TABLE Permalink (id INTEGER, permalink TEXT);
CREATE TABLE Facebook (json TEXT);
CREATE TABLE FB (post_id TEXT, json TEXT);

-- Seed. updateFacebook only updates, and MenuActivity reads this row unchecked.
INSERT INTO Facebook (json) VALUES ('[]');

-- The current event (MenuActivity reads its title unchecked); its id is sent as event= to the app
-- feed. Image names are fetched from the menu image host. 2025-12-01 .. 2038-01-01 UTC.
INSERT INTO EventInfo VALUES (1, 'Christmas on the Street',
  'xmas_menu_240.jpg', 'xmas_menu_320.jpg', 'xmas_menu_480.jpg', 'xmas_menu_600.jpg',
  'xmas_menu_720.jpg', 'xmas_menu_800.jpg', 'xmas_menu_1080.jpg',
  1764547200, 2145916800, '2025-11-20 10:00:00', '2025-11-20 10:00:00', 'publish',
  'xmas_menu1_280_85.jpg', 'xmas_menu1_420_128.jpg', 'xmas_menu1_560_170.jpg');

-- A small directory and walking map for an offline first start: 1 - 2 - 3 along the street.
INSERT INTO Store VALUES
  ('901', 'Orchard Central Mall', '<p>Six floors of fashion and food.</p><p><a href="point:1,Mall">Walk there</a></p>',
   'http://www.shopping-district.example/wp-content/uploads/media/store_901.jpg', 'Shop', 'Shopping Malls'),
  ('902', 'Corner Cafe', '<p>Coffee and cakes all day.</p><p><a href="map:2,Cafe">Show on map</a></p>',
   'http://www.shopping-district.example/wp-content/uploads/media/store_902.jpg', 'Dine', 'Cafes'),
  ('903', 'Grand Street Hotel', '<p>A hotel at the end of the street.</p><p><a href="point:3,Hotel">Walk there</a></p>',
   'http://www.shopping-district.example/wp-content/uploads/media/store_903.jpg', 'Stay', 'Hotels');

INSERT INTO Map VALUES
  (1, '1.30151:103.838482', '2', '901'),
  (2, '1.30201:103.837482', '1,3', '902'),
  (3, '1.30251:103.836482', '2', '903');
INSERT INTO MapData VALUES (1, '1.30201:103.837482', '{"1,2":"120.0","2,3":"120.0"}');
INSERT INTO PostToPoint VALUES ('901', 1), ('902', 2), ('903', 3);
INSERT INTO Connector VALUES
  (1, 2, 'Walk along the street past the fountain', 'Walk back along the street to the mall', '0'),
  (2, 3, 'Continue to the end of the street', 'Walk back towards the cafe', '0');
