/*
 * Wraps one TCP connection to the push gateway. Each message is framed as a type byte, a
 * big-endian body length and an RC4-transformed body. send may be called from several threads and
 * is serialized, while read blocks a single reader until a frame arrives, a timeout passes or the
 * connection closes. Both directions add their byte counts, header included, to PushConfig's
 * traffic totals.
 */
package com.sina.push.spns.socket;

import com.sina.push.spns.storage.Logger;
import com.sina.push.spns.storage.PushConfig;
import com.sina.push.spns.storage.Rc4Cipher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * SPNS 长连接。帧格式：1 字节类型 + 4 字节正文长度（大端）+ 正文；两个方向的正文都用 RC4
 * 流加密（密钥为 appid），收发字节数累计到 PushConfig 的流量统计里。
 */
public class SocketConnection {

    /** 服务器下发：鉴权结果 */
    public static final int PACKET_AUTH = 1;
    /** 服务器下发：推送消息 */
    public static final int PACKET_PUSH = 2;
    /** 服务器下发：心跳回应 */
    public static final int PACKET_HEARTBEAT = 3;

    private static final int CONNECT_TIMEOUT = 20000;
    /**
     * 1 MiB, that is 1048576 bytes. A larger declared length is rejected before any buffer is
     * allocated.
     */
    private static final int MAX_BODY = 1024 * 1024;

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final Rc4Cipher cipher;
    private final PushConfig config;
    /**
     * Volatile so that a close from another thread is seen by send. Once true, it never returns to
     * false.
     */
    private volatile boolean closed = false;

    public static class Packet {
        private final int type;
        private final byte[] body;

        Packet(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        public int getType() {
            return type;
        }

        public String getBodyString() {
            try {
                return new String(body, "UTF-8");
            } catch (IOException e) {
                // UnsupportedEncodingException is an IOException, so a decoding failure returns
                // "".
                return "";
            }
        }
    }

    public SocketConnection(String host, int port, int readTimeoutMs, PushConfig config) throws IOException {
        this.config = config;
        String appId = config.getAppId();
        // A null or empty app id falls back to a fixed default key, so a cipher is always built.
        this.cipher = new Rc4Cipher((appId == null || appId.length() == 0 ? "sinapush" : appId).getBytes("UTF-8"));
        this.socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        // readTimeoutMs becomes the socket read timeout, so read throws SocketTimeoutException, an
        // IOException, when no bytes arrive in time.
        socket.setSoTimeout(readTimeoutMs);
        socket.setKeepAlive(true);
        this.in = new DataInputStream(socket.getInputStream());
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    /**
     * Synchronized so that frames written by different threads do not interleave on the stream.
     */
    public synchronized void send(UploadMessage message) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        byte[] body = new byte[message.getBody().length];
        cipher.encrypt(message.getBody(), body);
        // writeByte keeps only the low 8 bits of the type, and the header takes 1 + 4 bytes.
        out.writeByte(message.getType());
        out.writeInt(body.length);
        out.write(body);
        out.flush();
        // A 10-byte body counts as 15 uploaded bytes: 5 header bytes plus the body.
        config.addNetTraffic(5 + body.length, 0);
    }

    /**
     * 阻塞读取下一帧；超时、连接断开都抛出 IOException。
     */
    public Packet read() throws IOException {
        // readUnsignedByte gives a type in the range 0..255, the same range as the PACKET_
        // constants.
        int type = in.readUnsignedByte();
        int length = in.readInt();
        // A negative length, which readInt returns when the top bit is set, is refused here along
        // with anything above MAX_BODY.
        if (length < 0 || length > MAX_BODY) {
            throw new IOException("bad packet length " + length);
        }
        byte[] encrypted = new byte[length];
        // readFully waits for the whole body and throws EOFException if the peer closes in the
        // middle of a frame.
        in.readFully(encrypted);
        byte[] body = new byte[length];
        cipher.decrypt(encrypted, body);
        config.addNetTraffic(0, 5 + length);
        return new Packet(type, body);
    }

    /**
     * Repeat calls do nothing. Closing the socket also makes a read blocked in another thread fail
     * with an exception.
     */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            Logger.debug("SocketConnection close: " + e.getMessage());
        }
    }

    public boolean isClosed() {
        return closed || socket.isClosed();
    }
}
