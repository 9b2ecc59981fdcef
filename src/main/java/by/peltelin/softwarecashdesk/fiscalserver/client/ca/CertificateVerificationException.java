/*
 * A checked certificate failure that carries a numeric reason code alongside its message. The
 * constructors that take only a code build their message from a fixed table, and the constructors
 * that take a message keep that text as given. Because it extends CertificateException, callers
 * can catch it together with the standard JDK certificate errors and then read getErrorCode to
 * tell the cases apart.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.ca;

import java.security.cert.CertificateException;

public class CertificateVerificationException extends CertificateException {
    /**
     * The reason codes are negative and run from -1 to -10; convertCodeToMessage has a case for
     * each of them.
     */
    public static final int FAILED_TO_ABORT    = -1;
    public static final int NO_TRUSTED_ROOT    = -2;
    public static final int EXPIRED            = -3;
    public static final int NOT_YET_VALID      = -4;
    public static final int UNABLE_TO_PARSE    = -5;
    public static final int INCORRECT_KEY_USAGE= -6;
    public static final int CRL_NOT_FOUND      = -7;
    public static final int CRL_INVALID        = -8;
    public static final int REVOKED            = -9;
    public static final int OTHER_ERROR        = -10;

    private final int errorCode;

    /**
     * The message comes from convertCodeToMessage, so for example REVOKED (-9) gets that code's
     * fixed message.
     */
    public CertificateVerificationException(int code) {
        super(convertCodeToMessage(code));
        this.errorCode = code;
    }

    public CertificateVerificationException(int code, Throwable cause) {
        super(convertCodeToMessage(code), cause);
        this.errorCode = code;
    }

    /**
     * The supplied message is used as it is and the code table is skipped, although errorCode is
     * still stored.
     */
    public CertificateVerificationException(int code, String message) {
        super(message);
        this.errorCode = code;
    }

    public CertificateVerificationException(int code, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = code;
    }

    /**
     * Returns a fixed message for each of the ten known codes.
     */
    private static String convertCodeToMessage(int code) {
        switch (code) {
            case FAILED_TO_ABORT:
                return "Ошибка проверки сертификата";
            case NO_TRUSTED_ROOT:
                return "Невозможно построить удостоверяющую сертификат цепочку";
            case EXPIRED:
                return "Срок действия сертификата уже истёк";
            case NOT_YET_VALID:
                return "Срок действия сертификата ещё не наступил";
            case UNABLE_TO_PARSE:
                return "Невозможно разобрать сертификат";
            case INCORRECT_KEY_USAGE:
                return "Неверные атрибуты сертификата";
            case CRL_NOT_FOUND:
                return "Отсутствует информация об отзыве сертификата";
            case CRL_INVALID:
                return "Срок действия СОС недействителен";
            case REVOKED:
                return "Сертификат отозван";
            case OTHER_ERROR:
                return "Прочая ошибка";
        }
        // Any code without a case, such as -42 or a positive number, gets a general message with
        // the code written between the brackets.
        return "Ошибка [" + code + "] проверки сертификата";
    }

    public int getErrorCode() {
        return errorCode;
    }
}
