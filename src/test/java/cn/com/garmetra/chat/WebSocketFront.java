/*
 * Relays each loopback connection to the broker's WebSocket port and changes only the upgrade
 * request line on the way in. One daemon thread accepts connections. Each client gets its own
 * thread, which reads the request head byte by byte, strips any query from the path and sends the
 * head on. It then copies bytes both ways, with a second thread for the broker-to-client side.
 * Bytes after the head pass through untouched.
 */
package cn.com.garmetra.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The front of the served broker on 127.0.0.1: the app's MQTT client opens its WebSocket at
 * /mqtt?deviceId=...&group=... (the query names the device), while Moquette answers the upgrade
 * only on the bare path. This front drops the query from the upgrade request line and then passes
 * the bytes through both ways.
 */
final class WebSocketFront {

    private final ServerSocket server;
    private final int brokerPort;

    WebSocketFront(int brokerPort) throws IOException {
        this.brokerPort = brokerPort;
        // Port 0 picks a free port. The gateway answer hands this port to the app as the broker
        // address.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "ws-front");
        // A daemon thread does not keep the JVM alive after the tests end.
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return server.getLocalPort();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                // Each client is served on its own daemon thread, so a long-lived MQTT connection
                // does not block the next accept. An IOException, such as the socket closing, ends
                // the loop.
                Socket client = server.accept();
                Thread t = new Thread(() -> serve(client), "ws-front-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        // Both sockets close when serve returns.
        try (Socket c = client; Socket broker = new Socket(InetAddress.getLoopbackAddress(), brokerPort)) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            // Reads one byte at a time so that nothing past the blank line ending the HTTP head is
            // taken. Those bytes stay in the stream for pipe.
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                    break;
                }
            }
            // ISO-8859-1 maps each byte to one char, so the head is written back byte for byte.
            String request = head.toString("ISO-8859-1");
            int eol = request.indexOf("\r\n");
            String[] line = request.substring(0, eol).split(" ");
            int q = line[1].indexOf('?');
            // For example, "GET /mqtt?deviceId=a HTTP/1.1" becomes "GET /mqtt HTTP/1.1". A path
            // without '?' is kept as it is.
            String path = q < 0 ? line[1] : line[1].substring(0, q);
            String rewritten = line[0] + " " + path + " " + line[2] + request.substring(eol);
            OutputStream toBroker = broker.getOutputStream();
            toBroker.write(rewritten.getBytes(StandardCharsets.ISO_8859_1));
            toBroker.flush();
            // Broker-to-client runs on its own thread while this thread copies client-to-broker.
            // join waits for both directions before the sockets close.
            Thread back = new Thread(() -> pipe(broker, c), "ws-front-back");
            back.setDaemon(true);
            back.start();
            pipe(c, broker);
            back.join();
        } catch (IOException | InterruptedException e) {
            // the connection ends
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
            // Half-closes the target so the far side sees the end of the stream while the other
            // direction may still run.
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }
}
