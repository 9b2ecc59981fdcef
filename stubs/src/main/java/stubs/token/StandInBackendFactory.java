// Stand-in for the USB backend of the fiscal token: reports one token (vendor 0x28A1, product 0x0A01) whose device is
// answered by StandInToken with the state of <stubs.state.dir>. Selected by app.properties
// fiscalTokenConfig=stubs.token.StandInBackendFactory.
package stubs.token;

import by.peltelin.fiscal.hidapi.shared.Backend;
import by.peltelin.fiscal.hidapi.shared.BackendFactory;
import by.peltelin.fiscal.hidapi.shared.HidDevice;
import by.peltelin.fiscal.hidapi.shared.HidDeviceInfo;
import stubs.pki.StandInPki;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

public final class StandInBackendFactory extends BackendFactory {

    @Override
    public Backend createBackend() {
        StandInToken token;
        try {
            token = StandInToken.of(StandInPki.stateDir());
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Token stand-in state can't be loaded: " + e.getMessage(), e);
        }
        HidDeviceInfo info = new HidDeviceInfo() {
            {
                vendorId = (short) 0x28A1;
                productId = (short) 0x0A01;
                serialNumberString = token.state.serial;
                manufactureString = "Cashbox stand-in";
                productString = "Fiscal token stand-in";
            }
        };
        return new Backend() {
            @Override
            public List<HidDeviceInfo> enumerateDevices() {
                return List.of(info);
            }

            @Override
            public HidDevice openDevice(HidDeviceInfo device) {
                return new StandInHidDevice(token, device);
            }
        };
    }
}
