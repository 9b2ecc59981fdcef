/*
 * Wraps and unwraps byte messages as encrypt-then-MAC, using one CTR cipher context and one HMAC
 * context that init keys and that are reused across calls. wrap needs setRng to have been called
 * and returns the IV, the ciphertext and a truncated MAC. unwrap checks that MAC before it
 * decrypts. clean clears both contexts and the ready flag, so init must run again before further
 * use.
 */
package by.peltelin.fiscaltoken.crypto;

import by.peltelin.crypto.avcj.belt.BeltCTR;
import by.peltelin.crypto.avcj.belt.BeltHmac;
import by.peltelin.crypto.avcj.belt.BeltKey;

public class SecureMessage {

    private boolean ready = false;
    private BeltCTR enc_ctx;
    private BeltHmac hmac_ctx;
    private Rng rng;

    SecureMessage(){
        enc_ctx = new BeltCTR();
        hmac_ctx = new BeltHmac();
    }

    SecureMessage(byte[] k0, byte[] k1){
        this();
        init(k0, k1);
    }

    /**
     * k0 keys the encryption context and k1 keys the MAC context, and each key object is cleaned
     * as soon as its context is keyed.
     */
    public void init(byte[] k0, byte[] k1){
        BeltKey kenc = new BeltKey(k0);
        enc_ctx.init(kenc);
        kenc.clean();
        BeltKey khmac = new BeltKey(k1);
        hmac_ctx.init(khmac);
        khmac.clean();
        ready = true;
    }

    public void clean(){
        ready = false;
        enc_ctx.clean();
        hmac_ctx.clean();
    }

    public boolean isReady(){
        return ready;
    }

    public void setRng(Rng r){
        rng = r;
    }

    // Output layout: 16-byte random IV, encrypted payload, 8-byte MAC over IV and ciphertext.
    byte[] wrap(byte[] in, int pos, int len){
        if(rng == null)
            throw new IllegalStateException("Wrap wrap eror. RNG not set.");
        // For example, len 10 gives a 34-byte result: the IV at 0..15, the ciphertext at 16..25
        // and the MAC at 26..33.
        int outlen = len + 16 + 8;
        byte[] res = new byte[outlen];
        rng.copyTo(res, 0, 16);
        System.arraycopy(in, pos, res, 16, len);
        enc_ctx.reset(res);
        enc_ctx.update(res, 16, len);
        hmac_ctx.reset();
        hmac_ctx.update(res, 0, len + 16);
        hmac_ctx.hmacCopy(res, len + 16);
        return res;
    }

    // Verifies the trailing MAC first, then decrypts the payload using the leading IV.
    byte[] unwrap(byte[] in, int pos, int len){
        // Input shorter than 24 bytes has no room for the IV and the MAC, and exactly 24 bytes
        // gives an empty payload.
        int outlen = len - 16 - 8;
        if(outlen < 0)
            throw new IllegalArgumentException("Error. Input data to short");
        hmac_ctx.reset();
        hmac_ctx.update(in, pos, len - 8);
        if(!hmac_ctx.hmacEquals(in, pos + len - 8))
            throw new SecurityException("Error. Message not authenticated");
        byte[] res = new byte[outlen];
        System.arraycopy(in, pos + 16, res, 0, outlen);
        enc_ctx.reset(in, pos);
        enc_ctx.update(res);
        return res;
    }
}
