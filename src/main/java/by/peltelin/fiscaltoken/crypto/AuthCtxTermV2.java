/*
 * Runs the BpaceB side of a login as a state machine, one message per initSecContext call. INIT
 * sends an empty frame with subcommand 0; T0DONE requires the one-byte reply 2, then builds M1
 * from an empty M0 and sends it with subcommand 1; M1DONE reads M2 and sends M3 with subcommand 3;
 * M3DONE checks the peer's M4 and moves to DONE, returning null. Frames come from LoginCmd and
 * byte layouts from AuthMsgFmt at level 128. The keys can be read only in DONE.
 */
package by.peltelin.fiscaltoken.crypto;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.bake.IncorrectPinException;
import by.peltelin.crypto.avcj.bake.bpace.BpaceB;
import by.peltelin.crypto.avcj.bake.bpace.MsgM0;
import by.peltelin.crypto.avcj.bake.bpace.MsgM1;
import by.peltelin.crypto.avcj.bake.bpace.MsgM2;
import by.peltelin.crypto.avcj.bake.bpace.MsgM3;
import by.peltelin.crypto.math.PrimeField;

class AuthCtxTermV2 implements AuthCtx {

	enum States {
		INIT,
		T0DONE,
		M1DONE,		
		M3DONE,		
		DONE
	};
	
	private BpaceCtx ctx;
	private AuthMsgFmt authMsgFmt;

	private byte userId;
	private States state;
	
	public AuthCtxTermV2() {
		ctx = new BpaceCtx();
		authMsgFmt = new AuthMsgFmt(128);
		userId = -1;
		state = States.INIT;
	}
	
	@Override
	public void setPass( byte []pass ){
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
		if( uid < 0 || uid > 255 )
			throw new IllegalArgumentException("UserId expected in 0..255 range, real:"+uid);
		
		userId = (byte)uid;
	}	
		
	@Override
	public byte [] initSecContext( byte[] inputBuf,  int offset,  int len) throws IncorrectPinException, IllegalMesssageException {
		
		if( state == States.DONE )
			throw new IllegalStateException();
		
		LoginCmd lCmd;
		MsgM0 m0;
		MsgM1 m1;
		MsgM2 m2;
		MsgM3 m3;
		
		byte[] res = null;
		
		switch( state ){
			case INIT:				
				// The opening frame carries no payload and is sent without reading any input.
				lCmd = new LoginCmd( userId, (byte)0, new byte[0] );
				state = States.T0DONE;
				return lCmd.getData();											
			case T0DONE:
				// The reply must be exactly the byte 2; for example {0x02} passes and {0x01} or
				// {0x02, 0x00} throw.
				if( len != 1 || inputBuf[offset] != 2 ) 
					throw new IllegalMesssageException("Error. Wrong Auth protocol.");
				
				// With len 1 this slice is empty, so M0 is built from zero bytes.
				m0 = authMsgFmt.unwrapM0(inputBuf, offset+1, len-1);
				m1 = ctx.getMsgM1( m0 );				
				res = authMsgFmt.wrapM1( m1 );
				if( res != null ){
					lCmd = new LoginCmd( userId, (byte)1, res );
					state = States.M1DONE;
					return lCmd.getData();
				}
				break;
								
			case M1DONE:				
				m2 = authMsgFmt.unwrapM2( inputBuf, offset, len );
				m3 = ctx.getMsgM3( m2 );				
				res = authMsgFmt.wrapM3( m3 );
				if( res != null ){
					lCmd = new LoginCmd( userId, (byte)3, res );
					state = States.M3DONE;
					return lCmd.getData();
				}
				break;	
				
			case M3DONE:				
				// The state becomes DONE only after checkM4 returns; if it throws, the state stays
				// M3DONE.
				ctx.checkM4( authMsgFmt.unwrapM4(inputBuf, offset, len) );
				state = States.DONE;				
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
	
	private class BpaceCtx extends BpaceB {
				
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
		
	 }
}
