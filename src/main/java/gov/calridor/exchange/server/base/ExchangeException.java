/*
 * Checked exception that only wraps an underlying cause.
 */
package gov.calridor.exchange.server.base;

public class ExchangeException extends Exception {

	public ExchangeException(Throwable cause) {
		super(cause);
	}
}
