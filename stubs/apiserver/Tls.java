// Stand-in for the account service's HTTPS endpoint: a self-signed certificate for the TLS hosts the
// server answers, made once with the JDK's keytool, and a trust store (the JDK's own plus it) set as the JVM's.
package apiserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Tls {

    private static final char[] PASS = "apiserver".toCharArray();

    private Tls() {
    }

    private static KeyStore keys;

    /**
     * The server side's TLS context, made when the first tunnel is taken, so that it comes from the
     * security providers the app's client uses then (Robolectric installs Conscrypt for the tests).
     */
    static synchronized SSLContext serverContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Makes (once) the server's key for hosts; the JVM's default trust store then also trusts it. */
    static synchronized void prepare(Set<String> hosts) throws Exception {
        File dir = new File("target", "apiserver-tls");
        dir.mkdirs();
        File keyFile = new File(dir, "server.p12");
        if (!keyFile.isFile()) {
            File tmp = new File(dir, "server-" + ProcessHandle.current().pid() + ".p12");
            StringBuilder san = new StringBuilder();
            for (String h : hosts) {
                san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(h);
            }
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + hosts.iterator().next(), "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", tmp.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0 || !tmp.renameTo(keyFile)) {
                throw new IOException("apiserver: keytool failed");
            }
        }
        KeyStore ks = load(keyFile, "PKCS12", PASS);
        File trust = new File(dir, "trust-" + ProcessHandle.current().pid() + ".p12");
        KeyStore ts = load(new File(System.getProperty("java.home"), "lib/security/cacerts"), null, null);
        ts.setCertificateEntry("apiserver", ks.getCertificate("server"));
        try (OutputStream out = new FileOutputStream(trust)) {
            ts.store(out, PASS);
        }
        trust.deleteOnExit();
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
        keys = ks;
    }

    private static KeyStore load(File file, String type, char[] pass) throws Exception {
        KeyStore ks = type == null ? KeyStore.getInstance(KeyStore.getDefaultType()) : KeyStore.getInstance(type);
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, pass);
        }
        return ks;
    }
}
