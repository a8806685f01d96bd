/*
 * Holds a latitude and longitude with a string map of message fields.
 */
package com.telroto.ORBA;

import java.util.HashMap;

class MessagePoint {
	double lat;
	double lng;
	HashMap<String, String> message;
}
