package by.peltelin.crypto.conscrypt.ct;

/**
 * Represents a store of known Certificate Transparency logs (CTLog).
 */
public interface CTLogStore {
    /**
     * Get information on a CT log.
     *
     * @param logId ID of the CT log.
     * @return the {@code CTLogInfo} for the given log.
     */
    CTLogInfo getKnownLog(byte[] logId);
}
