/*
 * Checked exception that carries only a message string.
 */
package by.peltelin.crypto.conscrypt.pkcs7;

public class BuilderException extends Exception {
    private static final long serialVersionUID = 1L;

    public BuilderException(String message) {
        super(message);
    }
}
