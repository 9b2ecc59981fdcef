/*
 * Builds and parses login frames of the form userId, subCmd, payload length, payload. The parsing
 * constructor keeps the whole frame, and getAuthData strips the three header bytes.
 */
package by.peltelin.fiscaltoken.crypto;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;

class LoginCmd {
	private byte[] data;
	private byte userId;
	private byte subCmd;
	
	LoginCmd(int uid,  byte sub,  byte[] authData) throws IllegalMesssageException {
		
		int mlen = authData.length;
		
		// The length must fit in one byte, so at most 255; an 80-byte M2 gives an 83-byte frame
		// with data[2] = 80.
		if(  mlen > 255 )
			throw new IllegalMesssageException("Error. Can't make login command. The authData is too long "+mlen+" bytes.");

		userId = (byte)uid;
		subCmd = sub;
		
		data = new byte[mlen+3];
		data[0] = userId;
		data[1] = subCmd;
		data[2] = (byte)mlen;
		System.arraycopy(authData,0,data,3,mlen);
	}
	
	/**
	 * Keeps the full frame including the header; the length byte is not compared with len.
	 */
	LoginCmd( byte[] cmdData,  int pos,  int len) throws IllegalMesssageException{
		if( len < 3 )
			throw new IllegalMesssageException("Error. Incorrect LoginCmd Length. Excpected: more then 3, real: " + len + ".");			
		userId =  cmdData[pos];
		subCmd = cmdData[pos+1];
		data = new byte[len];
		System.arraycopy(cmdData,pos,data,0, len);
	}
	
	/**
	 * The signed byte is widened to int, so an id sent as 0xC8 comes back as -56.
	 */
	int getUserId(){
		return userId;
	}
	
	byte[] getAuthData(){
		byte[] res = new byte[data.length-3];
		System.arraycopy(data,3, res, 0, data.length-3);
		return res;
	}
	
	byte[] getData(){
		return data;
	}
									
}
