/*
 * Drives U2FSender and HidFiscalToken against ScriptedHidDevice. The tests check how long requests
 * and replies are framed, how replies become documents, attributes and errors, and which commands
 * a repeated login sends. Each script picks its reply from the command byte at index 1 of the
 * assembled request and, where it needs to, from the first content byte at index 6.
 */
package by.peltelin.fiscal.hidapi.token;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.bake.bpace.BpaceB;
import by.peltelin.crypto.avcj.bake.bpace.BpaceTest;
import by.peltelin.crypto.avcj.bake.bpace.MsgM0;
import by.peltelin.crypto.avcj.bake.bpace.MsgM2;
import by.peltelin.crypto.avcj.bake.bpace.MsgM3;
import by.peltelin.fiscal.hidapi.token.param.DeviceAttributes;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import static by.peltelin.fiscal.hidapi.token.ScriptedHidDevice.blob;
import static by.peltelin.fiscal.hidapi.token.ScriptedHidDevice.content;
import static by.peltelin.fiscal.hidapi.token.ScriptedHidDevice.ok;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TokenTransportTest {

    @Test
    void multiFrameRequestAndReplyAreFramedOnChannel256() throws Exception {
        // 130 bytes do not fit in one reply frame, so the sender has to join three frames: 57 + 59
        // + 14 bytes.
        byte[] reply = new byte[130];
        Arrays.fill(reply, (byte) 0x5A);
        ScriptedHidDevice device = new ScriptedHidDevice(request -> reply);
        // A 70-byte request needs two frames: 57 bytes after the 7-byte header of the first, then
        // the remaining 13.
        byte[] request = new byte[70];
        request[0] = 1;
        // 77 is not the command that gets the fixed reply, so the script's reply is returned.
        request[1] = 77;

        assertArrayEquals(reply, new U2FSender(device).send(new BytePacket(request)));
        assertEquals(2, device.frames.size());
        // In the first frame, byte 4 holds the 0xC0 marker and bytes 5 and 6 hold the length 70.
        assertArrayEquals(new byte[]{0, 0, 1, 0, (byte) 0xC0, 0, 70}, Arrays.copyOf(device.frames.get(0), 7));
        assertArrayEquals(new byte[]{0, 0, 1, 0, 0}, Arrays.copyOf(device.frames.get(1), 5));
        // 5 + 70 - 57 = 18: the test expects the second frame to hold only its 5-byte header and
        // the last 13 bytes, with no padding up to 64.
        assertEquals(5 + 70 - 57, device.frames.get(1).length);
        assertArrayEquals(request, device.requests.get(0));
    }

    @Test
    void statusSkipsEmptyDocumentSlotsAndFailsOtherCommands() throws Exception {
        HidFiscalToken token = new HidFiscalToken(new ScriptedHidDevice(request -> {
            // A request of six bytes or fewer has no content byte, and -1 then matches no case
            // below.
            int index = request.length > 6 ? request[6] : -1;
            switch (request[1]) {
                case 106: return ok(new byte[]{2, 0, 0, 0, 2, 0});
                // Index 0 gets the status-22 failure and any other index gets a document blob;
                // getDocuments(5) is expected to skip the failed slot and return the one document
                // it does get.
                case 107: return index == 0 ? new byte[]{1, 22} : ok(blob(new byte[]{0, 42}));
                // Two blobs and a four-byte little-endian 5, which the test expects back as the
                // document's id and counter.
                case 108: return ok(blob(new byte[]{7}), blob(new byte[]{(byte) 0xAB}), new byte[]{5, 0, 0, 0});
                // Status 51 must come back as a FiscalTokenException carrying the
                // AVQFR_SHIFT_IS_CLOSED code.
                case 103: return new byte[]{1, 51};
                // Any other command gets the single byte 1 and no status, which getSignCounter is
                // expected to reject with IOException.
                default: return new byte[]{1};
            }
        }));

        List<ITokenDocument> documents = token.getDocuments(5);
        assertEquals(1, documents.size());
        assertArrayEquals(new byte[]{0, 42}, documents.get(0).getDocument());
        assertArrayEquals(new byte[]{(byte) 0xAB}, documents.get(0).getId());
        assertEquals(5, documents.get(0).getCounter());

        FiscalTokenException error = assertThrows(FiscalTokenException.class, token::xReport);
        assertEquals(TokenError.AVQFR_SHIFT_IS_CLOSED.errorCode, error.getCode());
        assertThrows(IOException.class, token::getSignCounter);
    }

    @Test
    void attributesAreReadWithTheirLength() throws Exception {
        HidFiscalToken token = new HidFiscalToken(new ScriptedHidDevice(request -> {
            // The attribute asked for is the content byte at index 6, and each reply value begins
            // with its own length byte.
            switch (request[6]) {
                case 7: return ok(new byte[]{4, (byte) 0x8B, 1, 3, 1}); // revision 395, firmware 3, device 1
                // Length 1 and the value 6 for the PIN length; 33 below gives length 2 and the
                // little-endian value 10 for the PUK length.
                case 34: return ok(new byte[]{1, 6});
                case 33: return ok(new byte[]{2, 10, 0});
                default: return ok(new byte[]{4, 'c', 'a', 's', 'h'});
            }
        }));

        DeviceAttributes attributes = token.getAttributes();
        // Built as device, then firmware as two digits, then revision as five digits: 1, 03 and
        // 00395, where 395 comes from the bytes 0x8B, 0x01 in little-endian order.
        assertEquals("1.03.00395", attributes.getVersion());
        assertEquals("cash", attributes.getLabel());
        assertEquals(6, attributes.getPinCodeLen());
        assertEquals(10, attributes.getPukCodeLen());
    }

    @Test
    void secondLoginRunsInAFreshSession() throws Exception {
        // One-element array so that the lambda can replace party B each time a login starts over.
        BpaceB[] party = new BpaceB[1];
        ScriptedHidDevice device = new ScriptedHidDevice(request -> {
            byte[] c = content(request);
            // Any request not driving the login steps gets ok() with no payload.
            if (request[1] != 54) {
                return ok();
            }
            try {
                switch (c[1]) { // шаг входа V1: токен - сторона B
                    case 0:
                        // Step 0 creates a new party B, so each login starts its exchange with new
                        // random values.
                        party[0] = BpaceTest.partyB("1234", new SecureRandom()::nextBytes);
                        return ok(new byte[]{16}, party[0].getMsgM1(new MsgM0(new byte[0])).getYb());
                    case 2:
                        // Content bytes 3 to 19, 19 to 51 and 51 to 83 split M2 into one 16-byte
                        // field and two 32-byte fields.
                        MsgM3 m3 = party[0].getMsgM3(new MsgM2(Arrays.copyOfRange(c, 3, 19),
                                Arrays.copyOfRange(c, 19, 51), Arrays.copyOfRange(c, 51, 83)));
                        return ok(new byte[]{72}, m3.getVbX(), m3.getVbY(), m3.getTb());
                    default:
                        return ok(new byte[]{0});
                }
            } catch (IllegalMesssageException e) {
                // The script is a Function, which cannot throw checked exceptions, so a rejected
                // message is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        HidFiscalToken token = new HidFiscalToken(device);

        token.authorize(1, "1234");
        token.authorize(2, "1234");
        // Each login is expected to send 52 and then three 54 steps, and the second one is
        // preceded by 53 and starts again from 52 instead of going on in the first session.
        assertEquals(List.of(52, 54, 54, 54, 53, 52, 54, 54, 54), device.requests.stream().map(r -> (int) r[1]).toList());
    }
}
