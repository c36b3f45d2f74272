/*
 * Captures one HTTP exchange for later checks: read() copies the request headers into unmodifiable
 * lists, drains the whole body into memory, then fills params first from the raw query string and
 * then from the body, so a body field overrides a query field of the same name. The body is parsed
 * only when Content-Type starts with multipart/ or application/x-www-form-urlencoded. Multipart
 * parts with a filename go to files, other named parts become text params, and parts without a
 * name are dropped. Nothing here sets status, which stays 0 until assigned.
 */
package standin.api;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (see ApiServer): one HTTP request as the stand-in server received
 * it, with its query, urlencoded and multipart/form-data fields parsed, so a run can check what
 * the app sent.
 */
public class RecordedRequest {

    /** One file part of a multipart request. */
    public static class FilePart {
        public final String name, fileName, contentType;
        public final byte[] bytes;

        FilePart(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        /** True when the bytes start with the JPEG SOI marker. */
        public boolean isJpeg() {
            return bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        }
    }

    public final String method, path, query;
    /** Header names as the client wrote them are not kept; look them up with header(). */
    public final Map<String, List<String>> headers;
    /** Query parameters, urlencoded fields and text parts, by name (a later value wins). */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final List<FilePart> files = new ArrayList<>();
    public final byte[] body;
    /** The HTTP status the server answered with. */
    public int status;

    RecordedRequest(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.headers = headers;
        this.body = body;
    }

    static RecordedRequest read(HttpExchange ex) throws IOException {
        Map<String, List<String>> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            headers.put(e.getKey(), Collections.unmodifiableList(new ArrayList<>(e.getValue())));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        String query = ex.getRequestURI().getRawQuery();
        RecordedRequest r = new RecordedRequest(ex.getRequestMethod(), ex.getRequestURI().getPath(), query,
                Collections.unmodifiableMap(headers), out.toByteArray());
        r.parseUrlencoded(query);
        String type = r.header("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            r.parseMultipart(type);
        } else if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            r.parseUrlencoded(new String(r.body, StandardCharsets.UTF_8));
        }
        return r;
    }

    /** First value of a header, the name matched without regard to case; null when absent. */
    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
        }
        return null;
    }

    public String param(String name) {
        return params.get(name);
    }

    /** The first file part of that name, or null. */
    public FilePart file(String name) {
        for (FilePart f : files) if (f.name.equals(name)) return f;
        return null;
    }

    @Override
    public String toString() {
        return method + " " + path + (query != null ? "?" + query : "") + " -> " + status + " " + params
                + (files.isEmpty() ? "" : " files=" + files.size());
    }

    private void parseUrlencoded(String s) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Splits the body on the boundary; each part has headers, an empty line and its content. */
    private void parseMultipart(String type) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = unquote(p.substring(9));
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, crlf2, start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int contentStart = headEnd + 4, contentEnd = next - 2; // the CRLF before the delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = null, fileName = null, partType = null;
            for (String line : head.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
                if (key.equalsIgnoreCase("Content-Type")) partType = value;
                if (key.equalsIgnoreCase("Content-Disposition")) {
                    for (String a : value.split(";")) {
                        a = a.trim();
                        if (a.startsWith("name=")) name = unquote(a.substring(5));
                        if (a.startsWith("filename=")) fileName = unquote(a.substring(9));
                    }
                }
            }
            if (name != null) {
                if (fileName != null) files.add(new FilePart(name, fileName, partType, content));
                else params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
