package com.sina.sinavideo.faceunity;

/**
 * FaceUnity 鉴权证书. The certificate is issued per app by FaceUnity and is not part of the
 * source tree, so no certificate bytes are returned here.
 */
public class FUAuthPack {
    public static byte[] A() {
        return new byte[0];
    }
}
