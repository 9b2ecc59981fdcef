/*
 * Wraps native OpenSSL pointers held as long values and ties their release to
 * OpenSSLNativeResourceFinalizer objects. The base class refuses a zero pointer, compares and
 * hashes by pointer value, and lets the pointer be read or replaced. Each nested subclass creates
 * a finalizer in its constructor whose resourceFree passes the pointer value to that subclass's
 * static free method, which calls the matching NativeCrypto release function. EVP_PKEY also keeps
 * its finalizer in a field, so destroy can free the key early and then clear that finalizer.
 */
package by.peltelin.crypto.conscrypt;

import by.peltelin.crypto.conscrypt.ref.OpenSSLContext;
import by.peltelin.crypto.conscrypt.ref.OpenSSLNativeResourceFinalizer;

/**
 * Native reference, pointing to a native OpenSSL object.
 */
public abstract class NativeRef implements OpenSSLContext {

	/**
	 * Raw native address, where 0 marks a freed or cleared wrapper; transient keeps it out of Java
	 * serialization.
	 */
	transient long context;

	/**
	 * No check is made here, so unlike the constructor this accepts 0, and the previous pointer is
	 * not released by this call.
	 */
	public void setCtx(long newCtx) {
		context = newCtx;
	}

	public long getContext() {
		return context;
	}

	/**
	 * Refusing 0 means every wrapper starts out holding a non-zero address.
	 */
	public NativeRef(long ctx) {
		if (ctx == 0) {
			throw new NullPointerException("ctx == 0");
		}
		this.context = ctx;
	}

	@Override
	public boolean equals(Object o) {
		// Equality depends only on the address, so wrappers of two different subclasses around the
		// same pointer compare equal.
		if (!(o instanceof NativeRef)) {
			return false;
		}
		NativeRef that = (NativeRef) o;
		return that.context == this.context;
	}

	@Override
	public int hashCode() {
		// The cast keeps the low 32 bits of the address, e.g. 0x100000010 hashes to 16; equal
		// addresses always give equal hashes, which keeps this consistent with equals.
		return (int) context;
	}

	/**
	 * Returns the same value as getContext.
	 */
	public long getNativeRef() {
		return context;
	}

	/**
	 * Whatever DUMMY_touch returns becomes the new context.
	 */
	public void dummyTouch() {
		this.context = NativeCrypto.DUMMY_touch(this.context);
	}

	/**
	 * EVP_MD_CTX *, no NULL_CHECK; can't happen
	 */
	public static class EVP_MD_CTX extends NativeRef {

		/**
		 * resourceFree receives a plain pointer value, and the static free needs only that value,
		 * not the wrapper.
		 */
		private static class MyResourceFinalizer extends OpenSSLNativeResourceFinalizer {
			public MyResourceFinalizer(EVP_MD_CTX referent) {
				super(referent);
			}

			@Override
			public void resourceFree(long context) throws Throwable {
				EVP_MD_CTX.free(context);
			}
		}

		public EVP_MD_CTX(long ctx) {
			super(ctx);
            // The finalizer is not kept in a field here, unlike in EVP_PKEY.
            new MyResourceFinalizer(this);
		}

		/**
		 * Releases the digest context right away and zeroes the field; because of the zero guard,
		 * a second call does nothing.
		 */
		protected void freeContext() {
			if (context != 0) {
				NativeCrypto.EVP_MD_CTX_destroy(context);
			}
			// Reset the context so it is not freed twice
			context = 0;
		}

		/**
		 * Static and keyed by value so the finalizer can call it; a 0 pointer is skipped.
		 */
		private static void free(long context) {
			if (context != 0) {
				NativeCrypto.EVP_MD_CTX_destroy(context);
			}
		}
	}

	public static class EVP_CIPHER_CTX extends NativeRef {

		private static class MyResourceFinalizer extends OpenSSLNativeResourceFinalizer {

			public MyResourceFinalizer(EVP_CIPHER_CTX referent) {
				super(referent);
			}

			@Override
			public void resourceFree(long context) throws Throwable {
				EVP_CIPHER_CTX.free(context);
			}
		}

		public EVP_CIPHER_CTX(long ctx) {
			super(ctx);
            new MyResourceFinalizer(this);
		}

		/**
		 * Synchronized on the EVP_CIPHER_CTX class, so cipher context frees from any thread run
		 * one at a time.
		 */
		private static synchronized void free(long context) {
			if (context != 0) {
				NativeCrypto.EVP_CIPHER_CTX_free(context);
			}
		}
	}

	public static class EVP_AEAD_CTX extends NativeRef {

		private static class MyResourceFinalizer extends OpenSSLNativeResourceFinalizer {

			public MyResourceFinalizer(EVP_AEAD_CTX referent) {
				super(referent);
			}

			@Override
			public void resourceFree(long context) throws Throwable {
				EVP_AEAD_CTX.free(context);
			}
		}

		public EVP_AEAD_CTX(long ctx) {
			super(ctx);
            new MyResourceFinalizer(this);
		}

		/**
		 * Passes the value to cleanup with no zero check, unlike the digest and key frees.
		 */
		private static void free(long context) {
			NativeCrypto.EVP_AEAD_CTX_cleanup(context);
		}
	}

	/**
	 * HMAC_CTX *, no NULL_CHECK; can't happen
	 */
	public static class HMAC_CTX extends NativeRef {

		private static class MyResourceFinalizer extends OpenSSLNativeResourceFinalizer {

			public MyResourceFinalizer(HMAC_CTX referent) {
				super(referent);
			}

			@Override
			public void resourceFree(long context) throws Throwable {
				HMAC_CTX.free(context);
			}
		}

		public HMAC_CTX(long ctx) {
			super(ctx);
            new MyResourceFinalizer(this);
		}

		/**
		 * HMAC contexts are released through HMAC_CTX_free.
		 */
		private static void free(long context) {
			NativeCrypto.HMAC_CTX_free(context);
		}
	}
	
	public static class CMAC_CTX extends NativeRef {

		private static class MyResourceFinalizer extends OpenSSLNativeResourceFinalizer {

			public MyResourceFinalizer(CMAC_CTX referent) {
				super(referent);
			}

			@Override
			public void resourceFree(long context) throws Throwable {
				CMAC_CTX.free(context);
			}
		}

		public CMAC_CTX(long ctx) {
			super(ctx);
			new MyResourceFinalizer(this);
		}

		/**
		 * CMAC contexts have their own release call, CMAC_CTX_free.
		 */
		private static void free(long context) {
			NativeCrypto.CMAC_CTX_free(context);
		}
	}
	
	public static class MAC_CTX extends NativeRef {

		private static class MyResourceFinalizer extends OpenSSLNativeResourceFinalizer {

			public MyResourceFinalizer(MAC_CTX referent) {
				super(referent);
			}

			@Override
			public void resourceFree(long context) throws Throwable {
				MAC_CTX.free(context);
			}
		}

		public MAC_CTX(long ctx) {
			super(ctx);
			new MyResourceFinalizer(this);
		}

		/**
		 * MAC_CTX is released through the same native call as HMAC_CTX.
		 */
		private static void free(long context) {
			NativeCrypto.HMAC_CTX_free(context);
		}
	}


	/**
	 * EVP_PKEY *
	 */
	public static class EVP_PKEY extends NativeRef {
		/**
		 * Kept so destroy can clear the finalizer after an early free.
		 */
		private MyResourceFinalizer fin;

		private static class MyResourceFinalizer extends OpenSSLNativeResourceFinalizer {
			public MyResourceFinalizer(EVP_PKEY referent) {
				super(referent);
			}

			@Override
			public void resourceFree(long context) throws Throwable {
				EVP_PKEY.free(context);
			}
		}

		public EVP_PKEY(long ctx) {
			super(ctx);
			this.fin = new MyResourceFinalizer(this);
		}

		/**
		 * Frees the key immediately: the type reset and the free both run while context still
		 * holds the pointer, then context is zeroed and the finalizer cleared so the finalizer
		 * does not release the pointer a second time; a second call sees 0 and does nothing.
		 */
		public void destroy() {
			if (context != 0) {
				// Reset the key type before freeing the key
				NativeCrypto.EVP_PKEY_set_type(this, 19);

				NativeCrypto.EVP_PKEY_free(this.context);
				this.context = 0;

				this.fin.clearFinalizer();
			}
		}

		/**
		 * Skips 0, so a finalizer given a cleared value does not call EVP_PKEY_free.
		 */
		private static void free(long context) {
			if (context != 0) {
				NativeCrypto.EVP_PKEY_free(context);
			}
		}
	}

	/**
	 * EC_GROUP *, no NULL_CHECK; can't happen
	 */
	public static class EC_GROUP extends NativeRef {

		private static class MyResourceFinalizer extends OpenSSLNativeResourceFinalizer {
			public MyResourceFinalizer(EC_GROUP referent) {
				super(referent);
			}

			@Override
			public void resourceFree(long context) throws Throwable {
				EC_GROUP.free(context);
			}
		}

		public EC_GROUP(long ctx) {
			super(ctx);
            new MyResourceFinalizer(this);
		}

		/**
		 * EC groups are released with EC_GROUP_clear_free.
		 */
		private static void free(long context) {
			NativeCrypto.EC_GROUP_clear_free(context);
		}
	}

	/**
	 * EC_POINT *, no NULL_CHECK; can't happen
	 */
	public static class EC_POINT extends NativeRef {

		private static class MyResourceFinalizer extends OpenSSLNativeResourceFinalizer {
			public MyResourceFinalizer(EC_POINT referent) {
				super(referent);
			}

			@Override
			public void resourceFree(long context) throws Throwable {
				EC_POINT.free(context);
			}
		}

		public EC_POINT(long ctx) {
			super(ctx);
            new MyResourceFinalizer(this);
		}

		/**
		 * EC points are released with EC_POINT_clear_free.
		 */
		private static void free(long context) {
			NativeCrypto.EC_POINT_clear_free(context);
		}
	}
}
