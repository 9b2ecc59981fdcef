/*
 * Checks that DefaultFiscalTokenManagerFactory creates the BackendFactory whose class name the
 * config gives. The resulting manager is expected to list only the device that has identifiers,
 * reading its version and PIN length through a ScriptedHidDevice. An unknown class name must fail
 * with IllegalStateException.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl;

import by.peltelin.fiscal.hidapi.shared.Backend;
import by.peltelin.fiscal.hidapi.shared.BackendFactory;
import by.peltelin.fiscal.hidapi.shared.HidDevice;
import by.peltelin.fiscal.hidapi.shared.HidDeviceInfo;
import by.peltelin.fiscal.hidapi.token.ScriptedHidDevice;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalTokenConfig;
import by.peltelin.softwarecashdesk.fiscaltoken.TokenDeviceInfo;
import org.junit.jupiter.api.Test;

import java.util.Iterator;
import java.util.List;

import static by.peltelin.fiscal.hidapi.token.ScriptedHidDevice.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DefaultFiscalTokenManagerFactoryTest {

    /**
     * Public and static with the implicit no-argument constructor, so it can be created from its
     * class name alone.
     */
    public static class OneTokenBackendFactory extends BackendFactory {
        @Override
        public Backend createBackend() {
            return new Backend() {
                @Override
                public List<HidDeviceInfo> enumerateDevices() {
                    // Two devices are listed; only the first has vendor, product and serial set,
                    // and the test expects the second, left with default fields, to be dropped.
                    return List.of(new HidDeviceInfo() {{
                        vendorId = 0x28A1;
                        productId = 0x0A01;
                        serialNumberString = "SN1";
                    }}, new HidDeviceInfo());
                }

                @Override
                public HidDevice openDevice(HidDeviceInfo info) {
                    // Content byte 7 gets the version value 1, 0, 2, 1, read as revision 1,
                    // firmware 2 and device 1, which gives 1.02.00001; every other request gets
                    // ok({0}).
                    return new ScriptedHidDevice(r -> r[6] == 7 ? ok(new byte[]{4, 1, 0, 2, 1}) : ok(new byte[]{0}));
                }
            };
        }
    }

    @Test
    void configNamesTheBackendFactory() {
        String name = OneTokenBackendFactory.class.getName();
        Iterator<TokenDeviceInfo> tokens = new DefaultFiscalTokenManagerFactory(new FiscalTokenConfig(name))
                .create().getDeviceInfoList().iterator();

        TokenDeviceInfo token = tokens.next();
        assertEquals("SN1", token.getSerialNumber());
        // The label reply has length byte 0, and the test expects the label TOKEN_ followed by the
        // serial number.
        assertEquals("TOKEN_SN1", token.getDeviceLabel());
        assertEquals("1.02.00001", token.getVersion());
        assertEquals(4, token.getPinCodeLength());
        // Only the device with identifiers is expected in the list.
        assertFalse(tokens.hasNext());
        // A class name that does not resolve must end in IllegalStateException from create.
        assertThrows(IllegalStateException.class,
                () -> new DefaultFiscalTokenManagerFactory(new FiscalTokenConfig("no.such.Factory")).create());
    }
}
