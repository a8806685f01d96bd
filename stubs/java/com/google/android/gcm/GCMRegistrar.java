// Stand-in for the GCM client library (gcm.jar): com.google.android.gcm.GCMRegistrar, registering locally.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** Every device here supports GCM. */
    public static void checkDevice(Context context) {
    }

    /**
     * Checks nothing, unlike the library, which throws on a faulty manifest.
     */
    public static void checkManifest(Context context) {
    }

    /** Makes a registration id and hands it to the app's GCMIntentService, as GCM would. */
    public static void register(Context context, String... senderIds) {
        // Sender ids are ignored; nothing reaches GCM.
        String pkg = context.getPackageName();
        Intent intent = new Intent(GCMBaseIntentService.INTENT_REGISTRATION);
        intent.setClassName(pkg, pkg + ".GCMIntentService");
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "APA91-" + UUID.randomUUID());
        context.startService(intent);
    }

    public static void onDestroy(Context context) {
    }

    /** "" until registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
