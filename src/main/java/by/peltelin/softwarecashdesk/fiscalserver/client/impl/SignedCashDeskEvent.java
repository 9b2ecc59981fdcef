/*
 * A CashDeskEvent that also carries an encoded signature string.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.impl;

import by.peltelin.fiscal.cheque.rest.event.request.CashDeskEvent;

public class SignedCashDeskEvent extends CashDeskEvent {
    private String encodedSignature;

    public SignedCashDeskEvent() {
    }

    /**
     * Copies attachment, cash register id, code, date, parameter and token serial from the event;
     * the signature stays null until setEncodedSignature is called.
     */
    public SignedCashDeskEvent(CashDeskEvent event) {
        this.setAttachment(event.getAttachment());
        this.setCashRegisterId(event.getCashRegisterId());
        this.setCode(event.getCode());
        this.setDate(event.getDate());
        this.setParameter(event.getParameter());
        this.setTokenSerial(event.getTokenSerial());
    }

    public String getEncodedSignature() {
        return encodedSignature;
    }

    public void setEncodedSignature(String encodedSignature) {
        this.encodedSignature = encodedSignature;
    }
}
