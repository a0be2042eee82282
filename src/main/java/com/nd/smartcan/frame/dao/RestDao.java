/*
 * The four verb helpers all funnel into request, which fills the URL, opens a connection, hands
 * UCManager a delegate through which it reads method, host and path and sets headers, writes any
 * JSON body, and then reads the answer with read and turns error statuses into DaoException
 * through error. Nothing is kept between calls except the shared ObjectMapper. Dentry's upload
 * reuses read and error for its own connection.
 */
package com.nd.smartcan.frame.dao;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.security.IRequestDelegate;
import com.nd.smartcan.datalayer.network.HttpWrapper;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the REST data objects: JSON over HTTP. "${name}" in a URL is filled from the params map
 * (other "$" text such as "$offset" stays); the signed-in user's MAC authorization goes along; the
 * answer is read as the given class (String = raw body). A status of 400 or more, or no answer,
 * throws DaoException.
 */
public abstract class RestDao<T> {

    /**
     * Group 1 is the key looked up in params; only word characters count, so ${a-b} stays as
     * literal text.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)\\}");
    /**
     * Used for both connecting and reading, so one slow call can wait up to 15 s for each.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Serves request bodies, answers and error bodies alike; Dentry reaches it through error.
     */
    protected static final ObjectMapper MAPPER = new ObjectMapper();

    protected abstract String getResourceUri();

    protected <R> R get(String url, Map<String, Object> params, Class<R> clazz) throws DaoException {
        return request("GET", url, null, params, clazz);
    }

    protected <R> R post(String url, Object body, Map<String, Object> params, Class<R> clazz) throws DaoException {
        return request("POST", url, body, params, clazz);
    }

    protected <R> R patch(String url, Object body, Map<String, Object> params, Class<R> clazz) throws DaoException {
        return request("PATCH", url, body, params, clazz);
    }

    protected <R> R delete(String url, Map<String, Object> params, Class<R> clazz) throws DaoException {
        return request("DELETE", url, null, params, clazz);
    }

    private <R> R request(final String method, String url, Object body, Map<String, Object> params, Class<R> clazz)
            throws DaoException {
        HttpURLConnection conn = null;
        try {
            // Placeholders are filled before parsing, so the signer sees the final host and path;
            // a malformed result throws MalformedURLException and ends as DaoException code 0.
            final URL target = new URL(fill(url, params));
            conn = (HttpURLConnection) target.openConnection();
            // A final copy, so the anonymous delegate can write headers onto this connection.
            final HttpURLConnection signed = conn;
            UCManager.getInstance().getMACContent(new IRequestDelegate() {
                @Override
                public int getMethod() {
                    // PATCH yields code 4 here although it is sent as POST below, so the signature
                    // names the intended method.
                    return HttpWrapper.HTTP_Method.valueOf(method).getValue();
                }

                @Override
                public String getHost() {
                    return target.getHost();
                }

                @Override
                public String getURI() {
                    // getFile gives path plus query, e.g. /v0.1/users/7?x=1, so the query is
                    // signed as well.
                    return target.getFile();
                }

                @Override
                public void setRequestHead(String name, String value) {
                    signed.setRequestProperty(name, value);
                }
            }, false);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Accept", "application/json");
            // HttpURLConnection knows no PATCH: it goes as POST with the usual override header
            conn.setRequestMethod("PATCH".equals(method) ? "POST" : method);
            if ("PATCH".equals(method)) {
                conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            }
            // POST and PATCH always send a body; a null body goes as zero bytes, not the JSON text
            // null.
            if (!"GET".equals(method) && !"DELETE".equals(method)) {
                byte[] data = body == null ? new byte[0] : MAPPER.writeValueAsBytes(body);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            int status = conn.getResponseCode();
            // getInputStream throws for 400 and above, so the error stream is read for those; read
            // turns a null stream into "".
            String text = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
            if (status >= 400) {
                throw error(status, text, "HTTP " + status + " " + method + " " + url);
            }
            // String callers get the raw body unparsed, even when it is empty.
            if (clazz == String.class) {
                return clazz.cast(text);
            }
            // An empty or blank body maps to null instead of a parse error; an unparseable one
            // throws a Jackson IOException, caught below.
            return text.trim().isEmpty() ? null : MAPPER.readValue(text, clazz);
        } catch (IOException e) {
            // Code 0 marks a transport or parse failure with no HTTP status; toString stands in
            // when the exception has no message.
            throw new DaoException(0, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            if (conn != null) {
                // Runs after success, error status and exception alike, so every call releases its
                // connection.
                conn.disconnect();
            }
        }
    }

    private static String fill(String url, Map<String, Object> params) throws IOException {
        Matcher m = PLACEHOLDER.matcher(url);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Null params or a missing key fill the placeholder with "", e.g. /users/${uid}
            // without uid becomes /users/.
            Object value = params == null ? null : params.get(m.group(1));
            // Values are URL-encoded, so "a b" becomes a+b and a slash becomes %2F instead of a
            // new path segment.
            String text = value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8");
            // quoteReplacement keeps $ or backslash in a value from being read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(text));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** The failure of a call: the service's error body ({"code","message"}) when it sent one. */
    public static DaoException error(int status, String text, String fallbackMessage) {
        ExtraErrorInfo info = null;
        try {
            // A non-JSON or empty body lands in the catch and leaves info null.
            info = MAPPER.readValue(text, ExtraErrorInfo.class);
        } catch (IOException ignored) {
            // not a JSON error body
        }
        // The service's message wins; otherwise the caller's fallback such as "HTTP 404" is used,
        // and info travels along whenever it was parsed.
        return new DaoException(status, info != null && info.getMessage() != null ? info.getMessage() : fallbackMessage, info);
    }

    public static String read(InputStream in) throws IOException {
        // getErrorStream can be null when the server sent no body, so that reads as "".
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        // Bytes are gathered first and decoded once, so a UTF-8 character split across two reads
        // still decodes whole.
        return out.toString("UTF-8");
    }
}
