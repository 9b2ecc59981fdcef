/*
 * Frees the native contexts of phantom-reference finalizers once they reach a shared queue. Each
 * finalizer registers with stale_refs in its constructor, which initializes this class and so
 * starts one daemon thread. That thread blocks on the queue and calls finalizeResource() on each
 * entry, while reap() drains whatever is already queued on the caller's thread without waiting.
 * Both paths bump a shared counter used for periodic debug output.
 */
package by.peltelin.crypto.conscrypt.ref;

import java.lang.ref.ReferenceQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class OpenSSLNativeResourceReaper extends Thread {
    private static AtomicInteger hits = new AtomicInteger(0);

    /**
	 * Queue of stale Finalizers to run.
	 */
    final static ReferenceQueue<Object> stale_refs = new ReferenceQueue<Object>();

    private final static OpenSSLNativeResourceReaper thread =  new OpenSSLNativeResourceReaper();
    static
    {
        thread.start();
    }
    public OpenSSLNativeResourceReaper() {
        setDaemon(true); // This is a background thread.
        setPriority(Thread.MAX_PRIORITY);
        setName("ResourceReaper");
    }

    public void run() {
        if (OpenSSLNativeResourceFinalizer.DEBUG) System.out.println("[unijce] OpenSSLNativeResourceReaper start");
        OpenSSLNativeResourceFinalizer ref = null;
        while (true) {
            try {
                // Blocks until the collector enqueues a finalizer or clearFinalizer() enqueues one
                // itself.
                ref = (OpenSSLNativeResourceFinalizer)stale_refs.remove();
                ref.finalizeResource();
                printActiveRefsSize();
            } catch(InterruptedException e) {
                e.printStackTrace();
            } catch(Throwable t) {
                System.err.println( "[unijce] failed to finalize context " + Long.toHexString(ref.getContext()) );
                t.printStackTrace();
            } finally {
                // Runs after success or failure, so each dequeued reference is cleared.
                ref.clear();
            }
        }
    }

    public static void reap() {
        OpenSSLNativeResourceFinalizer ref = null;
        while ( (ref = (OpenSSLNativeResourceFinalizer)stale_refs.poll()) != null ) {
            try {
                ref.finalizeResource();
                printActiveRefsSize();
            } catch (Throwable e) {
                System.err.println( "[unijce] failed to finalize context " + Long.toHexString(ref.getContext()) );
                e.printStackTrace();
                // Unlike run(), a failure here stops the drain, and entries left queued wait for
                // the thread or a later call.
                throw new RuntimeException(e);
            }
        }
    }

    private static void printActiveRefsSize() {
        final int count = hits.incrementAndGet();
        // With debug on, this prints on every thousandth processed reference.
        if (count % 1000 == 0) {
            if (OpenSSLNativeResourceFinalizer.DEBUG)
                System.out.println("[unijce] active references size: " + OpenSSLNativeResourceFinalizer.active_refs.size());
        }
    }
}
