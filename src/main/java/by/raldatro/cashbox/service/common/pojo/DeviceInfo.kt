/*
 * A token device's serial number and label, plus its PIN and PUK code lengths.
 */
package by.raldatro.cashbox.service.common.pojo

data class DeviceInfo(val serialNumber: String,
                      val deviceLabel: String,
                      val pinCodeLength: Int,
                      val pukCodeLength: Int)
