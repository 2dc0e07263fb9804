/*
 * Checked exception with no message or fields; only its type tells callers what happened.
 */
package net.renvifen.hamiapps.sdk.exception;

public class NoIMEIException extends Exception {
}
