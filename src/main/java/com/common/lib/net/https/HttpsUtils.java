/*
 * Builds a TLS socket factory and its matching X509 trust manager from the platform's default
 * trust store, so that an HTTP client can be given both halves of one configuration. getSslConfig
 * looks up the default TrustManagerFactory, takes its first X509TrustManager, and initialises a
 * TLS SSLContext with only that manager. Any security failure is rethrown as
 * IllegalStateException.
 */
package com.common.lib.net.https;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Https 配置：使用系统默认信任的证书校验服务端。
 */
public class HttpsUtils {

    /**
     * 一组配套使用的 SSLSocketFactory 和 X509TrustManager
     */
    public static class SslConfig {
        public final SSLSocketFactory sslSocketFactory;
        public final X509TrustManager trustManager;

        SslConfig(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
            this.sslSocketFactory = sslSocketFactory;
            this.trustManager = trustManager;
        }
    }

    private HttpsUtils() {
    }

    /**
     * 基于系统默认信任证书构建的 SSL 配置
     */
    public static SslConfig getSslConfig() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system's default trusted
            // certificates.
            factory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
            // Without an X509 manager there is nothing to pair with the socket factory, so the
            // method fails instead of returning a partial config.
            if (trustManager == null) {
                throw new IllegalStateException("Unexpected default trust managers: "
                        + Arrays.toString(factory.getTrustManagers()));
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return new SslConfig(sslContext.getSocketFactory(), trustManager);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No System TLS", e);
        }
    }
}
