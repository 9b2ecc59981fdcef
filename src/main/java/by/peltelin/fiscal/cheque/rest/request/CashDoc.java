/*
 * Registration request pairing a DocId, unp and serial number with one BasicCashDoc subtype.
 * Values come only from the four-argument constructor and are read through getters.
 */
package by.peltelin.fiscal.cheque.rest.request;

/**
 * Запрос регистрации фискального документа на сервере.
 */
public class CashDoc {

    private DocId docId;
    private String unp;
    private String serialNumber;
    private BasicCashDoc document;

    /**
     * Leaves every field null.
     */
    public CashDoc() {
    }

    public CashDoc(DocId docId, String unp, String serialNumber, BasicCashDoc document) {
        this.docId = docId;
        this.unp = unp;
        this.serialNumber = serialNumber;
        this.document = document;
    }

    public DocId getDocId() {
        return docId;
    }

    public String getUnp() {
        return unp;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public BasicCashDoc getDocument() {
        return document;
    }
}
