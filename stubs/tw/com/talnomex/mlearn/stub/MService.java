// The stand-in for the school's mService web service: a small working server for tests and runs.
package tw.com.talnomex.mlearn.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves the paths the app names (SOAP 1.2 on Service.asmx and app.asmx, the learning calendar page,
 * the files it hands out) on 127.0.0.1 at an ephemeral port; every other path answers 404. The app
 * reaches it through the JVM's HTTP proxy setting, so requests carry the app's fixed address.
 */
public final class MService {
    /** The app's fixed address (the host of Constants.HOST); file URLs are handed out under it. */
    public static final String HOST = "http://203.0.113.10";
    public static final String SOAP_PATH = "/Easy_E3P/mService/Service.asmx";
    public static final String UPLOAD_PATH = "/Easy_E3P/mService/app.asmx";
    public static final String CALENDAR_PATH = "/Easy_E3P/LMS2/mLearnSchedule.aspx";
    public static final String FILES_PATH = "/Easy_E3P/mService/files/";
    public static final String NS = "http://mservice.campus.example/";
    static final String SOAP_NS = "http://www.w3.org/2003/05/soap-envelope";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Op> ops = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final List<Map<String, String>> outbox = new ArrayList<>();
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private long nextId = 10001;

    private record StoredFile(String name, byte[] data) {
    }

    private MService() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    }

    /** Starts with the seed from the class path ("/seed.txt"), or else from the file stubs/seed.txt. */
    public static MService start() {
        try (InputStream in = MService.class.getResourceAsStream("/seed.txt")) {
            if (in != null) {
                return start(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return start(Path.of("stubs", "seed.txt"));
    }

    public static MService start(Path seed) {
        try (InputStream in = Files.newInputStream(seed)) {
            return start(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MService start(InputStream seed) {
        try {
            MService s = new MService();
            s.load(seed);
            AccountOps.register(s);
            NewsOps.register(s);
            HelpOps.register(s);
            MemberOps.register(s);
            ScoreOps.register(s);
            CourseOps.register(s);
            AbsenceOps.register(s);
            HomeworkOps.register(s);
            AnnounceOps.register(s);
            DocumentOps.register(s);
            ForumOps.register(s);
            AttachOps.register(s);
            s.http.createContext("/", s::notFound);
            s.http.createContext(SOAP_PATH, s::soap);
            s.http.createContext(UPLOAD_PATH, s::soap);
            s.http.createContext(CALENDAR_PATH, s::calendar);
            s.http.createContext(FILES_PATH, s::file);
            s.http.setExecutor(s.executor);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public void register(String name, Op op) {
        ops.put(name, op);
    }

    // ---- data ----

    /** Reads seed lines "kind<TAB>key=value<TAB>..."; '#' lines and blank lines are skipped. */
    public void load(InputStream seed) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(seed, StandardCharsets.UTF_8));
        for (String line; (line = r.readLine()) != null;) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\t");
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) {
                    row.put(parts[i].substring(0, eq), unescape(parts[i].substring(eq + 1)));
                }
            }
            String kind = parts[0].trim();
            Map<String, String> stored = add(kind, row);
            if (kind.equals("file")) {
                byte[] data = stored.getOrDefault("text", "").getBytes(StandardCharsets.UTF_8);
                stored.put("url", storeFile(stored.get("id"), stored.get("name"), data));
                stored.put("size", String.valueOf(data.length));
                stored.put("mimeType", mimeType(stored.get("name")));
            }
        }
    }

    private static String unescape(String v) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '\\' && i + 1 < v.length() && (v.charAt(i + 1) == 'n' || v.charAt(i + 1) == '\\')) {
                b.append(v.charAt(++i) == 'n' ? '\n' : '\\');
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /** The rows of a kind, in insertion order (a new list; the row maps are the stored ones). */
    public synchronized List<Map<String, String>> rows(String kind) {
        return new ArrayList<>(tables.getOrDefault(kind, List.of()));
    }

    public synchronized List<Map<String, String>> rows(String kind, String key, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : tables.getOrDefault(kind, List.of())) {
            if (value != null && value.equals(row.get(key))) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row of a kind whose key has the value, or null. */
    public synchronized Map<String, String> row(String kind, String key, String value) {
        List<Map<String, String>> found = rows(kind, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Stores the row (an id is assigned when it has none) and returns it. */
    public synchronized Map<String, String> add(String kind, Map<String, String> row) {
        Map<String, String> stored = new LinkedHashMap<>(row);
        if (stored.get("id") == null) {
            stored.put("id", newId());
        }
        tables.computeIfAbsent(kind, k -> new ArrayList<>()).add(stored);
        return stored;
    }

    public synchronized boolean remove(String kind, String key, String value) {
        List<Map<String, String>> rows = tables.get(kind);
        return rows != null && rows.removeIf(row -> value != null && value.equals(row.get(key)));
    }

    private synchronized String newId() {
        return String.valueOf(nextId++);
    }

    // ---- outbox: mails, password resets, help messages ----

    /** Records an entry with "type" and "id" keys plus the fields, and returns it. */
    public synchronized Map<String, String> record(String type, Map<String, String> fields) {
        Map<String, String> entry = new LinkedHashMap<>(fields);
        entry.put("type", type);
        entry.put("id", newId());
        outbox.add(entry);
        return entry;
    }

    public synchronized List<Map<String, String>> outbox() {
        return new ArrayList<>(outbox);
    }

    // ---- tickets ----

    /** Hands out a fresh ticket for the account id. */
    public synchronized String newTicket(String accountId) {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, accountId);
        return ticket;
    }

    /** The account id of a ticket, or null when the ticket is unknown. */
    public synchronized String accountOf(String ticket) {
        return ticket == null ? null : tickets.get(ticket);
    }

    // ---- files ----

    /** Stores the bytes and returns the URL the stand-in serves them at. */
    public String storeFile(String name, byte[] data) {
        return storeFile(null, name, data);
    }

    private synchronized String storeFile(String id, String name, byte[] data) {
        String fileId = id != null ? id : newId();
        files.put(fileId, new StoredFile(name, data));
        return HOST + FILES_PATH + fileId + "/" + name; // plain: the app encodes the URL itself
    }

    static String mimeType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "application/octet-stream";
    }

    // ---- XML helpers ----

    /** {@code <tag>value</tag>} with the value escaped; nothing when the value is null. */
    public static String xml(String tag, String value) {
        return value == null ? "" : "<" + tag + ">" + escape(value) + "</" + tag + ">";
    }

    /** The row's fields as elements, named by pairs of (row key, element name). */
    public static String fields(Map<String, String> row, String... keyElement) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < keyElement.length; i += 2) {
            b.append(xml(keyElement[i + 1], row.get(keyElement[i])));
        }
        return b.toString();
    }

    /** Each row as {@code <tag>fields</tag>}. */
    public static String rows(String tag, List<Map<String, String>> rows, String... keyElement) {
        StringBuilder b = new StringBuilder();
        for (Map<String, String> row : rows) {
            b.append('<').append(tag).append('>').append(fields(row, keyElement))
                    .append("</").append(tag).append('>');
        }
        return b.toString();
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- HTTP ----

    private void soap(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestURI().getHost(); // a proxied request names the host it was sent to
        if (!path.equals(ex.getHttpContext().getPath()) || !"POST".equals(ex.getRequestMethod())
                || host != null && !HOST.equals("http://" + host)) {
            notFound(ex);
            return;
        }
        Element op;
        try {
            InputStream in = new ByteArrayInputStream(ex.getRequestBody().readAllBytes());
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = f.newDocumentBuilder().parse(in);
            Node body = doc.getElementsByTagNameNS("*", "Body").item(0);
            op = body == null ? null : firstElement(body);
        } catch (Exception e) {
            fault(ex, "soap:Sender", "unreadable request: " + e.getMessage());
            return;
        }
        String name = op == null ? null : op.getLocalName();
        Op handler = name == null ? null : ops.get(name);
        if (handler == null) {
            fault(ex, "soap:Sender", "unknown operation: " + name);
            return;
        }
        String inner;
        try {
            inner = handler.answer(new Call(this, op));
        } catch (Exception e) {
            fault(ex, "soap:Receiver", name + ": " + e.getMessage());
            return;
        }
        send(ex, 200, "application/soap+xml; charset=utf-8", envelope("<" + name + "Response xmlns=\"" + NS
                + "\"><" + name + "Result>" + inner + "</" + name + "Result></" + name + "Response>"));
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
                + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>";
    }

    private void fault(HttpExchange ex, String code, String reason) throws IOException {
        send(ex, 500, "application/soap+xml; charset=utf-8", envelope("<soap:Fault><soap:Code><soap:Value>" + code
                + "</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">" + escape(String.valueOf(reason))
                + "</soap:Text></soap:Reason></soap:Fault>"));
    }

    /** The learning calendar page: the calendar rows by date, each with its date and title. */
    private void calendar(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals(CALENDAR_PATH)) {
            notFound(ex);
            return;
        }
        List<Map<String, String>> rows = rows("calendar");
        rows.sort(Comparator.comparing(r -> r.getOrDefault("date", "")));
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><table>");
        for (Map<String, String> r : rows) {
            b.append("<tr><td>").append(escape(r.getOrDefault("date", ""))).append("</td><td>")
                    .append(escape(r.getOrDefault("title", ""))).append("</td></tr>");
        }
        send(ex, 200, "text/html; charset=utf-8", b.append("</table></body></html>").toString());
    }

    /** GET files/ID/NAME answers the stored bytes of ID as an attachment when NAME, decoded once, is its name. */
    private void file(HttpExchange ex) throws IOException {
        String rest = ex.getRequestURI().getPath().substring(FILES_PATH.length());
        int slash = rest.indexOf('/');
        StoredFile f;
        synchronized (this) {
            f = files.get(slash < 0 ? rest : rest.substring(0, slash));
        }
        if (f == null || !rest.substring(slash + 1).equals(f.name())) {
            notFound(ex);
            return;
        }
        // The app reads this header as ISO-8859-1 and decodes it as UTF-8, so the name goes as UTF-8 bytes.
        String name = new String(f.name().getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        send(ex, 200, mimeType(f.name()), f.data());
    }

    private void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "404 not found: " + ex.getRequestURI().getPath());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getRequestBody().readAllBytes();
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** All child elements of an element by local name → text content. */
    static Map<String, String> children(Element e) {
        Map<String, String> args = new LinkedHashMap<>();
        NodeList list = e.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i) instanceof Element c) {
                args.putIfAbsent(c.getLocalName(), c.getTextContent());
            }
        }
        return args;
    }
}
