package com.telroto.ORBA;

import android.content.Context;

/**
 * Holds the context for network checks. MainActivity only creates it.
 */
public class ConnectionDetector {

	private Context context;

	/**
	 * Keeps the given context for the detector's lifetime.
	 */
	public ConnectionDetector(Context context) {
		this.context = context;
	}
}
