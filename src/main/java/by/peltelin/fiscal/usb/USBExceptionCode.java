/*
 * Maps libusb's numeric return values to named constants. USBException uses the lookup from number
 * to constant when it is built from a raw code.
 */
package by.peltelin.fiscal.usb;

/**
 * libusb error codes (enum libusb_error).
 */
public enum USBExceptionCode {
    LIBUSB_SUCCESS(0),
    LIBUSB_ERROR_IO(-1),
    LIBUSB_ERROR_INVALID_PARAM(-2),
    LIBUSB_ERROR_ACCESS(-3),
    LIBUSB_ERROR_NO_DEVICE(-4),
    LIBUSB_ERROR_NOT_FOUND(-5),
    LIBUSB_ERROR_BUSY(-6),
    LIBUSB_ERROR_TIMEOUT(-7),
    LIBUSB_ERROR_OVERFLOW(-8),
    LIBUSB_ERROR_PIPE(-9),
    LIBUSB_ERROR_INTERRUPTED(-10),
    LIBUSB_ERROR_NO_MEM(-11),
    LIBUSB_ERROR_NOT_SUPPORTED(-12),
    LIBUSB_ERROR_OTHER(-99);

    private final int code;

    USBExceptionCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear search over the constants. A value not listed, such as -13 or any positive number,
     * falls back to LIBUSB_ERROR_OTHER instead of throwing.
     */
    public static USBExceptionCode fromCode(int code) {
        for (USBExceptionCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return LIBUSB_ERROR_OTHER;
    }
}
