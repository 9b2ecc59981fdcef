/*
 * Holds the base URL for the fiscal client, which is checked once when the object is built.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client;

public class FiscalClientConfig {
	private String url;

	public FiscalClientConfig(String url) {
		// Only null and the empty string are refused; a URL made only of spaces passes this check.
		if (url == null || url.isEmpty()) {
			throw new IllegalArgumentException("url can't be empty");
		}
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
	
}
