/*
 * Local stand-in for Google's API servers (Drive v2 and Calendar v3), for builds and tests that
 * cannot reach Google. A loopback HTTP server (JDK com.sun.net.httpserver, port chosen by the OS)
 * answering exactly the calls the app makes, from what it was given, kept in memory:
 * Drive files list (q with title =/contains, mimeType =/contains, 'ID' in parents, trashed,
 * joined by and; maxResults/pageToken), get (metadata, alt=media with Range), insert (folders,
 * resumable uploads at /upload/drive/v2/files), delete; Calendar events list for the events added
 * with addEvent. Point a client's root URL at url() (see GoogleDriveUtils.rootUrl).
 */
package googleapis.local;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.Events;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

public class LocalGoogleApiServer {
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final String ROOT = "root";
    private static final String FILES = "/drive/v2/files";
    private static final String UPLOAD = "/upload/drive/v2/files";
    private static final String CALENDARS = "/calendar/v3/calendars/";

    private final JsonFactory json = GsonFactory.getDefaultInstance();
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, List<Event>> calendars = new HashMap<>();
    private HttpServer server;
    private int lastId;

    /** A resumable upload in progress: its metadata and the bytes received so far. */
    private static class Upload {
        File metadata;
        String type;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    public synchronized LocalGoogleApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Root URL for the API clients' setRootUrl, ending in "/". */
    public synchronized String url() {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/";
    }

    /** Stores an event of the calendar calendarId, for Calendar events list. */
    public synchronized void addEvent(String calendarId, Event event) {
        if (event.getId() == null) event.setId(newId("event"));
        calendars.computeIfAbsent(calendarId, k -> new ArrayList<>()).add(event.setKind("calendar#event"));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any header that starts with "Bearer " is accepted, whatever the token. Google's
            // servers check the token and answer 401 when it is invalid or expired.
            if (auth == null || !auth.startsWith("Bearer ")) {
                error(ex, 401, "Login Required");
                return;
            }
            synchronized (this) {
                route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath(), params(ex.getRequestURI().getRawQuery()));
            }
        } catch (IllegalArgumentException e) {
            error(ex, 400, "Invalid Value: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> p) throws IOException {
        if (path.equals(FILES) && method.equals("GET")) {
            listFiles(ex, p);
        } else if (path.equals(FILES) && method.equals("POST")) {
            byte[] body = body(ex);
            File meta = body.length == 0 ? new File() : json.fromString(new String(body, StandardCharsets.UTF_8), File.class);
            File f = create(meta, null, null);
            if (f == null) error(ex, 404, "Parent not found");
            else send(ex, 200, f);
        } else if (path.equals(UPLOAD) && method.equals("POST")) {
            // Only resumable uploads are taken here. Any other uploadType fails with 400, while
            // Drive v2 also accepts uploadType=media and multipart.
            if (!"resumable".equals(p.get("uploadType"))) throw new IllegalArgumentException("uploadType");
            byte[] body = body(ex);
            Upload u = new Upload();
            u.metadata = body.length == 0 ? new File() : json.fromString(new String(body, StandardCharsets.UTF_8), File.class);
            u.type = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
            String id = newId("upload");
            uploads.put(id, u);
            ex.getResponseHeaders().set("Location", url() + UPLOAD.substring(1) + "?uploadType=resumable&upload_id=" + id);
            ex.sendResponseHeaders(200, -1);
        } else if (path.equals(UPLOAD) && method.equals("PUT")) {
            uploadChunk(ex, p.get("upload_id"));
        } else if (path.startsWith(FILES + "/") && path.indexOf('/', FILES.length() + 1) < 0) {
            String id = path.substring(FILES.length() + 1);
            File f = files.get(id);
            if (f == null) {
                error(ex, 404, "File not found: " + id);
            } else if (method.equals("GET") && "media".equals(p.get("alt"))) {
                download(ex, id);
            } else if (method.equals("GET")) {
                send(ex, 200, f);
            } else if (method.equals("DELETE")) {
                delete(id);
                ex.sendResponseHeaders(204, -1);
            } else {
                // PUT and PATCH on a file end here with 405. In Drive v2 these are files.update
                // and files.patch, so metadata changes and new content are not possible against
                // this server.
                error(ex, 405, "Method not allowed");
            }
        } else if (path.startsWith(CALENDARS) && path.endsWith("/events") && method.equals("GET")) {
            listEvents(ex, path.substring(CALENDARS.length(), path.length() - "/events".length()), p);
        } else {
            // Longer file paths such as /drive/v2/files/ID/copy or /trash also land here, because
            // of the slash test above. Drive serves those calls, but here they get 404.
            error(ex, 404, "Not Found");
        }
    }

    // ---- Drive

    private void listFiles(HttpExchange ex, Map<String, String> p) throws IOException {
        Predicate<File> match = query(p.get("q"));
        List<File> hits = new ArrayList<>();
        for (File f : files.values()) if (match.test(f)) hits.add(f);
        FileList list = new FileList().setKind("drive#fileList");
        list.setItems(page(hits, p, 100, list::setNextPageToken));
        send(ex, 200, list);
    }

    /** Stores a new file (content null: no media, e.g. a folder); null when a parent is unknown. */
    private File create(File meta, String uploadType, byte[] content) {
        List<ParentReference> parents = new ArrayList<>();
        if (meta.getParents() == null || meta.getParents().isEmpty()) {
            parents.add(new ParentReference().setKind("drive#parentReference").setId(ROOT).setIsRoot(true));
        } else {
            for (ParentReference r : meta.getParents()) {
                boolean root = ROOT.equals(r.getId());
                if (!root && !files.containsKey(r.getId())) return null;
                parents.add(new ParentReference().setKind("drive#parentReference").setId(r.getId()).setIsRoot(root));
            }
        }
        String mimeType = meta.getMimeType();
        if (mimeType == null || mimeType.isEmpty()) mimeType = uploadType;
        if (mimeType == null || mimeType.isEmpty()) mimeType = "application/octet-stream";
        DateTime now = new DateTime(System.currentTimeMillis());
        String id = newId("file");
        File f = new File().setKind("drive#file").setId(id)
                .setTitle(meta.getTitle() == null ? "Untitled" : meta.getTitle())
                .setMimeType(mimeType).setDescription(meta.getDescription()).setParents(parents)
                .setLabels(new File.Labels().setTrashed(false))
                .setCreatedDate(now).setModifiedDate(now);
        if (content != null) {
            f.setFileSize((long) content.length).setMd5Checksum(md5(content))
                    .setDownloadUrl(url() + FILES.substring(1) + "/" + id + "?alt=media");
            contents.put(id, content);
        }
        files.put(id, f);
        return f;
    }

    /** Takes one chunk ("Content-Range: bytes first-last/total", or "bytes * /total" with no bytes). */
    private void uploadChunk(HttpExchange ex, String uploadId) throws IOException {
        Upload u = uploadId == null ? null : uploads.get(uploadId);
        if (u == null) {
            error(ex, 404, "Upload not found");
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        if (range == null || !range.startsWith("bytes ")) throw new IllegalArgumentException("Content-Range");
        String span = range.substring(6, range.indexOf('/'));
        String total = range.substring(range.indexOf('/') + 1);
        byte[] body = body(ex);
        if (!span.equals("*")) {
            if (Long.parseLong(span.substring(0, span.indexOf('-'))) != u.data.size()) throw new IllegalArgumentException("Content-Range");
            u.data.write(body);
        }
        if (!total.equals("*") && Long.parseLong(total) == u.data.size()) {
            uploads.remove(uploadId);
            File f = create(u.metadata, u.type, u.data.toByteArray());
            if (f == null) error(ex, 404, "Parent not found");
            else send(ex, 200, f);
        } else {
            // 308 Resume Incomplete: the bytes kept so far
            if (u.data.size() > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (u.data.size() - 1));
            ex.sendResponseHeaders(308, -1);
        }
    }

    /** The content, or the part a "Range: bytes=first-last" header asks for (206). */
    private void download(HttpExchange ex, String id) throws IOException {
        byte[] data = contents.get(id);
        if (data == null) {
            error(ex, 403, "Only files with binary content can be downloaded");
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int first = 0;
        int last = data.length - 1;
        if (range != null && range.startsWith("bytes=") && data.length > 0) {
            String[] r = range.substring(6).split("-", -1);
            first = Integer.parseInt(r[0]);
            if (!r[1].isEmpty()) last = (int) Math.min(last, Long.parseLong(r[1]));
            if (first > last) {
                error(ex, 416, "Requested range not satisfiable");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
        }
        ex.getResponseHeaders().set("Content-Type", files.get(id).getMimeType());
        int length = last - first + 1;
        ex.sendResponseHeaders(range != null && data.length > 0 ? 206 : 200, length == 0 ? -1 : length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, first, length);
        }
    }

    /** Deletes the file and, as Drive does for a folder, what lies only inside it. */
    private void delete(String id) {
        files.remove(id);
        contents.remove(id);
        for (File f : new ArrayList<>(files.values())) {
            if (!files.containsKey(f.getId())) continue;
            boolean inside = false;
            boolean elsewhere = false;
            for (ParentReference r : f.getParents()) {
                if (r.getId().equals(id)) inside = true;
                else if (files.containsKey(r.getId()) || ROOT.equals(r.getId())) elsewhere = true;
            }
            if (inside && !elsewhere) delete(f.getId());
        }
    }

    /**
     * Parses a Drive v2 q expression: terms joined by "and"; a term is 'ID' in parents, or
     * title/mimeType (=, contains) 'text', or trashed = true/false. Strings take
     * backslash escapes. Title contains matches a prefix (as Drive does), mimeType contains any part.
     */
    static Predicate<File> query(String q) {
        Predicate<File> all = f -> true;
        if (q == null || q.trim().isEmpty()) return all;
        List<String> t = tokens(q);
        int i = 0;
        while (true) {
            // Only the grammar above is parsed. Drive's query language also has or, not,
            // parentheses and further fields such as modifiedDate, and any of these makes this
            // parser throw, which gives 400.
            if (i + 3 > t.size()) throw new IllegalArgumentException(q);
            String a = t.get(i);
            String op = t.get(i + 1);
            String v = t.get(i + 2);
            i += 3;
            if (a.startsWith("'") && op.equals("in") && v.equals("parents")) {
                String id = a.substring(1);
                all = all.and(f -> {
                    for (ParentReference r : f.getParents()) if (r.getId().equals(id)) return true;
                    return false;
                });
            } else if (a.equals("title") && v.startsWith("'")) {
                all = all.and(compare(op, v.substring(1), File::getTitle,
                        (s, x) -> s.toLowerCase().startsWith(x.toLowerCase())));
            } else if (a.equals("mimeType") && v.startsWith("'")) {
                all = all.and(compare(op, v.substring(1), File::getMimeType, String::contains));
            } else if (a.equals("trashed") && (v.equals("true") || v.equals("false")) && !op.equals("contains")) {
                all = all.and(compare(op, v, f -> String.valueOf(f.getLabels().getTrashed()), null));
            } else {
                // Other fields and operator mixes are rejected, for example mimeType != 'x' or
                // title contains used with trashed. Drive accepts != and several more fields.
                throw new IllegalArgumentException(q);
            }
            if (i == t.size()) return all;
            if (!t.get(i++).equals("and")) throw new IllegalArgumentException(q);
        }
    }

    private interface Contains {
        boolean test(String value, String part);
    }

    private static Predicate<File> compare(String op, String x, Function<File, String> field, Contains contains) {
        switch (op) {
            case "=":
                return f -> x.equals(field.apply(f));
            case "contains":
                if (contains != null) return f -> field.apply(f) != null && contains.test(field.apply(f), x);
            default:
                throw new IllegalArgumentException(op);
        }
    }

    /** Words, "=", and quoted strings (kept with their leading quote, escapes undone). */
    private static List<String> tokens(String q) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < q.length()) {
            char c = q.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                StringBuilder b = new StringBuilder("'");
                for (i++; ; i++) {
                    if (i >= q.length()) throw new IllegalArgumentException(q);
                    c = q.charAt(i);
                    if (c == '\\' && i + 1 < q.length()) c = q.charAt(++i);
                    else if (c == '\'') break;
                    b.append(c);
                }
                out.add(b.toString());
                i++;
            } else if (c == '=') {
                out.add("=");
                i++;
            } else {
                int j = i;
                while (j < q.length() && Character.isLetterOrDigit(q.charAt(j))) j++;
                if (j == i) throw new IllegalArgumentException(q);
                out.add(q.substring(i, j));
                i = j;
            }
        }
        return out;
    }

    // ---- Calendar

    private void listEvents(HttpExchange ex, String calendarId, Map<String, String> p) throws IOException {
        List<Event> stored = calendars.get(calendarId);
        if (stored == null) {
            error(ex, 404, "Not Found");
            return;
        }
        String orderBy = p.get("orderBy");
        if ("startTime".equals(orderBy) && !"true".equals(p.get("singleEvents"))) throw new IllegalArgumentException("orderBy");
        Long min = p.containsKey("timeMin") ? DateTime.parseRfc3339(p.get("timeMin")).getValue() : null;
        Long max = p.containsKey("timeMax") ? DateTime.parseRfc3339(p.get("timeMax")).getValue() : null;
        List<Event> hits = new ArrayList<>();
        // Events are returned as stored, whatever singleEvents says. With singleEvents=true,
        // Calendar expands recurring events into their single instances, but here a recurring
        // event stays one item with its first start and end.
        for (Event e : stored) {
            long start = time(e.getStart());
            long end = e.getEnd() == null ? start : time(e.getEnd());
            if ((max == null || start < max) && (min == null || end > min)) hits.add(e);
        }
        if ("startTime".equals(orderBy)) hits.sort(Comparator.comparingLong(e -> time(e.getStart())));
        Events events = new Events().setKind("calendar#events").setSummary(calendarId);
        events.setItems(page(hits, p, 250, events::setNextPageToken));
        send(ex, 200, events);
    }

    private static long time(EventDateTime t) {
        return t.getDateTime() != null ? t.getDateTime().getValue() : t.getDate().getValue();
    }

    // ---- shared

    /** One page of items (maxResults, pageToken = index of the first); sets the next token if more. */
    private static <T> List<T> page(List<T> items, Map<String, String> p, int defaultSize, Function<String, ?> setNext) {
        // A pageToken is just the index of the first item, so a list that changes between calls
        // shifts the pages. Drive and Calendar hand out opaque tokens instead.
        int first = p.containsKey("pageToken") ? Integer.parseInt(p.get("pageToken")) : 0;
        int size = p.containsKey("maxResults") ? Integer.parseInt(p.get("maxResults")) : defaultSize;
        if (first < 0 || first > items.size() || size < 1) throw new IllegalArgumentException("pageToken");
        int end = Math.min(items.size(), first + size);
        if (end < items.size()) setNext.apply(String.valueOf(end));
        return new ArrayList<>(items.subList(first, end));
    }

    private synchronized String newId(String kind) {
        return kind + String.format("%06d", ++lastId);
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> p = new HashMap<>();
        if (rawQuery == null) return p;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        return in.readAllBytes();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(HttpExchange ex, int code, Object body) throws IOException {
        byte[] bytes = json.toString(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An error in Google's JSON error shape, which the client turns into GoogleJsonResponseException. */
    private void error(HttpExchange ex, int code, String message) throws IOException {
        GoogleJsonError err = new GoogleJsonError();
        err.setCode(code);
        err.setMessage(message);
        GenericJson body = new GenericJson();
        body.set("error", err);
        send(ex, code, body);
    }
}
