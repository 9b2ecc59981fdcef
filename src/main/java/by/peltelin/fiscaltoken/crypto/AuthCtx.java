/*
 * Contract for a stepwise login exchange: set the password, random source and user id, call
 * initSecContext with each reply until isDone, then read the two keys and clean.
 */
package by.peltelin.fiscaltoken.crypto;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.bake.IncorrectPinException;

public interface AuthCtx {
	public void setPass(  byte []pass );
	public void setRng(Rng r );
	
	public void setUserId(int userId);
	public byte [] initSecContext(  byte[] inputBuf,  int offset,  int len) throws IncorrectPinException, IllegalMesssageException;
	public boolean isDone();
	public byte[] getK0();
	public byte[] getK1();	
	public void clean();
}
