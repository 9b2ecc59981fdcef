/*
 * Rng backed by SecureRandom; copyTo draws length fresh bytes into a temporary array and copies
 * them to dest at destPos.
 */
package by.peltelin.fiscaltoken.crypto;

import java.security.SecureRandom;

public class SecRng  implements Rng {

	private SecureRandom r;

	public SecRng(){
		r = new SecureRandom();
	}

	/**
	 * For SecureRandom the seed adds to its existing randomness instead of replacing it.
	 */
	public void reset(  byte[] seed ){
		r.setSeed(seed);
	}

	public void copyTo(byte[] dest,  int destPos,  int length){
		byte[] rng = new byte[length];
		r.nextBytes(rng);
		System.arraycopy(rng,0,dest,destPos,length);
	}
}
