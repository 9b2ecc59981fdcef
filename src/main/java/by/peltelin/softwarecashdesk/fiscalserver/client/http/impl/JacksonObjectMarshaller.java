/*
 * Converts objects to and from JSON with a single Jackson ObjectMapper that is configured once and
 * reused for every call. Output is pretty-printed, and dates are written as text rather than as
 * numeric timestamps.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.http.impl;

import by.peltelin.softwarecashdesk.fiscalserver.client.http.ObjectMarshaller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.StdDateFormat;

import java.io.IOException;
import java.util.TimeZone;

public class JacksonObjectMarshaller implements ObjectMarshaller {
	
	/**
	 * Built during construction, so the default time zone is read once per instance; changing it
	 * later does not affect this marshaller.
	 */
	private final ObjectMapper objectMapper = createMapper();
	
	private ObjectMapper createMapper() {
		ObjectMapper mapper = new ObjectMapper();
		StdDateFormat dateFormat = new StdDateFormat();
		// Without this line Jackson writes java.util.Date values as epoch milliseconds; with it,
		// the StdDateFormat set below formats them in the JVM's default time zone.
		mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
		mapper.setDateFormat(dateFormat.withTimeZone(TimeZone.getDefault()));
		return mapper;
	}
	
	@Override
	public byte[] marshall(Object input) throws IOException {
		// The default pretty printer adds line breaks and indentation, which makes the output
		// larger than compact JSON.
		return objectMapper.writer().withDefaultPrettyPrinter().writeValueAsBytes(input);
	}
	
	@Override
	public <T> T unmarshall(Class<T> cls, byte[] data) throws IOException {
		// Fails with an IOException subtype when the bytes are not valid JSON or do not match the
		// requested class.
		return objectMapper.readerFor(cls).readValue(data);
	}
}
