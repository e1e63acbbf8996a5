/*
 * Static HTTP client helpers built on HttpURLConnection. The GET and POST overloads join domain
 * and uri, turn maps into a form-encoded string through buildQueryString, and funnel into
 * sendRequest, which applies a 1 s connect and 10 s read timeout and returns the body.
 * sendMultipartRequest builds a multipart/form-data body by hand. The three cookie methods send a
 * Cookie header built from a map and then read either the Set-Cookie headers or the body. I/O
 * failures in sendRequest and sendMultipartRequest yield an empty string. The cookie methods catch
 * every exception, yield null, and disconnect through cleanUp in finally.
 */
package com.quadeno.wmb.lib.http;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class HTTPRequest {
    /**
     * In milliseconds: the connection must open within 1 s, and each read must get data within 10
     * s.
     */
    private static final int CONNECT_TIME_OUT = 1000;
    private static final int READ_TIME_OUT = 10000;
    /**
     * Sent on every sendRequest call, GET included; it describes the form-encoded UTF-8 text that
     * buildQueryString produces.
     */
    private static final String CONTENT_TYPE_HEADER = "application/x-www-form-urlencoded;charset=UTF-8";

    private final static String POST = "POST";
    private final static String GET = "GET";

    /**
     * params is appended to the URL as is, so it must already be encoded.
     */
    public static String sendGetRequest(String url, String params) {
        return sendRequest(GET, url, params);
    }

    /**
     * domain and uri are joined with no separator, so one of them must supply the '/' between host
     * and path.
     */
    public static String sendGetRequest(String domain, String uri, Hashtable params) {
        return sendRequest(GET, domain + uri, buildQueryString(params));
    }

    public static String sendGetRequest(String domain, String uri, HashMap params) {
        return sendRequest(GET, domain + uri, buildQueryString(params));
    }

    /**
     * Here the encoded params become the request body rather than part of the URL.
     */
    public static String sendPostRequest(String domain, String uri, Hashtable params) {
        return sendRequest(POST, domain + uri, buildQueryString(params));
    }

    public static String sendGetRequest(String domain, String uri, String param) {
        return sendRequest(GET, domain + uri, param);
    }

    public static String sendPostRequest(String domain, String uri, String param) {
        return sendRequest(POST, domain + uri, param);
    }

    /**
     * Same result as buildQueryString.
     */
    public static String buildRequestString(Map params) {
        return buildQueryString(params);
    }

    /**
     * Emits key=value for each entry with a non-empty value, URL-encoding the value in UTF-8 and
     * writing the key as given. Entries with null or empty values are dropped, and pairs follow
     * the map's iteration order. Any non-String key or value throws ClassCastException. For
     * example, {q="a b", x=""} gives "q=a+b", and an empty map gives "".
     */
    public static String buildQueryString(Map params) {
        StringBuilder queryBuilder = new StringBuilder("");
        for (Object keys : params.keySet()) {
            String key = (String) keys;
            String value = (String) params.get(key);
            if (value != null && !value.isEmpty()) {
                queryBuilder.append(key);
                queryBuilder.append("=");
                try {
                    // values may contain characters that need URL encoding
                    queryBuilder.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException ex) {

                }
                queryBuilder.append("&");
            }
        }
        String res = queryBuilder.toString();
        // Every kept entry appends a trailing '&', so only the last one has to be removed.
        if (res.endsWith("&"))
            res = res.substring(0, res.length() - 1);
        return res;
    }

    public static String sendRequest(String method, String uri, String param) {
        return sendRequest(method, uri, param, CONNECT_TIME_OUT, READ_TIME_OUT);
    }

    /**
     * Returns the response body with every line followed by "\n". On an I/O failure it returns "",
     * including an error status, because getInputStream throws in that case. The status code
     * itself is never exposed.
     */
    public static String sendRequest(String method, String uri, String param, int connectTimeout, int readTimeout) {
        try {

            URL url = null;
            HttpURLConnection conn = null;
            // Any method other than "POST" puts param on the URL after '?', so a null param gives
            // "?null" and an empty one leaves a bare '?'.
            if (POST.equals(method)) {
                url = new URL(uri);

            } else {
                url = new URL(uri + "?" + param);
            }
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestProperty("Content-Type", CONTENT_TYPE_HEADER);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            // Redirects are not followed, so a 3xx response is returned as is rather than its
            // target.
            conn.setInstanceFollowRedirects(false);
            if (POST.equals(method)) {
                // writeBytes keeps only the low byte of each char, so param must be ASCII, which
                // the URL-encoded output of buildQueryString is.
                DataOutputStream writer = new DataOutputStream(conn.getOutputStream());
                writer.writeBytes(param);
                writer.flush();
                writer.close();
            }
            StringBuilder answer = new StringBuilder();
            // Decodes with the platform default charset, not the charset the response declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                answer.append(line);
                answer.append("\n");
            }
            reader.close();
            return answer.toString();

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return "";
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            return "";
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Sends each map entry as a text part named by its key, followed by a fixed part dummy=1.
     * Returns the response body with its line breaks removed, or "" on an I/O failure.
     */
    public static String sendMultipartRequest(String uri, HashMap<String, String> params) {
        try {
            // Post content-type header: multipart/form-data; boundary=<hex of current time>
            long currentTime = System.currentTimeMillis();
            // Because the boundary is the current time in hex, no value sent may contain it.
            String boundary = Long.toHexString(currentTime);
            String contentBoundary = "--" + boundary + "\r\n";

            URL url = new URL(uri);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod(POST);
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);

            // Multipart content format: Content-Type & boundary reference -> <header>-<body>-<endmark>
            StringBuilder data = new StringBuilder();

            // set <header>
            data.append(contentBoundary);

            // set <body> with params
            Iterator it = params.entrySet().iterator();
            while (it.hasNext()) {
                HashMap.Entry<String, String> pairs = (HashMap.Entry) it.next();
                data.append("Content-Disposition: form-data; name=\"" + pairs.getKey() + "\"\r\n\r\n");
                data.append(pairs.getValue() + "\r\n");
                data.append(contentBoundary);
            }
            // The fixed dummy part means the body always has at least one part, even when params
            // is empty.
            data.append("Content-Disposition: form-data; name=\"dummy\"\r\n\r\n");
            data.append("1\r\n");
            data.append(contentBoundary);

            // set <endmark>
            data.replace(data.length() - 2, data.length() - 1, "--");

            // set Content-Length
            byte[] body = data.toString().getBytes("UTF-8");
            // Content-Length counts the UTF-8 bytes actually written, not chars, so non-ASCII
            // values still match.
            conn.setRequestProperty("Content-Length", body.length + "");

            // send as stream to writer
            DataOutputStream writer = new DataOutputStream(conn.getOutputStream());
            writer.write(body);
            writer.flush();

            // read output
            StringBuilder answer = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            // Unlike sendRequest, lines are joined with no separator.
            while ((line = reader.readLine()) != null) {
                answer.append(line);
            }

            // clean up
            writer.close();
            reader.close();

            return answer.toString();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return "";
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            return "";
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Sends a GET carrying the given cookies and returns the cookies the server sets, keyed by
     * name; the response body is never read. Returns null on any failure, including a null cookies
     * map.
     */
    public static HashMap<String, String> getRequestCookie(String requestUrl, Map cookies, String userAgent) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();

            // This static call changes the default for every HttpURLConnection created afterwards
            // in the JVM; the next line covers this connection itself.
            HttpURLConnection.setFollowRedirects(false);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod(GET);
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setRequestProperty("User-Agent", userAgent);

            // Builds name=value pairs joined by ';' with values sent raw, unlike the two send
            // methods, which URL-encode them. For example, {a=1, b=2} gives "a=1;b=2" in map
            // order.
            Iterator it = cookies.entrySet().iterator();
            StringBuilder strCookie = new StringBuilder();
            while (it.hasNext()) {
                HashMap.Entry<String, String> pairs = (HashMap.Entry) it.next();
                strCookie.append(pairs.getKey());
                strCookie.append("=");
                strCookie.append(pairs.getValue());
                if (it.hasNext()) {
                    strCookie.append(";");
                }
            }
            conn.setRequestProperty("Cookie", strCookie.toString());
            // Opening the connection is enough to receive the response headers read below.
            conn.connect();

            HashMap<String, String> returnCookies = new HashMap<String, String>();
            String headerName = null;
            // Header index 0 is the status line, whose key is null, so the scan starts at 1 and
            // stops at the first index with no key.
            for (int i = 1; (headerName = conn.getHeaderFieldKey(i)) != null; i++) {
                if (headerName.equalsIgnoreCase("Set-Cookie")) {
                    String cookie = conn.getHeaderField(i);

                    // A header value is split on commas. Each token's text before its first ';' is
                    // read as name=value, and tokens with no '=' there are skipped. When a name
                    // repeats, the first value seen is kept.
                    StringTokenizer st = new StringTokenizer(cookie, ",");
                    while (st.hasMoreTokens()) {
                        String s = st.nextToken();
                        int end = s.indexOf(";");
                        String aCookie = end != -1 ? s.substring(0, end) : s;

                        int j = aCookie.indexOf("=");
                        if(j != -1 && !returnCookies.containsKey(aCookie.substring(0, j))) {
                            returnCookies.put(aCookie.substring(0, j), aCookie.substring(j + 1));
                        }
                    }
                }
            }
            return returnCookies;
        } catch (MalformedURLException ex) {
            return null;
        } catch (SocketTimeoutException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        } catch (Exception ex) {
            return null;
        }
        finally {
            cleanUp(conn, null, null);
        }
    }

    /**
     * GETs the URL with the cookies as a Cookie header and returns the body with line breaks
     * removed, or null on any failure. Cookie values are URL-encoded in UTF-8, so a null value or
     * a null map also ends in null.
     */
    public static String sendGetRequestWithCookie(String requestUrl, Map cookies, String userAgent) {
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();

            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod(GET);
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setRequestProperty("User-Agent", userAgent);

            Iterator it = cookies.entrySet().iterator();
            StringBuilder strCookie = new StringBuilder();
            while (it.hasNext()) {
                HashMap.Entry<String, String> pairs = (HashMap.Entry) it.next();
                strCookie.append(pairs.getKey());
                strCookie.append("=");
                strCookie.append(URLEncoder.encode(pairs.getValue(), "UTF-8"));
                if (it.hasNext()) {
                    strCookie.append(";");
                }
            }
            conn.setRequestProperty("Cookie", strCookie.toString());
            // getInputStream sends the request; an error status makes it throw, which yields null
            // as well.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            reader.close();
            return sb.toString();
        } catch (MalformedURLException ex) {
            return null;
        } catch (SocketTimeoutException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        } catch (Exception ex) {
            return null;
        }
        finally {
            cleanUp(conn, null, null);
        }
    }

    /**
     * POSTs requestParams as the raw body and returns the response body without line breaks, or
     * null on any failure. A null cookies map sends no Cookie header, and cookie values are
     * URL-encoded as in sendGetRequestWithCookie. Unlike sendRequest, no Content-Type is set.
     */
    public static String sendPostRequestWithCookie(String requestUrl, String requestParams, Map cookies, String userAgent) {
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();

            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod(POST);
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setRequestProperty("User-Agent", userAgent);
            if (cookies != null) {
                Iterator it = cookies.entrySet().iterator();
                StringBuilder strCookie = new StringBuilder();
                while (it.hasNext()) {
                    HashMap.Entry<String, String> pairs = (HashMap.Entry) it.next();
                    strCookie.append(pairs.getKey());
                    strCookie.append("=");
                    strCookie.append(URLEncoder.encode(pairs.getValue(), "UTF-8"));
                    if (it.hasNext()) {
                        strCookie.append(";");
                    }
                }
                conn.setRequestProperty("Cookie", strCookie.toString());
            }

            // Must be set before getOutputStream, or that call fails.
            conn.setDoOutput(true);
            // OutputStreamWriter uses the platform default charset, so requestParams is sent in
            // that encoding.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(requestParams);
            wr.flush();

            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            reader.close();
            return sb.toString();
        } catch (MalformedURLException ex) {
            return null;
        } catch (SocketTimeoutException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        } catch (Exception ex) {
            return null;
        }
        finally {
            cleanUp(conn, null, null);
        }
    }

    /**
     * Releases each non-null resource in turn, swallowing every exception so that one failed close
     * does not stop the rest. The cookie methods pass only the connection.
     */
    public static void cleanUp(HttpURLConnection conn, BufferedReader reader, DataOutputStream writer) {
        try {
            if(conn != null) {
                conn.disconnect();
            }
        }
        catch (Exception ex) {}

        try {
            if(reader != null) {
                reader.close();
            }
        }
        catch (Exception ex) {}

        try {
            if(writer != null) {
                writer.close();
            }
        }
        catch (Exception ex) {}
    }
}
