/*
 * Mutable bean for one cash register event. Each field has a plain getter and setter pair, and
 * nothing is checked or derived.
 */
package by.peltelin.fiscal.cheque.rest.event.request;

import by.peltelin.fiscal.cheque.rest.request.Signature;

import java.util.Date;

/**
 * Событие кассы для сервера.
 */
public class CashDeskEvent {

    private String attachment;
    /**
     * Primitive fields read 0 until set, while object fields stay null.
     */
    private long cashRegisterId;
    private int code;
    /**
     * The getter and setter pass the same Date instance, so a caller's later change to it shows in
     * this event.
     */
    private Date date;
    private String parameter;
    private String tokenSerial;
    /**
     * Uses the same Signature type as cash documents and time sync messages.
     */
    private Signature signature;

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public long getCashRegisterId() {
        return cashRegisterId;
    }

    public void setCashRegisterId(long cashRegisterId) {
        this.cashRegisterId = cashRegisterId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getTokenSerial() {
        return tokenSerial;
    }

    public void setTokenSerial(String tokenSerial) {
        this.tokenSerial = tokenSerial;
    }

    public Signature getSignature() {
        return signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }
}
