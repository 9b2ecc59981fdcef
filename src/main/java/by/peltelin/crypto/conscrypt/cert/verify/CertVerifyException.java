/*
 * Unchecked exception with a message and an optional cause, so callers need not declare it.
 */
package by.peltelin.crypto.conscrypt.cert.verify;

public class CertVerifyException extends RuntimeException {
    private static final long serialVersionUID = -2580887710334805812L;

    public CertVerifyException(String s) {
        super(s);
    }

    public CertVerifyException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
