/*
 * Reports the device model as a fixed constant instead of detecting it.
 */
package by.raldatro.cashbox.service.impl.repository

import by.raldatro.corelib.cashbox.device.DeviceModel
import by.raldatro.corelib.cashbox.device.DeviceModelChecker
import javax.inject.Inject

class ServiceDeviceModelChecker @Inject constructor() : DeviceModelChecker {
    /**
     * Evaluated on every access, and always yields STANDALONE.
     */
    override val deviceModel: DeviceModel get() {
        return DeviceModel.STANDALONE
    }
}
