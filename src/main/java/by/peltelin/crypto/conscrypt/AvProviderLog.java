/*
 * Process-wide logging relay. The lazily created singleton fans each debug message, with its
 * optional throwable, out to the registered listeners in the order they were added. With no
 * listeners, debug does nothing.
 */
package by.peltelin.crypto.conscrypt;

public final class AvProviderLog {

    private static AvProviderLog instance;

    public static synchronized AvProviderLog getInstance() {
        if (instance == null) {
            instance = new AvProviderLog();
        }
        return instance;
    }

    private AvProviderLog() {
    }

    private LogListener[] logList = null;

    public synchronized void addListener(LogListener l) {
        LogListener[] ll = increase(logList);
        ll[ll.length - 1] = l;
        logList = ll;
    }

    public synchronized void debug(String message, Throwable e) {
        if (logList == null) {
            return;
        }
        for (LogListener l : logList) {
            l.onLog(message, e);
        }
    }

    public void debug(String message) {
        debug(message, null);
    }

    /**
     * Returns a copy one slot longer, with the new last slot empty. addListener fills that slot
     * before publishing the array, so debug never sees the longer array half-built.
     */
    private LogListener[] increase(LogListener[] list) {
        if (list == null) {
            return new LogListener[1];
        }
        LogListener[] t = new LogListener[list.length + 1];
        for (int i = 0; i < list.length; i++) {
            t[i] = list[i];
        }
        return t;
    }

    public interface LogListener {

        void onLog(String message, Throwable e);
    }
}
