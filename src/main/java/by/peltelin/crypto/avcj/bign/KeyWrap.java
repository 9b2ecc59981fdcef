/*
 * Holds curve parameters that init must set before genToken runs. genToken draws a random scalar k
 * by rejection sampling, then multiplies a new point, assigned from G, by k.
 */
package by.peltelin.crypto.avcj.bign;

import by.peltelin.crypto.math.AvmBig;
import by.peltelin.crypto.math.ECurvePf;
import by.peltelin.crypto.math.ECurvePfPoint;
import by.peltelin.crypto.math.PrimeField;

import java.security.SecureRandom;
import java.util.Arrays;

class KeyWrap {
	private ECurvePf curve;
	private AvmBig q;
	private ECurvePfPoint G;
	/**
	 * One generator is shared by every call on this instance.
	 */
	SecureRandom sr = new SecureRandom();

	public KeyWrap() {
	}

	public void init(PrimeField pf, byte[] coefA, byte[] coefB, byte[] q, byte[] g) {
		curve = new ECurvePf(pf, coefA, coefB);
		this.q = new AvmBig(q);
		// G = (0, y_G), СТБ 34.101.45
		G = curve.newPoint();
		G.setXY(new byte[g.length], g);
	}

	public final byte[] genToken(byte[] pubKey, byte[] iv) {
		// The buffer length is q's bit length rounded up to whole bytes, e.g. 255 or 256 bits give
		// 32 bytes.
		byte[] rnd = new byte[(q.bitLength() + 7) / 8];
		sr.nextBytes(rnd);
		AvmBig k = new AvmBig(rnd);
		// pick random k in range [1, q)
		while (k.compareTo(q) >= 0 || k.isZero()) {
			sr.nextBytes(rnd);
			// Each retry refills the same buffer and reloads k in place until k falls in range.
			k.fromLeBytes(rnd);
		}
		Arrays.fill(rnd, (byte) 0);

		curve.newPoint().assign(G).multiply(k);
		return new byte[0];
	}

}
