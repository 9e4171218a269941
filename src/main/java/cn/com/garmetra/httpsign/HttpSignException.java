/*
 * Checked exception with a message, declared by the HTTP signing methods.
 */
package cn.com.garmetra.httpsign;

public class HttpSignException extends Exception {
    private HttpSignException() {
    }

    public HttpSignException(String errorMessage) {
        super(errorMessage);
    }
}
