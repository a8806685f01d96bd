// Stand-in for the Facebook Android SDK 3.x: com.facebook.Session; logging in succeeds at once with a local token.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
    private static final String PREFERENCES = "com.facebook.stub.TokenCache";
    private static final String SAVED_KEY = "com.facebook.sdk.Session.saveSessionKey";
    private static Session activeSession;

    private final SharedPreferences prefs;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state;
    private String token;
    private final List<String> permissions = new ArrayList<String>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    /** Loads a cached token, if any (state CREATED_TOKEN_LOADED), else CREATED. */
    public Session(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        if (token != null)
            permissions.addAll(Arrays.asList(TextUtils.split(prefs.getString("permissions", ""), ",")));
        state = token != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null)
            bundle.putString(SAVED_KEY, session.state.name());
    }

    /** A session for the cached token when one was saved in the bundle, else null. */
    public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy,
            StatusCallback callback, Bundle bundle) {
        // The bundle only marks that a session was saved: the token is read back from the
        // preferences, and the caching strategy is ignored.
        if (bundle == null || bundle.getString(SAVED_KEY) == null)
            return null;
        Session session = new Session(context);
        session.addCallback(callback);
        return session;
    }

    /** Makes a new active session and opens it, unless there is no cached token and no login UI is allowed. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        if (!allowLoginUI && session.state != SessionState.CREATED_TOKEN_LOADED)
            return null;
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public final SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public final boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    final String getAccessToken() {
        return isOpened() ? token : null;
    }

    public final List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    /** The login always succeeds: the token is cached so that a later new Session loads it. */
    public final void openForRead(OpenRequest openRequest) {
        if (openRequest != null)
            addCallback(openRequest.callback);
        if (token == null)
            token = "stub-token";
        store();
        setState(SessionState.OPENED);
    }

    /**
     * The permissions are added straight away with no dialog, unlike the SDK, which sends the user
     * through a login activity to grant them.
     */
    public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        for (String p : newPermissionsRequest.permissions)
            if (!permissions.contains(p))
                permissions.add(p);
        store();
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public final void closeAndClearTokenInformation() {
        prefs.edit().clear().commit();
        token = null;
        permissions.clear();
        setState(SessionState.CLOSED);
    }

    /** No login activity is ever started, so there is no result to take. */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public final void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback))
                callbacks.add(callback);
        }
    }

    public final void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    private void store() {
        prefs.edit().putString("token", token).putString("permissions", TextUtils.join(",", permissions)).commit();
    }

    /** Tells every callback, on the main thread. */
    private void setState(final SessionState newState) {
        state = newState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                List<StatusCallback> copy;
                synchronized (callbacks) {
                    copy = new ArrayList<StatusCallback>(callbacks);
                }
                for (StatusCallback callback : copy)
                    callback.call(Session.this, newState, null);
            }
        });
    }
}
