package by.peltelin.fiscal.hidapi.token;

interface CommandConst {
    /**
     * Session id of the session-open command: no session yet.
     * Has the length of a session id the token returns.
     */
    byte[] GUEST_SID = {0, 0, 0, 0};

    /**
     * Content of the FIC command.
     */
    byte[] FIC = {};
}
