/*
 * Contract for a fiscal token session. It covers PIN or PUK authorization, opening and closing
 * shifts, creating and registering cheques, and reading reports, balances and stored fiscal
 * documents. It also covers accepting tickets, signing data and time synchronization. Every method
 * except getDeviceInfo declares IOException, TokenException and UnpluggedTokenException, so each
 * call can fail on I/O, on a device error or on a removed device. The create methods take a
 * Cheque.Header and return typed cheques whose setters declare the same exceptions.
 */
package by.peltelin.softwarecashdesk.fiscaltoken;

import by.peltelin.softwarecashdesk.event.DeviceEvent;
import by.peltelin.softwarecashdesk.event.SignedEvent;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Cheque;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Deposit;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.MoneyBack;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Rollback;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Sale;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Withdraw;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.XReport;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.ZReport;
import by.peltelin.softwarecashdesk.fiscaltoken.time.TimeSync;
import by.peltelin.softwarecashdesk.fiscaltoken.time.TimeSyncTicket;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public interface FiscalSoftwareToken {

	/**
	 * This method declares no checked exceptions, unlike every other method here.
	 */
	TokenDeviceInfo getDeviceInfo();

	TokenRegistrationInfo getTokenRegistrationInfo() throws IOException, UnpluggedTokenException, TokenException;

	boolean isShiftOpened() throws IOException, TokenException, UnpluggedTokenException;

	int getDocumentsCount() throws IOException, TokenException, UnpluggedTokenException;

	/**
	 * pinCodeAuth and pukCodeAuth are the only methods in this interface that also declare
	 * TokenAuthorizationException.
	 */
	void pinCodeAuth(String pinCode) throws IOException, TokenException, UnpluggedTokenException,
			TokenAuthorizationException;

	void pukCodeAuth(String pukCode) throws IOException, TokenException, UnpluggedTokenException,
			TokenAuthorizationException;

	void logOut() throws IOException, TokenException, UnpluggedTokenException;

	void changePinCode(String pinCode) throws IOException, TokenException, UnpluggedTokenException;

	/**
	 * Takes the unp and the cash register id as longs, plus a list of TokenCurrencyRate values.
	 * getCurrencyRate reads a single rate back by currency code.
	 */
	void openShift(long unp, long cashRegisterId, Date shiftOpenDate, List<TokenCurrencyRate> rate)
			throws IOException, UnpluggedTokenException, TokenException;

	TokenCurrencyRate getCurrencyRate(String currency) throws IOException, UnpluggedTokenException,
			TokenException;

	/**
	 * Closing a shift with a date yields a ZReport. getXReport returns an XReport and takes no
	 * date.
	 */
	ZReport closeShift(Date date) throws IOException, UnpluggedTokenException, TokenException;

	/**
	 * Takes any Cheque, such as one built by the create methods below, and returns a String.
	 */
	String registerCheque(Cheque cheque) throws IOException, UnpluggedTokenException, TokenException;

	Deposit createDeposit(Cheque.Header header) throws IOException, UnpluggedTokenException, TokenException;

	Withdraw createWithdraw(Cheque.Header header) throws IOException, UnpluggedTokenException, TokenException;

	Rollback createRollback(Cheque.Header header) throws IOException, UnpluggedTokenException, TokenException;

	MoneyBack createMoneyBack(Cheque.Header header) throws IOException, UnpluggedTokenException, TokenException;

	Sale createSale(Cheque.Header header) throws IOException, UnpluggedTokenException, TokenException;

	XReport getXReport() throws IOException, UnpluggedTokenException, TokenException;

	/**
	 * There are two overloads: this one yields an Enumeration, and the other takes a count and
	 * returns a List.
	 */
	Enumeration<FiscalDocument> getFiscalDocuments() throws IOException, UnpluggedTokenException, TokenException;

	List<FiscalDocument> getFiscalDocuments(int count) throws IOException, UnpluggedTokenException,
			TokenException;

	/**
	 * Takes a FiscalDocumentTicket, whose accepted flag and error code describe the reply, and
	 * returns a boolean.
	 */
	boolean acceptTicket(FiscalDocumentTicket ticket) throws IOException, UnpluggedTokenException, TokenException;

	long getNextChequeNumber() throws IOException, UnpluggedTokenException, TokenException;

	List<Amount> getIncomeBalance() throws IOException, UnpluggedTokenException, TokenException;

	Amount getCashIn(String currency) throws IOException, UnpluggedTokenException, TokenException;

	SignedEvent signEvent(DeviceEvent event) throws IOException, UnpluggedTokenException, TokenException;

	/**
	 * Signs raw bytes and returns bytes. signEvent does the same for a DeviceEvent, and
	 * getSignCounter exposes a long counter.
	 */
	byte[] sign(byte[] data) throws IOException, UnpluggedTokenException, TokenException;

	long getSignCounter() throws IOException, UnpluggedTokenException, TokenException;
	
	void setLabel(String label) throws IOException, UnpluggedTokenException, TokenException;

	void close() throws IOException, TokenException, UnpluggedTokenException;

	/**
	 * A correction takes one sum. A cancellation takes an Amount plus a count and a sum of
	 * corrections.
	 */
	void registerSalesCorrection(BigDecimal sum) throws IOException, TokenException,
			UnpluggedTokenException;
	
	void registerSalesCancellation(Amount amount, int correctionsCount, BigDecimal correctionsSum)
			throws IOException, TokenException, UnpluggedTokenException;

	/**
	 * Time sync uses two calls: this one builds a TimeSync, and acceptTimeSyncTicket takes a
	 * TimeSyncTicket and returns a boolean.
	 */
	TimeSync generateTimeSyncRequest() throws IOException, TokenException, UnpluggedTokenException;

	boolean acceptTimeSyncTicket(TimeSyncTicket ticket) throws IOException, TokenException, UnpluggedTokenException;
}
