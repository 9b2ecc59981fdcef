// Stand-in for the fiscal token: a non-zero status of a token reply (the codes of by.peltelin.fiscal.hidapi.token.TokenError).
package stubs.token;

final class Refusal extends Exception {
    static final int INVALID_COMMAND = 5;
    static final int ACCESS_DENIED = 8;
    static final int INTERNAL_ERROR = 11;
    static final int BAD_SIGN = 18;
    static final int INCORRECT_PARAM_SIZE = 19;
    static final int BAD_SYNC_REQUEST_ID = 20;
    static final int BAD_FILE_INDEX = 21;
    static final int NO_DATA = 22;
    static final int INTEGRITY_ERROR = 24;
    static final int INCORRECT_PARAM = 29;
    static final int BAD_KEY_AUTH_DATA = 32;
    static final int INVALID_ATTR_ID = 33;
    static final int INVALID_SESSION_ID = 41;
    static final int NEGATIVE_SHIFT_BALANCE = 46;
    static final int SESSION_ALREADY_AUTHORIZED = 47;
    static final int SESSION_NOT_AUTHORIZED = 48;
    static final int SHIFT_IS_OPENED = 50;
    static final int SHIFT_IS_CLOSED = 51;
    static final int BAD_DATE_TIME = 52;
    static final int BAD_CASHREG_NUMBER = 53;
    static final int BAD_CURRENCY_NAME = 54;
    static final int BAD_RECEIPT_TYPE = 55;
    static final int BAD_TAXPAYER_NUMBER = 61;

    final int code;

    Refusal(int code) {
        super("token status " + code);
        this.code = code;
    }
}
