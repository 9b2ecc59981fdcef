package by.peltelin.crypto.conscrypt;

/**
 * Generic handle for an entry in CertStore.
 * 
 */
interface CertStoreEntryHandle<T> {
    /**
     * Returns the entry this handle refers to; set replaces it.
     */
    public T get();

    public void set(T entry);
}
