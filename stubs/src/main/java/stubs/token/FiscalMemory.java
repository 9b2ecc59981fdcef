// Stand-in for the fiscal token: its fiscal memory — the shift with its currencies and rates, cheques assembled from
// header, body and totals, cash balances, cancellations and corrections, and the X/Z report binaries, all computed
// from the documents of the open shift.
package stubs.token;

import stubs.token.TokenState.Adjustment;
import stubs.token.TokenState.Doc;
import stubs.token.TokenState.Rate;

import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FiscalMemory {
    static final int REPORT = 0x14;
    static final String NATIONAL_CURRENCY = "BYN";
    private static final int SALE = 0;
    private static final int DEPOSIT = 1;
    private static final int WITHDRAW = 2;
    private static final int MONEY_BACK = 3;
    private static final int ROLLBACK = 4;
    /** Header: type(1) cashRegId(4) cashierId(16) number(4) date(6) currency(3). */
    private static final int HEADER = 34;
    private static final int NUMBER = 21;
    private static final int DATE = 25;
    private static final int CURRENCY = 31;
    /** Sizes of one body item and of the totals, by cheque type. */
    private static final int[] ITEM = {22, 0, 0, 10, 4};
    private static final int[] TOTALS = {42, 18, 18, 18, 36};
    /** Report counters in the report's order: sale, money back, deposit, withdraw, cancel, rollback, correction. */
    private static final int[] COUNTER_OF_TYPE = {0, 2, 3, 1, 5};
    private static final int CANCEL = 4;
    private static final int CORRECTION = 6;

    private final TokenState state;
    private byte[] header;
    private ByteArrayOutputStream body;

    FiscalMemory(TokenState state) {
        this.state = state;
    }

    /** Content: blob(date) | UNP(4) | cashRegId(4) | blob(n x [cur3 | units(4) | scale(1) | unscaled(4)]). */
    void openShift(Wire.In in) throws Refusal {
        if (state.shiftOpen) {
            throw new Refusal(Refusal.SHIFT_IS_OPENED);
        }
        byte[] date = in.blob();
        if (state.shiftCloseDate != null && Wire.date(date, 0).isBefore(Wire.date(state.shiftCloseDate, 0))) {
            throw new Refusal(Refusal.BAD_DATE_TIME);
        }
        if (in.le(4) != Long.parseLong(state.unp)) {
            throw new Refusal(Refusal.BAD_TAXPAYER_NUMBER);
        }
        if (in.le(4) != Long.parseLong(state.cashRegisterId)) {
            throw new Refusal(Refusal.BAD_CASHREG_NUMBER);
        }
        Map<String, Rate> rates = new LinkedHashMap<>();
        rates.put(NATIONAL_CURRENCY, rate(NATIONAL_CURRENCY, 1, 0, 1));
        Wire.In list = new Wire.In(in.blob());
        while (list.more()) {
            String currency = new String(list.bytes(3), Wire.CP1251);
            rates.put(currency, rate(currency, list.le(4), list.u8(), list.le(4)));
        }
        state.rates = new ArrayList<>(rates.values());
        state.adjustments = new ArrayList<>();
        state.shiftNumber++;
        state.shiftOpen = true;
        state.shiftOpenDate = date;
        header = null;
    }

    private static Rate rate(String currency, long units, int scale, long unscaled) {
        Rate rate = new Rate();
        rate.currency = currency;
        rate.units = units;
        rate.scale = scale;
        rate.unscaled = unscaled;
        return rate;
    }

    Rate rate(String currency) throws Refusal {
        for (Rate rate : state.rates) {
            if (rate.currency.equals(currency)) {
                return rate;
            }
        }
        if (NATIONAL_CURRENCY.equals(currency)) {
            return rate(NATIONAL_CURRENCY, 1, 0, 1);    // the national currency is known before the first shift too
        }
        throw new Refusal(Refusal.BAD_CURRENCY_NAME);
    }

    /** Starts a cheque; a cheque left unfinished is dropped. */
    void header(byte[] h) throws Refusal {
        requireOpen();
        if (h.length != HEADER) {
            throw new Refusal(Refusal.INCORRECT_PARAM_SIZE);
        }
        if (h[0] < SALE || h[0] > ROLLBACK) {
            throw new Refusal(Refusal.BAD_RECEIPT_TYPE);
        }
        if (Wire.be(h, 1, 4) != Long.parseLong(state.cashRegisterId)) {
            throw new Refusal(Refusal.BAD_CASHREG_NUMBER);
        }
        if (Wire.date(h, DATE).isBefore(Wire.date(state.shiftOpenDate, 0))) {
            throw new Refusal(Refusal.BAD_DATE_TIME);
        }
        rate(new String(h, CURRENCY, 3, Wire.CP1251));
        header = h;
        body = new ByteArrayOutputStream();
    }

    void body(byte[] item) throws Refusal {
        requireCheque();
        if (item.length != ITEM[header[0]] || item.length == 0) {
            throw new Refusal(Refusal.INCORRECT_PARAM_SIZE);
        }
        body.writeBytes(item);
    }

    /** Completes the cheque: the document header | body | totals. */
    byte[] totals(byte[] totals) throws Refusal {
        requireCheque();
        int type = header[0];
        if (totals.length != TOTALS[type]) {
            throw new Refusal(Refusal.INCORRECT_PARAM_SIZE);
        }
        String currency = new String(header, CURRENCY, 3, Wire.CP1251);
        if (type == WITHDRAW && Wire.sum(totals, 0) > balance(currency)) {
            throw new Refusal(Refusal.NEGATIVE_SHIFT_BALANCE);
        }
        byte[] document = new Wire.Out().raw(header).raw(body.toByteArray()).raw(totals).bytes();
        state.nextChequeNumber = Math.max(state.nextChequeNumber, Wire.be(header, NUMBER, 4) + 1);
        header = null;
        return document;
    }

    private void requireOpen() throws Refusal {
        if (!state.shiftOpen) {
            throw new Refusal(Refusal.SHIFT_IS_CLOSED);
        }
    }

    private void requireCheque() throws Refusal {
        requireOpen();
        if (header == null) {
            throw new Refusal(Refusal.INCORRECT_PARAM);
        }
    }

    /** Correction without a currency: counted in the national currency. */
    void correction(long sum) throws Refusal {
        adjust(NATIONAL_CURRENCY, 0, 0, 1, sum);
    }

    void cancellation(String currency, long sum, long corrections, long correctionSum) throws Refusal {
        adjust(currency, 1, sum, corrections, correctionSum);
    }

    private void adjust(String currency, long cancels, long cancelSum, long corrections, long correctionSum) throws Refusal {
        requireOpen();
        rate(currency);
        Adjustment a = new Adjustment();
        a.currency = currency;
        a.cancelCount = cancels;
        a.cancelSum = cancelSum;
        a.correctionCount = corrections;
        a.correctionSum = correctionSum;
        state.adjustments.add(a);
    }

    /** Closes the shift; returns its Z report. */
    byte[] closeShift(byte[] date) throws Refusal {
        requireOpen();
        if (Wire.date(date, 0).isBefore(Wire.date(state.shiftOpenDate, 0))) {
            throw new Refusal(Refusal.BAD_DATE_TIME);
        }
        byte[] report = report(date);
        for (Rate rate : state.rates) {
            state.cashCarried.put(rate.currency, balance(rate.currency));
        }
        state.shiftOpen = false;
        state.shiftCloseDate = date;
        header = null;
        return report;
    }

    /** Cash in the box. */
    long balance(String currency) {
        Counters c = counters().get(currency);
        return state.cashCarried.getOrDefault(currency, 0L) + (c != null ? c.cash : 0);
    }

    /** Cash in the box of a shift currency: what closing the shift withdraws. */
    long cashIn(String currency) throws Refusal {
        rate(currency);
        return balance(currency);
    }

    /** Cash withdrawn in the open shift. */
    long outcome(String currency) throws Refusal {
        rate(currency);
        Counters c = counters().get(currency);
        return c != null ? c.sum[COUNTER_OF_TYPE[WITHDRAW]] : 0;
    }

    /**
     * 0x14 | UNP(4) | cashRegId(4) | shift open date | date | shift number(2) | cheques(2) | first and last cheque
     * number(4 each) | currencies(1), then per currency cur(3) and the counters: count(2) and sum(6) each, the sale
     * also with its cashless and cash sums.
     */
    byte[] report(byte[] date) throws Refusal {
        requireOpen();
        List<Doc> cheques = shiftCheques();
        long first = cheques.isEmpty() ? 0 : Wire.be(cheques.get(0).body, NUMBER, 4);
        long last = cheques.isEmpty() ? 0 : Wire.be(cheques.get(cheques.size() - 1).body, NUMBER, 4);
        Wire.Out out = new Wire.Out().be(REPORT, 1).be(Long.parseLong(state.unp), 4).be(Long.parseLong(state.cashRegisterId), 4)
                .raw(state.shiftOpenDate).raw(date).be(state.shiftNumber, 2).be(cheques.size(), 2).be(first, 4).be(last, 4)
                .be(state.rates.size(), 1);
        Map<String, Counters> counters = counters();
        for (Rate rate : state.rates) {
            Counters c = counters.getOrDefault(rate.currency, new Counters());
            out.raw(rate.currency.getBytes(Wire.CP1251));
            for (int i = 0; i < c.count.length; i++) {
                out.be(c.count[i], 2).sum(c.sum[i]);
                if (i == 0) {
                    out.sum(c.saleCashless).sum(c.saleCash);
                }
            }
        }
        return out.bytes();
    }

    private List<Doc> shiftCheques() {
        List<Doc> cheques = new ArrayList<>();
        for (Doc d : state.documents) {
            if (state.shiftOpen && d.shift == state.shiftNumber && d.body[0] != REPORT) {
                cheques.add(d);
            }
        }
        return cheques;
    }

    private static final class Counters {
        final long[] count = new long[7];
        final long[] sum = new long[7];
        long saleCashless;
        long saleCash;
        /** Cash that came into the box (negative: left it). */
        long cash;
    }

    private Map<String, Counters> counters() {
        Map<String, Counters> map = new LinkedHashMap<>();
        for (Doc d : shiftCheques()) {
            byte[] b = d.body;
            int type = b[0];
            int t = b.length - TOTALS[type];
            Counters c = map.computeIfAbsent(new String(b, CURRENCY, 3, Wire.CP1251), k -> new Counters());
            int i = COUNTER_OF_TYPE[type];
            long sum = Wire.sum(b, type == SALE ? t + 12 : t);
            c.count[i]++;
            c.sum[i] += sum;
            switch (type) {
                case SALE:
                    c.saleCashless += Wire.sum(b, t + 18);
                    c.saleCash += Wire.sum(b, t + 24);
                    c.cash += Wire.sum(b, t + 24);
                    break;
                case DEPOSIT:
                    c.cash += sum;
                    break;
                case WITHDRAW:
                    c.cash -= sum;
                    break;
                case MONEY_BACK:
                    c.cash -= Wire.sum(b, t + 6);
                    break;
                default:
                    c.cash -= Wire.sum(b, t + 24);
            }
        }
        if (state.shiftOpen) {
            for (Adjustment a : state.adjustments) {
                Counters c = map.computeIfAbsent(a.currency, k -> new Counters());
                c.count[CANCEL] += a.cancelCount;
                c.sum[CANCEL] += a.cancelSum;
                c.count[CORRECTION] += a.correctionCount;
                c.sum[CORRECTION] += a.correctionSum;
            }
        }
        return map;
    }
}
