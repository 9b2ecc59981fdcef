/*
 * Walks the USB tree once, at construction, and attaches a detach listener to every device
 * matching one vendor and product pair. When such a device is unplugged it calls detachCallback.
 * Devices attached later are not watched.
 */
package by.raldatro.cashbox.service.impl.checker

import javax.usb.UsbDevice
import javax.usb.UsbException
import javax.usb.UsbHostManager
import javax.usb.UsbHub
import javax.usb.event.UsbDeviceDataEvent
import javax.usb.event.UsbDeviceErrorEvent
import javax.usb.event.UsbDeviceEvent
import javax.usb.event.UsbDeviceListener

/**
 * Throws UsbException when obtaining the javax.usb services fails.
 */
class UsbChecker @Throws(UsbException::class) constructor(private val detachCallback: () -> Unit) {

    init {
        val services = UsbHostManager.getUsbServices()
        val hub = services.rootUsbHub
        addListener(hub)
    }

    private fun addListener(hub: UsbHub) {
        hub.attachedUsbDevices.forEach {
            val device = it as UsbDevice
            // Hubs are descended into recursively and never matched themselves, so matching
            // devices behind nested hubs are found too.
            if (device.isUsbHub) {
                addListener(device as UsbHub)
                return@forEach
            }
            val descriptor = device.usbDeviceDescriptor
            // Only the token device is watched for detachment
            if (descriptor.idVendor() == 0x28A1.toShort() && descriptor.idProduct() == 0x0A01.toShort()) {
                device.addUsbDeviceListener(object : UsbDeviceListener {
                    override fun usbDeviceDetached(event: UsbDeviceEvent) {
                        detachCallback()
                    }

                    override fun errorEventOccurred(event: UsbDeviceErrorEvent?) {}
                    override fun dataEventOccurred(event: UsbDeviceDataEvent?) {}
                })
            }
        }
    }

}
