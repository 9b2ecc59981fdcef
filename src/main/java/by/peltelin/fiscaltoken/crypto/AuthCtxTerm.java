/*
 * Runs the BpaceA side of a login as a state machine, one protocol message per initSecContext
 * call. INIT ignores its input and sends M0 with subcommand 0; M0DONE reads M1 from the reply and
 * sends M2 with subcommand 2; M2DONE reads M3 and sends M4 with subcommand 4; M4DONE finishes on
 * an empty reply. Each outgoing message is framed by LoginCmd with the stored user id. AuthMsgFmt
 * at level 128 fixes the byte layouts. The keys can be read only in DONE.
 */
package by.peltelin.fiscaltoken.crypto;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.bake.IncorrectPinException;
import by.peltelin.crypto.avcj.bake.bpace.BpaceA;
import by.peltelin.crypto.avcj.bake.bpace.MsgM3;
import by.peltelin.crypto.avcj.bake.bpace.MsgM4;
import by.peltelin.crypto.math.PrimeField;

class AuthCtxTerm implements AuthCtx {

	enum States {
		INIT,
		M0DONE,
		M2DONE,
		M4DONE,
		DONE
	};
	
	private BpaceCtx ctx;
	private AuthMsgFmt authMsgFmt;

	/**
	 * Stays -1 (octet 0xFF in frames) until setUserId is called.
	 */
	private byte userId;
	private States state;
	
	public AuthCtxTerm() {
		ctx = new BpaceCtx();
		authMsgFmt = new AuthMsgFmt(128);
		userId = -1;
		state = States.INIT;
	}
	
	@Override
	public void setPass( byte []pass ){
		// Wipes the previous exchange before installing the new password and restarts from INIT,
		// so a half-finished login is discarded.
		ctx.clean();
		ctx.setP(pass);
		state = States.INIT;
	}
		
	@Override
	public void setRng( Rng r ) {
		ctx.setRng(r);
	}
	
	@Override
	public void setUserId(int uid) {
		// Only 0..255 fits one frame octet; for example 200 is stored as -56 but still sent as
		// 0xC8.
		if( uid < 0 || uid > 255 )
			throw new IllegalArgumentException("UserId expected in 0..255 range, real:"+uid);
		
		userId = (byte)uid;
	}	
		
	@Override
	public byte [] initSecContext( byte[] inputBuf,  int offset,  int len) throws IncorrectPinException, IllegalMesssageException {
		
		if( state == States.DONE )
			throw new IllegalStateException();
		
		LoginCmd lCmd;
		MsgM3 m3;
		MsgM4 m4;
		
		byte[] res = null;
		
		switch( state ){
			case INIT:
				// The input arguments are not read in this state.
				res = authMsgFmt.wrapM0( ctx.getMsgM0() );									
				if( res != null ){
					lCmd = new LoginCmd( userId, (byte)0, res );
					state = States.M0DONE;
					return lCmd.getData();
				}					
				// A null wrapper result leaves the state unchanged and the method returns null.
				break;
				
			case M0DONE:
				res = authMsgFmt.wrapM2( ctx.getMsgM2( authMsgFmt.unwrapM1( inputBuf, offset, len)) );
				if( res != null ){
					lCmd = new LoginCmd( userId, (byte)2, res );
					state = States.M2DONE;
					return lCmd.getData();
				}								
				break;
			case M2DONE:				
				m3 = authMsgFmt.unwrapM3(inputBuf, offset, len);
				m4 = ctx.getMsgM4(m3);
				// A null M4 from the base class means the peer's M3 did not verify against this
				// password.
				if( m4 == null )
					throw new IncorrectPinException("Error. Incorrect pin.");
				
				res = authMsgFmt.wrapM4(m4);
						
				if( res != null ){
					lCmd = new LoginCmd( userId, (byte)4, res );
					state = States.M4DONE;
					return lCmd.getData();
				}					
								
				break;				
			case M4DONE:				
				// Only an empty reply completes the exchange; any other length keeps M4DONE, and
				// the call returns null in both cases.
				if( len == 0 ){
					state = States.DONE;
					res = new byte[0];				 
				}
				break;
		}
				
		return null;
	}
	
	public boolean isDone(){
		if( state == States.DONE )
			return true;
		else
			return false;
	}
	
	public byte[] getK0() {
		if( state != States.DONE )
			throw new IllegalStateException();
		
		return ctx.getK0();
	}
	
	public byte[] getK1() {
		if( state != States.DONE )
			throw new IllegalStateException();
		
		return ctx.getK1();
	}
	
	public void clean() {
		ctx.clean();
		state = States.INIT;
	}
	
	/**
	 * Gives the base class the curve parameters from AuthCtxParams, an empty hello, and random
	 * bytes drawn from the Rng; setRng must be called before the base class asks for random bytes.
	 */
	private class BpaceCtx extends BpaceA {
				
		private Rng rng;
		BpaceCtx(){
			this.init(new PrimeField( AuthCtxParams.curve_p_lebytes ), 
			AuthCtxParams.curve_a_lebytes,  
			AuthCtxParams.curve_b_lebytes,  
			AuthCtxParams.curve_q_lebytes);
		}
		
		@Override
		public byte[] getHello() { return new byte[0]; }
			
		public void setRng(Rng r){ rng = r; }		
		@Override
		public void genRandTo(byte []outBuff){ rng.copyTo(outBuff,0,outBuff.length); }
		
	 };
}
