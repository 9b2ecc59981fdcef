/*
 * Declares one read-only property that reports a DeviceModel.
 */
package by.raldatro.corelib.cashbox.device

interface DeviceModelChecker {

	val deviceModel : DeviceModel
}
