// Stand-in for the Facebook Android SDK 3.x: com.facebook.model.GraphObject, over one JSON object.
package com.facebook.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GraphObject {
    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    /** The raw value: a String, Number, Boolean, JSONObject or JSONArray, or null. */
    public Object getProperty(String propertyName) {
        // Unlike the SDK, object and array values come unwrapped.
        return json.opt(propertyName);
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }

    /** The top-level properties, with raw values (so "data" stays a JSONArray). */
    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
