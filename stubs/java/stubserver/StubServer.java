/*
 * Runs one loopback HttpServer that passes every request to Backend and turns runtime errors into
 * a JSON 500, with helpers for a parsed request (Req), a reply (Reply) and a generated PNG.
 * start() picks a free port and sets the proxy properties; stop() shuts the server down and clears
 * them.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's servers: one loopback HTTP server that answers every host the app names
 * (api.filmapp.example, api.appserver.example, ours.filmapp.example, sync.example,
 * h5.videoapp.example, the img hosts and the push tag host) by the request's Host header and
 * path. The app reaches it through the JVM's http.proxyHost/http.proxyPort, which start() sets.
 * The data comes from stubs/data (or the folder in the system property "stub.data"); all state
 * is kept in memory.
 */
public class StubServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Backend backend;
    private boolean proxySet;

    private StubServer(int port) throws IOException {
        backend = new Backend(dataDir());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free loopback port and points the JVM's HTTP proxy at it. */
    public static StubServer start() {
        try {
            StubServer s = new StubServer(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.port()));
            s.proxySet = true;
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the stub alone: java stubserver.StubServer [port], then curl -x 127.0.0.1:port. */
    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("stub server on 127.0.0.1:" + s.port());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (proxySet) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "METHOD host path" of every request served, oldest first. */
    public List<String> requests() {
        return backend.requests();
    }

    /**
     * What the stub has kept of one kind: play, playFail, click, impress, recordPlay, share,
     * feedback, pushUser, stat (each record a map of the posted fields).
     */
    public List<Map<String, Object>> records(String kind) {
        return backend.records(kind);
    }

    private static File dataDir() {
        String p = System.getProperty("stub.data");
        if (p != null) return new File(p);
        File d = new File("").getAbsoluteFile();
        while (d != null && !new File(d, "stubs/data").isDirectory()) d = d.getParentFile();
        if (d == null) throw new IllegalStateException("stubs/data not found; set -Dstub.data");
        return new File(d, "stubs/data");
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = backend.handle(new Req(ex));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, Json.obj("retCode", 500, "retMsg", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // A length of -1 tells HttpExchange that no body follows, while 0 would mean a chunked
        // body.
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A solid-colour PNG of the given size, the colour taken from the seed. */
    static byte[] png(String seed, int w, int h) {
        // Masking with 0xbfbfbf and then OR-ing 0x404040 keeps each channel between 0x40 and 0xff,
        // so the colour is never near black.
        int rgb = 0x404040 | (seed.hashCode() & 0xbfbfbf);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    // Each scanline starts with filter type 0, meaning none, as PNG requires.
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            // Big-endian width and height, then bit depth 8, colour type 2 for RGB, and zero for
            // the compression, filter and interlace methods.
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(png, "IHDR", ihdr);
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int len = data.length;
        long c = crc.getValue();
        out.write(new byte[]{(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len});
        out.write(t);
        out.write(data);
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /** One request: host without port, path, query, headers (lower case), form or multipart fields. */
    static class Req {
        final String method, host, path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new LinkedHashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            String h = headers.getOrDefault("host", "");
            host = h.replaceFirst(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getPath();
            decodeForm(ex.getRequestURI().getRawQuery(), query);
            body = ex.getRequestBody().readAllBytes();
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("multipart/")) {
                multipart(type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (!type.startsWith("application/octet-stream") && !text().trim().startsWith("{")) {
                decodeForm(text(), form);
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A form or multipart field, else a query parameter, else a header. */
        String param(String name) {
            String v = form.get(name);
            if (v == null) v = query.get(name);
            return v != null ? v : headers.get(name);
        }

        private static void decodeForm(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IllegalArgumentException | IOException e) {
                    into.put(pair, "");
                }
            }
        }

        private void multipart(String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, sep, 0);
            while (at >= 0) {
                // The +2 skips the CRLF after the boundary line, and next - 2 further down drops
                // the CRLF before the following boundary.
                int start = at + sep.length + 2;
                int next = indexOf(body, sep, start);
                if (next < 0 || start > body.length) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1").trim();
                if (head.contains("filename=\"")) {
                    files.put(name, content);
                    fileNames.put(name, head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"));
                } else {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, Object value) {
            return new Reply(code, "application/json; charset=utf-8",
                    Json.write(value).getBytes(StandardCharsets.UTF_8));
        }
    }
}
