package by.peltelin.crypto.conscrypt.ct;

/**
 * A Certificate Transparency log known to a {@link CTLogStore}.
 */
public final class CTLogInfo {
}
