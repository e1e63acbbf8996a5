/*
 * Tests HTTPRequest against an in-process JDK HttpServer on a free loopback port, started fresh
 * for each test. Its single handler stores the method, path, raw query, Cookie, User-Agent,
 * Content-Type and body of the latest request in fields. It then answers 200 with a two-line body
 * and two Set-Cookie headers. Each assertion on those fields therefore describes the call made
 * just before it.
 */
package com.quadeno.wmb.lib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HTTPRequestTest {
    private HttpServer server;
    private String base;

    // what the server received last
    private String method, path, query, cookie, userAgent, contentType, body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Context "/" matches every path, so all requests reach record.
        server.createContext("/", this::record);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void record(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        query = exchange.getRequestURI().getRawQuery();
        cookie = exchange.getRequestHeaders().getFirst("Cookie");
        userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Drains the whole body before responding. A GET just yields an empty string.
        for (int n; (n = in.read(buffer)) != -1; ) {
            received.write(buffer, 0, n);
        }
        body = received.toString("UTF-8");

        // getRequestCookieReturnsTheCookiesSet expects only the name=value pairs, with attributes
        // such as Path dropped.
        exchange.getResponseHeaders().add("Set-Cookie", "sid=s3cr3t; Path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "lang=sv; Expires=Wed, 21 Oct 2026 07:28:00 GMT");
        byte[] answer = "line 1\nline 2".getBytes("UTF-8");
        // The declared length matches the bytes written. The body has no trailing newline.
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    @Test
    public void getAndPostFormRequests() {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("q", "books");

        // The expected result ends with a newline the server never sent, so these calls are
        // expected to append one after each line read.
        assertEquals("line 1\nline 2\n", HTTPRequest.sendGetRequest(base, "/items", params));
        assertEquals("GET", method);
        assertEquals("/items", path);
        assertEquals("q=books", query);

        assertEquals("line 1\nline 2\n", HTTPRequest.sendPostRequest(base, "/items", params));
        assertEquals("POST", method);
        assertEquals("q=books", body);
        assertEquals("application/x-www-form-urlencoded;charset=UTF-8", contentType);
    }

    @Test
    public void buildQueryStringEncodesValues() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("session_key", "a b/c");
        params.put("empty", "");
        params.put("name", "p q&r=\u00f6");
        params.put("missing", null);
        params.put("sessionId", "x=y");

        // Entries with an empty or null value are expected to be dropped and the rest kept in map
        // order. Space, slash, ampersand and equals are URL-encoded, and ö becomes its two UTF-8
        // bytes.
        assertEquals("session_key=a+b%2Fc&name=p+q%26r%3D%C3%B6&sessionId=x%3Dy", HTTPRequest.buildQueryString(params));
    }

    @Test
    public void multipartBodyStartsAtTheBoundary() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", "Report");
        params.put("count", "12");
        params.put("city", "Malm\u00f6");

        // Unlike sendGetRequest, this call is expected to join response lines without any
        // separator.
        assertEquals("line 1line 2", HTTPRequest.sendMultipartRequest(base + "/upload", params));
        // The boundary is read back from the recorded header, so the body checks do not depend on
        // how it is generated.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        assertTrue(contentType.startsWith("multipart/form-data; boundary="));
        // The body must open directly with the first boundary line, with no preamble.
        assertTrue(body, body.startsWith("--" + boundary + "\r\n"));
        assertTrue(body, body.contains("Content-Disposition: form-data; name=\"title\"\r\n\r\nReport\r\n--" + boundary));
        assertTrue(body, body.contains("Content-Disposition: form-data; name=\"count\"\r\n\r\n12\r\n--" + boundary));
        assertTrue(body, body.contains("Content-Disposition: form-data; name=\"city\"\r\n\r\nMalm\u00f6\r\n--" + boundary));
        // trim drops any CRLF after the closing boundary, which ends with two dashes.
        assertTrue(body, body.trim().endsWith("\r\n--" + boundary + "--"));
    }

    @Test
    public void getRequestCookieReturnsTheCookiesSet() {
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        cookies.put("a", "1");
        cookies.put("b", "2");

        HashMap<String, String> expected = new HashMap<String, String>();
        expected.put("sid", "s3cr3t");
        expected.put("lang", "sv");
        assertEquals(expected, HTTPRequest.getRequestCookie(base + "/login", cookies, "TestAgent/1.0"));
        // Cookies are expected joined with ";" and no space, in map order.
        assertEquals("a=1;b=2", cookie);
        assertEquals("TestAgent/1.0", userAgent);
        assertEquals("/login", path);
    }

    @Test
    public void requestsWithCookieSendEncodedCookies() {
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        cookies.put("token", "a b");
        cookies.put("lang", "sv");

        // The query comes from the URL itself, not from a separate parameter.
        assertEquals("line 1line 2", HTTPRequest.sendGetRequestWithCookie(base + "/page?x=1", cookies, "TestAgent/1.0"));
        assertEquals("GET", method);
        assertEquals("x=1", query);
        // Cookie values are URL-encoded, so the space becomes +.
        assertEquals("token=a+b;lang=sv", cookie);
        assertEquals("TestAgent/1.0", userAgent);

        assertEquals("line 1line 2", HTTPRequest.sendPostRequestWithCookie(base + "/save", "x=1&y=2", cookies, "TestAgent/2.0"));
        assertEquals("POST", method);
        assertEquals("x=1&y=2", body);
        assertEquals("token=a+b;lang=sv", cookie);
        assertEquals("TestAgent/2.0", userAgent);
    }

    @Test
    public void refusedConnectionGivesEmptyOrNull() throws Exception {
        // Binding and then closing a socket leaves a port with no listener, so connections are
        // refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String closed = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
        Map<String, String> cookies = new HashMap<String, String>();

        // On refusal, sendRequest is expected to return "" while the cookie-based calls return
        // null.
        assertEquals("", HTTPRequest.sendRequest("GET", closed, "q=1"));
        assertNull(HTTPRequest.getRequestCookie(closed, cookies, "TestAgent/1.0"));
        assertNull(HTTPRequest.sendGetRequestWithCookie(closed, cookies, "TestAgent/1.0"));
        assertNull(HTTPRequest.sendPostRequestWithCookie(closed, "x=1", cookies, "TestAgent/1.0"));
    }
}
