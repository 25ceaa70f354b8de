/*
 * Stand-in for the publisher's store server (api.publisher.example), its content server
 * (content.publisher.example), the kiosk search host (kiosk.magstore.example) and the preview
 * pictures of YouTube videos (img.youtube.com). It is not the real service: a small working server
 * on the JDK's own HTTP server that reads its data from stubs/data at start, keeps its state in
 * memory and computes every answer from them.
 * The app reaches it through the JVM's proxy settings (http.proxyHost=127.0.0.1,
 * http.proxyPort=its port), so requests arrive with absolute URIs; plain paths are served too.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class StoreServer implements HttpHandler {

    static final String API_HOST = "api.publisher.example";
    static final String CONTENT_HOST = "content.publisher.example";
    static final String KIOSK_HOST = "kiosk.magstore.example";
    /** YouTube's host of video preview pictures, which the reader's video module shows */
    static final String VIDEO_PREVIEW_HOST = "img.youtube.com";

    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private final HttpServer server;
    private final StoreApi api;
    private final File contentDir;

    /** One answer: status, content type, body and an optional Set-Cookie value. */
    static class Reply {
        int status;
        String type;
        byte[] body;
        String cookie;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(String type, String text) {
            return new Reply(200, type + "; charset=utf-8", text.getBytes(UTF8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
        }
    }

    private StoreServer(int port, File dataDir) throws IOException {
        contentDir = new File(dataDir, "content");
        api = new StoreApi(dataDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the server on the given port (0 = a free port) with the data in stubs/data. */
    public static StoreServer start(int port) throws IOException {
        return new StoreServer(port, findDataDir());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The push id that the store holds for a device, or null (read back by tests). */
    public String pushId(String device) {
        return api.pushId(device);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StoreServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in store server on 127.0.0.1:" + s.getPort()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + ")");
    }

    /** System property stub.data, else stubs/data under the working folder or above the classes. */
    private static File findDataDir() {
        String prop = System.getProperty("stub.data");
        if (prop != null) {
            return new File(prop);
        }
        File dir = new File("stubs/data");
        try {
            File classes = new File(StoreServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File f = classes; !dir.isDirectory() && f != null; f = f.getParentFile()) {
                dir = new File(f, "stubs/data");
            }
        } catch (Exception e) {
            // keep the working-folder guess
        }
        return dir.isDirectory() ? dir : new File("stubs/data");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            }
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            host = host.toLowerCase();
            if (host.equals(CONTENT_HOST) || host.equals(VIDEO_PREVIEW_HOST)) {
                reply = content(path);
            } else if (host.equals(KIOSK_HOST)) {
                reply = api.kiosk(path, query);
            } else if (host.equals(API_HOST)) {
                reply = api.answer(path, query, ex.getRequestHeaders().getFirst("Cookie"));
            } else {
                // Plain requests to the server's own address: the path tells the host.
                reply = content(path);
                if (reply.status == 404) {
                    reply = path.equalsIgnoreCase("/Search.ashx") ? api.kiosk(path, query)
                            : api.answer(path, query, ex.getRequestHeaders().getFirst("Cookie"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
        }
        if (reply.cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        ex.close();
    }

    /**
     * Query parameters, names case-insensitive as on the real server. The client sends non-ASCII
     * text as UTF-8 bytes, which the HTTP server hands on as Latin-1 characters.
     */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        if (raw == null) {
            return map;
        }
        raw = new String(raw.getBytes(LATIN1), UTF8);
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!name.isEmpty() && !map.containsKey(name)) {
                map.put(decode(name), decode(value));
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Files under stubs/data/content, each edition's articles.txt, and a placeholder picture for
     * every image the data names.
     */
    private Reply content(String path) throws IOException {
        File file = new File(contentDir, path);
        if (file.getCanonicalPath().startsWith(contentDir.getCanonicalPath() + File.separator) && file.isFile()) {
            return new Reply(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        }
        String articles = api.editionArticles(path);
        if (articles != null) {
            return Reply.text("text/plain", articles);
        }
        int[] image = api.image(path);
        if (image != null) {
            return new Reply(200, "image/png", png(image[0], image[1], image[2]));
        }
        return Reply.notFound();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".xml")) {
            return "text/xml; charset=utf-8";
        } else if (n.endsWith(".pdf")) {
            return "application/pdf";
        } else if (n.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (n.endsWith(".png")) {
            return "image/png";
        }
        return "text/plain; charset=utf-8";
    }

    /** A solid-colour RGB PNG of the given size. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(pixels, new Deflater(9));
        for (int y = 0; y < height; y++) {
            z.write(row);
        }
        z.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(LATIN1);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
