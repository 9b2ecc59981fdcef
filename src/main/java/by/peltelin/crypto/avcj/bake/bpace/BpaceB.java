package by.peltelin.crypto.avcj.bake.bpace;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.bake.IncorrectPinException;
import by.peltelin.crypto.math.ECurvePfPoint;

import java.security.MessageDigest;

/**
 * Сторона B протокола BPACE (СТБ 34.101.66): (M0) -> M1 -> (M2) -> M3 -> (M4).
 */
public abstract class BpaceB extends Bpace {

    private byte[] helloA;

    /**
     * Yb = belt-ecb(Rb).
     */
    public MsgM1 getMsgM1(MsgM0 m0) {
        helloA = m0.getHelloA();
        return new MsgM1(getHello(), genR(no / 2));
    }

    /**
     * Ra = belt-ecb^{-1}(Ya), Vb = ub W, ключи из K = ub Va, Tb.
     */
    public MsgM3 getMsgM3(MsgM2 m2) throws IllegalMesssageException {
        ECurvePfPoint Va = point(m2.getVaX(), m2.getVaY());
        decR(m2.getYa(), 0);
        ECurvePfPoint Vb = genV();
        byte[] VbX = Vb.getX();
        deriveKeys(Va, m2.getVaX(), VbX, helloA, getHello());
        return new MsgM3(VbX, Vb.getY(), mac((byte) 0xFF));
    }

    /**
     * Проверка Ta.
     *
     * @throws IncorrectPinException Ta не совпадает (неверный пароль)
     */
    public void checkM4(MsgM4 m4) throws IncorrectPinException {
        if (!MessageDigest.isEqual(mac((byte) 0), m4.getTa()))
            throw new IncorrectPinException("Error. Incorrect pin.");
    }
}
