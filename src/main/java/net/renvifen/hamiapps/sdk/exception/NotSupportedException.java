/*
 * Checked exception that carries only the message its caller passes in.
 */
package net.renvifen.hamiapps.sdk.exception;

public class NotSupportedException extends Exception {

	public NotSupportedException(String message) {
		super(message);
	}
}
