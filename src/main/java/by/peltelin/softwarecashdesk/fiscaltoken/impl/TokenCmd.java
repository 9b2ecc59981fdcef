/*
 * One operation run against a connected fiscal token, producing a result of type T. CloseShiftCmd
 * and XReportCmd implement it.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl;

import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;
import by.peltelin.fiscal.hidapi.token.FiscalTokenException;
import by.peltelin.fiscal.hidapi.token.IHidFiscalToken;

import java.io.IOException;

interface TokenCmd<T> {
    T execute(IHidFiscalToken token) throws IOException, FiscalTokenException, DeviceNotConnectedException;
}
