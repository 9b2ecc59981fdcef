/*
 * Runs two BPACE parties on bign-curve256v1 with fixed randomness so the exchange reproduces the
 * standard's key, and checks the failure paths. Each party is built by start, then messages pass
 * in order M0 from A, M1 from B, M2 from A, M3 from B, M4 from A, checked by B.
 */
package by.peltelin.crypto.avcj.bake.bpace;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.bake.IncorrectPinException;
import by.peltelin.crypto.math.PrimeField;
import by.peltelin.fiscaltoken.crypto.AuthCtxParams;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.HexFormat;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

// Контрольный пример СТБ 34.101.66, таблица Б.4 (bign-curve256v1, пароль 8086)
public class BpaceTest {

    private static final String RAND_A = "AD1362A8F9A3D42FBE1B8E6F1C88AAD5"
            + "0A4E8298BE0839E46F19409F637F4415572251DD0D39284F0F0390D93BBCE9EC";
    private static final String RAND_B = "0F51D91347617C20BD4AB07AEF4F26A1"
            + "F81B29D571F6452FF8B2B97F57E18A58BC946FEE45EAB32B06FCAC23A33F422B";

    private static <T extends Bpace> T start(T party, String password) {
        // Curve p, a, b and q are passed as little-endian bytes; the password is set as its
        // platform-charset bytes, which for these digit strings are their ASCII codes.
        party.init(new PrimeField(AuthCtxParams.curve_p_lebytes), AuthCtxParams.curve_a_lebytes,
                AuthCtxParams.curve_b_lebytes, AuthCtxParams.curve_q_lebytes);
        party.setP(password.getBytes());
        return party;
    }

    // Стороны на bign-curve256v1 с пустыми приветствиями (и для проверки входа на токен)
    public static BpaceA partyA(String password, Consumer<byte[]> rand) {
        return start(new BpaceA() {
            public byte[] getHello() { return new byte[0]; }
            public void genRandTo(byte[] out) { rand.accept(out); }
        }, password);
    }

    public static BpaceB partyB(String password, Consumer<byte[]> rand) {
        return start(new BpaceB() {
            public byte[] getHello() { return new byte[0]; }
            public void genRandTo(byte[] out) { rand.accept(out); }
        }, password);
    }

    private static BpaceA partyA(String password) {
        // Each genRandTo call copies the next bytes out of one buffer, so the 48 bytes are
        // consumed in request order; asking past the end throws BufferUnderflowException.
        return partyA(password, ByteBuffer.wrap(HexFormat.of().parseHex(RAND_A))::get);
    }

    private static BpaceB partyB(String password) {
        return partyB(password, ByteBuffer.wrap(HexFormat.of().parseHex(RAND_B))::get);
    }

    @Test
    void partiesAgreeOnTheStandardKey() throws Exception {
        BpaceA a = partyA("8086");
        BpaceB b = partyB("8086");
        // A's key must equal the standard's K0, and both sides must derive the same K0 and K1.
        MsgM3 m3 = b.getMsgM3(a.getMsgM2(b.getMsgM1(a.getMsgM0())));
        b.checkM4(a.getMsgM4(m3));
        assertArrayEquals(HexFormat.of().parseHex("DAC4D8F411F9C523D28BBAAB32A5270E4DFA1F0F757EF8E0F30AF08FBDE1E7F4"),
                a.getK0());
        assertArrayEquals(a.getK0(), b.getK0());
        assertArrayEquals(a.getK1(), b.getK1());
    }

    @Test
    void wrongPasswordOrPointIsRejected() throws Exception {
        BpaceA a = partyA("8086");
        BpaceB b = partyB("8087");
        MsgM2 m2 = a.getMsgM2(b.getMsgM1(a.getMsgM0()));
        // A fresh B holding 8087 must reject an M2 whose point carries its x coordinate in place
        // of y; with mismatched passwords A returns null for M4, and B rejects a zero M4 with
        // IncorrectPinException.
        assertThrows(IllegalMesssageException.class,
                () -> partyB("8087").getMsgM3(new MsgM2(m2.getYa(), m2.getVaX(), m2.getVaX())));
        assertNull(a.getMsgM4(b.getMsgM3(m2)));
        assertThrows(IncorrectPinException.class, () -> b.checkM4(new MsgM4(new byte[8])));
    }
}
