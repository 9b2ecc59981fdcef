/*
 * Finds and opens USB fiscal tokens through a HID backend. The constructor wraps the factory's
 * backend in TokenBackend, which keeps only devices with one fixed vendor and product id pair.
 * getDeviceInfoList briefly opens each matching device to read its attributes, closes it again,
 * and returns a TokenInfoHolder for each device that answered. Devices whose attributes cannot be
 * read are left out without notice. openFiscalToken accepts only those holders, and reopens the
 * stored HID device for a DefaultFiscalSoftwareToken.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl;

import by.peltelin.fiscal.hidapi.shared.Backend;
import by.peltelin.fiscal.hidapi.shared.BackendFactory;
import by.peltelin.fiscal.hidapi.shared.HidDevice;
import by.peltelin.fiscal.hidapi.shared.HidDeviceInfo;
import by.peltelin.fiscal.hidapi.token.HidFiscalToken;
import by.peltelin.fiscal.hidapi.token.param.DeviceAttributes;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalSoftwareToken;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalTokenManager;
import by.peltelin.softwarecashdesk.fiscaltoken.TokenDeviceInfo;
import by.peltelin.softwarecashdesk.fiscaltoken.UnsupportedTokenTypeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class DefaultTokenManager implements FiscalTokenManager {
    /**
     * Both ids are positive and below 0x7FFF. They therefore keep their values when widened to int
     * and compared with the device's ids.
     */
    private static final short VENDOR_ID = 0x28A1;
    private static final short PRODUCT_ID = 0x0A01;

    /**
     * Every enumeration and open call goes through this filtering wrapper.
     */
    final Backend backend;

    public DefaultTokenManager(BackendFactory backendFactory) {
        this.backend = new TokenBackend(VENDOR_ID, PRODUCT_ID, backendFactory.createBackend());
    }

    @Override
    public Iterable<TokenDeviceInfo> getDeviceInfoList() {
        List<TokenDeviceInfo> deviceList = new ArrayList<>();

        List<HidDeviceInfo> devices = backend.enumerateDevices();
        for (HidDeviceInfo d : devices) {
            // Any exception, including a failure to open the device, drops only that device. The
            // returned list can therefore be empty even when matching devices are attached.
            try {
                TokenAttributes tokenAttributes = readTokenAttributes(d);
                deviceList.add(new TokenInfoHolder(d, tokenAttributes));
            } catch (Exception ignored) {
            }
        }

        return deviceList;
    }

    @Override
    public FiscalSoftwareToken openFiscalToken(TokenDeviceInfo deviceInfo) throws Exception {
        // Only holders built by getDeviceInfoList carry the HID info needed to reopen the device.
        // Any other TokenDeviceInfo implementation is rejected.
        if (deviceInfo instanceof TokenInfoHolder) {
            // The opened device is handed to the new token and is not closed here.
            return new DefaultFiscalSoftwareToken(backend.openDevice(((TokenInfoHolder) deviceInfo).hidDeviceInfo), deviceInfo);
        }

        throw new UnsupportedTokenTypeException("Unsupported device");
    }

    /**
     * Opens the device, reads its attributes, and closes it before returning. The nested finally
     * blocks close the token before the device. Close failures are swallowed so they cannot
     * replace the result or the original exception.
     */
    private TokenAttributes readTokenAttributes(HidDeviceInfo path) throws Exception {
        HidDevice device = backend.openDevice(path);

        try {
            HidFiscalToken token = new HidFiscalToken(device);

            try {
                DeviceAttributes deviceAttributes = token.getAttributes();
                String version = deviceAttributes.getVersion();
                int pinCodeLen = deviceAttributes.getPinCodeLen();
                int pukCodeLen = deviceAttributes.getPukCodeLen();
                // A missing label falls back to "TOKEN_" plus the USB serial string. For example,
                // serial "42" gives "TOKEN_42".
                String label = deviceAttributes.getLabel() != null ?
                        deviceAttributes.getLabel() :
                        "TOKEN_" + path.getSerialNumberString();

                return new TokenAttributes(version, label, pinCodeLen, pukCodeLen);
            } finally {
                try {
                    token.close();
                } catch (Exception ignored) {
                }
            }
        } finally {
            try {
                device.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Holds the attribute values read from the token so that TokenInfoHolder can copy them.
     */
    private final class TokenAttributes {
        final String version;
        final String label;
        final int pinCodeLength;
        final int pukCodeLength;

        public TokenAttributes(String version, String label, int pinCodeLength, int pukCodeLength) {
            this.version = version;
            this.label = label;
            this.pinCodeLength = pinCodeLength;
            this.pukCodeLength = pukCodeLength;
        }
    }

    /**
     * Keeps the HID info so openFiscalToken can reopen the same device. All other values are
     * copied at enumeration time and are not refreshed afterwards.
     */
    final class TokenInfoHolder implements TokenDeviceInfo {
        final HidDeviceInfo hidDeviceInfo;

        final String deviceLabel;
        final String deviceName;
        final String manufacturerName;
        final String serialNumber;
        final String version;
        final int pinCodeLength;
        final int pukCodeLength;

        TokenInfoHolder(HidDeviceInfo d, TokenAttributes tokenAttributes) {
            this.hidDeviceInfo = d;

            this.deviceLabel = tokenAttributes.label;
            this.deviceName = d.getProductString();
            this.manufacturerName = d.getManufacturerString();
            this.serialNumber = d.getSerialNumberString();
            this.version = tokenAttributes.version;
            this.pinCodeLength = tokenAttributes.pinCodeLength;
            this.pukCodeLength = tokenAttributes.pukCodeLength;
        }

        @Override
        public String getDeviceName() {
            return deviceName;
        }

        @Override
        public String getDeviceLabel() {
            return deviceLabel;
        }

        @Override
        public String getManufacturerName() {
            return manufacturerName;
        }

        @Override
        public String getSerialNumber() {
            return serialNumber;
        }

        @Override
        public String getVersion() {
            return version;
        }

        @Override
        public int getPinCodeLength() {
            return pinCodeLength;
        }

        @Override
        public int getPukCodeLength() {
            return pukCodeLength;
        }

        /**
         * The same constant is returned for every holder.
         */
        @Override
        public String getType() {
            return "usb";
        }
    }

    /**
     * Wraps another backend and filters only enumeration. Opening a device goes straight to the
     * delegate.
     */
    private final class TokenBackend extends Backend {
        final int vendorId;
        final int productId;
        final Backend delegate;

        public TokenBackend(int vendorId, int productId, Backend delegate) {
            this.vendorId = vendorId;
            this.productId = productId;
            this.delegate = delegate;
        }

        /**
         * A device counts as a token only when both its vendor id and its product id match.
         */
        final boolean isToken(HidDeviceInfo d) {
            return vendorId == d.getVendorId() &&
                    productId == d.getProductId();
        }

        @Override
        public List<HidDeviceInfo> enumerateDevices() {
            List<HidDeviceInfo> devices = delegate.enumerateDevices();

            List<HidDeviceInfo> tokens = new ArrayList<>();
            for (HidDeviceInfo d : devices) {
                if (isToken(d)) {
                    tokens.add(d);
                }
            }

            return tokens;
        }

        /**
         * There is no id check on open, so any device info passed in reaches the delegate.
         */
        @Override
        public HidDevice openDevice(HidDeviceInfo hidDeviceInfo) throws IOException {
            return delegate.openDevice(hidDeviceInfo);
        }
    }

}
