// Stand-in for the fiscal token's side of the login (BPACE, STB 34.101.66) and of secure messaging: the counterpart
// of SecCtxTerm, built from the same BpaceA/BpaceB, AuthMsgFmt, LoginCmd and SecureMessage. Used by stubs.token.
package by.peltelin.fiscaltoken.crypto;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.bake.IncorrectPinException;
import by.peltelin.crypto.avcj.bake.bpace.Bpace;
import by.peltelin.crypto.avcj.bake.bpace.BpaceA;
import by.peltelin.crypto.avcj.bake.bpace.BpaceB;
import by.peltelin.crypto.avcj.bake.bpace.MsgM0;
import by.peltelin.crypto.avcj.bake.bpace.MsgM4;
import by.peltelin.crypto.math.PrimeField;

/**
 * One login of one session. V1: the token is party B (select answers M1 = Yb); V2: the token is party A
 * (select answers {@code 02}). After the last step the keys K0/K1 wrap and unwrap the session's content.
 */
public final class SecCtxToken {

    private final boolean v2;
    private final Rng rng = new SecRng();
    private final AuthMsgFmt fmt = new AuthMsgFmt(128);
    private final Bpace party;
    private int expectedStep;
    private SecureMessage sm;

    public SecCtxToken(byte[] secret, boolean v2) {
        this.v2 = v2;
        this.party = v2 ? new BpaceA() {
            @Override
            public byte[] getHello() { return new byte[0]; }

            @Override
            public void genRandTo(byte[] out) { rng.copyTo(out, 0, out.length); }
        } : new BpaceB() {
            @Override
            public byte[] getHello() { return new byte[0]; }

            @Override
            public void genRandTo(byte[] out) { rng.copyTo(out, 0, out.length); }
        };
        party.init(new PrimeField(AuthCtxParams.curve_p_lebytes), AuthCtxParams.curve_a_lebytes,
                AuthCtxParams.curve_b_lebytes, AuthCtxParams.curve_q_lebytes);
        party.setP(secret);
    }

    /** The step whose answer already depends on the password: the retry counter is spent there. */
    public boolean isAttemptStep(int step) {
        return step == (v2 ? 3 : 2);
    }

    /**
     * Answers one login command ({@code role | step | len | msg}) with {@code len | msg}.
     *
     * @throws IncorrectPinException the terminal proved another password
     */
    public byte[] step(byte[] loginCmd) throws IncorrectPinException, IllegalMesssageException {
        LoginCmd cmd = new LoginCmd(loginCmd, 0, loginCmd.length);
        int step = loginCmd[1];
        if (step != expectedStep || sm != null) {
            throw new IllegalMesssageException("Error. Unexpected login step " + step + ".");
        }
        byte[] data = cmd.getAuthData();
        byte[] out;
        if (!v2 && step == 0) {
            out = fmt.wrapM1(((BpaceB) party).getMsgM1(new MsgM0(new byte[0])));
        } else if (!v2 && step == 2) {
            out = fmt.wrapM3(((BpaceB) party).getMsgM3(fmt.unwrapM2(data)));
        } else if (!v2) {
            ((BpaceB) party).checkM4(fmt.unwrapM4(data));
            out = new byte[0];
        } else if (step == 0) {
            out = new byte[]{2};
        } else if (step == 1) {
            out = fmt.wrapM2(((BpaceA) party).getMsgM2(fmt.unwrapM1(data)));
        } else {
            MsgM4 m4 = ((BpaceA) party).getMsgM4(fmt.unwrapM3(data));
            if (m4 == null) {
                throw new IncorrectPinException("Error. Incorrect pin.");
            }
            out = fmt.wrapM4(m4);
        }
        // V1: 0, 2, 4; V2: 0, 1, 3
        expectedStep = v2 ? 2 * step + 1 : step + 2;
        if (expectedStep > 4) {
            establish();
        }
        byte[] reply = new byte[out.length + 1];
        reply[0] = (byte) out.length;
        System.arraycopy(out, 0, reply, 1, out.length);
        return reply;
    }

    private void establish() {
        sm = new SecureMessage(party.getK0(), party.getK1());
        sm.setRng(rng);
        party.clean();
    }

    public boolean isEstablished() {
        return sm != null;
    }

    public byte[] wrap(byte[] in) {
        return sm.wrap(in, 0, in.length);
    }

    /** @throws SecurityException the MAC does not match */
    public byte[] unwrap(byte[] in) {
        return sm.unwrap(in, 0, in.length);
    }
}
