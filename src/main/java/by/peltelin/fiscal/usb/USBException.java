/*
 * Wraps a failing libusb return code as a USBExceptionCode and prefixes the message with that
 * code's name.
 */
package by.peltelin.fiscal.usb;

/**
 * Error returned by a libusb call.
 */
public class USBException extends Exception {
    private final USBExceptionCode code;

    public USBException(int rc) {
        // Numbers outside the enum map to LIBUSB_ERROR_OTHER, but the raw number stays in the
        // message.
        this(USBExceptionCode.fromCode(rc), "libusb call failed with " + rc);
    }

    public USBException(USBExceptionCode code, String message) {
        super(code + ": " + message);
        this.code = code;
    }

    public USBExceptionCode getCode() {
        return code;
    }
}
