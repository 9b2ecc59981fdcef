/*
 * Drives a whole login and then protects traffic with the session keys. The first call sends a
 * protocol-select frame. The reply picks the protocol: 16 bytes selects AuthCtxTerm and the single
 * byte 2 selects AuthCtxTermV2. The chosen context is configured, primed and fed that reply, and
 * later replies go to it until it reports done. Its keys then initialise the SecureMessage, the
 * context is cleaned and dropped, and wrap and unwrap become usable.
 */
package by.peltelin.fiscaltoken.crypto;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.bake.IncorrectPinException;

import java.util.Arrays;

public class SecCtxTerm {
	enum States {
		INIT,
		SELECT_AUTH_PROTO,
		AUTH_IN_PROGRESS,
		SECURED
	}
	
	private AuthCtx authCtx;
	private Rng rng ;
	
	byte [] pass;
	int userid;
	private States state;

	SecureMessage smCtx;
	
	public SecCtxTerm(){
		userid = -1;
		state = States.INIT;
		smCtx = new SecureMessage();
	}
		
	public void setRng( Rng r ) {
		rng = r;
	}

	public void setPass( byte []p ) {
		
		// clean drops any session and zeroes the stored password before it is replaced.
		clean();
		
		if (pass!= null) Arrays.fill(pass, (byte)0);
		
		// Stores a copy, so clean can zero it without touching the caller's array.
		pass = p.clone();
	}	
	
	/**
	 * No range check here; the chosen auth context rejects ids outside 0..255 when the protocol is
	 * selected.
	 */
	public void setUserId(int uid) { userid = uid; }
	
	private byte[] getSelAuthProtoCmd() throws IllegalMesssageException {
		LoginCmd lCmd = new LoginCmd( userid, (byte)0, new byte[0] );
		
		return lCmd.getData();
	}
	
	public byte[] initSecContext( byte[] inputBuf) throws IncorrectPinException, IllegalMesssageException {		
		return initSecContext( inputBuf, 0, inputBuf.length );
	}
	
	
	public byte[] initSecContext( byte[] inputBuf,  int offset,  int len) throws IncorrectPinException, IllegalMesssageException {		
		
		if( state == States.SECURED )
			throw new IllegalStateException();

		byte[] res = null;
		
		switch( state ){
			case INIT:
				res = getSelAuthProtoCmd();
				state = States.SELECT_AUTH_PROTO;
				break;				
			case SELECT_AUTH_PROTO:
				// A 16-byte reply is the V1 M1 (Y_SIZE at level 128) and is passed on as such by
				// the call below.
				if( len == 16 ) 
					authCtx = new AuthCtxTerm();
				else if( len == 1 && inputBuf[offset] == 2 )
					authCtx = new AuthCtxTermV2();
				else
					throw new IllegalMesssageException("Error. Uncnown auth protocol.");
							
				authCtx.setPass(pass);
				authCtx.setUserId(userid);
				authCtx.setRng(rng);
				
				// The first call on a new context ignores its input and moves it past INIT; its
				// output is dropped because the select frame has already been sent. The device's
				// reply is then handled by the next call: V1 reads it as M1, V2 checks the byte 2.
				authCtx.initSecContext( res = getSelAuthProtoCmd(), 0, 0 ); //just to init status					
				
				res = authCtx.initSecContext( inputBuf, offset, len );
				// A null result keeps SELECT_AUTH_PROTO.
				if( res != null )
					state = States.AUTH_IN_PROGRESS;
				break;
			case AUTH_IN_PROGRESS:
				res = authCtx.initSecContext( inputBuf, offset, len );
				if( authCtx.isDone() ){
					
					state = States.SECURED;

					// The keys must be read before authCtx.clean, which wipes them.
					initSmCtx( authCtx.getK0(), authCtx.getK1() );
										
					authCtx.clean();	
					authCtx = null;
				} 
				break;											
			case SECURED:
				throw new IllegalStateException();
		}
		
		return res;
	}	
	
	public boolean isEstablished(){
		return smCtx.isReady();
	}
	
	/**
	 * Clears any earlier keys before installing the new pair and hands over the random source.
	 */
	protected void initSmCtx(byte[] k0, byte[] k1){
		smCtx.clean();
		smCtx.init(k0,k1);
		smCtx.setRng(rng);
	}
	
	public byte[] wrap(  byte[] in ){
		return wrap( in , 0, in.length );
	}

	public byte[] wrap(  byte[] in ,  int pos,  int len){
		
		if( !smCtx.isReady() )
			throw new IllegalStateException("Wrap error. Secure context is not initialized." );
		
		return  smCtx.wrap(in, pos, len);
	}
	
	public byte[] unwrap(  byte[] in ){
		return unwrap( in , 0, in.length );
	}

	public byte[] unwrap(  byte[] in ,  int pos,  int len){
		
		if( !smCtx.isReady() )
			throw new IllegalStateException("Unwrap error. Secure context is not initialized." );
				
		return smCtx.unwrap(in, pos, len);							
	}
		
	/**
	 * Wipes the auth context, the session keys and the password, so setPass must be called again
	 * before a new login.
	 */
	public void clean(){
		
		if (authCtx != null) {
			authCtx.clean();
			authCtx = null;
		}

		smCtx.clean();
		
		if (pass!= null) Arrays.fill(pass, (byte)0);
		
		state = States.INIT;
		
	}	
	
}
