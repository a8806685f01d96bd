/*
 * Holds the C2D_MESSAGE permission name as a string constant for use in code.
 */
package com.google.android.gcm.demo.app;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.google.android.gcm.demo.app.permission.C2D_MESSAGE";
    }
}
