package by.peltelin.crypto.conscrypt;

import by.peltelin.crypto.conscrypt.ref.OpenSSLContext;
import by.peltelin.crypto.conscrypt.ref.OpenSSLNativeResourceFinalizer;

import java.util.function.LongConsumer;

/**
 * Frees the native object of a holder with the given free call once the holder is unreachable.
 */
final class NativeRefFinalizer extends OpenSSLNativeResourceFinalizer {
    private final LongConsumer free;

    NativeRefFinalizer(OpenSSLContext referent, LongConsumer free) {
        super(referent);
        this.free = free;
    }

    @Override
    public void resourceFree(long context) {
        free.accept(context);
    }
}
