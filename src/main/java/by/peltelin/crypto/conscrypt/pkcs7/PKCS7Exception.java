/*
 * Checked exception for PKCS #7 processing errors; as a GeneralSecurityException subclass it can
 * be caught together with other security failures.
 */
package by.peltelin.crypto.conscrypt.pkcs7;

import java.security.GeneralSecurityException;

/**
 * Exception for PKCS7 processing errors
 *
 */
public class PKCS7Exception extends GeneralSecurityException {

    private static final long serialVersionUID = 5417355631312624021L;

    public PKCS7Exception() {
    }

    public PKCS7Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public PKCS7Exception(String msg) {
        super(msg);
    }

    public PKCS7Exception(Throwable cause) {
        super(cause);
    }
}
