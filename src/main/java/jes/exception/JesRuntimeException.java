/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package jes.exception;

public class JesRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JesRuntimeException(String message) {
		super(message);
	}
}
