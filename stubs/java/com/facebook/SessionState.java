// Stand-in for the Facebook Android SDK 3.x: com.facebook.SessionState.
package com.facebook;

public enum SessionState {
    /**
     * The SDK also has OPENING and CLOSED_LOGIN_FAILED.
     */
    CREATED, CREATED_TOKEN_LOADED, OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
