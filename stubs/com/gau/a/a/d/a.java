package com.gau.a.a.d;

import com.gau.a.a.c.b;
import com.gau.a.a.c_2;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.a.b.k_2;
import org.a.b.s;

/**
 * Stand-in for an outside HTTP client's request (com.gau.a.a.d.a): one HTTP exchange over
 * java.net.HttpURLConnection, run by the com.gau.a.a.a_2 queue. It tells its listener of the
 * start, then of the parsed result of a 2xx answer or of the failure.
 */
public class a implements Runnable {
    /** Error code for a request that got no answer it could read and parse. */
    public static final int NO_ANSWER = -1;

    private final URL url;
    private final c_2 listener;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String method = "GET";
    private byte[] body;
    private int timeoutSeconds = 30;
    private int retries;
    private b parser;

    public a(String url, c_2 listener) throws MalformedURLException {
        this.url = new URL(url);
        this.listener = listener;
    }

    /** Connect and read timeout, in seconds. */
    public void c(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    /** How many times a request that got no answer is sent again. */
    public void b(int retries) {
        this.retries = retries;
    }

    /** The parser that turns a 2xx answer into the listener's result. */
    public void a(b parser) {
        this.parser = parser;
    }

    /** Sends the body (null for none) with the given method instead of a plain GET. */
    public void setMethod(String method, byte[] body) {
        this.method = method;
        this.body = body;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public void run() {
        listener.b(this);
        int status = NO_ANSWER;
        com.gau.a.a.e.b result = null;
        for (int attempt = 0; attempt <= retries && status == NO_ANSWER; attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(timeoutSeconds * 1000);
                connection.setReadTimeout(timeoutSeconds * 1000);
                connection.setRequestMethod(method);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    OutputStream output = connection.getOutputStream();
                    output.write(body);
                    output.close();
                }
                int code = connection.getResponseCode();
                if (code >= 200 && code < 300) {
                    k_2 entity = new k_2(connection.getInputStream(), connection.getContentLengthLong());
                    result = parser.a(this, new s(entity));
                }
                status = code;
            } catch (IOException | RuntimeException e) {
                status = NO_ANSWER;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        if (status >= 200 && status < 300) {
            listener.a(this, result);
        } else {
            listener.a(this, status);
        }
    }
}
