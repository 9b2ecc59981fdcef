package by.peltelin.crypto.conscrypt.ref;

import by.peltelin.crypto.conscrypt.TraceUtil;

import java.lang.ref.PhantomReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Frees one native context after its owner becomes phantom reachable; every instance is registered
 * with the reaper's queue.
 */
public abstract class OpenSSLNativeResourceFinalizer extends PhantomReference<OpenSSLContext> {
    final static boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("by.peltelin.crypto.conscrypt.ref.debug", "false"));

    /**
     * A strong refernce to all instances of this. Used to make sure
     * that a phantom reference lives as long as the thing it is
     * finalizing.
     */
    static final Set<OpenSSLNativeResourceFinalizer> active_refs
            = Collections.synchronizedSet(new HashSet<OpenSSLNativeResourceFinalizer>());

    protected long context;

    private String className;
    private String stackTrace;

    public OpenSSLNativeResourceFinalizer(OpenSSLContext referent) {
        super(referent, OpenSSLNativeResourceReaper.stale_refs);

        // The handle is copied now because get() on a phantom reference always returns null, so
        // the owner cannot be read at free time.
        context = referent.getContext();
        className = referent.getClass().getSimpleName();
        if (DEBUG) {
            stackTrace = TraceUtil.getStackTraceString();
        }
        // This strong reference keeps the finalizer itself alive until it is enqueued; without it
        // the context would never be freed.
        active_refs.add(this);
        if (DEBUG) System.out.println("[START] " + context + "; " + className);
    }

    /**
	 * Does the native release for <code>context</code> once and
	 * removes this finalizer from the active references.
	 */
    public void finalizeResource() throws Throwable {
        // already finalized
        if (!active_refs.remove(this)) return;
        // clearFinalizer() can set context to 0, then there is nothing to free
        if (context == 0) return;

        if (DEBUG) System.out.println("[FIN] " + context + "; " + className + "; " + stackTrace);
        resourceFree(context);
        if (DEBUG) System.out.println("[FINOK] " + context + "; " + className);
        context = 0L;
    }

    public String getClassName() {
        return className;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    /**
     * Zeroing first makes finalizeResource only drop the active reference without freeing; enqueue
     * hands it to the reaper.
     */
    public void clearFinalizer() {
        context = 0L;
        enqueue();
    }

    public long getContext() { return this.context; }

    /**
	 * Resource free
	 */
    abstract public void resourceFree(long native_context) throws Throwable;
}
