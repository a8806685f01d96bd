// Stand-in for the Facebook Android SDK 3.x: com.facebook.Request, calling https://graph.facebook.com directly.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Request {
    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    /** Runs the request and its callback on the calling thread. */
    public final Response executeAndWait() {
        Response response = send();
        if (callback != null)
            callback.onCompleted(response);
        return response;
    }

    /** Runs each request on a background thread; callbacks run on the main thread. */
    public static void executeBatchAsync(Request... requests) {
        final Handler main = new Handler(Looper.getMainLooper());
        for (final Request request : requests) {
            new Thread(new Runnable() {
                public void run() {
                    final Response response = request.send();
                    if (request.callback != null)
                        main.post(new Runnable() {
                            public void run() {
                                request.callback.onCompleted(response);
                            }
                        });
                }
            }, "Facebook Request").start();
        }
    }

    private Response send() {
        try {
            StringBuilder query = new StringBuilder();
            Bundle params = new Bundle(parameters);
            if (session != null && session.getAccessToken() != null)
                params.putString("access_token", session.getAccessToken());
            for (String key : params.keySet()) {
                if (query.length() > 0)
                    query.append('&');
                query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
            String url = "https://graph.facebook.com/" + graphPath.replaceFirst("^/", "");
            HttpURLConnection conn;
            if (httpMethod == HttpMethod.GET) {
                conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
            } else {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0;)
                body.write(buf, 0, n);
            if (in != null)
                in.close();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // Keeps only the error's message, where the SDK's error also carries the Graph API's
            // code and type.
            JSONObject error = json.optJSONObject("error");
            if (error != null)
                return new Response(null, new FacebookRequestError(error.optString("message", "HTTP " + code)));
            if (code >= 400)
                return new Response(null, new FacebookRequestError("HTTP " + code));
            return new Response(new GraphObject(json), null);
        } catch (Exception e) {
            return new Response(null, new FacebookRequestError(String.valueOf(e)));
        }
    }
}
