/*
 * Converts the BPACE message objects to and from fixed byte layouts whose sizes come from the
 * level. At level 128, Y is 16 bytes, V is 32 and T is 8, so M1 is 16 bytes, M2 is Ya|VaX|VaY (80
 * bytes) and M3 is VbX|VbY|Tb (72 bytes). M0 and M4 pass their bytes through unchanged. Only
 * unwrapM1 and unwrapM3 check lengths; the others slice whatever range they are given.
 */
package by.peltelin.fiscaltoken.crypto;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.bake.bpace.MsgM0;
import by.peltelin.crypto.avcj.bake.bpace.MsgM1;
import by.peltelin.crypto.avcj.bake.bpace.MsgM2;
import by.peltelin.crypto.avcj.bake.bpace.MsgM3;
import by.peltelin.crypto.avcj.bake.bpace.MsgM4;

import java.util.Arrays;

class AuthMsgFmt {
	private int l;
	private int Y_SIZE;
	private int V_SIZE;
	private int T_SIZE;

	AuthMsgFmt(int level){
		l = level;
		Y_SIZE = l / 8;
		V_SIZE = l / 4;
		T_SIZE = 8; 
	}

	final byte [] wrapM0(MsgM0 m0) throws IllegalMesssageException {
		return m0.getHelloA();
	}

	final MsgM0 unwrapM0(  byte[] b) throws IllegalMesssageException {
		return unwrapM0( b, 0, b.length);
	}

	final MsgM0 unwrapM0( byte[] b,  int pos,  int len) throws IllegalMesssageException {

		return new MsgM0(Arrays.copyOfRange(b, pos, pos + len));
	}

	final byte [] wrapM1(MsgM1 m1) {

		// copyOf cuts Yb to Y_SIZE or pads it with trailing zeros.
		return Arrays.copyOf(m1.getYb(), Y_SIZE);		
	}

	final MsgM1 unwrapM1(  byte[] b) throws IllegalMesssageException {
		return unwrapM1( b, 0, b.length);
	}

	MsgM1 unwrapM1( byte[] b,  int pos,  int len) throws IllegalMesssageException {
		// M1 must be exactly Y_SIZE bytes, 16 at level 128.
		if( len != Y_SIZE )
			throw new IllegalMesssageException("Incorrect M1 Length. Excpected:" + Y_SIZE + " real:" + len + ".");

		return new MsgM1( new byte[0], Arrays.copyOfRange(b, pos, pos + len) );
	}

	byte[] wrapM2(MsgM2 m2) throws IllegalMesssageException {


		// Each part is copied to the start of its slot, so a shorter part leaves trailing zeros
		// there.
		byte[] authData = new byte[ Y_SIZE + V_SIZE + V_SIZE ];

		System.arraycopy(m2.getYa(), 0, authData, 0, m2.getYa().length);
		System.arraycopy(m2.getVaX(), 0, authData, Y_SIZE, m2.getVaX().length);
		System.arraycopy(m2.getVaY(), 0, authData, Y_SIZE + V_SIZE, m2.getVaY().length);

		return authData;
	}

	final MsgM2 unwrapM2(  byte[] b) throws IllegalMesssageException {
		return unwrapM2( b, 0, b.length);
	}

	/**
	 * There is no length check: copyOfRange pads fields with zeros when the buffer ends early, and
	 * throws only when a field starts past the end.
	 */
	final MsgM2 unwrapM2( byte[] b,  int pos,  int len) throws IllegalMesssageException {
		byte[] yA = Arrays.copyOfRange(b, pos, pos+Y_SIZE);
		byte[] vAx = Arrays.copyOfRange(b, pos + Y_SIZE, pos + Y_SIZE + V_SIZE);
		byte[] vAy = Arrays.copyOfRange(b, pos + Y_SIZE + V_SIZE, pos + Y_SIZE + V_SIZE + V_SIZE);

		return new MsgM2(yA, vAx, vAy);
	}

	final byte[] wrapM3(MsgM3 m3) {

		byte[] res = new byte[V_SIZE + V_SIZE + T_SIZE];

		System.arraycopy(m3.getVbX(),0,res,0,m3.getVbX().length);
		System.arraycopy(m3.getVbY(),0,res,V_SIZE,m3.getVbY().length);
		System.arraycopy(m3.getTb(),0,res,V_SIZE+V_SIZE,m3.getTb().length);

		return res;
	}

	final MsgM3 unwrapM3(  byte[] b) throws IllegalMesssageException {
		return unwrapM3( b, 0, b.length);
	}

	final MsgM3 unwrapM3( byte[] b,  int pos,  int len) throws IllegalMesssageException {
		// l/2 + 8 equals 2*V_SIZE + T_SIZE, which is 72 bytes at level 128.
		if( len != l/2 + 8 )
			throw new IllegalMesssageException("Incorrect M3 Length. Excpected:" + (l/2 + 8) + " real:" + len + ".");

		// Checked before slicing so that a short buffer is rejected rather than zero-padded.
		if( b.length < pos + len )
			throw new IllegalMesssageException("Input buffer to short. Excpected:" + (pos + len) + " real:" + b.length + ".");

		byte[] VbX = Arrays.copyOfRange(b,pos,pos+V_SIZE);
		byte[] VbY = Arrays.copyOfRange(b,pos+V_SIZE,pos+V_SIZE+V_SIZE);
		byte[] Tb = Arrays.copyOfRange(b,pos+V_SIZE+V_SIZE,pos+V_SIZE+V_SIZE+T_SIZE);

		return new MsgM3(VbX,VbY,Tb);
	}

	final byte [] wrapM4(MsgM4 m4) throws IllegalMesssageException {
		return m4.getTa();	
	}

	final MsgM4 unwrapM4(  byte[] b) throws IllegalMesssageException {
		return unwrapM4( b, 0, b.length);
	}

	/**
	 * The M4 bytes are taken whole, with no length check.
	 */
	final MsgM4 unwrapM4( byte[] b,  int pos,  int len) throws IllegalMesssageException {
		return new MsgM4(Arrays.copyOfRange(b, pos, pos + len) );
	}
}
