package by.peltelin.crypto.conscrypt.cert.verify;

import by.peltelin.crypto.conscrypt.NativeCrypto;
import by.peltelin.crypto.conscrypt.ref.OpenSSLContext;
import by.peltelin.crypto.conscrypt.ref.OpenSSLNativeResourceFinalizer;

import java.util.Date;

/**
 * Holds a native X.509 verify-parameter handle. Every accessor forwards to NativeCrypto and then
 * calls dummyTouch.
 */
public class VerifyParams implements OpenSSLContext {
  /**
   * Bit values meant to be combined with |; CRL_CHECK | CRL_CHECK_ALL gives 0xC.
   */
  public static class VerifyFlags
  {
	   public final static int CB_ISSUER_CHECK = 0x1;
	   /** Use check time instead of current time */
	   public final static int USE_CHECK_TIME = 0x2;
	   /** Lookup CRLs */
	   public final static int CRL_CHECK = 0x4;
	   /** Lookup CRLs for whole chain */
	   public final static int CRL_CHECK_ALL = 0x8;
	   /** Ignore unhandled critical extensions */
	   public final static int IGNORE_CRITICAL = 0x10;
	   /** Disable workarounds for broken certificates */
	   public final static int X509_STRICT = 0x20;
	   /** Enable proxy certificate validation */
	   public final static int ALLOW_PROXY_CERTS = 0x40;
	   /** Enable policy checking */
	   public final static int POLICY_CHECK = 0x80;
	   /** Policy variable require-explicit-policy */
	   public final static int EXPLICIT_POLICY = 0x100;
	   /** Policy variable inhibit-any-policy */
	   public final static int INHIBIT_ANY = 0x200;
	   /** Policy variable inhibit-policy-mapping */
	   public final static int INHIBIT_MAP = 0x400;
	   /** Notify callback that policy is OK */
	   public final static int NOTIFY_POLICY = 0x800;
	   /** Extended CRL features such as indirect CRLs, alternate CRL signing keys */
	   public final static int EXTENDED_CRL_SUPPORT = 0x1000;
	   /** Delta CRL support */
	   public final static int USE_DELTAS = 0x2000;
	   /** check self-signed CA signature */
	   public final static int CHECK_SS_SIGNATURE = 0x4000;
	   /** Treat any certificate in the trust store as an anchor, even if it is not self-signed */
	   public final static int PARTIAL_CHAIN = 0x80000;
   }
	
  /**
   * Native handle; zero means no context was created, and free then does nothing.
   */
  long ctx;
  /**
   * Static and given the raw handle, so freeing needs no live VerifyParams instance.
   */
  private static void free(long context) throws Throwable
  {
	// Free the context only if it was created.
	if (context != 0)
	{
	  NativeCrypto.X509_VERIFY_PARAM_free(context);
	}
  }
  private static class MyResourceFinalizer extends OpenSSLNativeResourceFinalizer
  {
	public MyResourceFinalizer(VerifyParams referent)
	{
	  super(referent);
	}
	public void resourceFree(long context) throws Throwable
	{
	  free(context);
	}
  }
  public VerifyParams()
  {
	ctx = NativeCrypto.X509_VERIFY_PARAM_new();
	// The finalizer is built around this object and not stored; freeing goes through resourceFree
	// with the handle value.
	new MyResourceFinalizer(this);
  }
  /**
   * @see OpenSSLContext#getContext()
   */
  public long getContext()
  {
	return ctx;
  }

  public void setName(String name) {
	NativeCrypto.X509_VERIFY_PARAM_set1_name(ctx, name);
	dummyTouch();
  }
  public void setFlags(long flags) {
	NativeCrypto.X509_VERIFY_PARAM_set_flags(ctx, flags);
	dummyTouch();
  }
  
  public void clearFlags(long flags) {
	NativeCrypto.X509_VERIFY_PARAM_clear_flags(ctx, flags);
	dummyTouch();
  }
  
  public long getFlags() {
	long flags = NativeCrypto.X509_VERIFY_PARAM_get_flags(ctx);
	dummyTouch();
	return flags;
  }
  public void setPurpose(int purpose) {
	NativeCrypto.X509_VERIFY_PARAM_set_purpose(ctx, purpose);
	dummyTouch();
  }
  public void setTrust(int trust) {
	NativeCrypto.X509_VERIFY_PARAM_set_trust(ctx, trust);
	dummyTouch();
  }
  
  
  public void setDepth(int depth) {
	NativeCrypto.X509_VERIFY_PARAM_set_depth(ctx, depth);
	dummyTouch();
  }
  
  public int getDepth() {
	int depth = NativeCrypto.X509_VERIFY_PARAM_get_depth(ctx);
	dummyTouch();
	return depth;
  }
  
  public void setDate(Date date) {
	NativeCrypto.X509_VERIFY_PARAM_set_time(ctx, date);
	dummyTouch();
  }
  public void addPolicy(String policy) {
	NativeCrypto.X509_VERIFY_PARAM_add0_policy_str(ctx, policy);
	dummyTouch();
  }
  
  public void setHostname(String hostname) {
	NativeCrypto.X509_VERIFY_PARAM_set1_host(ctx, hostname);
	dummyTouch();
  }
  
  public void setIP(String ip) {
	NativeCrypto.X509_VERIFY_PARAM_set1_ip(ctx, ip);
	dummyTouch();
  }

  /**
   * Touching the field after each native call keeps this object, and so ctx, reachable until the
   * call has returned. The value DUMMY_touch returns becomes the handle.
   */
  public void dummyTouch()
  {
    this.ctx = NativeCrypto.DUMMY_touch(ctx);
  }
}
