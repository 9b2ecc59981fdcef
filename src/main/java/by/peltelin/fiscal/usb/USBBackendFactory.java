/*
 * Creates a new USBBackend on each createBackend call; its native context stays unset until the
 * first enumeration.
 */
package by.peltelin.fiscal.usb;

import by.peltelin.fiscal.hidapi.shared.Backend;
import by.peltelin.fiscal.hidapi.shared.BackendFactory;

public class USBBackendFactory extends BackendFactory {
    @Override
    public Backend createBackend() {
        return new USBBackend();
    }
}
