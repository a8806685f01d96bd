// Stand-in for the Facebook Android SDK 3.x: com.facebook.Response.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    /** Null on success. */
    public final FacebookRequestError getError() {
        return error;
    }

    /** The reply's JSON object; null on error. */
    public final GraphObject getGraphObject() {
        return graphObject;
    }
}
