package by.raldatro.cashbox.service.impl.prefs;

import by.raldatro.corelib.cashbox.prefs.PrefsRepository;

/**
 * Service-only settings on top of {@link PrefsRepository}
 */
public interface PrefsRepositoryExt extends PrefsRepository {

    PrinterType getPrinterType();

    void setPrinterType(PrinterType value);

    // time the connection to the fiscal server was lost, 0 when connected
    long getLostConnectionTime();

    void setLostConnectionTime(long value);
}
