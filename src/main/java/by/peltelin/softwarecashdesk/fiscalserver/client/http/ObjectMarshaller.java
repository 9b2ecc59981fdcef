/*
 * Turns objects into bytes and bytes back into an instance of the class the caller asks for;
 * either direction can fail with IOException.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.http;

import java.io.IOException;

public interface ObjectMarshaller {
	byte[] marshall(Object input) throws IOException;
	<T> T unmarshall(Class<T> cls, byte[] data) throws IOException;
}
