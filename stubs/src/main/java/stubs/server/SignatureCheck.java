// Part of the fiscal server and cabinet stand-in: checks the token's CMS signatures on what the program sends.
package stubs.server;

import stubs.pki.StandInPki;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;

final class SignatureCheck {

    static final int MALFORMED = 0x9002;
    static final int BAD_SIGNATURE = 0x9003;
    static final int BAD_CERTIFICATE = 0x9004;
    static final int WRONG_IDENTITY = 0x9005;
    static final int CONFLICT = 0x9006;

    private final StandInPki pki;

    SignatureCheck(StandInPki pki) {
        this.pki = pki;
    }

    /**
     * Verifies a signature of type {@code type} (only "cms") over {@code content}: a Base64 CMS carrying the signer's
     * certificate, which must chain to the root and equal the Base64 {@code certificate} given beside it (if any).
     */
    X509Certificate check(String type, String cms, String certificate, byte[] content) throws Refusal {
        if (!"cms".equalsIgnoreCase(type)) {
            throw new Refusal(MALFORMED, "Неподдерживаемый тип подписи: " + type);
        }
        X509Certificate signer;
        try {
            signer = pki.verifyDetached(decode(cms), content);
        } catch (CertPathValidatorException e) {
            throw new Refusal(BAD_CERTIFICATE, "Сертификат подписи не действителен: " + e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new Refusal(BAD_SIGNATURE, "Подпись не прошла проверку: " + e.getMessage());
        }
        try {
            if (certificate != null && !certificate.isEmpty() && !Arrays.equals(decode(certificate), signer.getEncoded())) {
                throw new Refusal(BAD_CERTIFICATE, "Сертификат не совпадает с сертификатом подписи");
            }
        } catch (GeneralSecurityException e) {
            throw new Refusal(BAD_CERTIFICATE, e.getMessage());
        }
        return signer;
    }

    /** The UTF8String extension {@code oid} of the signer's certificate must equal {@code value}; returns it. */
    static String checkIdentity(X509Certificate signer, String oid, String value, String what) throws Refusal {
        String actual;
        try {
            actual = StandInPki.utf8Extension(signer, oid);
        } catch (IOException | ClassCastException e) {
            actual = null;
        }
        if (actual == null) {
            throw new Refusal(WRONG_IDENTITY, "В сертификате нет поля " + what);
        }
        if (value != null && !Objects.equals(actual, value)) {
            throw new Refusal(WRONG_IDENTITY, what + " " + value + " не совпадает с сертификатом");
        }
        return actual;
    }

    static byte[] decode(String base64) throws Refusal {
        try {
            return Base64.getDecoder().decode(base64 == null ? "" : base64.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new Refusal(MALFORMED, "Неверный Base64: " + e.getMessage());
        }
    }

    /** A refusal: the status code (0x9002..0x9007) and its message. */
    static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
