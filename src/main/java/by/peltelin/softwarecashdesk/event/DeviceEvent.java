/*
 * Holds one device event keyed by token serial and cash register id, with an event code, a
 * parameter and an optional attachment; every field is final and set only in the constructors.
 */
package by.peltelin.softwarecashdesk.event;

import java.util.Date;

public class DeviceEvent {
    private final String tokenSerial;
    private final long cashRegisterId;
    private final Date date;
    private final int code;
    private final String parameter;
    private final String attachment;

    public DeviceEvent(String tokenSerial, long cashRegisterId, Date date, int code, String parameter,
                       String attachment) {
        this.tokenSerial = tokenSerial;
        this.cashRegisterId = cashRegisterId;
        this.date = date;
        this.code = code;
        this.parameter = parameter;
        this.attachment = attachment;
    }

    /**
     * This constructor leaves the attachment null, so getAttachment can return null.
     */
    public DeviceEvent(String tokenSerial, long cashRegisterId, Date date, int code, String parameter) {
        this(tokenSerial, cashRegisterId, date, code, parameter, null);
    }

    public String getTokenSerial() {
        return tokenSerial;
    }

    public long getCashRegisterId() {
        return cashRegisterId;
    }

    /**
     * The Date instance is stored and returned as passed, not copied.
     */
    public Date getDate() {
        return date;
    }

    public int getCode() {
        return code;
    }

    public String getParameter() {
        return parameter;
    }

    public String getAttachment() {
        return attachment;
    }
}
