/*
 * Exposes a CashDoc as a FiscalDocument. The id comes from its document id's unique id, and the
 * content is decoded from the Base64 body text on every call rather than cached.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl.facade;

import by.peltelin.fiscal.cheque.rest.request.CashDoc;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalDocument;
import by.peltelin.softwarecashdesk.util.Base64;

public final class TokenDocumentFacade implements FiscalDocument {

    private final CashDoc cashDoc;

    public TokenDocumentFacade(CashDoc cashDoc) {
        this.cashDoc = cashDoc;
    }

    @Override
    public String getId() {
        return cashDoc.getDocId().getUniqueId();
    }

    @Override
    public byte[] getContent() {
        return Base64.decodeBase64(cashDoc.getDocument().getBody());
    }

    public CashDoc getCashDoc() {
        return cashDoc;
    }
}
