package by.peltelin.fiscal.hidapi.token;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.bake.IncorrectPinException;
import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;

import java.io.IOException;

/**
 * Token session. This interface use to connect to the token and
 * send commands
 */
interface ITokenSession extends IPacketSender<TokenPacket> {
    /**
     * Open token (not authorized session)
     *
     * @throws IOException                 if IO error occurs
     * @throws DeviceNotConnectedException if no token was found on device or token is disconnected
     * @throws FiscalTokenException       if token returns abnormal status code state
     */
    void open() throws IOException, DeviceNotConnectedException, FiscalTokenException;

    /**
     * Close token
     *
     * @throws IOException                 if IO error occurs
     * @throws DeviceNotConnectedException if no token was found on device or token is disconnected
     * @throws FiscalTokenException       if token returns abnormal status code state
     */
    void close() throws IOException, DeviceNotConnectedException, FiscalTokenException;

    /**
     * Authorize session
     *
     * @param authorizible authorization parameters
     * @throws IOException                 if IO error occurs
     * @throws DeviceNotConnectedException if no token was found on device or token is disconnected
     * @throws FiscalTokenException       if token returns abnormal status code state
     * @throws IncorrectPinException       if an invalid PIN code was provided
     * @throws IllegalMesssageException    if an illegal message occurs during authorization
     */
    void authorize(Authorizible authorizible) throws IOException, DeviceNotConnectedException, FiscalTokenException, IncorrectPinException, IllegalMesssageException ;

    /**
     * Check if session was opened
     *
     * @return true if session was opened or false otherwise
     */
    boolean isOpened();

    /**
     * Check if session was authorized
     *
     * @return true if session was authorized or false otherwise
     */
    boolean isAuthorized();


    /**
     * Authorization info
     */
    final class Authorizible {
        /**
         * TokenSession passes role as the security context user id and the PIN's bytes as its
         * password.
         */
        private final int role;
        private final String pinCode;

        /**
         * pinCode must be non-null, because authorize calls getBytes on it.
         */
        public Authorizible(int role, String pinCode) {
            this.role = role;
            this.pinCode = pinCode;
        }

        public int getRole() {
            return role;
        }

        public String getPinCode() {
            return pinCode;
        }
    }
}
