package com.telroto.ORBA;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Base of the detail screens: opens screens with the caller's class name under "previous" and
 * returns to it.
 */
public class CustomActivity extends Activity {

	/**
	 * Called after finish(): brings the screen named in "previous" back to the front without
	 * making a second instance of it.
	 */
	public void back() {
		String previous = getIntent().getStringExtra("previous");
		// A screen started without "previous" has nothing to return to.
		if (previous == null) return;
		try {
			Intent i = new Intent(getApplicationContext(), Class.forName(previous));
			// REORDER_TO_FRONT brings an existing instance forward; if there is none, a new one is
			// created.
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void startNewActivity(Context context, Class newClass, Class prevClass) {
		startNewActivity(context, newClass, prevClass, new HashMap<String, String>());
	}

	public void startNewActivity(Context context, Class newClass, Class prevClass, HashMap<String, String> extras) {
		Intent i = new Intent(context, newClass);
		// The class name is stored so back() can load the class again with Class.forName.
		i.putExtra("previous", prevClass.getName());
		for (String key : extras.keySet()) {
			i.putExtra(key, extras.get(key));
		}
		// If the target is already on top, it gets onNewIntent instead of a new instance.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}
}
