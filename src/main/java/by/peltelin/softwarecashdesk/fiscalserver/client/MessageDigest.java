/*
 * A hashing contract shaped like java.security.MessageDigest, with update overloads for one byte,
 * a whole array or a slice of an array, plus two digest calls. Because it extends AutoCloseable,
 * callers can release it with try-with-resources.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client;

import java.security.DigestException;

public interface MessageDigest extends AutoCloseable {
	byte[] digest() throws DigestException;
	byte[] digest(byte[] bytes) throws DigestException;
	void update(byte bt) throws DigestException;
	void update(byte[] bytes) throws DigestException;
	void update(byte[] bytes, int offset, int len) throws DigestException;
	void close() throws Exception;
}
