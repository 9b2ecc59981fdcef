/*
 * Keeps one session with the token and frames every command sent through it. sid, set by open,
 * marks the session as opened. ctx, set only when authorize finishes the key exchange, marks it as
 * authorized and from then on wraps outgoing content and unwraps replies. send opens a session on
 * demand, and close drops both sid and ctx, so a later authorize starts over from a fresh session.
 */
package by.peltelin.fiscal.hidapi.token;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.bake.IncorrectPinException;
import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;
import by.peltelin.fiscaltoken.crypto.SecCtxTerm;
import by.peltelin.fiscaltoken.crypto.SecRng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class TokenSession implements ITokenSession {
    private final IPacketSender<BytePacket> packetSender;
    private SecCtxTerm ctx;
    private byte[] sid;

    public TokenSession(IPacketSender<BytePacket> packetSender) {
        this.packetSender = packetSender;
    }

    @Override
    public boolean isOpened() {
        return sid != null;
    }

    @Override
    public boolean isAuthorized() {
        return ctx != null;
    }

    @Override
    public void open() throws IOException, DeviceNotConnectedException, FiscalTokenException {
        // open session command
        byte[] result = execute(CommandConst.GUEST_SID, new TokenPacket.Builder().setCommand(52).build());
        // The reply starts with a one-byte length followed by the session id; for example, {4, a,
        // b, c, d} gives a four-byte sid.
        int len = result[0];
        byte[] array = new byte[len];
        System.arraycopy(result, 1, array, 0, array.length);
        sid = array;
    }

    @Override
    public void close() throws IOException, DeviceNotConnectedException, FiscalTokenException {
        // The close command is sent only for an open session. The finally block clears sid and ctx
        // even if the command fails, so no session state is kept after close.
        try {
            if (sid != null) {
                // close session command
                send(new TokenPacket.Builder().setCommand(53).build());
            }
        } finally {
            sid = null;
            ctx = null;
        }
    }

    @Override
    public void authorize(Authorizible authorizible) throws IOException, DeviceNotConnectedException, FiscalTokenException, IncorrectPinException, IllegalMesssageException {
        if (isAuthorized()) {
            // a new login needs a new session: the old keys must not wrap it
            close();
        }
        if (!isOpened()) {
            open();
        }

        // The PIN is turned into bytes using the platform default charset.
        SecCtxTerm secCtx = new SecCtxTerm();
        secCtx.setRng(new SecRng());
        secCtx.setUserId(authorizible.getRole());
        secCtx.setPass(authorizible.getPinCode().getBytes());

        // An empty first input makes initSecContext produce the opening message. Each reply is
        // stripped of its length byte by readMContent and fed back until the context is
        // established. ctx stays null during the loop, so these steps travel unwrapped.
        byte[] authData = new byte[0];
        authData = secCtx.initSecContext(authData);
        while (!secCtx.isEstablished()) {
            // authorization step command
            byte[] res = send(new TokenPacket.Builder().setCommand(54).addContent(authData).build());
            res = readMContent(res);
            authData = secCtx.initSecContext(res);
        }
        // Assigned only after the exchange completes, so a failure midway leaves the session
        // unauthorized.
        ctx = secCtx;
    }

    @Override
    public byte[] send(TokenPacket packet) throws IOException, DeviceNotConnectedException, FiscalTokenException {
        if (!isOpened()) {
            open();
        }
        return execute(sid, packet);
    }

    /**
     * Frame layout: version byte, command byte, session id, then the content, which is wrapped
     * once the session is authorized.
     */
    private byte[] execute(byte[] sid, TokenPacket tokenPacket) throws IOException, DeviceNotConnectedException, FiscalTokenException {
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        buff.write(tokenPacket.getVersion());
        buff.write(tokenPacket.getCommand());
        buff.write(sid);
        if (tokenPacket.hasContent()) {
            buff.write(encrypt(tokenPacket.getContent()));
        }
        return decrypt(packetSender.send(new BytePacket(buff.toByteArray())));
    }

    private byte[] encrypt(byte[] input) {
        if (ctx != null) {
            return ctx.wrap(input);
        }
        return input;
    }

    private byte[] decrypt(byte[] input) throws FiscalTokenException {
        if (ctx != null) {
            // An empty reply is passed through; otherwise a 4-byte prefix is removed before
            // unwrapping.
            if (input.length > 0) {
                input = readContent(input);
                input = ctx.unwrap(input);
            }
        }
        return input;
    }

    private byte[] readContent(byte[] packet) {
        // skip the 4-byte prefix before the wrapped content
        byte[] array = new byte[packet.length - 4];
        System.arraycopy(packet, 4, array, 0, array.length);
        return array;
    }

    /**
     * The first byte gives how many following bytes to take; for example, {3, a, b, c, d} yields
     * {a, b, c}, and an empty packet throws IllegalStateException.
     */
    private byte[] readMContent(byte[] packet) {
        if (packet.length > 0) {
            byte[] array = new byte[packet[0]];
            System.arraycopy(packet, 1, array, 0, array.length);
            return array;
        } else {
            throw new IllegalStateException("Unexpected content data length [" + packet.length + "]");
        }
    }

    /**
     * Uppercase hex of the id for toString; for example, {0x0A, 0xFF} gives 0AFF.
     */
    private String toHex(byte[] id) {
        StringBuilder sb = new StringBuilder(id.length * 2);
        for (byte b : id) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString().toUpperCase();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TokenSession [");
        if (sid != null) {
            builder.append("sid=");
            builder.append(toHex(sid));
            builder.append(", ");
        }
        builder.append("opened=");
        builder.append(isOpened());
        builder.append(", authorized=");
        builder.append(isAuthorized());
        builder.append("]");
        return builder.toString();
    }
}
