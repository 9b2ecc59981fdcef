/*
 * Carries the raw status code of a failed token reply. The message is built from the matching
 * TokenError constant when one exists.
 */
package by.peltelin.fiscal.hidapi.token;

/**
 * Non-zero status of a token reply (see {@link TokenError}).
 */
public class FiscalTokenException extends Exception {
    private final int code;

    public FiscalTokenException(int code) {
        super(describe(code));
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean isErrorFor(int errorCode) {
        return code == errorCode;
    }

    /**
     * Searches TokenError linearly. A code with no matching constant still gets a message, just
     * without the parenthesised name, e.g. "Token error 42".
     */
    private static String describe(int code) {
        for (TokenError error : TokenError.values()) {
            if (error.errorCode == code) {
                return "Token error " + code + " (" + error + ")";
            }
        }
        return "Token error " + code;
    }
}
