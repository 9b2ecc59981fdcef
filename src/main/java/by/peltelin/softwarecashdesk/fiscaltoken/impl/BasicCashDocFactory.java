/*
 * Picks the kind of cash document request to build from the first byte of a fiscal token
 * document's raw bytes, returning a new, empty request object of that kind. Nothing else in the
 * document is read here. An unknown type code ends in an IllegalStateException that names the code
 * and the document id in hex.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl;

import by.peltelin.fiscal.cheque.rest.request.BasicCashDoc;
import by.peltelin.fiscal.cheque.rest.request.CashDocDeposit;
import by.peltelin.fiscal.cheque.rest.request.CashDocMoneyBack;
import by.peltelin.fiscal.cheque.rest.request.CashDocRollback;
import by.peltelin.fiscal.cheque.rest.request.CashDocSale;
import by.peltelin.fiscal.cheque.rest.request.CashDocWithdraw;
import by.peltelin.fiscal.cheque.rest.request.CashDocZReport;
import by.peltelin.fiscal.hidapi.token.ITokenDocument;
import by.peltelin.softwarecashdesk.util.TokenUtil;

final class BasicCashDocFactory {
    private static final int SALE_CHEQUE = 0;
    private static final int DEPOSIT_CHEQUE = 1;
    private static final int WITHDRAW_CHEQUE = 2;
    private static final int MONEYBACK_CHEQUE = 3;
    private static final int ROLLBACK_CHEQUE = 4;
    /**
     * Hex 0x14 is 20 decimal. The report parsers pass the same code to readAndCheckType.
     */
    private static final int Z_REPORT = 0x14;

    public BasicCashDoc create(ITokenDocument document) {
        byte[] entry = document.getDocument();
        // Masking makes the byte unsigned, so 0x14 gives 20 and 0xFF gives 255 rather than -1. An
        // empty document array fails here with ArrayIndexOutOfBoundsException.
        int type = entry[0] & 0xFF;

        switch (type) {
            case SALE_CHEQUE:
                return new CashDocSale();
            case DEPOSIT_CHEQUE:
                return new CashDocDeposit();
            case WITHDRAW_CHEQUE:
                return new CashDocWithdraw();
            case MONEYBACK_CHEQUE:
                return new CashDocMoneyBack();
            case ROLLBACK_CHEQUE:
                return new CashDocRollback();
            case Z_REPORT:
                return new CashDocZReport();
        }
        // Reached only when no case matched, because every case returns.
        throw new IllegalStateException(
                "Неизвестный тип \"" + type + "\" фискального документа \"" + TokenUtil.bytesToHex(document.getId()) + "\"");
    }
}
