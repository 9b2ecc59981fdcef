/*
 * Drives a token device over a HID link by building numbered command packets with
 * TokenPacket.Builder, sending each through one shared session and decoding the byte replies. Most
 * replies are either a blob (a 2-byte little-endian length followed by that many bytes) or
 * multi-byte integers stored least significant byte first, which are reversed and then read
 * big-endian. Every public operation is synchronized on the instance, so commands from different
 * threads never interleave on the device. Document listing, shift closing and balance queries are
 * built from several commands in a row, and the certificate is cached once read.
 */
package by.peltelin.fiscal.hidapi.token;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.bake.IncorrectPinException;
import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;
import by.peltelin.fiscal.hidapi.shared.HidDevice;
import by.peltelin.fiscal.hidapi.token.param.BinaryAmount;
import by.peltelin.fiscal.hidapi.token.param.BinaryCurrencyRate;
import by.peltelin.fiscal.hidapi.token.param.CancellationParam;
import by.peltelin.fiscal.hidapi.token.param.DeviceAttributes;
import by.peltelin.fiscal.hidapi.token.param.OpenShiftParam;
import by.peltelin.fiscal.hidapi.token.param.TimeSyncData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Each public method maps to one or more command codes, and the private helpers at the bottom do
 * all reply parsing.
 */
public class HidFiscalToken implements IHidFiscalToken, CommandConst {
	/**
	 * Used as the device timeout only while authorize runs; the constructor captures the normal
	 * value separately so it can be restored.
	 */
	private static final int DEFAULT_AUTHORIZATION_TIMEOUT = 11000;
	/**
	 * Chunk size used by sign when sending the data to be signed in pieces.
	 */
	private static final int EXTERNAL_SIGN_PACKET_LEN = 64;
	/**
	 * Width of a blob's length prefix; also reused as the byte width of unsigned shorts.
	 */
	private static final int BLOB_SIZE = 2;
	/**
	 * Width of the 4-byte counters that several replies carry at their very end.
	 */
	private static final int INT_SIZE = 4;
	
	private final HidDevice device;
	private final ITokenSession session;
	/**
	 * Taken from the device at construction and restored after every authorize call, even one that
	 * fails.
	 */
	private final int defaultTimeout;
	private final int authorizationTimeout;
	/**
	 * Refers to the same object as session, so authorization and ordinary commands share one
	 * channel.
	 */
	private final IPacketSender<TokenPacket> sender;
	/**
	 * Filled lazily by getCertificate and never cleared for the life of this instance.
	 */
	private byte[] certificate;
	
	
	public HidFiscalToken(HidDevice device) {
		this(device, DEFAULT_AUTHORIZATION_TIMEOUT);
	}

	public HidFiscalToken(HidDevice device, int authorizationTimeout) {
		this.device = device;
		this.authorizationTimeout	= authorizationTimeout;
        this.defaultTimeout			= device.getTimeout();
        // The session wraps a byte sender over a U2F sender over the device, and is assigned to
        // both fields so that one object carries all traffic.
        this.session				= new TokenSession(new TokenByteSender(new U2FSender(device)));
        this.sender = session;
	}

	@Override
	public synchronized byte[] fic() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		return sender.send(new TokenPacket.Builder().setCommand(19).addContent(CommandConst.FIC).build());
	}

	@Override
	public synchronized DeviceAttributes getAttributes() throws IOException, DeviceNotConnectedException, FiscalTokenException {
		// The whole reply is reversed, so the version fields are read from its end, and the two
		// revision bytes come out as a little-endian value from the original reply.
		byte[] result = reverse(sender.send(new TokenPacket.Builder().setCommand(17).addContent(new byte[] {7 }).build()));
		int deviceVerison = result[0];
		int firmwareVerison = result[1];
		int firmwareRevision = bytesToUnsignedShort(Arrays.copyOfRange(result, 2, 4));
		// For example, device 1, firmware 3 and revision 395 give "1.03.00395".
		String version = deviceVerison + "." + String.format("%02d", firmwareVerison) + "." + String.format("%05d", firmwareRevision);
		byte[] labelBytes = getLabel();
		int pinCodeLen;
		int pukCodeLen;
		
		// Older devices cannot report PIN and PUK lengths, so fixed lengths of 4 and 8 are assumed
		// for them.
		if ( deviceContainsPinLengthAttribute(deviceVerison, firmwareVerison, firmwareRevision) ) {
			pinCodeLen = (int)readDevAttrAsUnsignedInt(34);
			pukCodeLen = (int)readDevAttrAsUnsignedInt(33);
		}
		else {
			pinCodeLen = 4;
			pukCodeLen = 8;
		}
		
		// The label bytes are decoded with the platform default charset; a missing label stays
		// null.
		return new DeviceAttributes(version, labelBytes!=null?new String(labelBytes): null, pinCodeLen, pukCodeLen);
	}
	
	/**
	 * Reads the reply as a length byte followed by that many bytes, least significant first, so a
	 * reply of 02 04 00 gives 4.
	 */
	private long readDevAttrAsUnsignedInt(int attr) throws IOException, DeviceNotConnectedException, FiscalTokenException {
		byte[] result = sender.send(new TokenPacket.Builder().setCommand(17).addContent(new byte[] { (byte)attr }).build());
		byte len = result[0];
		byte[] array = new byte[len];
		System.arraycopy(result, 1, array, 0, array.length);
		return bytesToLong(reverse(array), array.length);
	}
	
	/**
	 * Any device version above 1 qualifies; otherwise firmware 3 or above also needs revision 395
	 * or above. So 1.03.00394 gives false, 1.03.00395 gives true, and 1.04.00100 gives false.
	 */
	private boolean deviceContainsPinLengthAttribute(int deviceVerison, int firmwareVerison, int firmwareRevision) {
		if ( deviceVerison > 1 ) {
			return true;
		}
		else if ( firmwareVerison < 3 ) {
			return false;
		}
		else {
			if (firmwareRevision < 395) {
				return false; 
			}
		}
		return true;
	}
	
	@Override
	public synchronized void authorize(int role, String pinCode) throws IOException, FiscalTokenException, DeviceNotConnectedException, IncorrectPinException, IllegalMesssageException {
		// An empty PIN is rejected before any device traffic or timeout change.
		if ( pinCode == null || pinCode.isEmpty() ) {
			throw new IllegalArgumentException("pinCode value should be set");
		}
		// The longer timeout covers only the session's authorization exchange, and finally
		// restores the default even when the PIN is wrong or the device fails.
		try {
			device.setTimeout(authorizationTimeout);
			this.session.authorize(new ITokenSession.Authorizible(role, pinCode));
		}
		finally {
			device.setTimeout(defaultTimeout);
		}
	}
	
	@Override
	public synchronized void changePin(String newPinCode) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		if ( newPinCode == null || newPinCode.isEmpty() ) {
			throw new IllegalArgumentException("pinCode value should be set");
		}
		
		// getBytes uses the platform default charset, and write(int) below keeps only the low 8
		// bits of the length.
		byte[] pinCodeArray = newPinCode.getBytes();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		baos.write(pinCodeArray.length);
		baos.write(pinCodeArray);
		
		sender.send(new TokenPacket.Builder().setCommand(50).addContent(baos.toByteArray()).build());
	}

	@Override
	public synchronized void addChequeHeader(byte[] data) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		sender.send(new TokenPacket.Builder().setCommand(97).addContentAsBlob(data).build());
	}

	@Override
	public synchronized void addChequeBody(byte[] data) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		sender.send(new TokenPacket.Builder().setCommand(98).addContentAsBlob(data).build());
	}

	@Override
	public synchronized byte[] addChequeTotals(byte[] data) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		// Only the returned blob's payload is handed back, without its length prefix.
		return readBlob(sender.send(new TokenPacket.Builder().setCommand(99).addContentAsBlob(data).build()));
	}

	@Override
	public synchronized long getNextChequeNumber() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		byte[] read = sender.send(new TokenPacket.Builder().setCommand(100).build());
		// Reversing the reply and reading four bytes decodes a little-endian counter, so a reply
		// of 01 00 00 00 gives 1.
		return bytesToUnsignedInt(reverse(read));
	}

	@Override
	public synchronized byte[] getLastChequeId() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		return readBlob(sender.send(new TokenPacket.Builder().setCommand(101).build()));
	}

	@Override
	public synchronized byte[] xReport() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		return readBlob(sender.send(new TokenPacket.Builder().setCommand(103).build()));
	}

	@Override
	public synchronized byte[] xReportEx() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		return readBlob(sender.send(new TokenPacket.Builder().setCommand(126).build()));
	}

	@Override
	public synchronized boolean isShiftOpened() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		byte[] read = sender.send(new TokenPacket.Builder().setCommand(102).build());
		// Any nonzero first byte counts as an open shift.
		return read[0] != 0;
	}

	@Override
	public synchronized void openShift(OpenShiftParam p) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		// A null rates list is treated the same as an empty one.
		int ratesSize  = p.getRates()!=null ? p.getRates().size() : 0;
		
		/* attributes: date, UNP, cash register id, rates */
		TokenPacket.Builder	builder = new TokenPacket.Builder().setCommand(104)
							.addContentAsBlob(p.getDate())
							.addContent(reverse(p.getUnp()))
							.addContent(reverse(p.getCashRegisterId()));
		
		if ( ratesSize > 0 ) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			for ( BinaryCurrencyRate rate : p.getRates() ) {
				// Each rate is written as currency bytes, little-endian units, a single scale byte
				// and a little-endian unscaled value.
				baos.write(rate.getCurrency());													/* currency */
				baos.write(reverse(rate.getUnits()));											/* units */
				// Only the lowest byte of the big-endian scale array is sent, so a scale of
				// {0,0,0,2} is written as 2.
				baos.write(new byte[] {rate.getScale()[3]});				/* scale */
				baos.write(reverse(rate.getUnscaledValue()));									/* unscaled value */
			}
			
			builder.addContentAsBlob(baos.toByteArray());			
		}
		else {
			// When there are no rates, two zero bytes are sent in place of the rates array.
			builder.addContent(new byte[] {0, 0}); /* rates array */
		} 
			
		sender.send(builder.build());
	}
	
	@Override
	public synchronized BinaryCurrencyRate getRate(byte[] currency) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		byte[] read					= sender.send(new TokenPacket.Builder().setCommand(115).addContentAsBlob(currency).build());
		
		// The reply holds little-endian units (bytes 0–3), one scale byte (4) and a little-endian
		// unscaled value (5–8). These are turned into big-endian arrays with the scale padded to
		// four bytes, the form openShift reads back.
		byte[]	units				= reverse(new byte[] { read[0], read[1], read[2], read[3] });
		byte[]	scale				= new byte[] { 0, 0, 0, read[4] };
		byte[]	unscaledValue		= reverse(new byte[] { read[5], read[6], read[7], read[8] });
	
		return new BinaryCurrencyRate(currency, unscaledValue, scale, units);
	}
	
	@Override
	public synchronized ITokenDocument closeShift(byte[] date) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		// The close command returns only the new document's id, so the stored documents are then
		// searched for the one with that id.
		byte[] id = readBlob(sender.send(new TokenPacket.Builder().setCommand(105).addContentAsBlob(date).build()));

		// The scan starts from the highest index, where the new document is most likely to be.
		// With no documents this is -1, and the loop is skipped.
		int documentCount	= getDocumentSize() -1;
		
		for ( int i = documentCount ; i >= 0; i-- ) {
			TokenDocument document = readDocument(i);
			
			if ( document != null && Arrays.equals(id, document.getId()) ) {
				return document;
			}
		}
		
		// When no stored document matches, only the id is returned, with null data and sign and a
		// counter of 0.
		return new TokenDocument(id, null, null, 0);
	} 

	@Override
	public synchronized ITokenDocument closeShiftEx(byte[] date) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		// Same search as closeShift, started by a different close command.
		byte[] id = readBlob(sender.send(new TokenPacket.Builder().setCommand(127).addContentAsBlob(date).build()));
		
		int documentCount	= getDocumentSize() -1;
		
		for ( int i = documentCount ; i >= 0; i-- ) {
			TokenDocument document = readDocument(i);
			
			if ( document != null && Arrays.equals(id, document.getId()) ) {
				return document;
			}
		}
		
		return new TokenDocument(id, null, null, 0);
	}

	@Override
	public synchronized Enumeration<ITokenDocument> getDocuments() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		List<ITokenDocument> documents	= new ArrayList<>();
		int documentCount				= getDocumentSize();
		
		// Indexes the device reports as empty come back null and are skipped, so the result can be
		// shorter than the document count.
		for ( int i = 0; i < documentCount; i++ ) {
			TokenDocument document = readDocument(i);
			
			if ( document != null ) {
				documents.add(document);
			}
		}
		
		return Collections.enumeration(documents);
	}

	@Override
	public synchronized List<ITokenDocument> getDocuments(int numbers) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		List<ITokenDocument> documents = new ArrayList<>();
		
		// A count of zero or less returns an empty list without contacting the device; otherwise
		// reading stops once that many non-empty documents are collected from index 0 upward.
		if ( numbers > 0 ) {
			int documentCount	= getDocumentSize();
	
			for ( int i = 0; i < documentCount; i++ ) {
				TokenDocument document = readDocument(i);
				
				if ( document != null ) {
					documents.add(document);
					
					if (--numbers == 0) {
						break;
					}
				}
			}
		}
		
		return documents;
	}
	
	/**
	 * Costs two commands per present document: one for the body, then one for its id, sign and
	 * counter.
	 */
	private TokenDocument readDocument(int index) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		byte[] document = null;
		
		try {

			document = getDocument(index);
		}
		catch (FiscalTokenException ex) {
			// Only the no-data error is turned into a null result; any other token error is passed
			// on.
			if ( !ex.isErrorFor(TokenError.AVQFR_NO_DATA.errorCode) ) {
				throw ex;
			}
		}
		
		if ( document != null ) {
			DocumentInfo info = getDocumentInfo(index);
			return new TokenDocument(info.id, document, info.sign, info.counter);
		}
		else {
			return null;
		}
	}
	
	@Override
	public synchronized void remove(ITokenDocumentTicket ticket) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		// The ticket's request and sign are sent as two blobs, sign first.
		remove(ticket.getRequest(), ticket.getSign());
	}	

	@Override
	public synchronized IHidFiscalTokenInfo getTokenInfo() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		// Always reads the certificate from the device again, bypassing the cached copy.
		return HidFiscalTokenInfo.createFrom(loadCertificate());
	}

	@Override
	public synchronized byte[] getCertificate() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		if ( this.certificate == null ) {
			this.certificate = loadCertificate();
		}
		
		return this.certificate;
	}
	
	@Override
	public synchronized List<BinaryAmount> getBalance() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		// Sends one balance request per currency that the device reports.
		List<byte[]> currencies 		= getCurrencies();
		List<BinaryAmount> amounts		= new ArrayList<>();
		
		for ( byte[] currency: currencies) {
			/* get balance of cash */
			byte[] send = sender.send(new TokenPacket.Builder().setCommand(114).addContentAsBlob(currency).build());
			
			/* Content of answer is (5 bayts val + 1bayt scale)  */
			byte[]		data		= readBlob(send);
			
			/* get all balance as 6 bytes number */
			amounts.add(new BinaryAmount(currency, Arrays.copyOfRange(data, 0, 6)));
		}
		
		return amounts;
	}

	@Override
	public synchronized List<BinaryAmount> getOutcomeBalance() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		List<byte[]> currencies 		= getCurrencies();
		List<BinaryAmount> amounts		= new ArrayList<>();
		
		for ( byte[] currency: currencies) {
			/* get outcome balance */
			byte[] send = sender.send(new TokenPacket.Builder().setCommand(125).addContentAsBlob(currency).build());
			
			/* Content of answer is (5 bayts val + 1bayt scale)  */
			byte[]		data		= readBlob(send);
			
			/* get all balance as 6 bytes number */
			amounts.add(new BinaryAmount(currency, Arrays.copyOfRange(data, 0, 6)));
		}
		
		return amounts;
	}
	
	private List<byte[]> getCurrencies() throws IOException, DeviceNotConnectedException, FiscalTokenException {
		byte[] read = readBlob(sender.send(new TokenPacket.Builder().setCommand(112).build()));
		
		/* get array of currencies by 3 bytes */
		List<byte[]> currencies = new ArrayList<>();
		int pos = 0;
		
		// Entries are 4 bytes each and a trailing partial entry is ignored; an 8-byte reply yields
		// two currencies taken from offsets 0 and 4.
		for ( int i = 0 ; i < read.length / 4; i++) {
			/* 	Format: (3 bytes val + 1byte scale) */
			int start = pos;
			pos += 3;
			currencies.add(Arrays.copyOfRange(read, start, pos));
			/* 	skip 'scale' */
			pos++;
		}	
		
		return currencies;
	}

	@Override
	public synchronized byte[] getCashIn(byte[] currency) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		byte[] data	= readBlob(sender.send(new TokenPacket.Builder().setCommand(113).addContentAsBlob(currency).build()));
		// Always returns 6 bytes, zero-padded if the blob is shorter.
		return Arrays.copyOfRange(data, 0, 6);
	}
	
	@Override
	public synchronized void close() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		session.close();
	}
	
	private int getDocumentSize() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		// Reads the first two reply bytes as a little-endian count, which the document loops use
		// as their index bound.
		return readLength(sender.send(new TokenPacket.Builder().setCommand(106).build()));
	}
	
	@Override
	public synchronized int getDocumentsCount() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		// Sends the same command as getDocumentSize but reads bytes 4–5 instead of 0–1; a reply
		// shorter than 6 bytes throws ArrayIndexOutOfBoundsException.
		byte[] packet = sender.send(new TokenPacket.Builder().setCommand(106).build());
		return bytesToUnsignedShort(new byte[] {packet[5], packet[4]}); /* little-endian 16-bit value at offset 4 */
	}
	
	@Override
	public synchronized SignResult sign(byte[] data) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		// Begins a signing sequence; the data chunks and the final sign command must follow in
		// this order.
		sender.send(new TokenPacket.Builder().setCommand(81).addContent(new byte[]{0, 0}).build());

		int length	= data.length;
		int start	= 0;
		// The short remainder chunk goes first, then full 64-byte chunks. With 150 bytes the
		// chunks are 22, 64 and 64; with 128 there are two of 64, and empty data sends no chunk.
		int end		= (length) % EXTERNAL_SIGN_PACKET_LEN;

		if ( end > 0 ) {
			sender.send(new TokenPacket.Builder().setCommand(82).addContentAsBlob(Arrays.copyOfRange(data, start, end)).build());
		}

		for ( int i = 0; i < length / EXTERNAL_SIGN_PACKET_LEN; i++) {
			start	 = end;
			end		+= EXTERNAL_SIGN_PACKET_LEN;
			sender.send(new TokenPacket.Builder().setCommand(82).addContentAsBlob(Arrays.copyOfRange(data, start, end)).build());
		}

		/* Sign */
		byte[] packet	= sender.send(new TokenPacket.Builder().setCommand(83).addContent(new byte[]{0, 0}).build());

		// The signature is the leading blob, and the sign counter is the last four bytes,
		// little-endian.
		byte[] sign		= readBlob(packet);
		byte[] counter	= Arrays.copyOfRange(packet, packet.length - INT_SIZE, packet.length);
		
		return new SignResult(sign, bytesToUnsignedInt(reverse(counter)));
	}

	@Override
	public synchronized long getSignCounter() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		byte[] read	= sender.send(new TokenPacket.Builder().setCommand(84).build());
		// Decoded the same way as getNextChequeNumber: reply reversed, first four bytes read.
		return bytesToUnsignedInt(reverse(read));
	}
	
	@Override
	public synchronized void setLabel(byte[] data) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A zero selector byte, then a one-byte length (low 8 bits of data.length), then the label
		// bytes. The zero matches the content getLabel sends with the same attribute command.
		baos.write(0);
		baos.write(data.length);
		baos.write(data);
		
		sender.send(new TokenPacket.Builder().setCommand(18).addContent(baos.toByteArray()).build());
	}
	
	private byte[] getLabel() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		byte[] result = sender.send(new TokenPacket.Builder().setCommand(17).addContent(new byte[] { 0 }).build());

		// result[0] is the label length, and the label is taken from the end of the reply. A
		// length byte above 127 is negative as a Java byte and yields null.
		if (result[0] > 0) {
			return Arrays.copyOfRange(result, result.length - result[0], result.length);
		}
		
		return null;
	}
	
	@Override
	public synchronized void registerSaleCorrection(byte[] sum) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		sender.send(new TokenPacket.Builder().setCommand(116).addContentAsBlob(sum).build());
	}

	@Override
	public synchronized void registerSaleCancellation(CancellationParam paramAmount) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		BinaryAmount amount = paramAmount.getAmount();
		
		// Cancellation payload order is currency blob, amount blob, little-endian corrections
		// count, then corrections-sum blob.
		sender.send(	new TokenPacket.Builder().setCommand(117)
							.addContentAsBlob(amount.getCurrency())
							.addContentAsBlob(amount.getValue())
							.addContent(reverse(paramAmount.getCorrectionsCount()))
							.addContentAsBlob(paramAmount.getCorrectionsSum())
						.build()
		);
	}

	@Override
	public synchronized TimeSyncData generateTimeSync() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		byte[] data		= sender.send(new TokenPacket.Builder().setCommand(118).build());
		byte[] document	= readBlob(data);
		// The reply is two consecutive blobs. The sign blob starts right after the document's
		// prefix and data, so a 10-byte document puts it at offset 12.
		byte[] sign		= readBlob(Arrays.copyOfRange(data, BLOB_SIZE + document.length, data.length));
		
		return new TimeSyncData(document, sign);
	}

	@Override
	public synchronized void acceptTimeSync(TimeSyncData data) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		// Sends the sign blob before the document, the reverse of the order in which
		// generateTimeSync reads them.
		sender.send(new TokenPacket.Builder().setCommand(119)
				.addContentAsBlob(data.getSign())
				.addContentAsBlob(data.getDocument())
				.build()
		);
	}


	private byte[] getDocument(int index) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		// The index is packed as two big-endian bytes and then reversed to little-endian, so 258
		// becomes 02 01; only the low 16 bits are kept.
		byte[] indexArray = reverse(unsignedShortToBytes(index));
		return readBlob(sender.send(new TokenPacket.Builder().setCommand(107).addContent(indexArray).build()));
	}
	
	private DocumentInfo getDocumentInfo(int index) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		byte[] indexArray	= reverse(unsignedShortToBytes(index));
		byte[] data			= sender.send(new TokenPacket.Builder().setCommand(108).addContent(indexArray).build());
		
		byte[] sign			= readBlob(data);
		// The id blob follows the sign blob, and the counter is read separately from the last four
		// bytes of the reply.
		byte[] id			= readBlob(Arrays.copyOfRange(data, BLOB_SIZE + sign.length, data.length));
		
		byte[] counter		= Arrays.copyOfRange(data, data.length - INT_SIZE, data.length);
		
		return new DocumentInfo(id, sign, bytesToUnsignedInt(reverse(counter)));
	}
	
	private void remove(byte[] request, byte[] sign) throws IOException, FiscalTokenException, DeviceNotConnectedException {
		// Sign blob first, then request blob.
		sender.send(new TokenPacket.Builder().setCommand(110).addContentAsBlob(sign).addContentAsBlob(request).build());
	}
	
	private byte[] loadCertificate() throws IOException, FiscalTokenException, DeviceNotConnectedException {
		return readBlob(sender.send(new TokenPacket.Builder().setCommand(77).build()));
	}
	
	private int readLength(byte[] packet) {
		// A packet starting 05 00 gives a length of 5.
		return bytesToUnsignedShort(new byte[] {packet[1],packet[0]}); /* little-endian 16-bit length at the start of the packet */
	}
	
	private byte[] readBlob(byte[] packet) {
		int len = readLength(packet);
		byte[] array = new byte[len];
		// Copies the payload that follows the 2-byte prefix; a packet shorter than the prefix plus
		// its stated length makes System.arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(packet, BLOB_SIZE, array, 0, array.length);
		return array;
	}

	private byte[] reverse(byte[] src) {
		// Returns a new array and leaves the input untouched.
		byte[] dst	= new byte[src.length];
		
		for ( int i = 0, j = src.length-1; i < src.length; i++, j--) {
			dst[j] = src[i];
		}
		
		return dst;
	}
	
	private long bytesToUnsignedInt(byte[] bytes) {
		return bytesToLong(bytes, INT_SIZE);
	}

	private int bytesToUnsignedShort(byte[] bytes) {
		// Only the first two bytes are read, big-endian; any further bytes are ignored.
		return (int)bytesToLong(bytes, BLOB_SIZE);
	}

	private byte[] unsignedShortToBytes(int v) {
		return longToBytes(v, BLOB_SIZE);
	}

	/**
	 * Writes the low len bytes of l most significant first, so 258 with len 2 gives 01 02.
	 */
	private byte[] longToBytes(long l, int len) {
		byte[] result = new byte[len];
		
		for ( int i = len - 1; i >= 0; i-- ) {
			result[i]  = (byte)(l & 0xFF);
			l			>>= 8;
		}
		
		return result;
	}
	
	/**
	 * Convert big-endian array of bytes to long. len - max 8 bytes
	 */
	private long bytesToLong(byte[] b, int len) {
		// The mask stops a negative byte from sign-extending; for example, {0x01, 0xFF} with len 2
		// gives 0x01FF = 511.
		long result = 0;
		
		for (int i = 0; i < len; i++) {
			result	<<= 8;
			result	|= (b[i] & 0xFF);
		}
		
		return result;
	}
	
	/**
	 * Holds the parsed getDocumentInfo reply until readDocument joins it with the document body.
	 */
	private class DocumentInfo {
		final byte[] id;
		final byte[] sign;
		final long counter;
		
		DocumentInfo(byte[] id, byte[] sign, long counter) {
			this.id		= id;
			this.sign	= sign;
			this.counter = counter;
		}
	}
}
