/*
 * Converts objects to and from Java serialization bytes in memory, returning null instead of
 * throwing on failure. Streams are closed and any close error is discarded.
 */
package com.sina.http.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }

    /**
     * 序列化
     *
     * @param target 需要序列化的object
     * @return 序列化失败，返回null
     */
    public static byte[] serialize(Object target) {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        byte[] bytes = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(target);
            oos.flush();
            bytes = baos.toByteArray();
        } catch (IOException e) {
            // A target that is not Serializable throws NotSerializableException, which is an
            // IOException, so it also yields null.
            return null;
        } finally {
            // The object stream is closed before the byte stream it wraps; closing a
            // ByteArrayOutputStream does not affect the bytes already taken.
            closeQuietly(oos);
            closeQuietly(baos);
        }
        return bytes;
    }

    /**
     * 反序列化
     *
     * @param bytes 序列化后的数据
     * @return 若反序列化失败, 返回null
     */
    public static Object deserialize(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        Object object = null;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bais);
            // Catching Exception also covers ClassNotFoundException, raised when the bytes name a
            // class that is not on the classpath.
            object = ois.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(ois);
            closeQuietly(bais);
        }
        return object;
    }
}
