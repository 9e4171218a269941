// Stand-in for the app's API server: a small HTTP/1.1 server on 127.0.0.1 (keep-alive, Content-Length and
// chunked bodies, absolute-form request lines from proxied clients). The JDK's com.sun.net.httpserver is not
// used because it rewrites response header names ("ETag" -> "Etag"), and the OSS SDK reads "ETag" by exact name.
package apiserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Http {

    /** One request and its reply. Request headers are case-insensitive; reply headers keep their case. */
    static final class Exchange {
        final String method, host, rawPath, rawQuery;
        final Map<String, String> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> responseHeaders = new LinkedHashMap<>();
        byte[] body = new byte[0];
        int status = 500;
        byte[] reply = new byte[0];
        /** Set on a CONNECT the server takes: after the reply the connection turns into TLS to this server. */
        boolean tunnel;

        Exchange(String method, String host, String rawPath, String rawQuery) {
            this.method = method;
            this.host = host;
            this.rawPath = rawPath;
            this.rawQuery = rawQuery;
        }

        String header(String name) {
            return requestHeaders.get(name);
        }

        void send(int code, String contentType, byte[] data) {
            status = code;
            if (contentType != null) {
                responseHeaders.put("Content-Type", contentType);
            }
            reply = data;
        }
    }

    interface Handler {
        void handle(Exchange ex) throws IOException;
    }

    private final Handler handler;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "apiserver");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket socket;
    /** Whether the server takes the tunnels its handler accepts (see Exchange.tunnel), in TLS (Tls). */
    boolean tls;
    private javax.net.ssl.SSLContext tlsContext;

    Http(Handler handler) {
        this.handler = handler;
    }

    int start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException ignored) {
                }
            }
        });
        return socket.getLocalPort();
    }

    private synchronized javax.net.ssl.SSLContext tlsContext() throws IOException {
        if (tlsContext == null) {
            try {
                tlsContext = Tls.serverContext();
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return tlsContext;
    }

    private void serve(Socket s) {
        try (Socket conn = s) {
            conn.setSoTimeout(60_000);
            InputStream in = new BufferedInputStream(conn.getInputStream());
            OutputStream out = conn.getOutputStream();
            Socket tunnelled = null;
            while (true) {
                Exchange ex = read(in, out);
                if (ex == null) {
                    return;
                }
                try {
                    handler.handle(ex);
                } catch (Throwable t) {
                    ex.responseHeaders.clear();
                    ex.send(500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
                }
                // Every request keeps the connection open unless it sends a close header, and the
                // version in the request line is never read. This differs from HTTP/1.1, where an
                // HTTP/1.0 client's connection closes by default unless it asks for keep-alive.
                boolean close = "close".equalsIgnoreCase(ex.header("Connection"))
                        || "close".equalsIgnoreCase(ex.header("Proxy-Connection"));
                write(out, ex, close);
                if (close) {
                    if (tunnelled != null) {
                        tunnelled.close();
                    }
                    return;
                }
                if (ex.tunnel && tls && tunnelled == null) {
                    javax.net.ssl.SSLSocket t = (javax.net.ssl.SSLSocket) tlsContext().getSocketFactory()
                            .createSocket(conn, ex.host, conn.getPort(), true);
                    t.setUseClientMode(false);
                    tunnelled = t;
                    in = new BufferedInputStream(t.getInputStream());
                    out = t.getOutputStream();
                }
            }
        } catch (SocketTimeoutException ignored) {
        } catch (IOException ignored) {
        }
    }

    private static Exchange read(InputStream in, OutputStream out) throws IOException {
        String line = line(in);
        while (line != null && line.isEmpty()) {
            line = line(in);
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line: " + line);
        }
        String target = parts[1], host = null;
        if (target.regionMatches(true, 0, "http://", 0, 7)) {
            int slash = target.indexOf('/', 7);
            host = slash < 0 ? target.substring(7) : target.substring(7, slash);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
        }
        if (host == null) {
            host = headers.getOrDefault("Host", "");
        }
        Exchange ex = new Exchange(parts[0].toUpperCase(), host.replaceFirst(":\\d+$", "").toLowerCase(),
                q < 0 ? target : target.substring(0, q), q < 0 ? null : target.substring(q + 1));
        ex.requestHeaders.putAll(headers);
        if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; ) {
                body.write(exactly(in, size));
                line(in);
            }
            for (String t = line(in); t != null && !t.isEmpty(); t = line(in)) {
                // trailers are ignored
            }
            ex.body = body.toByteArray();
        } else if (headers.containsKey("Content-Length")) {
            ex.body = exactly(in, Integer.parseInt(headers.get("Content-Length")));
        }
        return ex;
    }

    private static void write(OutputStream out, Exchange ex, boolean close) throws IOException {
        boolean noBody = "HEAD".equals(ex.method) || ex.status == 204 || ex.status == 304;
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(ex.status).append(' ').append(reason(ex.status)).append("\r\n");
        for (Map.Entry<String, String> h : ex.responseHeaders.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        if (ex.status != 204 && ex.status != 304) {
            head.append("Content-Length: ").append(ex.reply.length).append("\r\n");
        }
        head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!noBody) {
            out.write(ex.reply);
        }
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1; ) {
            if (c == '\n') {
                String s = new String(b.toByteArray(), StandardCharsets.UTF_8);
                return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
            }
            b.write(c);
        }
        return b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] exactly(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        for (int off = 0, r; off < n; off += r) {
            if ((r = in.read(buf, off, n - off)) < 0) {
                throw new IOException("body cut short");
            }
        }
        return buf;
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 204: return "No Content";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 416: return "Range Not Satisfiable";
            // Codes without a case get "OK" below 400 and "Error" from 400 up. These are not the
            // standard reason phrases: for example, 201 is sent as "201 OK" and 500 as "500
            // Error".
            default: return code < 400 ? "OK" : "Error";
        }
    }
}
