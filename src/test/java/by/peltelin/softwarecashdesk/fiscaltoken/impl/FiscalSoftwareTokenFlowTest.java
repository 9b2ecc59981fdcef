/*
 * Runs a FiscalSoftwareToken built by the real manager factory against the backend factory named
 * in the config, which keeps its state in a temporary directory. The tests check PIN login under
 * both login versions and a whole shift: opening it, a deposit, a sale, an X report, then closing
 * it with a Z report. System properties pass the state directory and the login version and are
 * cleared after each test, and each test gets its own @TempDir.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl;

import by.peltelin.softwarecashdesk.fiscaltoken.FiscalSoftwareToken;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalTokenConfig;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalTokenManager;
import by.peltelin.softwarecashdesk.fiscaltoken.TokenAuthorizationException;
import by.peltelin.softwarecashdesk.fiscaltoken.TokenException;
import by.peltelin.softwarecashdesk.fiscaltoken.TokenRegistrationInfo;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Cheque;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Deposit;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.ReportCounter;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Sale;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.XReport;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.ZReport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

// FiscalSoftwareToken из фабрики программы на токене stubs.token.StandInBackendFactory (состояние во временном каталоге)
class FiscalSoftwareTokenFlowTest {
    @TempDir
    Path state;

    private FiscalSoftwareToken open() throws Exception {
        // Set on each call because each test has its own @TempDir.
        System.setProperty("stubs.state.dir", state.toString());
        FiscalTokenManager manager = new DefaultFiscalTokenManagerFactory(
                new FiscalTokenConfig("stubs.token.StandInBackendFactory")).create();
        // Opens the first device that the manager lists.
        return manager.openFiscalToken(manager.getDeviceInfoList().iterator().next());
    }

    @AfterEach
    void clearProperties() {
        // Clearing both properties stops one test's settings from reaching the next.
        System.clearProperty("stubs.state.dir");
        System.clearProperty("stubs.token.login");
    }

    @ParameterizedTest
    @ValueSource(strings = {"V1", "V2"})
    void onlyTheRightPinOpensTheToken(String protocol) throws Exception {
        // Chooses the login version before the token is opened.
        System.setProperty("stubs.token.login", protocol);
        FiscalSoftwareToken token = open();

        // Signing before any login is expected to fail with error code 48.
        assertEquals(48, assertThrows(TokenException.class, () -> token.sign(new byte[]{1})).getErrorCode());
        // Caught as Exception because the error type depends on the login version, as explained
        // below.
        Exception wrong = assertThrows(Exception.class, () -> token.pinCodeAuth("4321"));
        // V1: терминал сам отвергает доказательство токена; V2: токен отвечает BAD_KEY_AUTH_DATA
        assertTrue(wrong instanceof TokenAuthorizationException || ((TokenException) wrong).getErrorCode() == 32, wrong.toString());
        token.pinCodeAuth("1234");
        assertTrue(token.sign(new byte[]{1}).length > 0);
        // One successful signature, so the counter is expected to be 1; the signature refused
        // before login does not count.
        assertEquals(1, token.getSignCounter());
    }

    @Test
    void shiftReportsCountTheDocumentsOfTheShift() throws Exception {
        FiscalSoftwareToken token = open();
        Date opened = openShift(token);
        // The deposit of 10.00 is the first document of the shift.
        deposit(token, "10.00");
        Sale sale = token.createSale(header(token));
        sale.addItem(new Sale.Item(new Sale.ItemInfo(2, 4810000000012L, new BigDecimal("2")), new BigDecimal("3.00"), new BigDecimal("0.30")));
        sale.setSubTotals(new Sale.SubTotals(new BigDecimal("3.00"), new BigDecimal("0.30")));
        // 3.00 less 0.30 gives 2.70, split into 1.00 cashless and 1.70 cash, the values that
        // assertCounters expects for the sale.
        sale.setTotals(new Sale.Totals(new BigDecimal("2.70"), new BigDecimal("1.00"), new BigDecimal("1.70"), BigDecimal.ZERO));
        token.registerCheque(sale);

        XReport x = token.getXReport();
        // Two documents are numbered 1 and 2 (the deposit and the sale), while the counters split
        // them into one sale and one deposit.
        assertEquals(2, x.getSalesCount());
        assertEquals(1, x.getFirstSaleNumber());
        assertEquals(2, x.getLastSaleNumber());
        assertCounters(x.getCounters().get(0));
        // 11.70 is the 10.00 deposit plus the 1.70 cash part of the sale; the 1.00 cashless part
        // is not counted.
        assertEquals(new BigDecimal("11.70"), token.getIncomeBalance().get(0).getValue());

        // The shift closes one minute after it was opened.
        ZReport z = token.closeShift(new Date(opened.getTime() + 60_000));
        assertEquals(opened, z.getShiftOpenDate());
        // The first Z report is numbered 1 in a new state directory.
        assertEquals(1, z.getNumber());
        assertEquals(2, z.getSalesCount());
        assertCounters(z.getCounters().get(0));
        assertFalse(token.isShiftOpened());
        // Three documents: the deposit, the sale and the Z report, which must be the last of the
        // three returned.
        assertEquals(3, token.getDocumentsCount());
        assertEquals(z.getId(), token.getFiscalDocuments(3).get(2).getId());
    }

    private static void assertCounters(ReportCounter c) {
        assertEquals("BYN", c.getCurrency());
        assertEquals(1, c.getSaleCount());
        assertEquals(new BigDecimal("2.70"), c.getSaleSum());
        assertEquals(new BigDecimal("1.00"), c.getSaleCashlessSum());
        assertEquals(new BigDecimal("1.70"), c.getSaleCashSum());
        assertEquals(1, c.getDepositCount());
        assertEquals(new BigDecimal("10.00"), c.getDepositSum());
    }

    private static Date openShift(FiscalSoftwareToken token) throws Exception {
        token.pinCodeAuth("1234");
        TokenRegistrationInfo info = token.getTokenRegistrationInfo();
        // Cut to whole seconds; the test then compares it for equality with the Z report's open
        // date.
        Date opened = new Date(System.currentTimeMillis() / 1000 * 1000);
        // The UNP and device id come from the registration info; a value that is not numeric makes
        // parseLong throw.
        token.openShift(Long.parseLong(info.getUnp()), Long.parseLong(info.getDeviceId()), opened, List.of());
        return opened;
    }

    private static String deposit(FiscalSoftwareToken token, String sum) throws Exception {
        Deposit deposit = token.createDeposit(header(token));
        deposit.setTotals(new Deposit.Totals(new BigDecimal(sum)));
        return token.registerCheque(deposit);
    }

    private static Cheque.Header header(FiscalSoftwareToken token) throws Exception {
        // Each header takes the token's next cheque number and the current time, in BYN, the
        // currency that the counters are expected to report.
        return new Cheque.Header("Кассир", token.getNextChequeNumber(), new Date(), "BYN");
    }
}
