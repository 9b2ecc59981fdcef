/*
 * Adapts BeltMD to the JCA MessageDigestSpi contract, and AvProvider registers this class as
 * MessageDigest "Belt". Each instance owns one BeltMD, and every engine call forwards to it.
 */
package by.peltelin.crypto.conscrypt;

import by.peltelin.crypto.avcj.belt.BeltMD;

import java.security.MessageDigestSpi;

/**
 * belt-hash (STB 34.101.31) message digest, 256 bits.
 */
public class BeltMessageDigestSpi extends MessageDigestSpi {
    private final BeltMD md = new BeltMD();

    @Override
    protected int engineGetDigestLength() {
        // Must match the 32-byte length that BeltMD.getDigest produces.
        return 32;
    }

    @Override
    protected void engineUpdate(byte input) {
        md.update(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        md.update(input, offset, len);
    }

    @Override
    protected byte[] engineDigest() {
        return md.getDigest();
    }

    @Override
    protected void engineReset() {
        md.reset();
    }
}
