package by.peltelin.crypto.avcj.bake.bpace;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.math.ECurvePfPoint;

import java.security.MessageDigest;

/**
 * Сторона A протокола BPACE (СТБ 34.101.66): M0 -> (M1) -> M2 -> (M3) -> M4.
 */
public abstract class BpaceA extends Bpace {

    private byte[] helloB;
    private byte[] VaX;

    public MsgM0 getMsgM0() {
        return new MsgM0(getHello());
    }

    /**
     * Rb = belt-ecb^{-1}(Yb), Ya = belt-ecb(Ra), Va = ua W.
     */
    public MsgM2 getMsgM2(MsgM1 m1) throws IllegalMesssageException {
        helloB = m1.getHelloB();
        decR(m1.getYb(), no / 2);
        byte[] Ya = genR(0);
        ECurvePfPoint Va = genV();
        VaX = Va.getX();
        return new MsgM2(Ya, VaX, Va.getY());
    }

    /**
     * Ключи из K = ua Vb и проверка Tb.
     *
     * @return M4 с Ta или null, если Tb не совпадает (неверный пароль)
     */
    public MsgM4 getMsgM4(MsgM3 m3) throws IllegalMesssageException {
        deriveKeys(point(m3.getVbX(), m3.getVbY()), VaX, m3.getVbX(), getHello(), helloB);
        if (!MessageDigest.isEqual(mac((byte) 0xFF), m3.getTb()))
            return null;
        return new MsgM4(mac((byte) 0));
    }
}
