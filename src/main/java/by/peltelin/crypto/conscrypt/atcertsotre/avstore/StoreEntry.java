package by.peltelin.crypto.conscrypt.atcertsotre.avstore;

/**
 * Store object of a ROW; its binary value is kept by the native store.
 */
class StoreEntry {
    private final Row row;

    StoreEntry(Row row) {
        this.row = row;
    }

    byte[] getBlob() {
        throw new UnsupportedOperationException("AvStore objects are not supported");
    }
}
