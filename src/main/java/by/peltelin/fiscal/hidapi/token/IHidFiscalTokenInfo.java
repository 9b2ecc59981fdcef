/*
 * Read-only view of a token's identity data, validity dates and raw certificate bytes.
 */
package by.peltelin.fiscal.hidapi.token;

import java.util.Date;

public interface IHidFiscalTokenInfo {
    String getOrganizationName();

    String getUnp();

    String getDeviceId();

    String getSerialNumber();

    Date getNotBefore();

    Date getNotAfter();

    byte[] getCertificate();
}
