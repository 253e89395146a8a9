package com.belleto.Utils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests run on a new thread each; the reply body is handed to the callback on that thread.
 * A request that fails, or whose reply is not a JSON object, is not handed on.
 */
public class HttpUtils {
    /**
     * Applies to the connect and to each read separately, so a whole request can take longer than
     * 10 s.
     */
    private static final int TIMEOUT_IN_MILLIS = 10000;

    public interface CallBack {
        void onRequestComplete(String result);
    }

    public static void doGetAsyn(String urlStr, CallBack callBack) {
        start(urlStr, null, callBack);
    }

    /**
     * Callers must handle the declared Exception.
     */
    public static void doPostAsyn(String urlStr, String params, CallBack callBack) throws Exception {
        start(urlStr, params, callBack);
    }

    private static void start(final String urlStr, final String params, final CallBack callBack) {
        new Thread() {
            public void run() {
                try {
                    // Only IOException is caught; an unchecked exception, one from the callback
                    // included, is not caught here.
                    String result = request(urlStr, params);
                    if (callBack != null && isJsonObject(result)) {
                        callBack.onRequestComplete(result);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // GET when params is null, else POST with params as the form body
    private static String request(String urlStr, String params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setConnectTimeout(TIMEOUT_IN_MILLIS);
        conn.setReadTimeout(TIMEOUT_IN_MILLIS);
        try {
            if (params != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                // Writing the body sends the request; getResponseCode then waits for the reply.
                OutputStream out = conn.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            // Any status but 200, another 2xx included, counts as failure and never reaches the
            // callback.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + urlStr);
            }
            String result = StreamTools.readInputStream(conn.getInputStream());
            if (result == null) {
                throw new IOException("reading the reply failed for " + urlStr);
            }
            return result;
        } finally {
            // Runs on every path, including the throws above.
            conn.disconnect();
        }
    }

    // an empty, cut-off or non-JSON reply would parse to null or throw in the callbacks
    private static boolean isJsonObject(String result) {
        try {
            return JsonParser.parseString(result).isJsonObject();
        } catch (JsonParseException e) {
            return false;
        }
    }
}
