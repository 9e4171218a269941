/*
 * Encrypts and decrypts byte arrays with RC4, keeping a separate keystream state for each
 * direction. Both states start from the same key schedule, and every call advances its state. Data
 * must therefore be decrypted as the same byte sequence, in the same order, as it was encrypted
 * across calls.
 */
package com.sina.push.spns.storage;

/**
 * RC4 encryption algorithm implementation
 */
public class Rc4Cipher {
    private byte[] key;
    private Rc4State encryptState;
    private Rc4State decryptState;

    /**
     * 初始化并设定密钥
     *
     * @param key - RC4 key
     */
    public Rc4Cipher(byte[] key) {
        this.key = key;
        this.encryptState = new Rc4State();
        this.decryptState = new Rc4State();

        initState(encryptState);
        initState(decryptState);
    }

    /**
     * 第一步：初始化加密和解密的state
     */
    private void initState(Rc4State state) {
        // The key must be non-empty; a zero-length key makes i % keySize throw
        // ArithmeticException.
        byte keyBytes[] = key;
        int keySize = keyBytes.length;
        int i, j;

        for (i = 0; i < 256; i++) {
            state.box[i] = (byte) i;
        }

        state.x = 0;
        state.y = 0;

        j = 0;
        for (i = 0; i < 256; i++) {
            j = (j + (keyBytes[i % keySize] & 0xFF) + (state.box[i] & 0xFF)) % 256;
            swap(state.box, i, j);
        }
    }

    private void swap(byte[] a, int i, int j) {
        byte t;

        t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

    /**
     * 第二步：生成密钥流，对数据进行加密或解密
     *
     * @param buffer  需要加密或解密的字节数据
     * @param size    该数据包的大小
     * @param rc4State 加密或解密的状态标记
     */
    private void transform(byte[] buffer, int size, Rc4State rc4State) {
        // Works on a copy of the box, then writes it back along with x and y, so the next call
        // continues the keystream where this one stopped.
        int b, c, k;
        byte t[] = new byte[256];

        b = rc4State.x;
        c = rc4State.y;
        System.arraycopy(rc4State.box, 0, t, 0, 256);

        for (int i = 0; i < size; i++) {
            b = (b + 1) % 256;
            c = (c + (t[b] & 0xff)) % 256;
            swap(t, b, c);
            k = ((t[b] & 0xff) + (t[c] & 0xff)) % 256;
            buffer[i] = (byte) (buffer[i] ^ t[k]);
        }

        System.arraycopy(t, 0, rc4State.box, 0, 256);
        rc4State.x = b;
        rc4State.y = c;
    }

    /**
     * XORs the input with the keystream into out, which must be at least in.length long; decrypt
     * does the same on its own state.
     */
    public void encrypt(byte[] in, byte[] out) {
        int size = in.length;
        byte[] buffer = new byte[size];
        System.arraycopy(in, 0, buffer, 0, size);
        transform(buffer, size, encryptState);
        System.arraycopy(buffer, 0, out, 0, size);
    }

    public void decrypt(byte[] in, byte[] out) {
        int size = in.length;
        byte[] buffer = new byte[size];
        System.arraycopy(in, 0, buffer, 0, size);
        transform(buffer, size, decryptState);
        System.arraycopy(buffer, 0, out, 0, size);
    }
}
