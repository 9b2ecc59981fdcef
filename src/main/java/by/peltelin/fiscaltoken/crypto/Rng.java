/*
 * Source of random bytes: reseed it, or fill a range of a caller's array.
 */
package by.peltelin.fiscaltoken.crypto;

public interface Rng {
	public void reset(  byte[] seed );
	public void copyTo(byte [] dest, int destPos, int length);
}
