/*
 * Holds the app's custom permission names for C2D messages and maps as string constants.
 */
package com.telroto.ORBA;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.telroto.ORBA.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.telroto.ORBA.permission.MAPS_RECEIVE";
	}
}
