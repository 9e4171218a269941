package com.sina.push.spns.storage;

/**
 * RC4 的 S 盒和两个下标，Rc4Cipher 为加密、解密各保存一份。
 */
public class Rc4State {
    public byte[] box = new byte[256];
    public int x;
    public int y;
}
