/*
 * Document identifier pairing a long counter with a unique id string. counter starts at 0 and
 * uniqueId at null.
 */
package by.peltelin.fiscal.cheque.rest.request;

public class DocId {

    private long counter;
    private String uniqueId;

    public long getCounter() {
        return counter;
    }

    public void setCounter(long counter) {
        this.counter = counter;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
