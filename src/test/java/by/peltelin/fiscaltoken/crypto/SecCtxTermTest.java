/*
 * Runs SecCtxTerm's login against BpaceB for protocol V1 and BpaceA for V2. Each initSecContext
 * call returns the terminal's next command, and AuthMsgFmt converts messages between the terminal
 * format and the token party's objects. Calls must follow the protocol order, with each output
 * passed to the other side. After login, assertSecured checks that the agreed keys protect traffic
 * in both directions and that a tampered reply is refused.
 */
package by.peltelin.fiscaltoken.crypto;

import by.peltelin.crypto.avcj.bake.IncorrectPinException;
import by.peltelin.crypto.avcj.bake.bpace.BpaceA;
import by.peltelin.crypto.avcj.bake.bpace.BpaceB;
import by.peltelin.crypto.avcj.bake.bpace.BpaceTest;
import by.peltelin.crypto.avcj.bake.bpace.MsgM0;
import org.junit.jupiter.api.Test;

import java.security.SecureRandom;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

// Вход на токен (BPACE) и защищенный обмен; сторона токена - те же BpaceA/BpaceB
class SecCtxTermTest {

    private static final SecureRandom RND = new SecureRandom();
    private static final AuthMsgFmt FMT = new AuthMsgFmt(128);

    private static SecCtxTerm terminal(String pin) {
        SecCtxTerm term = new SecCtxTerm();
        term.setRng(new SecRng());
        term.setUserId(2);
        term.setPass(pin.getBytes());
        return term;
    }

    private static byte[] authData(byte[] loginCmd) {
        // Drops the first three bytes of a terminal command to get the message body that
        // AuthMsgFmt parses.
        return Arrays.copyOfRange(loginCmd, 3, loginCmd.length);
    }

    private static void assertSecured(SecCtxTerm term, byte[] k0, byte[] k1) {
        // A SecureMessage built from the token party's K0 and K1 acts as the token end of the
        // channel.
        SecureMessage token = new SecureMessage(k0, k1);
        token.setRng(new SecRng());
        byte[] cmd = {1, 2, 3, 4, 5};
        // The test expects a wrapped command to be 24 bytes longer than its payload, so unwrap is
        // given cmd.length + 24 bytes.
        assertArrayEquals(cmd, token.unwrap(term.wrap(cmd), 0, cmd.length + 24));
        // Wraps only bytes 1 to 3 of cmd, which are 2, 3 and 4.
        byte[] reply = token.wrap(cmd, 1, 3);
        assertArrayEquals(new byte[]{2, 3, 4}, term.unwrap(reply));
        // Flipping one bit at offset 20 must make unwrap throw SecurityException instead of
        // returning changed data.
        reply[20] ^= 1;
        assertThrows(SecurityException.class, () -> term.unwrap(reply));
    }

    // V1 до ответа M3: терминал шлет выбор протокола и M2, токен отвечает M1 и M3
    private static byte[] loginV1ToM3(SecCtxTerm term, BpaceB token) throws Exception {
        // Its return value is not needed here, because the token side starts from its own M1.
        term.initSecContext(new byte[0]);
        // Given Yb from M1, the terminal returns the command that carries M2.
        byte[] m2 = term.initSecContext(token.getMsgM1(new MsgM0(new byte[0])).getYb());
        return FMT.wrapM3(token.getMsgM3(FMT.unwrapM2(authData(m2))));
    }

    @Test
    void loginV1TerminalIsA() throws Exception {
        SecCtxTerm term = terminal("123456");
        BpaceB token = BpaceTest.partyB("123456", RND::nextBytes);
        // Given M3, the terminal returns the command that carries M4.
        byte[] m4 = term.initSecContext(loginV1ToM3(term, token));
        token.checkM4(FMT.unwrapM4(authData(m4)));
        // After M4 the login is finished, and another call is expected to return null.
        assertNull(term.initSecContext(new byte[0]));
        assertSecured(term, token.getK0(), token.getK1());
    }

    @Test
    void loginV2TerminalIsB() throws Exception {
        SecCtxTerm term = terminal("123456");
        BpaceA token = BpaceTest.partyA("123456", RND::nextBytes);
        term.initSecContext(new byte[0]);
        // Answering {2} switches the terminal to the flow in which it produces M1 itself.
        byte[] m1 = term.initSecContext(new byte[]{2});
        byte[] m3 = term.initSecContext(FMT.wrapM2(token.getMsgM2(FMT.unwrapM1(authData(m1)))));
        // Only Ta from M4 is passed back as the terminal's last input.
        term.initSecContext(token.getMsgM4(FMT.unwrapM3(authData(m3))).getTa());
        assertSecured(term, token.getK0(), token.getK1());
    }

    @Test
    void wrongPinEndsLoginV1() throws Exception {
        SecCtxTerm term = terminal("123456");
        byte[] m3 = loginV1ToM3(term, BpaceTest.partyB("654321", RND::nextBytes));
        // An M3 built under a different PIN must make the terminal throw IncorrectPinException
        // instead of returning M4.
        assertThrows(IncorrectPinException.class, () -> term.initSecContext(m3));
    }
}
