// Stand-in for the GCM client library (gcm.jar): com.google.android.gcm.GCMBroadcastReceiver.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each GCM intent on to the app's GCMIntentService. */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String pkg = context.getPackageName();
        intent.setClassName(pkg, pkg + ".GCMIntentService");
        // No wake lock is held here, unlike the library.
        context.startService(intent);
        setResult(android.app.Activity.RESULT_OK, null, null);
    }
}
